// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dimension;

public interface ComponentPopupBuilder {
    @NotNull ComponentPopupBuilder setResizable(boolean resizable);

    @NotNull ComponentPopupBuilder setMovable(boolean movable);

    @NotNull ComponentPopupBuilder setFocusable(boolean focusable);

    @NotNull ComponentPopupBuilder setRequestFocus(boolean requestFocus);

    @NotNull ComponentPopupBuilder setCancelOnClickOutside(boolean cancel);

    @NotNull ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel);

    @NotNull ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel);

    @NotNull ComponentPopupBuilder setProject(@Nullable Project project);

    @NotNull ComponentPopupBuilder setMinSize(@Nullable Dimension minSize);

    @NotNull JBPopup createPopup();
}
