// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.JPopupMenu;

/** A context menu of an action group; made by {@link ActionManager#createActionPopupMenu}. */
public interface ActionPopupMenu {
    /** The menu; its items are made (update run) each time it is shown, with the invoker's data context. */
    @NotNull JPopupMenu getComponent();
}
