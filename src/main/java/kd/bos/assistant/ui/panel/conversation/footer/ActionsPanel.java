/*
 * Builds the footer row of the chat input, with a slash-command button on the left and a send/stop
 * button on the right. The button's mode is kept in the label's "status" client property as
 * "disabled", "send" or "stop", and every mouse handler checks it. The panel subscribes on the
 * project message bus to text changes and running-status changes and redraws the button from them.
 * A click on send checks the textarea and its selected slash command, then publishes a
 * TriggerNotifier send event, while a click on stop publishes a stop event. Handlers reach the
 * textarea through the grandparent, which must be an InputPanel.
 */
package kd.bos.assistant.ui.panel.conversation.footer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import kd.bos.assistant.bean.EditorFileInfo;
import kd.bos.assistant.bean.SlashCommandItem;
import kd.bos.assistant.bean.TriggerDataInfo;
import kd.bos.assistant.common.Constant;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.CodeCommandManager;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.ui.panel.conversation.notifier.InputNotifier;
import kd.bos.assistant.ui.panel.conversation.notifier.StatusNotifier;
import kd.bos.assistant.ui.panel.conversation.notifier.TriggerNotifier;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;
import kd.bos.assistant.utils.ColorUtils;
import kd.bos.assistant.utils.DocumentUtils;
import kd.bos.assistant.utils.NotificationUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.http.util.TextUtils;
import org.jdesktop.swingx.HorizontalLayout;

/**
 * 发送控制面板
 *
 */
public class ActionsPanel extends JBPanel implements Disposable, InputNotifier, StatusNotifier {

    /**
     * Preferred size of the slash-command button, 40 wide by 24 high.
     */
    private final Dimension EXPAND_ACTION_DIMENSION = new Dimension(40, 24);
    /**
     * Square 20 by 20 area holding the send/stop icon.
     */
    private final Dimension MAIN_ACTION_DIMENSION = new Dimension(20, 20);

    private final JBColor normalBgColor = ColorUtils.getChatInputBackgroundColor();
    /**
     * Hover highlight, with the same RGB in light and dark themes.
     */
    private final JBColor checkedColor = new JBColor(new Color(90, 93, 99), new Color(90, 93, 99));

    private Project project;
    private JBPanel mainPanel;
    private JBPanel mainActionPanel;
    /**
     * Holds the "status" client property that decides whether a click sends, stops or does
     * nothing.
     */
    private JBLabel labMainAction;
    /**
     * Hint text shown only while the button is in send mode.
     */
    private JBLabel labMainActionInfo;
    private JBPanel panSlash;

    private MessageBus messageBus;
    private MessageBusConnection messageBusConnection;


    /**
     * init runs before subscribing, so a notification delivered through the connection already
     * finds the labels built.
     */
    public ActionsPanel(Project project) {
        this.project = project;
        init();
        this.messageBus = project.getMessageBus();
        // The connection has no parent disposable and stays open until dispose() disconnects it.
        this.messageBusConnection = messageBus.connect();
        this.messageBusConnection.subscribe(InputNotifier.TOPIC, this);
        this.messageBusConnection.subscribe(StatusNotifier.TOPIC, this);
    }

    private void init() {
        setLayout(new BorderLayout());
        // Background colours are applied through runUiThread rather than directly here, as in the
        // other builders.
        ThreadManager.getInstance().runUiThread(() -> setBackground(normalBgColor));

        add(createExpandActionPanel(), BorderLayout.CENTER);
        add(createMainActionPanel(), BorderLayout.EAST);
    }

    private JBPanel createMainActionPanel() {
        mainPanel = new JBPanel(new BorderLayout(8, 0));
        mainPanel.setOpaque(false);
        mainPanel.setBorder(JBUI.Borders.empty(6, 12));

        labMainActionInfo = new JBLabel(LocaleManager.get("chat.input.send.placeholder"));
        labMainActionInfo.setForeground(ColorUtils.getDisabledTextColor());
        labMainActionInfo.setVisible(false);
        mainPanel.add(labMainActionInfo, BorderLayout.CENTER);

        // Starts disabled until the first text change reports non-blank input.
        labMainAction = new JBLabel("", Icons.CHAT_SEND_DISABLED, SwingConstants.CENTER);
        labMainAction.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labMainAction.putClientProperty("status", "disabled");
        labMainAction.setToolTipText(LocaleManager.get("chat.send"));

        mainActionPanel = new JBPanel(new BorderLayout());
        mainActionPanel.setOpaque(true);
        mainActionPanel.add(labMainAction, BorderLayout.CENTER);
        mainActionPanel.setPreferredSize(MAIN_ACTION_DIMENSION);
        ThreadManager.getInstance().runUiThread(() -> mainActionPanel.setBackground(normalBgColor));
        labMainAction.addMouseListener(createMainActionMouseListener());

        mainPanel.add(mainActionPanel, BorderLayout.EAST);
        return mainPanel;
    }

