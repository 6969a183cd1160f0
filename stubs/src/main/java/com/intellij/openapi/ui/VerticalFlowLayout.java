// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/** Stacks the visible components top to bottom, each as wide as the container (less the gaps) and as tall as it prefers. */
public class VerticalFlowLayout extends FlowLayout {
    public VerticalFlowLayout() {
        this(5, 5);
    }

    public VerticalFlowLayout(int hGap, int vGap) {
        super(LEFT, hGap, vGap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return size(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return size(target, false);
    }

    private Dimension size(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            int width = 0;
            int height = 0;
            boolean first = true;
            for (Component c : target.getComponents()) {
                if (c.isVisible()) {
                    Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                    width = Math.max(width, d.width);
                    height += d.height + (first ? 0 : getVgap());
                    first = false;
                }
            }
            Insets in = target.getInsets();
            return new Dimension(width + 2 * getHgap() + in.left + in.right, height + 2 * getVgap() + in.top + in.bottom);
        }
    }

    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets in = target.getInsets();
            int width = Math.max(0, target.getWidth() - in.left - in.right - 2 * getHgap());
            int y = in.top + getVgap();
            for (Component c : target.getComponents()) {
                if (c.isVisible()) {
                    if (c.getWidth() != width || c.getHeight() <= 0) {
                        // give the width first so wrapping text components report their height at that width
                        c.setSize(width, Math.max(c.getHeight(), 1 << 14));
                    }
                    int h = c.getPreferredSize().height;
                    c.setBounds(in.left + getHgap(), y, width, h);
                    y += h + getVgap();
                }
            }
        }
    }
}
