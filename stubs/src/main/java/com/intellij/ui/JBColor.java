// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui;

import com.intellij.util.ui.UIUtil;

import java.awt.Color;

/** A color with a light and a dark value; which one is used is decided each time it is read (at paint time). */
public class JBColor extends Color {
    public static final JBColor GRAY = new JBColor(Color.GRAY, new Color(0x8C8C8C));

    private final Color regular;
    private final Color dark;

    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), true);
        this.regular = regular;
        this.dark = dark;
    }

    private Color current() {
        return UIUtil.isUnderDarcula() ? dark : regular;
    }

    @Override
    public int getRGB() {
        return current().getRGB();
    }

    @Override
    public int getRed() {
        return current().getRed();
    }

    @Override
    public int getGreen() {
        return current().getGreen();
    }

    @Override
    public int getBlue() {
        return current().getBlue();
    }

    @Override
    public int getAlpha() {
        return current().getAlpha();
    }

    @Override
    public int getTransparency() {
        return current().getTransparency();
    }

    @Override
    public float[] getRGBComponents(float[] compArray) {
        return current().getRGBComponents(compArray);
    }

    @Override
    public float[] getRGBColorComponents(float[] compArray) {
        return current().getRGBColorComponents(compArray);
    }

    @Override
    public float[] getComponents(float[] compArray) {
        return current().getComponents(compArray);
    }

    @Override
    public float[] getColorComponents(float[] compArray) {
        return current().getColorComponents(compArray);
    }

    @Override
    public Color brighter() {
        return new JBColor(regular.brighter(), dark.brighter());
    }

    @Override
    public Color darker() {
        return new JBColor(regular.darker(), dark.darker());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof JBColor ? regular.equals(((JBColor) obj).regular) && dark.equals(((JBColor) obj).dark) : super.equals(obj);
    }

    @Override
    public int hashCode() {
        return regular.hashCode() * 31 + dark.hashCode();
    }

    @Override
    public String toString() {
        return "JBColor[light=" + regular + ", dark=" + dark + "]";
    }
}
