// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.impl.ContentManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.List;
import java.util.function.Consumer;

/**
 * A tool window: its pane (title bar with the stripe title, title actions and a hide button, above the selected
 * content; client property TOOL_WINDOW) and its stripe button. {@link com.intellij.openapi.wm.ToolWindowManager}
 * places the pane when shown.
 */
public class ToolWindowImpl implements ToolWindow {
    private final Project project;
    private final String id;
    private final ToolWindowFactory factory;
    private final Consumer<Boolean> placement;
    private final ContentManagerImpl contentManager = new ContentManagerImpl();
    private final JPanel pane = new JPanel(new BorderLayout()) {
        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            // Unless a size was set, the preferred width is held between 420 and 560 pixels;
            // IntelliJ instead sizes a docked tool window from its stored weight, a share of the
            // frame.
            return isPreferredSizeSet() ? size : new Dimension(Math.max(420, Math.min(size.width, 560)), size.height);
        }
    };
    private final JLabel titleLabel = new JLabel();
    private final JPanel titleActionsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
    private final StripeButton stripeButton = new StripeButton();
    private Icon icon;
    private String stripeTitle;
    private boolean contentCreated;
    private boolean visible;

    /** placement: called with true to place the pane (shown) and false to take it away (hidden). */
    public ToolWindowImpl(@NotNull Project project, @NotNull String id, @NotNull ToolWindowFactory factory,
                          @NotNull Consumer<Boolean> placement) {
        this.project = project;
        this.id = id;
        this.factory = factory;
        this.placement = placement;
        this.stripeTitle = id;

        JPanel titleBar = new JPanel(new BorderLayout());
        titleBar.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY), BorderFactory.createEmptyBorder(2, 6, 2, 2)));
        titleLabel.setFont(titleLabel.getFont().deriveFont(java.awt.Font.BOLD));
        titleBar.add(titleLabel, BorderLayout.CENTER);
        JButton hideButton = new JButton("\u2212");
        hideButton.setToolTipText("Hide");
        hideButton.setMargin(new Insets(0, 4, 0, 4));
        hideButton.setFocusable(false);
        hideButton.addActionListener(e -> hide());
        JPanel east = new JPanel(new BorderLayout());
        east.add(titleActionsPanel, BorderLayout.CENTER);
        east.add(hideButton, BorderLayout.EAST);
        titleBar.add(east, BorderLayout.EAST);

        pane.add(titleBar, BorderLayout.NORTH);
        pane.add(contentManager.getComponent(), BorderLayout.CENTER);
        pane.putClientProperty(PlatformDataKeys.TOOL_WINDOW.getName(), this);
        contentManager.addChangeListener(this::updateTitle);

        stripeButton.addActionListener(e -> {
            if (visible) {
                hide();
            } else {
                activate(null);
            }
        });
        updateTitle();
    }

    @Override
    public @NotNull String getId() {
        return id;
    }

    @Override
    public @Nullable Icon getIcon() {
        return icon;
    }

    @Override
    public void setIcon(@Nullable Icon icon) {
        this.icon = icon;
        stripeButton.setIcon(icon);
        stripeButton.revalidate();
        stripeButton.repaint();
    }

    @Override
    public void setStripeTitle(@NotNull String title) {
        this.stripeTitle = title;
        updateTitle();
    }

    @Override
    public void setTitleActions(@NotNull List<? extends AnAction> actions) {
        titleActionsPanel.removeAll();
        for (AnAction action : actions) {
            titleActionsPanel.add(new ActionButton(action, action.getTemplatePresentation().clone(), "ToolwindowTitle",
                    ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE));
        }
        titleActionsPanel.revalidate();
        titleActionsPanel.repaint();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void show() {
        show(null);
    }

    /** Makes the content on first show (factory.createToolWindowContent), then shows the pane. */
    @Override
    public void show(@Nullable Runnable runnable) {
        if (!contentCreated) {
            contentCreated = true;
            factory.createToolWindowContent(project, this);
        }
        if (!visible) {
            visible = true;
            stripeButton.setSelected(true);
            placement.accept(true);
        }
        // The runnable runs at once here, before the call returns, and the same holds in hide and
        // activate; IntelliJ runs it later on the event thread, after the tool window is shown.
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void hide() {
        hide(null);
    }

    @Override
    public void hide(@Nullable Runnable runnable) {
        if (visible) {
            visible = false;
            stripeButton.setSelected(false);
            placement.accept(false);
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void activate(@Nullable Runnable runnable) {
        show(null);
        Content selected = contentManager.getSelectedContent();
        (selected != null ? selected.getComponent() : pane).requestFocusInWindow();
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public @NotNull ContentManager getContentManager() {
        return contentManager;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return pane;
    }

    /** Stand-in: the stripe button (click shows or hides the tool window). */
    public @NotNull JToggleButton getStripeButton() {
        return stripeButton;
    }

    private void updateTitle() {
        Content selected = contentManager.getSelectedContent();
        String name = selected == null ? null : selected.getDisplayName();
        titleLabel.setText(name == null || name.isEmpty() ? stripeTitle : stripeTitle + ": " + name);
        stripeButton.setText(stripeTitle);
        stripeButton.setToolTipText(stripeTitle);
        stripeButton.revalidate();
        stripeButton.repaint();
    }

    /** A stripe button: icon and title drawn turned a quarter clockwise. */
    private static final class StripeButton extends JToggleButton {
        StripeButton() {
            setFocusable(false);
            setRolloverEnabled(true);
        }

        @Override
        public Dimension getPreferredSize() {
            FontMetrics metrics = getFontMetrics(getFont());
            Icon icon = getIcon();
            int length = metrics.stringWidth(getText() == null ? "" : getText()) + 12;
            int thickness = metrics.getHeight() + 8;
            if (icon != null) {
                length += icon.getIconWidth() + 4;
                thickness = Math.max(thickness, icon.getIconHeight() + 8);
            }
            return new Dimension(thickness, length);
        }

        @Override
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                if (isSelected() || getModel().isRollover()) {
                    g2.setColor(new Color(128, 128, 128, isSelected() ? 90 : 45));
                    g2.fillRect(0, 0, getWidth(), getHeight());
                }
                g2.rotate(Math.PI / 2);
                g2.translate(0, -getWidth());
                // now x runs down the button and y across it
                int x = 6;
                Icon icon = getIcon();
                if (icon != null) {
                    icon.paintIcon(this, g2, x, (getWidth() - icon.getIconHeight()) / 2);
                    x += icon.getIconWidth() + 4;
                }
                FontMetrics metrics = g2.getFontMetrics(getFont());
                g2.setFont(getFont());
                Color foreground = UIManager.getColor("Button.foreground");
                g2.setColor(foreground != null ? foreground : getForeground());
                g2.drawString(getText() == null ? "" : getText(), x,
                        (getWidth() - metrics.getHeight()) / 2 + metrics.getAscent());
            } finally {
                g2.dispose();
            }
        }
    }
}
