// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** plugin.xml toolWindow factoryClass: init when registered, content made on first show. */
public interface ToolWindowFactory {
    void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow);

    default void init(@NotNull ToolWindow toolWindow) {
    }
}
