// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide.ui;

import com.intellij.openapi.application.ApplicationManager;

/** The application's UI settings (an application service); fireUISettingsChanged tells UISettingsListener.TOPIC. */
public class UISettings {
    public static UISettings getInstance() {
        return ApplicationManager.getApplication().getService(UISettings.class);
    }

    public void fireUISettingsChanged() {
        ApplicationManager.getApplication().getMessageBus().syncPublisher(UISettingsListener.TOPIC).uiSettingsChanged(this);
    }
}
