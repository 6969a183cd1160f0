// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Messages from a properties bundle found by the subclass's class loader; MessageFormat when there are params. */
public class DynamicBundle {
    private final String pathToBundle;
    private volatile ResourceBundle bundle;

    protected DynamicBundle(String pathToBundle) {
        this.pathToBundle = pathToBundle;
    }

    private ResourceBundle getResourceBundle() {
        ResourceBundle result = bundle;
        if (result == null) {
            result = ResourceBundle.getBundle(pathToBundle, Locale.getDefault(), getClass().getClassLoader());
            bundle = result;
        }
        return result;
    }

    public String getMessage(String key, Object... params) {
        String value;
        try {
            value = getResourceBundle().getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!";
        }
        if (params == null || params.length == 0 || value.indexOf('{') < 0) {
            return value;
        }
        return new MessageFormat(value, Locale.getDefault()).format(params);
    }
}