    private JBPanel createExpandActionPanel() {
        JBPanel expandActionPanel = new JBPanel(new HorizontalLayout());
        expandActionPanel.setOpaque(false);
        expandActionPanel.setBorder(JBUI.Borders.empty(8, 12));

        panSlash = createBaseActionPanel(LocaleManager.get("chat.actionspanel.slashcommand"), null);
        panSlash.setPreferredSize(EXPAND_ACTION_DIMENSION);
        panSlash.addMouseListener(createSlashMouseListener());
        Font textFont = JBUI.Fonts.create(Constant.FONT_FAMILY, Integer.parseInt(Constant.FONT_SIZE));
        panSlash.setFont(textFont);

        expandActionPanel.add(panSlash);

        return expandActionPanel;
    }

    private JBPanel createBaseActionPanel(String text, Icon icon) {
        JBPanel panAction = new JBPanel(new BorderLayout());
        panAction.setCursor(new Cursor(Cursor.HAND_CURSOR));
        ThreadManager.getInstance().runUiThread(() -> panAction.setBackground(normalBgColor));

        JBLabel labAction = new JBLabel(text, icon, SwingConstants.CENTER);
        labAction.setIconTextGap(0);
        panAction.add(labAction, BorderLayout.CENTER);
        panAction.setOpaque(true);
        return panAction;
    }

    private MouseAdapter createMainActionMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click does nothing while disabled, submits in "send" mode and stops in any
                // other mode.
                if (!labMainAction.getClientProperty("status").equals("disabled")) {
                    // Assumes this panel sits two levels below an InputPanel; any other hierarchy
                    // makes the cast throw.
                    ChatTextarea textarea = ((InputPanel) getParent().getParent()).getChatTextarea();
                    if (labMainAction.getClientProperty("status").equals("send")) {
                        onSubmit(textarea);
                    } else {
                        onStop();
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover feedback only while the button is clickable.
                if (!labMainAction.getClientProperty("status").equals("disabled")) {
                    mainActionPanel.setBackground(checkedColor);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (!labMainAction.getClientProperty("status").equals("disabled")) {
                    mainActionPanel.setBackground(normalBgColor);
                }
            }
        };
    }

    /**
     * Resets the UI out of running mode first, then tells TriggerNotifier listeners to stop.
     */
    private void onStop() {
        turnRunningStatus(false);
        messageBus.syncPublisher(TriggerNotifier.TOPIC).onStop();
    }

