package kd.bos.assistant.utils;

import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.UIUtil;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import kd.bos.assistant.ui.panel.conversation.message.ComponentBorder;

public class CosmicUIUtils {

    /**
     * Read-only pane in the shared background colour whose paragraph is centred.
     */
    public static JTextPane createCenterTextPane() {
        JTextPane textPane = new JTextPane();
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setEditable(false);
        // Set up centered SimpleAttributeSet
        StyledDocument styledDocument = textPane.getStyledDocument();
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_CENTER);
        // The document is still empty, so this sets the alignment of its single paragraph; false
        // merges with its other attributes rather than replacing them.
        styledDocument.setParagraphAttributes(0, styledDocument.getLength(), attrSet, false);
        return textPane;
    }

    public static JTextPane createLeftTextPane() {
        JTextPane textPane = new JTextPane();
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setEditable(false);
        // Set up left-aligned SimpleAttributeSet
        StyledDocument styledDocument = textPane.getStyledDocument();
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_LEFT);
        styledDocument.setParagraphAttributes(0, styledDocument.getLength(), attrSet, false);
        return textPane;
    }

    /**
     * The icon must not be null. With an empty border and no content fill, only the icon is
     * painted, and the preferred size equals the icon's size.
     */
    public static JButton createIconButton(Icon icon) {
        JButton button = new JButton(icon);
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setContentAreaFilled(false);
        button.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        return button;
    }

    /**
     * Set JButton to JTextArea
     *
     * @param sourceComponent The component that needs to be set in
     * @param parent          The text area to install into
     */
    public static void installButtonToTextArea(JComponent sourceComponent, JTextArea parent) {
        // Differs from installButtonToTextAreaLeft only in alignment: 0.5f here, 0f there.
        ComponentBorder cb = new ComponentBorder(sourceComponent);
        cb.setAlignment(0.5f);
        cb.setAdjustInsets(true);
        cb.install(parent);
    }

    /**
     * Set JButton to the left of JTextArea
     *
     * @param sourceComponent The component that needs to be set in
     * @param parent          The text area to install into
     */
    public static void installButtonToTextAreaLeft(JComponent sourceComponent, JTextArea parent) {
        ComponentBorder cb = new ComponentBorder(sourceComponent);
        // Only difference from installButtonToTextArea: alignment 0f instead of 0.5f.
        cb.setAlignment(0f);
        cb.setAdjustInsets(true);
        cb.install(parent);
    }

    /**
     * get line height
     *
     * @return line height
     */
    public static int getLineHeight(JTextComponent textComponent) {
        return UIUtil.getLineHeight(textComponent);
    }

    /**
     * get line height
     *
     * @return line height
     */
    public static int getLineHeight(JBLabel label) {
        // Height of the label's font (ascent, descent and leading); the label's insets are not
        // included.
        return label.getFontMetrics(label.getFont()).getHeight();
    }
}
