/*
 * Central table of theme-aware interface colors. Each constant is a JBColor that resolves to its
 * light or dark value from the active theme at the time it is used, and the getters hand out these
 * shared instances. Callers therefore never need to fetch a color again after the theme changes.
 */
package kd.bos.assistant.utils;

import com.intellij.ui.JBColor;

import java.awt.Color;

/**
 * 界面颜色：每种颜色一对取值（亮色主题, 暗色主题）
 */
public class ColorUtils {

    // 面板背景色
    private static final JBColor BACKGROUND_COLOR = new JBColor(new Color(247, 248, 250), new Color(43, 45, 48));
    // 禁用/提示文字颜色
    private static final JBColor DISABLED_TEXT_COLOR = new JBColor(new Color(140, 140, 140), new Color(111, 115, 122));
    // 输入框背景色
    private static final JBColor CHAT_INPUT_BACKGROUND_COLOR = new JBColor(new Color(255, 255, 255), new Color(30, 31, 34));
    // 输入框边框颜色
    private static final JBColor CHAT_INPUT_BORDER_COLOR = new JBColor(new Color(201, 204, 214), new Color(78, 81, 87));
    // 输入框获得焦点时的边框颜色
    private static final JBColor CHAT_INPUT_FOCUS_BORDER_COLOR = new JBColor(new Color(53, 116, 240), new Color(53, 116, 240));
    // 快捷命令高亮背景色
    private static final JBColor TEXT_HIGHLIGHT_BG_COLOR = new JBColor(new Color(166, 210, 255), new Color(33, 66, 131));
    // 代码块编辑器背景色
    private static final JBColor EDITOR_BACKGROUND = new JBColor(new Color(255, 255, 255), new Color(30, 31, 34));
    // 回答中行内代码（变量）颜色
    private static final JBColor CHAT_CODE_VARIABLE_COLOR = new JBColor(new Color(199, 37, 78), new Color(204, 120, 50));

    public static JBColor getBackgroundColor() {
        return BACKGROUND_COLOR;
    }

    public static JBColor getDisabledTextColor() {
        return DISABLED_TEXT_COLOR;
    }

    /**
     * Uses the same light and dark pair as the code block editor background, so the input and code
     * blocks match.
     */
    public static JBColor getChatInputBackgroundColor() {
        return CHAT_INPUT_BACKGROUND_COLOR;
    }

    public static JBColor getChatInputBorderColor() {
        return CHAT_INPUT_BORDER_COLOR;
    }

    /**
     * Both theme values are the same blue, so the focus border looks alike in light and dark
     * themes.
     */
    public static JBColor getChatInputFocusBorderColor() {
        return CHAT_INPUT_FOCUS_BORDER_COLOR;
    }

    public static JBColor getTextHighlightBgColor() {
        return TEXT_HIGHLIGHT_BG_COLOR;
    }

    /**
     * Same pair as the chat input background.
     */
    public static JBColor getEditorBackground() {
        return EDITOR_BACKGROUND;
    }

    public static JBColor getChatCodeVariableColor() {
        return CHAT_CODE_VARIABLE_COLOR;
    }
}
