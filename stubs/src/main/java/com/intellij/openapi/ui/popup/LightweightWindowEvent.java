// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public class LightweightWindowEvent {
    private final JBPopup popup;
    private final boolean ok;

    public LightweightWindowEvent(@NotNull JBPopup popup, boolean ok) {
        this.popup = popup;
        this.ok = ok;
    }

    public @NotNull JBPopup asPopup() {
        return popup;
    }

    public boolean isOk() {
        return ok;
    }
}
