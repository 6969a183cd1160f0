// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.jcef;

/** The embedded Chromium browser: not available in the stand-in IDE. */
public final class JBCefApp {
    private JBCefApp() {
    }

    public static boolean isSupported() {
        // Always false here. The platform returns true where JCEF can run.
        return false;
    }
}
