// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.credentialStore;

public final class CredentialAttributesKt {
    private CredentialAttributesKt() {
    }

    /** A service name unique to the subsystem and key. */
    public static String generateServiceName(String subsystem, String key) {
        // The prefix differs from the real platform's "IntelliJ Platform".
        return "Stand-in IDE " + subsystem + " — " + key;
    }
}
