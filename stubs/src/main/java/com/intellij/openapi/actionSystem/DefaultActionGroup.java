// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** A group holding a list of actions. */
public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new CopyOnWriteArrayList<>();

    public DefaultActionGroup() {
    }

    public DefaultActionGroup(@NotNull List<? extends AnAction> actions) {
        children.addAll(actions);
    }

    public DefaultActionGroup(@Nullable String shortName, boolean popup) {
        super(shortName, popup);
    }

    public DefaultActionGroup(@NotNull Supplier<String> shortName, boolean popup) {
        super(shortName, popup);
    }

    public DefaultActionGroup(@NotNull Supplier<String> shortName, @NotNull Supplier<String> description, @Nullable Icon icon) {
        super(shortName, description, icon);
    }

    public final void add(@NotNull AnAction action) {
        children.add(action);
    }

    /** Adds the action at the place the constraints say (before/after an unknown id: last). */
    public final void addAction(@NotNull AnAction action, @NotNull Constraints constraints) {
        // A BEFORE or AFTER target that is not in the group yet puts the action last for good;
        // IntelliJ's DefaultActionGroup remembers the constraint and moves the action once the
        // target action is added.
        int index = children.size();
        if (constraints.myAnchor == Anchor.FIRST) {
            index = 0;
        } else if (constraints.myAnchor == Anchor.BEFORE || constraints.myAnchor == Anchor.AFTER) {
            AnAction relative = constraints.myRelativeToActionId == null ? null
                    : ActionManager.getInstance().getAction(constraints.myRelativeToActionId);
            int at = relative == null ? -1 : children.indexOf(relative);
            if (at >= 0) {
                index = constraints.myAnchor == Anchor.BEFORE ? at : at + 1;
            }
        }
        children.add(index, action);
    }

    public final void addSeparator() {
        add(Separator.getInstance());
    }

    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
        return new ArrayList<>(children).toArray(new AnAction[0]);
    }
}
