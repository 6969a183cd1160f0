// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.ui.content.ContentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.List;

/** A side pane of the project frame with a stripe button, a title bar and pages (contents). */
public interface ToolWindow {
    @NotNull String getId();

    @Nullable Icon getIcon();

    void setIcon(@Nullable Icon icon);

    void setStripeTitle(@NotNull String title);

    /** Buttons shown in the title bar, with the tool window's data context. */
    void setTitleActions(@NotNull List<? extends AnAction> actions);

    boolean isVisible();

    void show();

    void show(@Nullable Runnable runnable);

    void hide();

    void hide(@Nullable Runnable runnable);

    void activate(@Nullable Runnable runnable);

    @NotNull ContentManager getContentManager();

    /** The pane: title bar and the selected content. */
    @NotNull JComponent getComponent();
}
