/*
 * Line border whose rounded variant uses a configurable arc and antialiasing, while the square
 * variant keeps the standard LineBorder painting.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.LineBorder;

/**
 * 可指定圆角弧度的线框
 */
public class RoundedLineBorder extends LineBorder {

    // 圆角弧度
    private final int arc;

    public RoundedLineBorder(Color color, int thickness, boolean roundedCorners, int arc) {
        super(color, thickness, roundedCorners);
        this.arc = arc;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (!roundedCorners) {
            super.paintBorder(c, g, x, y, width, height);
            return;
        }
        // Drawing on a copy keeps the rendering hint and stroke from leaking into the caller's
        // Graphics, and the copy is disposed in finally even if drawing throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            //抗锯齿
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(lineColor);
            g2.setStroke(new BasicStroke(thickness));
            // A stroke is centred on its path, so insetting by half the thickness keeps the whole
            // line inside the bounds; e.g. thickness 2 draws from x + 1 with width - 2.
            float offset = thickness / 2f;
            g2.draw(new RoundRectangle2D.Float(x + offset, y + offset, width - thickness, height - thickness, arc, arc));
        } finally {
            g2.dispose();
        }
    }
}
