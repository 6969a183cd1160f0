// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.Credentials;
import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** In-memory password safe (an application service): lost when the stand-in IDE exits. */
public class PasswordSafe {
    private final Map<CredentialAttributes, Credentials> store = new ConcurrentHashMap<>();

    public static PasswordSafe getInstance() {
        return ApplicationManager.getApplication().getService(PasswordSafe.class);
    }

    public Credentials get(CredentialAttributes attributes) {
        return store.get(attributes);
    }

    public void set(CredentialAttributes attributes, Credentials credentials) {
        if (credentials == null) {
            store.remove(attributes);
        } else {
            store.put(attributes, credentials);
        }
    }
}
