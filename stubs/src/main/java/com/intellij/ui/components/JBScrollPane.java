// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.components;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.ViewportLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;

/**
 * A scroll pane whose viewport lays out a view that is not {@link Scrollable} at the viewport's width when the
 * horizontal policy is NEVER (and at its height when the vertical policy is NEVER).
 */
public class JBScrollPane extends JScrollPane {
    public JBScrollPane(Component view) {
        super(view);
    }

    public JBScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
        super(view, verticalPolicy, horizontalPolicy);
    }

    /** An empty scroll pane whose viewport keeps a margin of the given width around the view. */
    public JBScrollPane(int viewportWidth) {
        super();
        setViewportBorder(BorderFactory.createEmptyBorder(viewportWidth, viewportWidth, viewportWidth, viewportWidth));
    }

    @Override
    protected JViewport createViewport() {
        return new JViewport() {
            @Override
            protected LayoutManager createLayoutManager() {
                return new FittingLayout();
            }
        };
    }

    private final class FittingLayout extends ViewportLayout {
        @Override
        public void layoutContainer(Container parent) {
            JViewport viewport = (JViewport) parent;
            Component view = viewport.getView();
            boolean fitWidth = getHorizontalScrollBarPolicy() == HORIZONTAL_SCROLLBAR_NEVER;
            boolean fitHeight = getVerticalScrollBarPolicy() == VERTICAL_SCROLLBAR_NEVER;
            if (view == null || view instanceof Scrollable || !fitWidth && !fitHeight) {
                super.layoutContainer(parent);
                return;
            }
            Dimension extent = viewport.getExtentSize();
            if (fitWidth) {
                view.setSize(extent.width, view.getHeight()); // a wrapping view gives its height for this width
            }
            Dimension preferred = view.getPreferredSize();
            Dimension size = new Dimension(fitWidth ? extent.width : Math.max(preferred.width, extent.width),
                    fitHeight ? extent.height : Math.max(preferred.height, extent.height));
            Point position = viewport.getViewPosition();
            position.x = Math.max(0, Math.min(position.x, size.width - extent.width));
            position.y = Math.max(0, Math.min(position.y, size.height - extent.height));
            viewport.setViewSize(size);
            viewport.setViewPosition(position);
        }
    }
}
