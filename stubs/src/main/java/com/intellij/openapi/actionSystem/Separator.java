// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

/** A line between the items of a group (plugin.xml &lt;separator/&gt;). */
public final class Separator extends AnAction {
    private static final Separator INSTANCE = new Separator();

    public static @NotNull Separator getInstance() {
        return INSTANCE;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
    }
}
