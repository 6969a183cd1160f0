/*
 * Bordered chat input box: a scroll pane holding a ChatTextarea, with an ActionsPanel below it.
 * The scroll pane grows with the text area's preferred height up to 250 pixels and then scrolls,
 * and every resize of the text area scrolls to the bottom. The panel subscribes to the input topic
 * and switches to a focus border while the text area has focus; dispose disconnects that
 * subscription and disposes the actions panel.
 */
package kd.bos.assistant.ui.panel.conversation.footer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.border.Border;

import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.ui.panel.conversation.message.RoundedLineBorder;
import kd.bos.assistant.ui.panel.conversation.notifier.InputNotifier;
import kd.bos.assistant.utils.ColorUtils;

public class InputPanel extends JBPanel implements Disposable, InputNotifier {

    private Project project;
    /**
     * Height at which the input stops growing and starts to scroll.
     */
    private final int maxScrollHeight = 250; // 最大滚动高度
    private final Border INPUT_PANEL_BORDER = new RoundedLineBorder(ColorUtils.getChatInputBorderColor(), 1, true, 2);
    private final Border INPUT_PANEL_FOCUS_BORDER = new RoundedLineBorder(ColorUtils.getChatInputFocusBorderColor(), 1, true, 2);

    private ChatTextarea chatTextarea;

    private JBPanel content;
    private JBScrollPane scrollPane;
    private ActionsPanel actionsPanel;

    private MessageBus messageBus;
    private MessageBusConnection messageBusConnection;


    /**
     * The subscription is made after init, so focus callbacks only ever reach a fully built panel.
     */
    public InputPanel(Project project) {
        this.project = project;
        init();
        messageBus = project.getMessageBus();
        messageBusConnection = messageBus.connect();
        messageBusConnection.subscribe(InputNotifier.TOPIC, this);
    }

    private void init() {
        setBorder(INPUT_PANEL_BORDER);
        setLayout(new BorderLayout());
        add(createContent(), BorderLayout.CENTER);
    }

    private JBPanel createContent() {
        this.scrollPane = new JBScrollPane(10) {
            @Override
            public Dimension getPreferredSize() {
                Dimension textDim = InputPanel.this.chatTextarea.getPreferredSize();
                return new Dimension(Integer.MAX_VALUE, Math.min(textDim.height, maxScrollHeight));
            }
        };
        scrollPane.setViewportView(createTextarea());
        scrollPane.setBorder(JBUI.Borders.empty());
        scrollPane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);// 不显示横向滚动条
        scrollPane.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);// 视窗超出时显示滚动条
        scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);// 设置滚动为简单模式（每次滚动重绘整个视图）
        scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, maxScrollHeight));
        this.content = new JBPanel(new BorderLayout());
        content.add(scrollPane, BorderLayout.CENTER);
        this.actionsPanel = new ActionsPanel(project);
        actionsPanel.setBackground(ColorUtils.getChatInputBackgroundColor());
        content.add(actionsPanel, BorderLayout.SOUTH);
        return content;
    }

    private ChatTextarea createTextarea() {
        // This panel is passed as the parent disposable for the text area's length validator, and
        // -1 turns off the text area's own height cap because the scroll pane enforces one.
        this.chatTextarea = new ChatTextarea(project, LocaleManager.get("chat.input.placeholder"), this, -1);
        chatTextarea.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Keeps the last line in view as the text area grows by new lines.
                scrollToBottom();
            }
        });
        return chatTextarea;
    }

    public ChatTextarea getChatTextarea() {
        return chatTextarea;
    }

    @Override
    public void dispose() {
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
        if (actionsPanel != null) {
            actionsPanel.dispose();
        }
    }

    private void scrollToBottom() {
        JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        if (verticalScrollBar != null) {
            // The scroll bar model clamps the value to the last reachable position, so setting the
            // maximum shows the bottom.
            verticalScrollBar.setValue(verticalScrollBar.getMaximum());
        }
    }

    @Override
    public void focusGained() {
        setBorder(INPUT_PANEL_FOCUS_BORDER);
    }

    @Override
    public void focusLost() {
        setBorder(INPUT_PANEL_BORDER);
    }
}
