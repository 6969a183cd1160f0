/*
 * Hosts the assistant's conversation view, with a header, a message list and a footer stacked in a
 * border layout inside a single card of a CardLayout. Code chat requests are not handled here:
 * sendCodeChat publishes them on the project's message bus so that subscribers to
 * TriggerNotifier.TOPIC can act on them. The panel also keeps a running flag that callers set and
 * read. Disposing the panel disposes the three child panels.
 */
package kd.bos.assistant.ui.panel.conversation;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.assistant.bean.TriggerDataInfo;
import kd.bos.assistant.ui.panel.conversation.footer.FooterPanel;
import kd.bos.assistant.ui.panel.conversation.header.HeaderPanel;
import kd.bos.assistant.ui.panel.conversation.message.MessageGroupPanel;
import kd.bos.assistant.ui.panel.conversation.notifier.TriggerNotifier;

public class AIConversationPanel extends JBPanel implements Disposable {
    private Project project;
    private CardLayout cardLayout;

    private HeaderPanel aiConversationHeaderPanel;
    private MessageGroupPanel messageGroupPanel;
    private FooterPanel aiConversationFooterPanel;
    private MessageBus messageBus;
    /**
     * Set only through setStatus and read only through isRunning; nothing in this class changes
     * it. The atomic type lets threads other than the UI thread read and write it.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    public AIConversationPanel(Project project) {
        // Creates a double-buffered panel. The message bus is taken from the constructor's
        // project, so later publishes go to that project's bus.
        super(true);
        this.project = project;
        messageBus = project.getMessageBus();
        init();
    }

    private void init() {
        cardLayout = new CardLayout();
        this.setLayout(cardLayout);

        // The name given to add must match the one passed to show, or the card layout has nothing
        // to display.
        add(createConversationPanel(), "conversation");
        cardLayout.show(this, "conversation");
    }


    /**
     * Does nothing when the project is null. Otherwise syncPublisher delivers onSend to every
     * subscriber on the calling thread before this method returns. The bus comes from the
     * constructor's project, while the project passed on to subscribers is this argument.
     */
    public void sendCodeChat(Project project, TriggerDataInfo data) {
        if (project != null) {
            TriggerNotifier triggerNotifier = this.messageBus.syncPublisher(
                    TriggerNotifier.TOPIC);
            triggerNotifier.onSend(project, data);
        }
    }

    /**
     * Assigns the three child fields that dispose relies on. The header goes north, the messages
     * take the remaining centre space, and the footer goes south.
     */
    private JBPanel createConversationPanel() {

        JBPanel panel = new JBPanel(new BorderLayout());
        panel.setBorder(JBUI.Borders.empty());

        aiConversationHeaderPanel = new HeaderPanel(project);
        messageGroupPanel = new MessageGroupPanel(project);
        aiConversationFooterPanel = new FooterPanel(project);
        panel.add(aiConversationHeaderPanel, BorderLayout.NORTH);
        panel.add(messageGroupPanel, BorderLayout.CENTER);
        panel.add(aiConversationFooterPanel, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    public void dispose() {
        // Each child is null-checked, so dispose does not throw if it runs before those fields are
        // assigned.
        if (aiConversationHeaderPanel != null) aiConversationHeaderPanel.dispose();
        if (messageGroupPanel != null) messageGroupPanel.dispose();
        if (aiConversationFooterPanel != null) aiConversationFooterPanel.dispose();

    }

    public boolean isRunning() {
        return this.running.get();
    }

    public void setStatus(boolean status) {
        this.running.set(status);
    }



}
