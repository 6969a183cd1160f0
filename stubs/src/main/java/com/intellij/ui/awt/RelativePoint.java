// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.awt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;

/** A point on the screen, or relative to a component. */
public class RelativePoint {
    private final Component component;
    private final Point point;

    /** A point in screen coordinates. */
    public RelativePoint(@NotNull Point screenPoint) {
        this.component = null;
        this.point = new Point(screenPoint);
    }

    /** A point in the component's coordinates. */
    public RelativePoint(@NotNull Component component, @NotNull Point pointInComponent) {
        this.component = component;
        this.point = new Point(pointInComponent);
    }

    public @Nullable Component getComponent() {
        return component;
    }

    public @NotNull Point getScreenPoint() {
        Point screen = new Point(point);
        if (component != null && component.isShowing()) {
            SwingUtilities.convertPointToScreen(screen, component);
        }
        return screen;
    }

    @Override
    public String toString() {
        return "RelativePoint(" + point + (component == null ? " on screen" : " in " + component.getClass().getSimpleName()) + ")";
    }
}
