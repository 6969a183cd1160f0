// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm.impl.status.widget;

import com.intellij.openapi.wm.StatusBarWidgetFactory;

/** A widget factory for widgets about the selected editor. */
public abstract class StatusBarEditorBasedWidgetFactory implements StatusBarWidgetFactory {
}
