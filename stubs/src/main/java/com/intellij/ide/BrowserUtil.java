// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

/** Prints `browse: <url>` (so tests and CI see it), then asks java.awt.Desktop to open it when supported. */
public final class BrowserUtil {
    private BrowserUtil() {
    }

    public static void browse(String url) {
        System.out.println("browse: " + url);
        System.out.flush();
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(URI.create(url));
            }
        } catch (Exception e) {
            System.err.println("browse failed: " + url + ": " + e);
        }
    }

    public static void browse(URL url) {
        browse(url.toExternalForm());
    }

    public static void browse(URI uri) {
        browse(uri.toString());
    }
}
