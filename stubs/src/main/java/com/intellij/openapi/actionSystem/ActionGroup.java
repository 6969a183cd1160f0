// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

/** Actions shown together; a popup group becomes a sub-menu, another one is inlined in its parent. */
public abstract class ActionGroup extends AnAction {
    private boolean popup;

    public ActionGroup() {
    }

    public ActionGroup(@Nullable String shortName, boolean popup) {
        super(shortName);
        this.popup = popup;
    }

    public ActionGroup(@NotNull Supplier<String> shortName, boolean popup) {
        super(shortName);
        this.popup = popup;
    }

    public ActionGroup(@NotNull Supplier<String> shortName, @NotNull Supplier<String> description, @Nullable Icon icon) {
        super(shortName, description, icon);
    }

    public abstract AnAction @NotNull [] getChildren(@Nullable AnActionEvent e);

    public boolean isPopup() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    /** Groups are shown, not performed. */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
    }
}
