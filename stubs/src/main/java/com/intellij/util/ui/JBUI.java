// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.util.ui;

import com.intellij.ui.JBColor;
import com.intellij.util.ui.components.BorderLayoutPanel;

import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import java.awt.Color;
import java.awt.Font;

/** Sizes, borders, fonts and theme colors; the stand-in works at scale 1. */
public final class JBUI {
    private JBUI() {
    }

    public static int scale(int size) {
        return size;
    }

    public static final class Borders {
        private Borders() {
        }

        public static EmptyBorder empty() {
            return new EmptyBorder(0, 0, 0, 0);
        }

        public static EmptyBorder empty(int offsets) {
            return new EmptyBorder(offsets, offsets, offsets, offsets);
        }

        public static EmptyBorder empty(int topAndBottom, int leftAndRight) {
            return new EmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
        }

        public static EmptyBorder empty(int top, int left, int bottom, int right) {
            return new EmptyBorder(top, left, bottom, right);
        }

        public static EmptyBorder emptyLeft(int offset) {
            return new EmptyBorder(0, offset, 0, 0);
        }

        public static EmptyBorder emptyRight(int offset) {
            return new EmptyBorder(0, 0, 0, offset);
        }
    }

    public static final class Fonts {
        private Fonts() {
        }

        public static Font create(String fontFamily, int size) {
            return new Font(fontFamily, Font.PLAIN, size);
        }

        public static Font label() {
            Font font = UIManager.getFont("Label.font");
            return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 13);
        }
    }

    public static final class Panels {
        private Panels() {
        }

        public static BorderLayoutPanel simplePanel() {
            return new BorderLayoutPanel();
        }
    }

    public static final class CurrentTheme {
        private CurrentTheme() {
        }

        public static final class CustomFrameDecorations {
            private CustomFrameDecorations() {
            }

            public static Color separatorForeground() {
                return new JBColor(new Color(0xD1D1D1), new Color(0x515151));
            }
        }
    }
}
