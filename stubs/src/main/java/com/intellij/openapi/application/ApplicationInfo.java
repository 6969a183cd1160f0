// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

/** The stand-in IDE's product info. */
public class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();

    /**
     * A fixed build number; IntelliJ IDEA reports the build that is running.
     */
    private final BuildNumber build = new BuildNumber("SI", 233, 1);

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    public BuildNumber getBuild() {
        return build;
    }

    public String getVersionName() {
        return "IntelliJ IDEA Stand-in";
    }
}
