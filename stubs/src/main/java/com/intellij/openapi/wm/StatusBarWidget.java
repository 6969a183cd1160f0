// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

/** A widget of the status bar; {@link CustomStatusBarWidget}s give the component shown. */
public interface StatusBarWidget extends Disposable {
    @NotNull String ID();

    default void install(@NotNull StatusBar statusBar) {
    }

    @Override
    default void dispose() {
    }
}
