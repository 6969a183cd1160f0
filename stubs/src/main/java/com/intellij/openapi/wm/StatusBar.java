// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/** The bar at the bottom of a project frame, holding widgets by id. */
public interface StatusBar {
    @Nullable StatusBarWidget getWidget(@NotNull String id);

    void addWidget(@NotNull StatusBarWidget widget);

    void removeWidget(@NotNull String id);

    @NotNull JComponent getComponent();
}
