// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.credentialStore;

import java.util.Objects;

/**
 * Unlike the platform class, this stub has no getServiceName or getUserName.
 */
public final class CredentialAttributes {
    private final String serviceName;
    private final String userName;

    public CredentialAttributes(String serviceName) {
        this(serviceName, null);
    }

    public CredentialAttributes(String serviceName, String userName) {
        this.serviceName = serviceName;
        this.userName = userName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CredentialAttributes && Objects.equals(serviceName, ((CredentialAttributes) o).serviceName)
                && Objects.equals(userName, ((CredentialAttributes) o).userName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serviceName, userName);
    }
}
