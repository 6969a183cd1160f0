// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.application.ApplicationManager;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/** One global scheme that follows the current look and feel (read at each call). */
public class EditorColorsManager {
    /**
     * Font and colours are read from the Swing look and feel at each call, unlike IntelliJ, whose
     * scheme returns its own configured editor font, size and colours.
     */
    private final EditorColorsScheme globalScheme = new EditorColorsScheme() {
        @Override
        public Color getDefaultBackground() {
            return color("TextArea.background", isDark() ? new Color(30, 31, 34) : Color.WHITE);
        }

        @Override
        public Color getDefaultForeground() {
            return color("TextArea.foreground", isDark() ? new Color(188, 190, 196) : Color.BLACK);
        }

        @Override
        public String getEditorFontName() {
            return Font.MONOSPACED;
        }

        @Override
        public int getEditorFontSize() {
            Font font = UIManager.getFont("TextArea.font");
            return font == null ? 13 : Math.max(12, font.getSize());
        }
    };

    public static EditorColorsManager getInstance() {
        return ApplicationManager.getApplication().getService(EditorColorsManager.class);
    }

    public EditorColorsScheme getGlobalScheme() {
        return globalScheme;
    }

    private static boolean isDark() {
        return UIManager.getLookAndFeel() != null && UIManager.getLookAndFeel().getName().toLowerCase().contains("dark");
    }

    private static Color color(String key, Color fallback) {
        Color color = UIManager.getColor(key);
        return color == null ? fallback : new Color(color.getRGB(), true);
    }
}
