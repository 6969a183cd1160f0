// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;

/** An undecorated window over the frame; closing (ok or cancel) disposes it. */
public interface JBPopup extends Disposable {
    void show(@NotNull RelativePoint point);

    void showInScreenCoordinates(@NotNull Component owner, @NotNull Point point);

    void showInCenterOf(@NotNull Component component);

    /** Centred on the focused window (or the screen). */
    void showInFocusCenter();

    /** The popup's content panel (holds the component it was built with). */
    @NotNull JComponent getContent();

    boolean isVisible();

    boolean isDisposed();

    void cancel();

    void closeOk(@Nullable InputEvent e);

    @NotNull Point getLocationOnScreen();

    void setLocation(@NotNull Point screenPoint);
}
