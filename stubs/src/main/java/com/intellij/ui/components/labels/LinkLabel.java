// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.components.labels;

import com.intellij.ui.JBColor;

import javax.swing.Icon;
import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A label drawn as a link (link color, hand cursor, underlined under the mouse); a click calls its LinkListener. */
public class LinkLabel<T> extends JLabel {
    private static final Color LINK_COLOR = new JBColor(new Color(0x2470B3), new Color(0x589DF6));

    private String plainText;
    private LinkListener<T> listener;
    private T linkData;

    public LinkLabel(String text, Icon icon) {
        this(text, icon, null);
    }

    public LinkLabel(String text, Icon icon, LinkListener<T> listener) {
        super(text, icon, LEADING);
        this.listener = listener;
        setForeground(LINK_COLOR);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (isEnabled() && LinkLabel.this.listener != null) {
                    LinkLabel.this.listener.linkSelected(LinkLabel.this, linkData);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (plainText != null && !plainText.isEmpty()) {
                    LinkLabel.super.setText("<html><u>" + escape(plainText) + "</u></html>");
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                LinkLabel.super.setText(plainText);
            }
        });
    }

    @Override
    public void setText(String text) {
        plainText = text;
        super.setText(text);
    }

    /** Clicks the link as the mouse would: its LinkListener and every mouse listener added by callers get the click. */
    public void doClick() {
        long now = System.currentTimeMillis();
        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_PRESSED, now, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, now, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_CLICKED, now, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
