// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide.ui;

import com.intellij.util.messages.Topic;

/** Told on the application message bus when the look and feel or other UI settings change. */
public interface UISettingsListener {
    Topic<UISettingsListener> TOPIC = new Topic<>("UI settings", UISettingsListener.class);

    void uiSettingsChanged(UISettings uiSettings);
}
