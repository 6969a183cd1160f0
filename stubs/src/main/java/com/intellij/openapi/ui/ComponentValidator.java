// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.ui.JBColor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.HierarchyEvent;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Validates a component on demand: revalidate() runs the validator and shows its message in a small error label
 * next to the component (below it, or above when there is no room), or hides the label when the validator returns null.
 */
public class ComponentValidator {
    private static final String KEY = "ComponentValidator";
    private static final Color ERROR_BACKGROUND = new JBColor(new Color(0xF7D9D9), new Color(0x5E3838));
    private static final Color ERROR_BORDER = new JBColor(new Color(0xE53E4D), new Color(0xB85656));

    private Supplier<? extends ValidationInfo> validator;
    private JComponent component;
    private ValidationInfo info;
    private JLabel messageLabel;

    /**
     * The parent disposable is ignored, so nothing removes the validator or its label when that
     * parent is disposed; the real validator ties its lifetime to it.
     */
    public ComponentValidator(Disposable parentDisposable) {
    }

    public ComponentValidator withValidator(Supplier<? extends ValidationInfo> validator) {
        this.validator = validator;
        return this;
    }

    public ComponentValidator installOn(JComponent component) {
        this.component = component;
        component.putClientProperty(KEY, this);
        component.addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !component.isShowing()) {
                hideMessage();
            }
        });
        return this;
    }

    public static Optional<ComponentValidator> getInstance(JComponent component) {
        Object validator = component.getClientProperty(KEY);
        return validator instanceof ComponentValidator ? Optional.of((ComponentValidator) validator) : Optional.empty();
    }

    /** Runs the validator now and shows or hides its message. */
    public void revalidate() {
        if (validator == null) {
            return;
        }
        info = validator.get();
        if (info == null) {
            hideMessage();
        } else {
            showMessage(info);
        }
    }

    public ValidationInfo getValidationInfo() {
        return info;
    }

    private void showMessage(ValidationInfo validationInfo) {
        JComponent target = validationInfo.component != null ? validationInfo.component : component;
        if (target == null || !target.isShowing()) {
            hideMessage();
            return;
        }
        JRootPane rootPane = SwingUtilities.getRootPane(target);
        if (rootPane == null) {
            return;
        }
        JLayeredPane layeredPane = rootPane.getLayeredPane();
        if (messageLabel == null) {
            messageLabel = new JLabel();
            messageLabel.setOpaque(true);
            // The label always uses error colours; the real validator shows a ValidationInfo that
            // is marked as a warning in a separate warning style.
            messageLabel.setBackground(ERROR_BACKGROUND);
            messageLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(ERROR_BORDER),
                    BorderFactory.createEmptyBorder(3, 6, 3, 6)));
        }
        messageLabel.setText(validationInfo.message);
        if (messageLabel.getParent() != layeredPane) {
            if (messageLabel.getParent() != null) {
                messageLabel.getParent().remove(messageLabel);
            }
            layeredPane.add(messageLabel, JLayeredPane.POPUP_LAYER);
        }
        Dimension size = messageLabel.getPreferredSize();
        Point below = SwingUtilities.convertPoint(target, 0, target.getHeight() + 2, layeredPane);
        Point above = SwingUtilities.convertPoint(target, 0, -size.height - 2, layeredPane);
        Point at = below.y + size.height <= layeredPane.getHeight() || above.y < 0 ? below : above;
        int x = Math.max(0, Math.min(at.x, layeredPane.getWidth() - size.width));
        int y = Math.max(0, Math.min(at.y, layeredPane.getHeight() - size.height));
        messageLabel.setBounds(x, y, size.width, size.height);
        layeredPane.revalidate();
        layeredPane.repaint();
    }

    private void hideMessage() {
        if (messageLabel != null && messageLabel.getParent() != null) {
            JComponent parent = (JComponent) messageLabel.getParent();
            parent.remove(messageLabel);
            parent.repaint();
        }
    }
}
