// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface CustomStatusBarWidget extends StatusBarWidget {
    @NotNull JComponent getComponent();
}
