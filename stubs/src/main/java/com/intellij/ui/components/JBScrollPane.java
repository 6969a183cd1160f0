// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.components;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import java.awt.Component;

public class JBScrollPane extends JScrollPane {
    public JBScrollPane(Component view) {
        super(view);
    }

    /** An empty scroll pane whose viewport keeps a margin of the given width around the view. */
    public JBScrollPane(int viewportWidth) {
        super();
        setViewportBorder(BorderFactory.createEmptyBorder(viewportWidth, viewportWidth, viewportWidth, viewportWidth));
    }
}
