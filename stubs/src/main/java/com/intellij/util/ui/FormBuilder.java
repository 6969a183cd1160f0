// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.util.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/** Builds a two-column form (labels left, fields right) one row at a time. */
public class FormBuilder {
    private static final int LABEL_GAP = 10;

    private final JPanel panel = new JPanel(new GridBagLayout());
    private int row;

    public static FormBuilder createFormBuilder() {
        return new FormBuilder();
    }

    public FormBuilder addComponent(JComponent component, int topInset) {
        add(component, 0, 2, topInset, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
        row++;
        return this;
    }

    public FormBuilder addLabeledComponent(JComponent label, JComponent component, int topInset, boolean labelOnTop) {
        if (labelOnTop) {
            add(label, 0, 2, topInset, 0, GridBagConstraints.NONE, 0.0, 0.0);
            row++;
            add(component, 0, 2, 2, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
        } else {
            add(label, 0, 1, topInset, LABEL_GAP, GridBagConstraints.NONE, 0.0, 0.0);
            add(component, 1, 1, topInset, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
        }
        row++;
        return this;
    }

    public FormBuilder addComponentFillVertically(JComponent component, int topInset) {
        add(component, 0, 2, topInset, 0, GridBagConstraints.BOTH, 1.0, 1.0);
        row++;
        return this;
    }

    public JPanel getPanel() {
        return panel;
    }

    private void add(JComponent component, int column, int width, int top, int right, int fill, double weightX, double weightY) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column;
        c.gridy = row;
        c.gridwidth = width;
        c.fill = fill;
        c.weightx = weightX;
        c.weighty = weightY;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(top, 0, 0, right);
        panel.add(component, c);
    }
}
