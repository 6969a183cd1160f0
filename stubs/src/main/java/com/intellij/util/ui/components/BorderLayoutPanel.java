// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.util.ui.components;

import com.intellij.ui.components.JBPanel;

import java.awt.BorderLayout;
import java.awt.Component;

public class BorderLayoutPanel extends JBPanel<BorderLayoutPanel> {
    public BorderLayoutPanel() {
        super(new BorderLayout());
    }

    public BorderLayoutPanel addToTop(Component component) {
        add(component, BorderLayout.NORTH);
        return this;
    }

    public BorderLayoutPanel addToBottom(Component component) {
        add(component, BorderLayout.SOUTH);
        return this;
    }

    public BorderLayoutPanel addToLeft(Component component) {
        add(component, BorderLayout.WEST);
        return this;
    }

    public BorderLayoutPanel addToRight(Component component) {
        add(component, BorderLayout.EAST);
        return this;
    }
}
