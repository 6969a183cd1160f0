// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.util.ui;

import com.intellij.ui.JBColor;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import java.awt.Color;

public final class UIUtil {
    private UIUtil() {
    }

    /** True when the current look and feel is a dark one (its name contains "Darcula" or "Dark"). */
    public static boolean isUnderDarcula() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        String name = laf == null ? "" : laf.getName();
        return name != null && (name.contains("Darcula") || name.toLowerCase().contains("dark"));
    }

    public static Color getPanelBackground() {
        Color color = UIManager.getColor("Panel.background");
        return color != null ? color : new JBColor(new Color(0xF2F2F2), new Color(0x3C3F41));
    }

    public static Color getInactiveTextColor() {
        Color color = UIManager.getColor("Label.disabledForeground");
        if (color == null) {
            color = UIManager.getColor("textInactiveText");
        }
        return color != null ? color : new JBColor(new Color(0x8C8C8C), new Color(0x777777));
    }

    public static int getLineHeight(JTextComponent textComponent) {
        return textComponent.getFontMetrics(textComponent.getFont()).getHeight();
    }
}
