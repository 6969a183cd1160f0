// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

/** An on/off action: performing it flips {@link #setSelected} to the opposite of {@link #isSelected}. */
public abstract class ToggleAction extends AnAction {
    public ToggleAction() {
    }

    public ToggleAction(@Nullable String text) {
        super(text);
    }

    public ToggleAction(@NotNull Supplier<String> text) {
        super(text);
    }

    public ToggleAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
        super(text, description, icon);
    }

    public ToggleAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
        super(text, description, icon);
    }

    public abstract boolean isSelected(@NotNull AnActionEvent e);

    public abstract void setSelected(@NotNull AnActionEvent e, boolean state);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        setSelected(e, !isSelected(e));
    }
}
