// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.ToolWindowImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A project's tool windows (a project service). {@link #getComponent()} is what the frame shows: the stripe of
 * buttons at the right and the shown tool window's pane beside it. Maximizing lays the pane over the frame's
 * whole content area; restoring puts it back.
 */
public class ToolWindowManager {
    private final Project project;
    private final Map<String, ToolWindowImpl> toolWindows = new LinkedHashMap<>();
    private final JPanel component = new JPanel(new BorderLayout());
    private final JPanel stripe = new JPanel();
    private ToolWindowImpl shown;
    private ToolWindowImpl maximized;
    private Container maximizedOver;
    private ComponentListener maximizedFollower;

    /**
     * Concrete and built from the project here; IntelliJ's ToolWindowManager is abstract, with the
     * platform supplying the implementation.
     */
    public ToolWindowManager(@NotNull Project project) {
        this.project = project;
        stripe.setLayout(new BoxLayout(stripe, BoxLayout.Y_AXIS));
        stripe.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
        // Every tool window goes on this one right-hand stripe; IntelliJ places each at the anchor
        // given when it is registered.
        component.add(stripe, BorderLayout.EAST);
    }

    public static ToolWindowManager getInstance(@NotNull Project project) {
        return project.getService(ToolWindowManager.class);
    }

    /** Stand-in (plugin.xml toolWindow, shown at the right): registers, calls factory.init at once; content is made on first show. */
    public @NotNull ToolWindow registerToolWindow(@NotNull String id, @NotNull ToolWindowFactory factory) {
        if (toolWindows.containsKey(id)) {
            throw new IllegalArgumentException("tool window already registered: " + id);
        }
        ToolWindowImpl[] holder = new ToolWindowImpl[1];
        ToolWindowImpl toolWindow = new ToolWindowImpl(project, id, factory, visible -> place(holder[0], visible));
        holder[0] = toolWindow;
        toolWindows.put(id, toolWindow);
        factory.init(toolWindow);
        stripe.add(toolWindow.getStripeButton());
        stripe.add(Box.createVerticalStrut(2));
        stripe.revalidate();
        stripe.repaint();
        return toolWindow;
    }

    public @Nullable ToolWindow getToolWindow(@Nullable String id) {
        return id == null ? null : toolWindows.get(id);
    }

    /** Stand-in: the stripe and the shown pane, for the host frame. */
    public @NotNull JComponent getComponent() {
        return component;
    }

    public boolean isMaximized(@NotNull ToolWindow window) {
        return maximized != null && maximized == window;
    }

    public void setMaximized(@NotNull ToolWindow window, boolean maximize) {
        if (!(window instanceof ToolWindowImpl) || maximize == isMaximized(window)) {
            return;
        }
        if (!maximize) {
            restore();
            return;
        }
        restore();
        ToolWindowImpl toolWindow = (ToolWindowImpl) window;
        if (!toolWindow.isVisible()) {
            toolWindow.show();
        }
        JRootPane root = SwingUtilities.getRootPane(component);
        if (root == null) {
            return;
        }
        JComponent pane = toolWindow.getComponent();
        Container content = root.getContentPane();
        component.remove(pane);
        component.revalidate();
        JLayeredPane layered = root.getLayeredPane();
        layered.add(pane, JLayeredPane.PALETTE_LAYER);
        pane.setBounds(content.getBounds());
        maximizedFollower = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                pane.setBounds(content.getBounds());
                pane.revalidate();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                pane.setBounds(content.getBounds());
            }
        };
        content.addComponentListener(maximizedFollower);
        maximized = toolWindow;
        maximizedOver = content;
        pane.revalidate();
        layered.repaint();
    }

    private void restore() {
        if (maximized == null) {
            return;
        }
        JComponent pane = maximized.getComponent();
        Container layered = pane.getParent();
        if (layered != null) {
            layered.remove(pane);
            layered.repaint();
        }
        maximizedOver.removeComponentListener(maximizedFollower);
        boolean stillShown = maximized == shown;
        maximized = null;
        maximizedOver = null;
        maximizedFollower = null;
        if (stillShown) {
            component.add(pane, BorderLayout.CENTER);
        }
        component.revalidate();
        component.repaint();
    }

    /** Puts a shown tool window's pane beside the stripe (one at a time) or takes it away. */
    private void place(ToolWindowImpl toolWindow, boolean visible) {
        if (visible) {
            if (shown != null && shown != toolWindow) {
                shown.hide();
            }
            shown = toolWindow;
            component.add(toolWindow.getComponent(), BorderLayout.CENTER);
        } else {
            if (maximized == toolWindow) {
                restore();
            }
            component.remove(toolWindow.getComponent());
            if (shown == toolWindow) {
                shown = null;
            }
        }
        component.revalidate();
        component.repaint();
        Container parent = component.getParent();
        if (parent != null) {
            parent.revalidate();
            parent.repaint();
        }
    }
}
