// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** plugin.xml statusBarWidgetFactory: makes a project's widget. */
public interface StatusBarWidgetFactory {
    @NotNull String getId();

    @NotNull String getDisplayName();

    @NotNull StatusBarWidget createWidget(@NotNull Project project);

    default void disposeWidget(@NotNull StatusBarWidget widget) {
        widget.dispose();
    }
}
