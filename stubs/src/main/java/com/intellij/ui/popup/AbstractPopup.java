// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A popup as an undecorated JWindow owned by the invoker's window (or the project frame). It closes on a click
 * outside, on the owner's deactivation or when another window opens, as configured; a movable popup can be dragged
 * by its border.
 */
public class AbstractPopup implements JBPopup {
    private static final Logger LOG = Logger.getInstance(AbstractPopup.class);

    protected final JPanel content = new JPanel(new BorderLayout());
    private final JComponent preferredFocus;
    protected boolean movable;
    protected boolean focusable;
    protected boolean requestFocus;
    protected boolean cancelOnClickOutside = true;
    protected boolean cancelOnWindowDeactivation = true;
    protected boolean cancelOnOtherWindowOpen;
    protected Project project;
    protected Dimension minSize;

    private JWindow window;
    private Window ownerWindow;
    private boolean disposed;
    private AWTEventListener outsideListener;
    private WindowAdapter ownerListener;

    protected AbstractPopup(@NotNull JComponent component, @Nullable JComponent preferredFocus) {
        this.preferredFocus = preferredFocus;
        content.add(component, BorderLayout.CENTER);
        content.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        MouseAdapter dragger = new MouseAdapter() {
            private Point start;

            @Override
            public void mousePressed(MouseEvent e) {
                start = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (movable && start != null && window != null) {
                    Point location = window.getLocation();
                    window.setLocation(location.x + e.getX() - start.x, location.y + e.getY() - start.y);
                }
            }
        };
        content.addMouseListener(dragger);
        content.addMouseMotionListener(dragger);
    }

    void setProject(@Nullable Project project) {
        this.project = project;
        content.putClientProperty(CommonDataKeys.PROJECT.getName(), project);
    }

    @Override
    public void show(@NotNull RelativePoint point) {
        showAt(point.getComponent(), point.getScreenPoint());
    }

    @Override
    public void showInScreenCoordinates(@NotNull Component owner, @NotNull Point point) {
        showAt(owner, point);
    }

    @Override
    public void showInCenterOf(@NotNull Component component) {
        Dimension size = popupSize();
        Point location = component.isShowing() ? component.getLocationOnScreen() : component.getLocation();
        showAt(component, new Point(location.x + (component.getWidth() - size.width) / 2,
                location.y + (component.getHeight() - size.height) / 2));
    }

    @Override
    public void showInFocusCenter() {
        Window focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
        if (focused == null) {
            focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        }
        if (focused == null && project != null) {
            focused = WindowManager.getInstance().getFrame(project);
        }
        if (focused != null && focused.isShowing()) {
            showInCenterOf(focused);
            return;
        }
        Dimension size = popupSize();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        showAt(null, new Point(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2));
    }

    private Dimension popupSize() {
        Dimension size = content.getPreferredSize();
        if (minSize != null) {
            size = new Dimension(Math.max(size.width, minSize.width), Math.max(size.height, minSize.height));
        }
        return size;
    }

    private void showAt(@Nullable Component owner, @NotNull Point screenPoint) {
        if (disposed) {
            LOG.warn("a closed popup cannot be shown again");
            return;
        }
        if (window != null) {
            window.setLocation(screenPoint);
            window.setVisible(true);
            return;
        }
        ownerWindow = owner == null ? null : owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
        if (ownerWindow == null && project != null) {
            ownerWindow = WindowManager.getInstance().getFrame(project);
        }
        if (ownerWindow == null) {
            ownerWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        }
        window = new JWindow(ownerWindow);
        window.setFocusableWindowState(focusable);
        window.setAutoRequestFocus(requestFocus);
        window.getContentPane().add(content);
        window.setSize(popupSize());
        window.setLocation(fitOnScreen(screenPoint, window.getSize()));
        window.setVisible(true);
        installCloseListeners();
        if (focusable && requestFocus) {
            JComponent focus = preferredFocusComponent();
            SwingUtilities.invokeLater(() -> {
                if (!disposed) {
                    window.toFront();
                    focus.requestFocusInWindow();
                }
            });
        }
    }

    private static Point fitOnScreen(Point point, Dimension size) {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        int x = Math.max(screen.x, Math.min(point.x, screen.x + screen.width - size.width));
        int y = Math.max(screen.y, Math.min(point.y, screen.y + screen.height - size.height));
        return new Point(x, y);
    }

    private void installCloseListeners() {
        outsideListener = event -> {
            if (disposed) {
                return;
            }
            if (event instanceof MouseEvent && event.getID() == MouseEvent.MOUSE_PRESSED && cancelOnClickOutside) {
                Component source = ((MouseEvent) event).getComponent();
                if (source != null && !isInside(source)) {
                    cancel();
                }
            } else if (event instanceof WindowEvent && event.getID() == WindowEvent.WINDOW_OPENED && cancelOnOtherWindowOpen) {
                Window opened = ((WindowEvent) event).getWindow();
                if (opened != window && opened.getType() != Window.Type.POPUP && !isInside(opened)) {
                    cancel();
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(outsideListener,
                AWTEvent.MOUSE_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);
        if (ownerWindow != null && cancelOnWindowDeactivation) {
            ownerListener = new WindowAdapter() {
                @Override
                public void windowDeactivated(WindowEvent e) {
                    Window opposite = e.getOppositeWindow();
                    if (opposite == null || !isInside(opposite)) {
                        cancel();
                    }
                }
            };
            ownerWindow.addWindowListener(ownerListener);
        }
    }

    /** In this popup's window or a window it owns (e.g. a tool tip). */
    private boolean isInside(Component component) {
        for (Component c = component; c != null; c = c instanceof Window ? ((Window) c).getOwner() : c.getParent()) {
            if (c == window) {
                return true;
            }
        }
        return false;
    }

    /** What gets the focus when the popup asks for it. */
    protected @NotNull JComponent preferredFocusComponent() {
        return preferredFocus != null ? preferredFocus : content;
    }

    @Override
    public @NotNull JComponent getContent() {
        return content;
    }

    @Override
    public boolean isVisible() {
        return window != null && !disposed && window.isVisible();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void cancel() {
        // Closing here only disposes the window: this stub has no popup listeners to tell. The
        // platform popup reports a cancel to its listeners as a close that is not OK.
        dispose();
    }

    @Override
    public void closeOk(@Nullable InputEvent e) {
        // Same as cancel in this stub. The platform popup marks this close as OK before telling
        // its listeners.
        dispose();
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (outsideListener != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(outsideListener);
        }
        if (ownerListener != null) {
            ownerWindow.removeWindowListener(ownerListener);
        }
        if (window != null) {
            window.setVisible(false);
            window.dispose();
        }    }

    @Override
    public @NotNull Point getLocationOnScreen() {
        return window != null ? window.getLocation() : new Point();
    }

    @Override
    public void setLocation(@NotNull Point screenPoint) {
        if (window != null) {
            window.setLocation(screenPoint);
        }
    }
}
