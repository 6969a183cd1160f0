// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

/** A user command: {@link #update} sets its presentation for a place, {@link #actionPerformed} runs it. */
public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public AnAction() {
    }

    public AnAction(@Nullable Icon icon) {
        templatePresentation.setIcon(icon);
    }

    public AnAction(@Nullable String text) {
        this(text, null, null);
    }

    public AnAction(@NotNull Supplier<String> text) {
        this(text, () -> null, null);
    }

    public AnAction(@NotNull Supplier<String> text, @Nullable Icon icon) {
        this(text, () -> null, icon);
    }

    public AnAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
        this(() -> text, () -> description, icon);
    }

    public AnAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    /** The presentation new buttons and menu items start from (each place uses a clone). */
    public final @NotNull Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public void update(@NotNull AnActionEvent e) {
    }

    public abstract void actionPerformed(@NotNull AnActionEvent e);

    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + templatePresentation.getText() + ")";
    }
}
