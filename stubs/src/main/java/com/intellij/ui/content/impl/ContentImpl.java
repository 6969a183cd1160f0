// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContentImpl implements Content {
    private final JComponent component;
    private final String displayName;

    /**
     * The lockable flag is dropped in this stub, while the platform content keeps it.
     */
    public ContentImpl(@Nullable JComponent component, @Nullable String displayName, boolean lockable) {
        this.component = component != null ? component : new JPanel();
        this.displayName = displayName;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return component;
    }

    @Override
    public @Nullable String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "Content(" + displayName + ")";
    }
}
