// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

/** Told when a popup is shown and when it closes. */
public interface JBPopupListener {
    default void beforeShown(@NotNull LightweightWindowEvent event) {
    }

    default void onClosed(@NotNull LightweightWindowEvent event) {
    }
}
