// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContentImpl implements Content {
    private final JComponent component;
    private final boolean lockable;
    private String displayName;
    private boolean closeable = true;
    ContentManager manager;

    public ContentImpl(@Nullable JComponent component, @Nullable String displayName, boolean lockable) {
        this.component = component != null ? component : new JPanel();
        this.displayName = displayName;
        this.lockable = lockable;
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
    public void setDisplayName(@Nullable String displayName) {
        this.displayName = displayName;
        if (manager instanceof ContentManagerImpl) {
            ((ContentManagerImpl) manager).contentsChanged();
        }
    }

    @Override
    public boolean isCloseable() {
        return closeable;
    }

    @Override
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public boolean isLockable() {
        return lockable;
    }

    @Override
    public @Nullable ContentManager getManager() {
        return manager;
    }

    @Override
    public String toString() {
        return "Content(" + displayName + ")";
    }
}
