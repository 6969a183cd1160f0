/*
 * Footer of the conversation view: it stacks a quick-start panel above the chat input panel and
 * shows or hides the quick-start part on request. It subscribes itself to the quick-start topic on
 * the project message bus when constructed, and dispose disconnects that subscription and disposes
 * the input panel.
 */
package kd.bos.assistant.ui.panel.conversation.footer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;

import kd.bos.assistant.ui.panel.conversation.message.QuickStartPanel;
import kd.bos.assistant.ui.panel.conversation.notifier.QuickStartNotifier;

public class FooterPanel extends JBPanel implements Disposable, QuickStartNotifier {

    private Project project;
    private QuickStartPanel quickStartPanel; // 快捷开始面板
    private InputPanel chatInputPanel; // 聊天输入面板
    private MessageBus messageBus;
    private MessageBusConnection messageBusConnection;

    public FooterPanel(Project project) {
        this.project = project;
        this.messageBus = project.getMessageBus();
        this.messageBusConnection = messageBus.connect();
        this.messageBusConnection.subscribe(QuickStartNotifier.TOPIC, this);
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.empty(12));
        add(createQuickStartPanel(), BorderLayout.NORTH);
        add(createChatInputPanel(), BorderLayout.CENTER);
    }

    private JBPanel createChatInputPanel() {
        this.chatInputPanel = new InputPanel(project);
        return this.chatInputPanel;
    }

    private JBPanel createQuickStartPanel() {
        this.quickStartPanel = new QuickStartPanel(project);
        return quickStartPanel;
    }

    @Override
    public void dispose() {
        if (chatInputPanel != null) {
            chatInputPanel.dispose();
        }
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
    }

    @Override
    public void showQuickStartPanel(boolean isShow) {
        // Checks the direct children for a QuickStartPanel, so the same instance is never added
        // twice and is only removed when present; re-adding it at NORTH puts it back above the
        // input panel.
        boolean isContains = false;
        for (Component component : getComponents()) {
            if(component instanceof QuickStartPanel){
                isContains = true;
                break;
            }
        }
        if (isShow && !isContains) {
            add(quickStartPanel, BorderLayout.NORTH);
        }
        if (!isShow && isContains) {
            remove(quickStartPanel);
        }
        // Layout and painting are refreshed after either change, so the input panel resizes into
        // the freed or taken space.
        revalidate();
        repaint();
    }
}
