// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

/**
 * A toolbar button for one action: shows the presentation's icon (or its text when there is none), and on click
 * runs update then actionPerformed with this component's data context; repaints when the presentation changes.
 */
public class ActionButton extends JComponent {
    private static final Logger LOG = Logger.getInstance(ActionButton.class);

    private final AnAction action;
    private final Presentation presentation;
    private final String place;
    private final Dimension minimumSize;
    private final PropertyChangeListener presentationListener = e -> {
        setVisible(presentationVisible());
        revalidate();
        repaint();
    };
    private boolean rollover;
    private boolean pressed;
    private boolean selected;

    public ActionButton(@NotNull AnAction action, @Nullable Presentation presentation, @NotNull String place,
                        @NotNull Dimension minimumSize) {
        this.action = action;
        this.presentation = presentation != null ? presentation : action.getTemplatePresentation().clone();
        this.place = place;
        this.minimumSize = new Dimension(minimumSize);
        this.presentation.addPropertyChangeListener(presentationListener);
        setOpaque(false);
        ToolTipManager.sharedInstance().registerComponent(this);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                rollover = true;
                update();
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                rollover = false;
                pressed = false;
                repaint();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    pressed = true;
                    repaint();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                boolean wasPressed = pressed;
                pressed = false;
                repaint();
                if (wasPressed && SwingUtilities.isLeftMouseButton(e) && contains(e.getPoint())) {
                    performAction(e);
                }
            }
        });
    }

    public @NotNull AnAction getAction() {
        return action;
    }

    public @NotNull Presentation getPresentation() {
        return presentation;
    }

    /** What a mouse click does: update, then actionPerformed when enabled. */
    public void click() {
        performAction(null);
    }

    protected void performAction(@Nullable InputEvent inputEvent) {
        if (!isEnabled()) {
            return;
        }
        AnActionEvent event = new AnActionEvent(inputEvent, getDataContext(), place, presentation);
        try {
            action.update(event);
            if (presentation.isEnabledAndVisible()) {
                action.actionPerformed(event);
            }
        } catch (RuntimeException ex) {
            LOG.error("action failed: " + action, ex);
        }
        update();
    }

    /** Runs the action's update for this button (also done when shown, hovered and after each click). */
    public void update() {
        AnActionEvent event = new AnActionEvent(null, getDataContext(), place, presentation);
        try {
            action.update(event);
            if (action instanceof ToggleAction) {
                selected = ((ToggleAction) action).isSelected(event);
            }
        } catch (RuntimeException ex) {
            LOG.warn("update failed: " + action, ex);
        }
        setVisible(presentationVisible());
        repaint();
    }

    public boolean isSelected() {
        return selected;
    }

    protected @NotNull DataContext getDataContext() {
        return DataManager.getInstance().getDataContext(this);
    }

    private boolean presentationVisible() {
        return presentation.isVisible();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        update();
    }

    @Override
    public void removeNotify() {
        rollover = false;
        pressed = false;
        super.removeNotify();
    }

    @Override
    public String getToolTipText() {
        String explicit = super.getToolTipText();
        if (explicit != null) {
            return explicit;
        }
        String text = presentation.getText();
        return text != null && !text.isEmpty() ? text : presentation.getDescription();
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        return getToolTipText();
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Icon icon = presentation.getIcon();
        int width;
        int height;
        if (icon != null) {
            width = icon.getIconWidth() + 6;
            height = icon.getIconHeight() + 6;
        } else {
            FontMetrics metrics = getFontMetrics(getFont() != null ? getFont() : new javax.swing.JLabel().getFont());
            String text = presentation.getText();
            width = metrics.stringWidth(text == null ? "" : text) + 12;
            height = metrics.getHeight() + 6;
        }
        return new Dimension(Math.max(width, minimumSize.width), Math.max(height, minimumSize.height));
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            boolean enabled = isEnabled() && presentation.isEnabled();
            // Hover, pressed and selected backgrounds are only a translucent grey rounded
            // rectangle in this stub, while IntelliJ IDEA paints them through its ActionButtonLook
            // in theme colors.
            if (enabled && (pressed || selected || rollover)) {
                g2.setColor(new Color(128, 128, 128, pressed || selected ? 90 : 50));
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), 6, 6);
            }
            Icon icon = presentation.getIcon();
            if (icon != null) {
                if (!enabled) {
                    // A disabled icon is just drawn at 40% opacity here, whereas IntelliJ IDEA
                    // paints a separate disabled icon made by IconLoader.
                    g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.4f));
                }
                icon.paintIcon(this, g2, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
            } else {
                String text = presentation.getText();
                if (text != null) {
                    g2.setFont(getFont());
                    g2.setColor(enabled ? getForeground() : Color.GRAY);
                    FontMetrics metrics = g2.getFontMetrics();
                    g2.drawString(text, (getWidth() - metrics.stringWidth(text)) / 2,
                            (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
                }
            }
        } finally {
            g2.dispose();
        }
    }
}
