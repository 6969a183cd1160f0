// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

/**
 * Only constructors here; the real class also has static create factories that build an action
 * from a lambda.
 */
public abstract class DumbAwareAction extends AnAction implements DumbAware {
    protected DumbAwareAction() {
    }

    protected DumbAwareAction(@Nullable Icon icon) {
        super(icon);
    }

    protected DumbAwareAction(@Nullable String text) {
        super(text);
    }

    protected DumbAwareAction(@NotNull Supplier<String> text) {
        super(text);
    }

    protected DumbAwareAction(@NotNull Supplier<String> text, @Nullable Icon icon) {
        super(text, icon);
    }

    protected DumbAwareAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
        super(text, description, icon);
    }

    protected DumbAwareAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
        super(text, description, icon);
    }
}
