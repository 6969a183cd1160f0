// Stand-in for IntelliJ IDEA's host (not the real product): notification balloons at the frame's bottom right.
package standin.ide;

import com.intellij.ide.DataManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.MessageBusConnection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.LinkedHashMap;
import java.util.Map;

/** Shows each notification published on Notifications.TOPIC; sticky ones stay until expired or closed. */
final class Balloons {
    private static final int WIDTH = 360;
    private static final int TIMEOUT_MS = 10_000;

    private final JFrame frame;
    private final MessageBusConnection connection;
    private final Map<Notification, JComponent> shown = new LinkedHashMap<>();
    private final Map<Notification, Long> hideAt = new LinkedHashMap<>();
    private final Timer timer;

    Balloons(JFrame frame) {
        this.frame = frame;
        connection = ApplicationManager.getApplication().getMessageBus().connect();
        connection.subscribe(Notifications.TOPIC, (Notifications) n -> SwingUtilities.invokeLater(() -> show(n)));
        timer = new Timer(300, e -> sweep());
        timer.start();
        frame.getLayeredPane().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                layout();
            }
        });
    }

    void dispose() {
        connection.disconnect();
        timer.stop();
    }

    private void show(Notification n) {
        if (shown.containsKey(n) || n.isExpired()) {
            return;
        }
        NotificationGroup group = NotificationGroup.findRegisteredGroup(n.getGroupId());
        boolean sticky = group != null && group.getDisplayType() == NotificationDisplayType.STICKY_BALLOON;
        JPanel balloon = new JPanel(new BorderLayout(8, 4));
        Color border = UIManager.getColor("Component.borderColor");
        balloon.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(border == null ? Color.GRAY : border),
                BorderFactory.createEmptyBorder(8, 10, 8, 10)));
        balloon.setBackground(UIManager.getColor("ToolTip.background"));
        if (n.getIcon() != null) {
            balloon.add(new JLabel(n.getIcon()), BorderLayout.WEST);
        }
        String title = n.getTitle() == null || n.getTitle().isEmpty() ? "" : "<b>" + n.getTitle() + "</b><br>";
        JLabel text = new JLabel("<html><div style='width:" + (WIDTH - 90) + "px'>" + title + n.getContent() + "</div></html>");
        balloon.add(text, BorderLayout.CENTER);
        JButton close = new JButton("x");
        close.setMargin(new java.awt.Insets(0, 4, 0, 4));
        close.addActionListener(e -> remove(n));
        balloon.add(close, BorderLayout.EAST);
        if (!n.getActions().isEmpty()) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
            buttons.setOpaque(false);
            for (AnAction action : n.getActions()) {
                JButton button = new JButton(action.getTemplatePresentation().getText());
                button.addActionListener(e -> {
                    AnActionEvent event = AnActionEvent.createFromDataContext("Notification",
                            action.getTemplatePresentation().clone(), DataManager.getInstance().getDataContext(frame.getRootPane()));
                    if (action instanceof NotificationAction) {
                        ((NotificationAction) action).actionPerformed(event, n);
                    } else {
                        action.actionPerformed(event);
                    }
                });
                buttons.add(button);
            }
            balloon.add(buttons, BorderLayout.SOUTH);
        }
        shown.put(n, balloon);
        if (!sticky) {
            hideAt.put(n, System.currentTimeMillis() + TIMEOUT_MS);
        }
        frame.getLayeredPane().add(balloon, JLayeredPane.POPUP_LAYER);
        layout();
    }

    private void remove(Notification n) {
        JComponent balloon = shown.remove(n);
        hideAt.remove(n);
        if (balloon != null) {
            frame.getLayeredPane().remove(balloon);
            layout();
            frame.getLayeredPane().repaint();
        }
    }

    private void sweep() {
        long now = System.currentTimeMillis();
        for (Notification n : shown.keySet().toArray(new Notification[0])) {
            Long at = hideAt.get(n);
            if (n.isExpired() || (at != null && at < now)) {
                remove(n);
            }
        }
    }

    /** Stacks the balloons upwards from the bottom right corner, above the status bar. */
    private void layout() {
        JLayeredPane pane = frame.getLayeredPane();
        int y = pane.getHeight() - 40;
        for (JComponent balloon : shown.values()) {
            balloon.setSize(WIDTH, Integer.MAX_VALUE / 4);
            Dimension size = balloon.getPreferredSize();
            y -= size.height;
            balloon.setBounds(pane.getWidth() - WIDTH - 16, y, WIDTH, size.height);
            y -= 8;
        }
        pane.revalidate();
        pane.repaint();
    }
}
