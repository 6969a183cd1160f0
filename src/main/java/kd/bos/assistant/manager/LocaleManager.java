/*
 * Resolves UI text from the messages.CosmicAiBundle resource bundle through one shared
 * DynamicBundle instance. The static get methods format a key with optional parameters.
 */
package kd.bos.assistant.manager;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.PropertyKey;

public class LocaleManager extends DynamicBundle {
    private static final String BUNDLE = "messages.CosmicAiBundle";
    public static final LocaleManager INSTANCE = new LocaleManager();

    public LocaleManager() {
        super(BUNDLE);
    }

    public static String get(@PropertyKey(resourceBundle = BUNDLE) String key) {
        // Passes an empty parameter array, so the key's text is formatted with no values supplied.
        return INSTANCE.getMessage(key, new Object[0]);
    }
    public static String get(@PropertyKey(resourceBundle = BUNDLE) String key, Object... params) {
        return INSTANCE.getMessage(key, params);
    }
}