    @Override
    public void onSubmit(ChatTextarea textarea) {
        String inputText = textarea.getText();
        // While a conversation is running, a submit only shows a notification, and the typed text
        // stays in the textarea.
        boolean running = CosmicAIToolWindowFactory.getToolWindowTabHelper(project).getAiConversationPanel().isRunning();
        if (running) {
            NotificationUtils.showInfoNotification(project, LocaleManager.get("chat.running"));
            return;
        }

        // Blank input is dropped without any message.
        if (TextUtils.isBlank(inputText))
            return;

        // May be null, and the slash-command checks below treat null as having no selection.
        EditorFileInfo editorFileInfo = DocumentUtils.getFileInfo(project, null);

        SlashCommandItem slashCommandItem = textarea.getSelectedCommand();
        // Without a selected slash command the question goes out as NORMAL_COMMAND with the text
        // unchanged.
        String command = CodeCommandManager.NORMAL_COMMAND;
        if (slashCommandItem != null) {
            command = slashCommandItem.getCommand();
            // Removes every occurrence of the command text. If the command text is "/x" and the
            // input is "/x fix this", the question becomes "fix this".
            inputText = inputText.replace(slashCommandItem.getCommandText(), "").trim();

            // Commands that need an editor selection abort when there is no file info or the
            // selection is blank.
            if (CodeCommandManager.isNeedSelected(command)
                    && (editorFileInfo == null || StringUtils.isBlank(editorFileInfo.getSelected()))) {
                NotificationUtils.showInfoNotification(project, LocaleManager.get("ui.chat.code.editorSelectedEmpty.message"));
                return;
            }
            // Code generation needs editor info plus either a selection or leftover text. Typing
            // only the command text with nothing selected therefore aborts.
            if (CodeCommandManager.CODE_GEN_COMMAND.equals(command) && (editorFileInfo == null || (StringUtils.isBlank(editorFileInfo.getSelected()) && StringUtils.isBlank(inputText)))) {
                NotificationUtils.showInfoNotification(project, LocaleManager.get("ui.chat.code.editorSelectedEmpty.codegenmessage"));
                return;
            }
        }

        // A fresh random id tags each outgoing question.
        String messageId = UUID.randomUUID().toString();
        TriggerDataInfo questionDataInfo = new TriggerDataInfo(messageId, command, inputText, editorFileInfo);

        // Listeners are called synchronously inside the UI-thread task, and the payload already
        // holds the text captured above.
        ThreadManager.getInstance().runUiThread(() -> {
            messageBus.syncPublisher(TriggerNotifier.TOPIC).onSend(project, questionDataInfo);
        });
        // Clearing happens right away, so the textarea is emptied even if the posted send has not
        // run yet.
        textarea.setText("");

    }

    private MouseAdapter createSlashMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                ChatTextarea textarea = ((InputPanel) getParent().getParent()).getChatTextarea();
                textarea.openPopupByAction(false);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                panSlash.setBackground(checkedColor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                panSlash.setBackground(normalBgColor);
            }
        };
    }

    @Override
    public void onTextChange(String text) {
        // Text changes may arrive off the UI thread, so the redraw is posted to it.
        ThreadManager.getInstance().runUiThread(() -> updateSendActionUI(text));
    }

    private void updateSendActionUI(String text) {
        // Clears any hover highlight before the state is recomputed.
        mainActionPanel.setBackground(normalBgColor);
        boolean running = CosmicAIToolWindowFactory.getToolWindowTabHelper(project).getAiConversationPanel().isRunning();
        // While running, the button stays in stop mode whatever the text is.
        if (running)
            return;

        // Non-blank text switches to send mode. Blank text, including whitespace only, switches to
        // disabled and forces a relayout and repaint.
        if (!TextUtils.isBlank(text)) {
            labMainAction.putClientProperty("status", "send");
            labMainAction.setIcon(Icons.CHAT_SEND);
            labMainAction.setToolTipText(LocaleManager.get("chat.send"));
            labMainActionInfo.setVisible(true);
        } else {
            labMainAction.setToolTipText(LocaleManager.get("chat.send"));
            labMainAction.putClientProperty("status", "disabled");
            labMainAction.setIcon(Icons.CHAT_SEND_DISABLED);
            labMainActionInfo.setVisible(false);
            mainActionPanel.revalidate();
            mainActionPanel.repaint();
        }
    }

    @Override
    public void dispose() {
        // Guards against a connection that was never created.
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
    }

    @Override
    public void onStatusChange(boolean running) {
        turnRunningStatus(running);
    }

    private void turnRunningStatus(boolean running) {
        // The running flag is stored on the conversation panel on the calling thread, before the
        // UI task runs. The isRunning checks in onSubmit and updateSendActionUI then see the new
        // value.
        CosmicAIToolWindowFactory.getToolWindowTabHelper(project).getAiConversationPanel().setStatus(running);
        ThreadManager.getInstance().runUiThread(() -> {
            if (running) {
                labMainAction.putClientProperty("status", "stop");
                labMainAction.setIcon(Icons.CHAT_STOP);
                labMainAction.setToolTipText(LocaleManager.get("chat.stop"));
            } else {
                // On leaving running mode, the button is rebuilt from the current textarea text,
                // so leftover input re-enables send at once.
                ChatTextarea textarea = ((InputPanel) getParent().getParent()).getChatTextarea();
                updateSendActionUI(textarea.getText());
            }
        });
    }

}
