/*
 * Stores and reads a username and password pair in the IDE password safe, under a service name
 * built from this class's name and a caller key. The last loaded or saved pair is kept in one
 * shared static array. getName, getPassword and getKeys read only that array, so until load or
 * save has succeeded they see null or the empty string.
 */
package kd.bos.assistant.utils;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.CredentialAttributesKt;
import com.intellij.credentialStore.Credentials;
import com.intellij.ide.passwordSafe.PasswordSafe;

import kd.bos.assistant.manager.LogManager;

public class CredentialUtils {
    private static final String CREDENTIAL_SUBSYSTEM = CredentialUtils.class.getName();
    /**
     * Shared across all keys, this holds whichever pair was last loaded or saved, whatever its
     * key.
     */
    private static String[] keys;

    /**
     * Create credentials
     *
     * @param key Unique credential key
     * @return Credentials
     */
    private static CredentialAttributes createCredentialAttributes(String key) {
        // The same key always yields the same service name, so load and save address the same
        // entry.
        return new CredentialAttributes(CredentialAttributesKt.generateServiceName(CREDENTIAL_SUBSYSTEM, key));
    }

    /**
     * Load credentials
     *
     * @param key Unique credential key
     * @return array of user name and password
     */
    public static String[] load(String key) {
        try {
            CredentialAttributes credentialAttributes = createCredentialAttributes(key);
            Credentials credentials = PasswordSafe.getInstance().get(credentialAttributes);
            if (credentials == null) {
                // A missing entry returns null and leaves the cached pair unchanged.
                return null;
            }
            String userName = credentials.getUserName();
            String password = credentials.getPasswordAsString();
            keys = new String[]{userName, password};
        } catch (Exception ex) {
            // Failures are logged and reported as null rather than thrown.
            LogManager.info(CredentialUtils.class, "load error:" + ex.toString());
            return null;
        }
        return keys;
    }

    /**
     * Save credentials
     *
     * @param key      Unique credential key
     * @param username user name
     * @param password user password
     */
    public static void save(String key, String username, String password) {
        try {
            CredentialAttributes credentialAttributes = createCredentialAttributes(key);
            if (username == null && password == null) {
                // Passing both username and password as null removes the stored entry and clears
                // the cache.
                PasswordSafe.getInstance().set(credentialAttributes, null);
                keys = null;
                return;
            }
            Credentials credentials = new Credentials(username, password);
            PasswordSafe.getInstance().set(credentialAttributes, credentials);
            keys = new String[]{username, password};
        } catch (Exception ex) {
            LogManager.info(CredentialUtils.class, "save error:" + ex.toString());
        }
    }

    /**
     * Get username
     */
    public static String getName() {
        String[] token = getKeys();
        if (token != null && token.length > 0) {
            return token[0];
        } else {
            return "";
        }
    }

    /**
     * Get user password
     */
    public static String getPassword() {
        String[] token = getKeys();
        if (token != null && token.length > 0) {
            return token[1];
        } else {
            return "";
        }
    }

    /**
     * Get saved credentials
     */
    public static String[] getKeys() {
        // The internal array itself is returned, so callers share it.
        return keys;
    }
}
