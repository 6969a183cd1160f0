/*
 * Border that places a child component, such as a button, at the bottom of the component it
 * borders and reserves room for it through its insets. install wraps any existing border in a
 * CompoundBorder with this one inside, adds the child to the host and relays it out. After that,
 * each paint pass recomputes the child's bounds from its preferred size and the alignment.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * 把一个组件（如按钮）放进文本组件边框内的边框：组件贴在文本组件底部，
 * alignment 决定其水平位置（0 靠左，0.5 居中，1 靠右）。
 */
public class ComponentBorder implements Border {

    // 组件与文本组件边缘的间距
    private static final int GAP = 2;

    private final JComponent component;

    /**
     * setAlignment clamps this value to 0..1, and the default of 0.5 centres the child.
     */
    private float alignment = 0.5f;

    // 是否把组件所占空间加到文本组件的边距中，避免文字被组件遮挡
    private boolean adjustInsets = true;

    public ComponentBorder(JComponent component) {
        this.component = component;
    }

    public void setAlignment(float alignment) {
        this.alignment = Math.max(0f, Math.min(1f, alignment));
    }

    public void setAdjustInsets(boolean adjustInsets) {
        this.adjustInsets = adjustInsets;
    }

    /**
     * 安装到文本组件：保留原边框，在其内侧加上本边框，并把组件加入文本组件
     *
     * @param parent 文本组件
     */
    public void install(JComponent parent) {
        Border current = parent.getBorder();
        // The existing border stays on the outside, so its insets still apply and this border
        // works inside them.
        parent.setBorder(current == null ? this : new CompoundBorder(current, this));
        parent.add(component);
        parent.revalidate();
        parent.repaint();
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // 每次绘制时按当前大小重新放置组件
        Dimension size = component.getPreferredSize();
        // The free width after both gaps is shared out by alignment, e.g. width 200, child 40,
        // alignment 0.5: x + 2 + round(156 * 0.5) = x + 80, leaving 80 px on each side.
        int componentX = x + GAP + Math.round((width - size.width - 2 * GAP) * alignment);
        int componentY = y + height - size.height - GAP;
        // Clamping keeps the child's top-left corner inside the border area when the host is
        // smaller than the child plus its gaps.
        component.setBounds(Math.max(x, componentX), Math.max(y, componentY), size.width, size.height);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        if (!adjustInsets) {
            return new Insets(0, 0, 0, 0);
        }
        // The bottom inset is the child's height plus a gap above and below it, so text is laid
        // out above the child and is not covered by it.
        return new Insets(0, 0, component.getPreferredSize().height + 2 * GAP, 0);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
