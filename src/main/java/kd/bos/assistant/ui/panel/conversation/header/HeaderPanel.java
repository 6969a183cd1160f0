/*
 * Builds the conversation's top bar, with a title label in the centre, a new-conversation icon
 * button on the east and a separator underneath. The panel subscribes itself on the project's
 * message bus to the TOPIC it inherits through SessionTitleNotifier, so published session titles
 * replace the label text. dispose disconnects that subscription. Button clicks are forwarded
 * synchronously to TitleActionsNotifier subscribers on the same bus.
 */
package kd.bos.assistant.ui.panel.conversation.header;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JSeparator;

import kd.bos.assistant.common.Constant;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.ui.panel.conversation.notifier.SessionTitleNotifier;
import kd.bos.assistant.ui.panel.conversation.notifier.TitleActionsNotifier;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.HorizontalLayout;

/**
 * 顶部区域组件
 */
public class HeaderPanel extends JBPanel implements Disposable, SessionTitleNotifier {
    private Project project;
    private JBLabel conversationTitleLabel;

    private MessageBus messageBus;
    private final MessageBusConnection messageBusConnection;

    public HeaderPanel(Project project) {
        this.project = project;
        // init runs before messageBus is assigned; this works because the listeners read
        // messageBus only when clicked, after construction finishes.
        init();
        messageBus = project.getMessageBus();
        messageBusConnection = messageBus.connect();
        // The connection is kept so dispose can disconnect it; until then every published title
        // reaches setSessionTitle.
        messageBusConnection.subscribe(TOPIC, this);
    }

    private void init() {
        setLayout(new BorderLayout());
        // An unbounded preferred width lets the layout stretch the bar horizontally while the
        // height stays at 40 pixels.
        setPreferredSize(new Dimension(Integer.MAX_VALUE, 40));

        add(createConversationTitle(), BorderLayout.CENTER);
        add(createActions(), BorderLayout.EAST);

        add(new JSeparator(), BorderLayout.SOUTH);
    }

    /**
     * 会话标题
     */
    private JBPanel createConversationTitle() {
        JBPanel panel = new JBPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        // The label shows this localized text until a non-empty session title is published.
        String lastConversationStr = LocaleManager.get("chat.header.sessionSize");
        conversationTitleLabel = new JBLabel(lastConversationStr);
        // Constant.FONT_SIZE must parse as an int, otherwise NumberFormatException aborts building
        // the panel.
        Font font = JBUI.Fonts.create(Constant.FONT_FAMILY, Integer.parseInt(Constant.FONT_SIZE));
        conversationTitleLabel.setForeground(UIUtil.getInactiveTextColor());
        conversationTitleLabel.setFont(font);
        panel.add(conversationTitleLabel, BorderLayout.CENTER);
        return panel;
    }


    /**
     * 新建对话按钮
     */
    public JBPanel createActions() {
        // HorizontalLayout(10) places buttons 10 pixels apart; only the new-conversation button is
        // added here.
        JBPanel panActions = new JBPanel(new HorizontalLayout(10));
        JButton btnNewConversation = createBaseAction(Icons.CHAT_NEW, LocaleManager.get("ui.chat.title.action.new.tooltip"));
        btnNewConversation.addActionListener(createNewConversationListener());
        panActions.add(btnNewConversation);

        return panActions;
    }

    /**
     * 基础按钮
     */
    public JButton createBaseAction(Icon icon, String tooltip) {
        // Icon-only button: empty text, no border and no filled background leave just the 20x20
        // icon with a hand cursor and tooltip.
        JButton btnAction = new JButton(icon);
        btnAction.setToolTipText(tooltip);
        btnAction.setText("");
        btnAction.setBorderPainted(false);
        btnAction.setContentAreaFilled(false);
        btnAction.setPreferredSize(new Dimension(20, 20));
        btnAction.setCursor(new Cursor(Cursor.HAND_CURSOR));
        return btnAction;
    }

    public ActionListener createNewConversationListener() {
        // syncPublisher calls onAddNewConversation on every subscriber of
        // TitleActionsNotifier.TOPIC before the click handler returns.
        return e -> messageBus.syncPublisher(TitleActionsNotifier.TOPIC).onAddNewConversation();
    }

    public ActionListener createClearConversationListener() {
        return e -> messageBus.syncPublisher(TitleActionsNotifier.TOPIC).onClearConversation();
    }


    public ActionListener createLoadHistoryListener() {
        // Shows a localized information dialog rather than loading any history.
        return e -> Messages.showInfoMessage(LocaleManager.get("ui.chat.history.nonsupport.message"),
                LocaleManager.get("ui.chat.code.message.title"));
    }

    @Override
    public void dispose() {
        if (messageBusConnection != null) {
            // After disconnecting, later title publications no longer reach this panel.
            messageBusConnection.disconnect();
        }
    }

    @Override
    public void setSessionTitle(String sessionTitle) {
        // A null or empty title is ignored, so the label keeps its previous text.
        if (StringUtils.isNotEmpty(sessionTitle))
            conversationTitleLabel.setText(sessionTitle);
    }
}
