// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.icons;

import com.intellij.ui.JBColor;

import javax.swing.Icon;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/** The platform icons the plugin uses, painted simply. */
public final class AllIcons {
    private AllIcons() {
    }

    public static final class General {
        private General() {
        }

        /** An "i" in a blue circle, 16x16. */
        public static final Icon ShowInfos = new Icon() {
            private final Color circle = new JBColor(new Color(0x3574F0), new Color(0x548AF7));

            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(circle);
                g2.fillOval(x + 1, y + 1, 14, 14);
                g2.setColor(Color.WHITE);
                g2.fillOval(x + 7, y + 3, 2, 2);
                g2.setStroke(new BasicStroke(2f));
                g2.drawLine(x + 8, y + 7, x + 8, y + 12);
                g2.dispose();
            }

            @Override
            public int getIconWidth() {
                return 16;
            }

            @Override
            public int getIconHeight() {
                return 16;
            }
        };
    }
}
