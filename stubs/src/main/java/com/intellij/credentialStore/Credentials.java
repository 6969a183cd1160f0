// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.credentialStore;

import java.util.Objects;

/**
 * Unlike the platform class, this stub has no getPassword returning a OneTimeString.
 */
public final class Credentials {
    private final String userName;
    private final String password;

    public Credentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswordAsString() {
        return password;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Credentials && Objects.equals(userName, ((Credentials) o).userName)
                && Objects.equals(password, ((Credentials) o).password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userName, password);
    }
}
