/*
 * Scroll pane with no viewport border and no outer border, scrolling 16 pixels per wheel step in
 * both directions.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.ui.components.JBScrollPane;

import java.awt.Component;

import javax.swing.BorderFactory;

/**
 * 无边框的滚动面板
 */
public class EmptyBorderScrollPane extends JBScrollPane {

    // 鼠标滚轮每次滚动的像素
    private static final int SCROLL_UNIT_INCREMENT = 16;

    public EmptyBorderScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
        super(view, verticalPolicy, horizontalPolicy);
        // Removes the look-and-feel viewport border; the outer border is cleared separately in
        // updateUI.
        setViewportBorder(null);
        getVerticalScrollBar().setUnitIncrement(SCROLL_UNIT_INCREMENT);
        getHorizontalScrollBar().setUnitIncrement(SCROLL_UNIT_INCREMENT);
    }

    @Override
    public void updateUI() {
        // super.updateUI installs the look-and-feel border again, so the empty border has to be
        // set after this call.
        super.updateUI();
        // 切换主题后外观会重置边框，这里保持无边框
        setBorder(BorderFactory.createEmptyBorder());
    }
}
