/*
 * Renders the chat conversation as a vertical list inside a scroll pane. The list starts with the
 * welcome component, then question/answer pairs, and the clear-context link is kept last. The
 * panel subscribes itself to the project message bus for trigger and title-action events. onSend
 * checks the request and then calls addQuestion, which appends a QuestionComponent and an
 * AnswerComponent and starts the answer. A session id groups questions, and the session count is
 * published as the tab title. A scroll listener records whether the view is near the bottom; the
 * current answer and onFinish both use that flag.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;

import kd.bos.assistant.bean.EditorFileInfo;
import kd.bos.assistant.bean.TriggerDataInfo;
import kd.bos.assistant.common.Constant;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.CodeCommandManager;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.ui.panel.conversation.notifier.SessionTitleNotifier;
import kd.bos.assistant.ui.panel.conversation.notifier.TitleActionsNotifier;
import kd.bos.assistant.ui.panel.conversation.notifier.TriggerNotifier;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;
import kd.bos.assistant.utils.NotificationUtils;
import kd.bos.assistant.utils.UUIDGeneratorUtils;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.VerticalLayout;

public class MessageGroupPanel extends JBPanel implements Disposable, TriggerNotifier, TitleActionsNotifier {
    private Project project;
    private JPanel mainPanel;
    /**
     * Vertical stack with a scaled 10px gap between children. Its order is the welcome component,
     * then the messages, then clearContextPanel once any message exists.
     */
    private JPanel listPanel = new JPanel(new VerticalLayout(JBUI.scale(10)));
    private EmptyBorderScrollPane scrollPane = new EmptyBorderScrollPane(listPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    /**
     * Answer that receives stop, loading and scroll-position events; addQuestion replaces it with
     * each new answer.
     */
    private AnswerComponent curAnswerComponent = null;
    private MessageBus messageBus;
    private final MessageBusConnection messageBusConnection;
    /**
     * Same answer as curAnswerComponent. The next onSend strips its resend and error actions.
     */
    private AnswerComponent lastAnswerComponent = null;
    private WelcomeComponent welcomeComponent;
    /**
     * True when the viewport bottom is within 200px of the scroll maximum; kept current by the
     * adjustment listener.
     */
    private boolean shouldScrollToBottom;
    /**
     * Shared by every question of one session. It is null until the first question after a reset,
     * when addQuestion generates it.
     */
    private String chatSessionId = null;
    private int chatSessionSize = 0;
    private JBPanel clearContextPanel;
    private Font textFont = JBUI.Fonts.create(Constant.FONT_FAMILY, Integer.parseInt(Constant.FONT_SIZE));

    public MessageGroupPanel(Project project) {
        this.project = project;
        setBorder(JBUI.Borders.empty(0, 10, 0, 10));
        init();

        // 订阅trigger通知
        this.messageBus = project.getMessageBus();
        // The connection is kept so dispose can disconnect it. Until then this panel keeps
        // receiving both topics.
        this.messageBusConnection = this.messageBus.connect();
        this.messageBusConnection.subscribe(TriggerNotifier.TOPIC, this);
        this.messageBusConnection.subscribe(TitleActionsNotifier.TOPIC, this);
    }

    private void init() {
        this.setLayout(new BorderLayout());
        this.setBackground(UIUtil.getPanelBackground());
        welcomeComponent = new WelcomeComponent(project);
        mainPanel = new JPanel(new BorderLayout(0, JBUI.scale(0)));
        mainPanel.setOpaque(false);
        add(mainPanel, BorderLayout.CENTER);
        listPanel.add(welcomeComponent);
        listPanel.setOpaque(true);
        listPanel.setBackground(UIUtil.getPanelBackground());
        scrollPane.setBorder(JBUI.Borders.empty());
        scrollPane.getVerticalScrollBar().addAdjustmentListener(e -> {
            int current = scrollPane.getVerticalScrollBar().getValue();
            int extent = scrollPane.getVerticalScrollBar().getModel().getExtent();
            int max = scrollPane.getVerticalScrollBar().getMaximum();
            // Example: extent 400 and max 2000 give true for value 1400 (1800 >= 1800) and false
            // for value 1399.
            shouldScrollToBottom = (current + extent >= max - 200);
            if (curAnswerComponent != null) {
                curAnswerComponent.onScrollToBottom(shouldScrollToBottom);
            }
        });
        mainPanel.add(scrollPane);
        // Built once but not shown until the first message; add moves it to the end of the list
        // each time.
        clearContextPanel = getClearContextPanel();
        clearContextPanel.setBackground(UIUtil.getPanelBackground());
    }

    private JBPanel getClearContextPanel() {
        JBPanel<JBPanel> jbPanel = new JBPanel<>();
        LinkLabel<String> clearLink = new LinkLabel<>(LocaleManager.get("chat.clear.tap.this"), Icons.CHAT_CLEAN);
        clearLink.addMouseListener(createClearContextListener());
        clearLink.setFont(textFont);
        jbPanel.add(clearLink);
        JBLabel jbLabel = new JBLabel(LocaleManager.get("chat.clear.context"));
        jbLabel.setFont(textFont);
        jbPanel.add(jbLabel);
        return jbPanel;
    }

    private MouseListener createClearContextListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                onClearConversation();
            }
        };
    }

    /**
     * Starts a fresh session when five questions are already counted or the question carries a
     * command. Example: a sixth plain question resets the count to 0, gets a new id and the title
     * shows 1.
     */
    void addQuestion(TriggerDataInfo data) {
        if (chatSessionSize >= 5 || data.getCommand() != null) {
            initChatSession();
        }
        if (StringUtils.isEmpty(chatSessionId)) {
            chatSessionId = UUIDGeneratorUtils.generateUniqueID();
        }
        data.setChatSessionId(chatSessionId);
        chatSessionSize++;
        // The question is added before its answer so the pair stays in order above the
        // clear-context link.
        add(new QuestionComponent(project, data));
        AnswerComponent answerComponent = new AnswerComponent(project);
        add(answerComponent);
        curAnswerComponent = answerComponent;
        lastAnswerComponent = answerComponent;
        // The answer is added to the list before start so that it is already visible while it
        // streams.
        answerComponent.start(data);
        updateSessionTitle();
        // The scroll runs later on the UI thread so the scroll maximum already includes the new
        // components.
        ThreadManager.getInstance().runDelayUiThreadSave(200, this::scrollToBottom);
    }

    /**
     * The title is the localized prefix plus the count, for example prefix + "3". A count of 0
     * gives the prefix alone. It is sent synchronously on SessionTitleNotifier.
     */
    private void updateSessionTitle() {
        String sessionTitle = LocaleManager.get("chat.header.sessionSize");
        if (chatSessionSize != 0) {
            sessionTitle += chatSessionSize;
        }
        messageBus.syncPublisher(SessionTitleNotifier.TOPIC).setSessionTitle(sessionTitle);
    }

    private void initChatSession() {
        chatSessionId = null;
        chatSessionSize = 0;
        updateSessionTitle();
    }

    /**
     * Hides the welcome guide. The remove and re-add keep clearContextPanel as the last child.
     */
    private void add(MessageComponent component) {
        welcomeComponent.showGuide(false);
        listPanel.add(component);
        listPanel.remove(clearContextPanel);
        listPanel.add(clearContextPanel);
        updateLayout();
        repaint();
    }

    /**
     * Re-registers every child with the layout manager in current container order after children
     * were added or moved.
     */
    private void updateLayout() {
        LayoutManager layout = listPanel.getLayout();
        int componentCount = listPanel.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Component component = listPanel.getComponent(i);
            layout.removeLayoutComponent(component);
            layout.addLayoutComponent(null, component);
        }
    }

    void scrollToBottom() {
        JScrollBar scrollbar = scrollPane.getVerticalScrollBar();
        if (null != scrollbar) {
            int max = scrollbar.getMaximum();
            // Setting the maximum puts the view at the bottom, because the scroll bar model clamps
            // the value to maximum minus extent.
            scrollbar.setValue(max);
        }
    }

    /**
     * Removes every child except WelcomeComponent, clearContextPanel included. getComponents
     * returns an array, so removing inside the loop is allowed. The guide is shown again in both
     * cases.
     */
    private void clearMessageList(boolean updateSession) {
        for (Component component : listPanel.getComponents()) {
            if (component instanceof WelcomeComponent) {
                continue;
            }
            listPanel.remove(component);
        }
        if (updateSession) {
            initChatSession();
        }
        welcomeComponent.showGuide(true);
    }

    @Override
    public void dispose() {
        if (null != messageBusConnection) {
            messageBusConnection.disconnect();
        }
        // Clears the list without resetting the session, so no new title is published here.
        clearMessageList(false);
    }

    @Override
    public void onSend(Project project, TriggerDataInfo questionDataInfo) {
        if (project.isDisposed()) {
            return;
        }

        if (null != lastAnswerComponent) {
            lastAnswerComponent.removeResend();
            lastAnswerComponent.removeErrorAction();
        }

        String command = questionDataInfo.getCommand();
        EditorFileInfo editorFileInfo = questionDataInfo.getEditorFileInfo();
        // Commands that need a selection are refused when there is no editor info or the selected
        // text is blank.
        if (CodeCommandManager.isNeedSelected(command) && (editorFileInfo == null || StringUtils.isBlank(editorFileInfo.getSelected()))) {
            NotificationUtils.showInfoNotification(project, LocaleManager.get("ui.chat.code.editorSelectedEmpty.message"));
            return;
        }

        // Code generation needs editor info plus either a non-blank selection or non-blank typed
        // input.
        if (CodeCommandManager.CODE_GEN_COMMAND.equals(command) && (editorFileInfo == null || (StringUtils.isBlank(editorFileInfo.getSelected()) && StringUtils.isBlank(questionDataInfo.getInput())))) {
            NotificationUtils.showInfoNotification(project, LocaleManager.get("ui.chat.code.editorSelectedEmpty.codegenmessage"));
            return;
        }
        addQuestion(questionDataInfo);
    }

    @Override
    public void onStop() {
        curAnswerComponent.stop();
    }

    /**
     * The scroll is scheduled only if the user was near the bottom, so a user who scrolled up is
     * not moved.
     */
    @Override
    public void onFinish() {
        if (shouldScrollToBottom) {
            ThreadManager.getInstance().runDelayUiThreadSave(1000, this::scrollToBottom);
        }
    }

    @Override
    public void onLoading(String message, boolean finish) {
        // Loading text is shown only while the answer is not finished; a call with finish true
        // does nothing.
        if (!finish) {
            curAnswerComponent.showLoadingMessage(message);
        }
    }

    /**
     * Scrolls relative to the current position on the UI thread; a negative offset scrolls up.
     */
    public void scrollPanelHeight(int scrollOffset) {
        ApplicationManager.getApplication().invokeLater(() -> {
            JScrollBar scrollbar = scrollPane.getVerticalScrollBar();
            if (null != scrollbar) {
                int currentValue = scrollbar.getValue();
                scrollbar.setValue(currentValue + scrollOffset);
            }
        });
    }

    @Override
    public void onClearConversation() {
        // Clearing is refused with a notice while the conversation panel reports it is running.
        // Otherwise the list and session are reset later on the UI thread.
        if (!CosmicAIToolWindowFactory.getToolWindowTabHelper(project).getAiConversationPanel().isRunning()) {
            ApplicationManager.getApplication().invokeLater(() -> {
                clearMessageList(true);
                mainPanel.updateUI();
            });
        } else {
            NotificationUtils.showInfoNotification(project, LocaleManager.get("chat.running"));
        }
    }

    @Override
    public void onAddNewConversation() {
        // Same rule as onClearConversation: refused while running, otherwise the list and session
        // are reset.
        if (!CosmicAIToolWindowFactory.getToolWindowTabHelper(project).getAiConversationPanel().isRunning()) {
            ApplicationManager.getApplication().invokeLater(() -> {
                clearMessageList(true);
                mainPanel.updateUI();
            });
        } else {
            NotificationUtils.showInfoNotification(project, LocaleManager.get("chat.running"));
        }
    }
}
