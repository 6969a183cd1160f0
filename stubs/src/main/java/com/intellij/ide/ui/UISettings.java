// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide.ui;

/** The application's UI settings, as UISettingsListener gets them. */
public class UISettings {
}
