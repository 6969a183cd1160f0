/*
 * Draws a popup's title bar, with a bold title on the left and a close button on the right, and
 * lets the user drag the popup by this bar. The drag works by recording the press point and, on
 * each drag, moving the popup by the pointer's offset from that point. The close button either
 * runs a callback or closes a given popup directly, depending on which overload is used.
 */
package kd.bos.assistant.ui.panel.conversation.feedback;

import com.intellij.openapi.ui.popup.JBPopup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import kd.bos.assistant.common.Constant;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.utils.ColorUtils;

public class TitlePanel extends JPanel {
    /**
     * Stored in this panel's coordinates on mouse press. Swing delivers a press before any drag on
     * this panel, so it is set before mouseDragged reads it.
     */
    private Point initialClick;
    private String title;
    private JButton backButton;

    public TitlePanel(String title) {
        this.title = title;
        init();
    }

    private void init() {
        this.setLayout(new BorderLayout());
        backButton = getBackButton();
        // A 1px line along the bottom edge only separates the title from the content below.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ColorUtils.getDisabledTextColor()));
        add(getTitle(), BorderLayout.BEFORE_LINE_BEGINS);
        add(backButton, BorderLayout.AFTER_LINE_ENDS);
    }


    private JButton getBackButton() {
        JButton backButton = new JButton();
        backButton.setBorderPainted(false);
        backButton.setContentAreaFilled(false);
        backButton.setOpaque(false);
        backButton.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        backButton.setIcon(Icons.CANCEL);
        // The button is 10px wider than the icon, which leaves room around it.
        backButton.setPreferredSize(new Dimension(Icons.CANCEL.getIconWidth() + 10, Icons.CANCEL.getIconHeight()));
        // Swaps to the selected icon while the pointer is over the button and restores the normal
        // icon when it leaves.
        backButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                backButton.setIcon(Icons.CANCEL_SELECTED);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                backButton.setIcon(Icons.CANCEL);
            }
        });
        return backButton;
    }

    private JLabel getTitle() {

        // The font size is parsed from a string constant, so a non-numeric value throws
        // NumberFormatException when the panel is built.
        Font font = new Font(Constant.FONT_FAMILY, Font.BOLD, Integer.parseInt(Constant.FONT_SIZE));
        JLabel title = new JLabel(this.title);
        title.setFont(font);
        title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 20));
        return title;
    }

    /**
     * The new position is the popup's screen location plus how far the pointer moved from the
     * press point. For example, a popup at (100,100), a press at (20,10) and a drag to (35,14)
     * give (115,104). Each call adds another pair of listeners.
     */
    public void addMoveListener(JBPopup popup) {
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                initialClick = e.getPoint();
            }
        });

        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                int x = popup.getLocationOnScreen().x + e.getX() - initialClick.x;
                int y = popup.getLocationOnScreen().y + e.getY() - initialClick.y;
                popup.setLocation(new Point(x, y));
            }
        });
    }

    /**
     * Each call adds one more listener that runs the callback.
     */
    public void addCloseListener(Runnable listen) {
        backButton.addActionListener(e -> listen.run());
    }

    /**
     * Closes the given popup directly with closeOk. It can be combined with the Runnable overload,
     * since every call adds a listener.
     */
    public void addCloseListener(JBPopup popup) {
        backButton.addActionListener(e -> popup.closeOk(null));
    }

}
