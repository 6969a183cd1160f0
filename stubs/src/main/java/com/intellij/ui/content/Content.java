// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/** A page (tab) of a tool window. */
public interface Content {
    @NotNull JComponent getComponent();

    @Nullable String getDisplayName();
}
