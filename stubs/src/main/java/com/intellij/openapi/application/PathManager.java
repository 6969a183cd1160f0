// Stand-in for IntelliJ IDEA's platform API (not the real product): paths from system properties.
package com.intellij.openapi.application;

import java.nio.file.Path;

public class PathManager {
    private static String home() {
        // Defaults under the user's home; IntelliJ IDEA derives its home from its installation.
        return System.getProperty("idea.home.path", Path.of(System.getProperty("user.home"), ".cosmic-standin").toString());
    }

    public static String getConfigPath() {
        return System.getProperty("idea.config.path", Path.of(home(), "config").toString());
    }

    public static String getPluginsPath() {
        return System.getProperty("idea.plugins.path", Path.of(getConfigPath(), "plugins").toString());
    }

    public static String getSystemPath() {
        return System.getProperty("idea.system.path", Path.of(home(), "system").toString());
    }

    public static String getLogPath() {
        return System.getProperty("idea.log.path", Path.of(getSystemPath(), "log").toString());
    }
}
