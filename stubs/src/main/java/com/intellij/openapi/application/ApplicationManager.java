// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ApplicationImpl;

public class ApplicationManager {
    private static volatile ApplicationImpl application;

    public static Application getApplication() {
        // Creates an application on first use; IntelliJ IDEA never creates one here.
        if (application == null) {
            synchronized (ApplicationManager.class) {
                if (application == null) {
                    application = new ApplicationImpl();
                }
            }
        }
        return application;
    }

    /** Stand-in host: replaces the running application (a new one is made on the next call when null). */
    public static void setApplication(ApplicationImpl app) {
        application = app;
    }
}
