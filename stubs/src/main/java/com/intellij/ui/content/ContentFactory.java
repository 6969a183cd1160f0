// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.content;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.content.impl.ContentImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class ContentFactory {
    public static @NotNull ContentFactory getInstance() {
        return ApplicationManager.getApplication().getService(ContentFactory.class);
    }

    public @NotNull Content createContent(@Nullable JComponent component, @Nullable String displayName, boolean isLockable) {
        return new ContentImpl(component, displayName, isLockable);
    }
}
