// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/** A context menu of an action group; made by {@link ActionManager#createActionPopupMenu}. */
public interface ActionPopupMenu {
    /** The menu; its items are made (update run) each time it is shown, with the invoker's data context. */
    @NotNull JPopupMenu getComponent();

    @NotNull String getPlace();

    @NotNull ActionGroup getActionGroup();

    /** The component whose data context the actions get (default: the menu's invoker). */
    void setTargetComponent(@NotNull JComponent component);
}
