// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/** The pages of a tool window; the selected one is shown. */
public interface ContentManager {
    void addContent(@NotNull Content content);

    boolean removeContent(@NotNull Content content, boolean dispose);

    void removeAllContents(boolean dispose);

    void setSelectedContent(@NotNull Content content, boolean requestFocus);

    @Nullable Content getSelectedContent();

    @Nullable Content findContent(String displayName);

    /** The component showing the selected page. */
    @NotNull JComponent getComponent();
}
