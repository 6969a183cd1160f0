// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.components;

import javax.swing.JPanel;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.LayoutManager;

@SuppressWarnings("rawtypes")
public class JBPanel<T extends JBPanel> extends JPanel {
    public JBPanel() {
        super();
    }

    public JBPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public JBPanel(LayoutManager layout) {
        super(layout);
    }

    @SuppressWarnings("unchecked")
    public T withBackground(Color background) {
        setBackground(background);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T withBorder(Border border) {
        setBorder(border);
        return (T) this;
    }
}
