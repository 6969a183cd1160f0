/*
 * Shows one streamed assistant answer in the chat panel: a header with role and loading indicator,
 * a vertical content area, and an action row for rating. start submits the request through
 * ConversationClient, and its callback collects streamed text in a shared buffer. UI work is
 * handed to the event thread through invokeLater, and that work is dropped once the project is
 * disposed. onMessage re-splits the whole buffer into markdown segments on every chunk and reuses
 * panels by index. Finish, error and stop each remove the placeholder and loading label and show
 * result, error text or a cancel notice. Finish and error also report a rating record to the QA
 * service.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import kd.bos.assistant.action.HelpfulAction;
import kd.bos.assistant.action.MutuallyExclusiveToggleAction;
import kd.bos.assistant.action.UnhelpfulAction;
import kd.bos.assistant.bean.MarkdownBean;
import kd.bos.assistant.bean.QARequest;
import kd.bos.assistant.bean.RatingDataInfo;
import kd.bos.assistant.bean.RefFileInfo;
import kd.bos.assistant.bean.TriggerDataInfo;
import kd.bos.assistant.common.Constant;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.service.AuthServiceFactory;
import kd.bos.assistant.service.QAServiceFactory;
import kd.bos.assistant.service.api.Cancellable;
import kd.bos.assistant.service.api.IAuthService;
import kd.bos.assistant.service.api.IQAService;
import kd.bos.assistant.ui.panel.conversation.ConversationClient;
import kd.bos.assistant.ui.panel.conversation.notifier.StatusNotifier;
import kd.bos.assistant.ui.panel.conversation.notifier.TriggerNotifier;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;
import kd.bos.assistant.utils.ActionUtils;
import kd.bos.assistant.utils.MarkdownUtils;
import kd.bos.assistant.utils.PluginUtils;
import kd.bos.assistant.utils.URLUtils;
import kd.bos.assistant.utils.UUIDGeneratorUtils;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class AnswerComponent extends MessageComponent {


    private Project project;


    /**
     * Vertical flow layout with no horizontal gap and 3 pixels between rows. It holds the
     * placeholder, the content panels, then the actions or error row.
     */
    private JPanel main = new JPanel(new VerticalFlowLayout(0, 3));


    private MessageBus messageBus;

    private JBPanel   topHeaderPanel     = new JBPanel(new BorderLayout());
    /**
     * Placeholder shown until the first streamed content arrives. clearAll puts it back for a
     * resend.
     */
    private JBPanel initContentPanel      =new JBPanel(new BorderLayout());
    /**
     * Built in the constructor but only added to main when the answer finishes or is stopped.
     * Holds the rating actions on the east and the cancel notice on the west.
     */
    private JBPanel   actionsPanel       = new JBPanel(new BorderLayout());

    /**
     * Collects the full answer text so far. Every chunk is appended and the whole text is
     * re-rendered, not just the new chunk.
     */
    private StringBuffer                    streamBuffer     = new StringBuffer();
    private DynamicEditorPanel              dynamicEditorPanel;
    /**
     * Kept index-aligned with the markdown segments of the buffer: entry i renders segment i.
     */
    private List<DynamicEditorPanel>        dynamicEditorPanels= new ArrayList<>();
    /**
     * Index of the panel created most recently. Segments before it count as complete and are not
     * updated again.
     */
    private int                             lastIndex=0;

    private   JBPanel                      topLeftPanel=new JBPanel(new BorderLayout());
    private JBPanel                     errorActionPanel=new JBPanel(new BorderLayout());
    private JBLabel cancelLabel;
    /**
     * 是否能滚动到底部
     */
    private boolean shouldScrollToBottom;
    /**
     * Handle of the running request, cancelled by stop().
     */
    private Cancellable          call;
    /**
     * Kept so that a resend can submit the same request again.
     */
    private TriggerDataInfo lastTriggerData;
    /**
     * First color for light themes, second for dark.
     */
    private final JBColor bgColor = new JBColor(new Color(247, 248, 250), new Color(37, 37, 37));
    private LoadingLabel loadingLabel;
    private RatingComponent ratingComponent;
    private MutuallyExclusiveToggleAction reSendActionBtn;
    /**
     * Set by stop(). It makes a later finish report the rating type "F".
     */
    private boolean isStop;

    /**
     * The actions panel is prepared here but not shown. The background pass runs last so that all
     * children built above are painted.
     */
    public AnswerComponent(Project project) {
        this.setBorder(JBUI.Borders.empty(12));
        this.project = project;
        messageBus =project.getMessageBus();
        add(getHeader());
        main.add(initContentPanel);
        add(main);
        initActionsPanel();
        setAllBgColor();
    }

    /**
     * The loading label sits in the center of topLeftPanel. clearLoadingLabel removes it and
     * reSendTriggerData adds it back.
     */
    private JBPanel getHeader() {
        Icon icon = Icons.COSMIC_ICON_SMALL_20;
        String text = LocaleManager.get("cosmic.ai.assistant.answer");
        RoleComponent chatRoleComponent = new RoleComponent(icon, text);

        chatRoleComponent.setBackground(bgColor);
        topLeftPanel.add(chatRoleComponent, BorderLayout.WEST);
        loadingLabel=new LoadingLabel(LocaleManager.get("ui.chat.answer.generating"));
        loadingLabel.setBackground(bgColor);
        loadingLabel.setBorder(JBUI.Borders.emptyLeft(10));
        topLeftPanel.add(loadingLabel, BorderLayout.CENTER);
        topHeaderPanel.add(topLeftPanel, BorderLayout.WEST);
        topHeaderPanel.setBackground(bgColor);
        topHeaderPanel.setSize(new Dimension(Integer.MAX_VALUE,24));
        return topHeaderPanel;
    }


    /**
     * Fills the placeholder with a spinner and a message. Constant.FONT_SIZE must parse as an
     * integer, otherwise parseInt throws NumberFormatException.
     */
    public void  showLoadingMessage(String message){
        AsyncProcessIcon loadingIcon = new AsyncProcessIcon("loading");
        loadingIcon.setBorder(JBUI.Borders.emptyRight(10));
        Font font=JBUI.Fonts.create(Constant.FONT_FAMILY,Integer.parseInt(Constant.FONT_SIZE));
        loadingIcon.setFont(font);
        JBLabel messageLabel = new JBLabel(message);
        messageLabel.setFont(font);
        initContentPanel.add(loadingIcon, BorderLayout.WEST);
        initContentPanel.add(messageLabel, BorderLayout.CENTER);
    }



    /**
     * The rating component starts empty. addChatRatingComponent fills it when an answer finishes.
     */
    private void initActionsPanel() {
        actionsPanel.setBorder(JBUI.Borders.empty(10,0,0,0));
        actionsPanel.setSize(new Dimension(Integer.MAX_VALUE,16));
        ratingComponent=new RatingComponent(project);
        reSendActionBtn = getReSendActionBtn();
        actionsPanel.add(ratingComponent, BorderLayout.EAST);
    }

    @NotNull
    private MutuallyExclusiveToggleAction getReSendActionBtn() {
        String resendText = LocaleManager.get("re_generate");
        // Toggle action whose selection starts a resend. Deselection does nothing.
        return new MutuallyExclusiveToggleAction(resendText, resendText, Icons.CHAT_RESEND,false) {
            @Override
            public void onSelected() {
                reSendTriggerData();
            }

            @Override
            public void cancelSelected() {

            }

            @Override
            public void updateIcon(AnActionEvent e) {
                e.getPresentation().setIcon(getIcon());
            }
            private Icon getIcon() {
                // Uses the dark icon when the plugin reports a dark theme or when the
                // look-and-feel name contains "dark" in any case.
                boolean isDarkTheme = PluginUtils.isDarkTheme() || UIManager.getLookAndFeel().getName().toLowerCase().contains("dark");
                return isDarkTheme ? Icons.CHAT_RESEND_DARK : Icons.CHAT_RESEND;
            }
        };
    }


    /**
     * 开始聊天
     */
    public void start(TriggerDataInfo data) {
        // Runs the shared start logic as a first send. It then starts the header animation and
        // turns on auto-scroll, so later chunks keep the view at the bottom.
        start(data, false);

        loadingLabel.start();

        shouldScrollToBottom=true;
        syncScrollToBottom();
    }

    /**
     * Publishes busy status and records the request before checking disposal, so the status is
     * sent even when no request follows. On a resend the previous output is cleared first.
     */
    public void start(TriggerDataInfo data, boolean isResend) {
        messageBus.syncPublisher(StatusNotifier.TOPIC).onStatusChange(true);
        lastTriggerData = data;
        isStop = false;
        if (isResend) {
            clearAll();
        }
        if (!project.isDisposed()) {
            // Reset before submitting, so callback appends start from empty.
            streamBuffer.setLength(0);
            QARequest chatRequest = new QARequest(data, true, project, true, isResend, (callbackData) -> {
                String msg=callbackData.getMsg();
                // A null chunk appends nothing, yet still causes a re-render and a
                // trigger-finished event.
                streamBuffer.append(msg != null ? msg : "");
                String bufferData = streamBuffer.toString();
                switch (callbackData.getType()) {
                    case STREAM_FINISH:
                        // bufferData here is the complete answer text. It is passed on before
                        // clearAfterFinish empties the buffer on the event thread.
                        clearAfterFinish(callbackData.getQuestion(), bufferData,callbackData.getRefFileInfoList());
                        messageBus.syncPublisher(TriggerNotifier.TOPIC).onFinish();
                        messageBus.syncPublisher(StatusNotifier.TOPIC).onStatusChange(false);
                        break;
                    case STREAM_READ:
                        updateDisplay(bufferData);
                        messageBus.syncPublisher(TriggerNotifier.TOPIC).onFinish();
                        break;
                    case ERROR:
                        LogManager.warn(AnswerComponent.class, "chat 请求调用失败：" + msg);
                        clearAfterError(callbackData.getCode(),msg,callbackData.getQuestion(), bufferData,callbackData.getRefFileInfoList());
                        messageBus.syncPublisher(TriggerNotifier.TOPIC).onFinish();
                        messageBus.syncPublisher(StatusNotifier.TOPIC).onStatusChange(false);
                        // Code -200 also gets an error message from showErrorCodeInfo. The logout
                        // action runs later on the application thread with the session-expired
                        // notice.
                        if(callbackData.getCode()== -200){
                            ApplicationManager.getApplication().invokeLater(() -> {
                                //执行登出操作
                                ActionUtils.actionPerformed("kd.bos.assistant.action.LogoutAction", project, NotificationType.ERROR, LocaleManager.get("session.expired"));
                            });
                        }
                        break;
                }
            });
            // Only this last request's handle is kept. stop() cancels through it.
            call = ConversationClient.getInstance().submitChat(chatRequest);
        }
    }

    /**
     * Replaces any earlier helpful and unhelpful buttons. Both get the same freshly generated bill
     * number, which is separate from the number in the record sent by the caller.
     */
    private void addChatRatingComponent(String question, String answer,List<RefFileInfo> refFileInfoList, String type) {
        ratingComponent.removeAll();
        reSendActionBtn = getReSendActionBtn();
        String billNumber = "IDEA_" + UUIDGeneratorUtils.generateUniqueID(12);
        HelpfulAction helpfulAction = new HelpfulAction(project, new RatingDataInfo(billNumber, question, answer,refFileInfoList,type));
        UnhelpfulAction unhelpfulAction = new UnhelpfulAction(project, new RatingDataInfo(billNumber, question, answer,refFileInfoList,type));
        ratingComponent.addAction(helpfulAction);
        ratingComponent.addAction(unhelpfulAction);
    }

    // 更新内容实时显示
    private void updateDisplay(String data) {
       // The second argument is the project's disposed condition, so queued updates are skipped
       // after the project closes. Removing the placeholder and error row on every chunk is
       // harmless once they are gone.
       ApplicationManager.getApplication().invokeLater(()->{
                   main.remove(initContentPanel);
                   main.remove(errorActionPanel);
                   updateMainUI();
                   this.onMessage(data);
                   updateMainUI();
                   syncScrollToBottom();
       },project.getDisposed());

    }

    /**
     * 清空流缓冲及已生成的编辑面板
     */
    private void clearStreamBuffer() {
        // Also drops the panel index, so the next onMessage builds new panels instead of updating
        // old ones.
        streamBuffer.setLength(0);
        dynamicEditorPanels.clear();
        dynamicEditorPanel = null;
        lastIndex=0;
    }

    /**
     * Removes the cancel notice from a prior stop, empties the content area and resets stream
     * state. The placeholder still holds whatever showLoadingMessage put there.
     */
    private void clearAll() {
        if (cancelLabel!=null) {
            actionsPanel.remove(cancelLabel);
        }
        main.removeAll();
        clearStreamBuffer();
        main.add(initContentPanel);
        updateMainUI();
    }

    private void  clearLoadingLabel(){
        // Stops the animation before removing the label from the header.
        loadingLabel.stop();
        topLeftPanel.remove(loadingLabel);
    }

    /**
     * Records the answer with rating type "E" and shows no rating buttons. The partial text
     * already shown stays above the error message.
     */
    private void clearAfterError(int code,String msg ,String question,String data,List<RefFileInfo> refFileInfoList) {
        ApplicationManager.getApplication().invokeLater(()->{
            main.remove(initContentPanel);
            main.remove(errorActionPanel);
            clearStreamBuffer();
            showErrorCodeInfo(code,msg);
            String billNumber = "IDEA_" + UUIDGeneratorUtils.generateUniqueID(12);
            String type="E";
            RatingDataInfo ratingDataInfo=new RatingDataInfo(billNumber,question,data,refFileInfoList,type);
            IQAService qaService= QAServiceFactory.createQAService(this.project);
            qaService.onChatRating(ratingDataInfo);
            clearLoadingLabel();
            ratingComponent.removeAll();
            updateMainUI();
        },project.getDisposed());

    }
    private void showErrorCodeInfo(int code,String msg){
        // Integer.MIN_VALUE means show nothing. Any other code shows a message and the error row.
        if(code!= Integer.MIN_VALUE){
            errorActionPanel.setBorder(JBUI.Borders.empty(10,0,0,0));
            errorActionPanel.removeAll();

            // The resend link always appears on the east. The contact link is built but not
            // placed, and the login link is placed only for -200.
            LinkLabel<String>  reSendText=new LinkLabel<>(LocaleManager.get("re_generate"), null);
            reSendText.addMouseListener(createResendListener());
            errorActionPanel.add(reSendText, BorderLayout.EAST);

            LinkLabel<String> contactUsText= new LinkLabel<>(LocaleManager.get("ui.chat.answer.contact.us"), null);
            contactUsText.addMouseListener(createContactUsListener());


            LinkLabel<String>   loginLink= new LinkLabel<>(LocaleManager.get("ui.chat.answer.retry.login"), null);
            loginLink.addMouseListener(createLoginListener());
            String errorMsg;
            switch (code){
                case -200:
                    errorMsg=LocaleManager.get("ui.chat.answer.error.auth");
                    errorActionPanel.add(loginLink,BorderLayout.WEST);
                    break;
                case -100:
                    errorMsg=LocaleManager.get("ui.chat.answer.error.function");
                    break;
                case -1:
                    errorMsg=LocaleManager.get("ui.chat.answer.error.service.error");
                    break;
                case -400:
                    // For -400 the server's own message is shown as is. If that message is null,
                    // nothing is added below.
                    errorMsg=msg;
                    break;
                default:
                    errorMsg=LocaleManager.get("ui.chat.answer.error.tip");
                    break;
            }
            if(errorMsg!=null){
                // Renders through onMessage after the stream state has been cleared, so the error
                // text gets new panels after the existing content.
                onMessage(errorMsg);
                main.add(errorActionPanel);
                updateMainUI();
            }
        }
    }


    /**
     * Rating type is "A" when there are no reference files and "D" when there are. A prior stop()
     * overrides both with "F". A blank answer shows a no-content text instead.
     */
    private void clearAfterFinish(String question, String data,List<RefFileInfo> refFileInfoList) {
        ApplicationManager.getApplication().invokeLater(()->{
            main.remove(initContentPanel);
            clearLoadingLabel();
            clearStreamBuffer();
            // At this point clearStreamBuffer only reset the buffer. The text checked here is the
            // copy captured when the callback ran.
            if(TextUtils.isBlank(data)){
                addHtmlEditPanel(LocaleManager.get("ui.chat.answer.no.content"));
            }
            main.add(actionsPanel);
            String billNumber = "IDEA_" + UUIDGeneratorUtils.generateUniqueID(12);
            String type=refFileInfoList.isEmpty()?"A":"D";
            type=isStop?"F":type;
            RatingDataInfo ratingDataInfo=new RatingDataInfo(billNumber,question,data,refFileInfoList,type);
            addChatRatingComponent(question,data,refFileInfoList,type);
            IQAService qaService= QAServiceFactory.createQAService(this.project);
            qaService.onChatRating(ratingDataInfo);
            updateMainUI();
            syncScrollToBottom();

        },project.getDisposed());
    }

    public void removeResend() {
        updateMainUI();
    }

    public void  removeErrorAction(){
        main.remove(errorActionPanel);
        updateMainUI();
    }

    /**
     * 滚动到底部
     */
    private void syncScrollToBottom() {
        // Does nothing when auto-scroll is off or the component is not inside a JScrollPane.
        // Otherwise it moves the vertical bar to its maximum.
        if (shouldScrollToBottom){
            JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
            if (scrollPane != null && scrollPane.getVerticalScrollBar() != null) {
                scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
            }
        }
    }


    /**
     * 停止聊天
     */
    public void stop() {
        // Cancels only a live call. The UI switches to the stopped state even when there is no
        // call.
        if (call != null && !call.isCancelled()) {
            call.cancel();
        }
        isStop=true;
        main.remove(initContentPanel);
        cancelLabel = new JBLabel(LocaleManager.get("ui.chat.answer.stop.text"));
        cancelLabel.setIcon(AllIcons.General.ShowInfos);
        cancelLabel.setBorder(JBUI.Borders.emptyRight(10));
        // clearAll removes this notice again if the answer is resent.
        actionsPanel.add(cancelLabel, BorderLayout.WEST);
        main.add(actionsPanel);
        clearLoadingLabel();
        updateMainUI();
    }


    private HtmlEditorPanel addHtmlEditPanel(String text) {
        HtmlEditorPanel contentPanel = new HtmlEditorPanel(text);
        main.add(contentPanel);
        return contentPanel;
    }

    /**
     * An unrecognised language gives UnknownFileType, so the code panel is created without a
     * specific type.
     */
    private CodeTextContainer addCodeEditPanel(String text, String language) {
        FileType fileType = getFileTypeByDescription(language);
        CodeTextContainer codeTextContainer = new CodeTextContainer(text, project, fileType);
        codeTextContainer.setName("ChatMessageComponent.containerForCopyAndCodeComponent");
        main.add(codeTextContainer);
        return codeTextContainer;
    }

    /**
     * Matches the description against each file language's display name, ignoring case in the
     * default locale; if several match, the last one wins. A matched language without a file type
     * gives UnknownFileType. With no match, the description is tried as a file extension. Example:
     * "java" matches a language shown as "Java".
     */
    private FileType getFileTypeByDescription(String description) {
        FileType defaultType = UnknownFileType.INSTANCE;
        if (TextUtils.isBlank(description)) {
            return defaultType;
        }
        Language descriptionLang = null;
        Locale locale = Locale.getDefault();
        for (Language lang : LanguageUtil.getFileLanguages()) {
            if (lang.getDisplayName().toLowerCase(locale).equals(description.toLowerCase(locale))) {
                descriptionLang = lang;
            }
        }
        if (descriptionLang != null) {
            LanguageFileType fileType = descriptionLang.getAssociatedFileType();
           return fileType != null ? fileType : defaultType;
        } else {
            return FileTypeManager.getInstance().getFileTypeByExtension(description);
        }
    }


    /**
     * Panels are reused by segment index. First call with segments A, B: panels 0 and 1 are
     * created, lastIndex becomes 1, and both get text. Next call with A, B', C: segment 0 is
     * skipped, panel 1 gets B', panel 2 is created for C, and lastIndex becomes 2.
     */
    private void onMessage(String data){
        try {
            List<MarkdownBean> markdownList = MarkdownUtils.getMarkdownList(data, true);
            for (int i = 0; i < markdownList.size(); i++) {
                MarkdownBean markdownBean = markdownList.get(i);
                String text = markdownBean.getText();
                String language = markdownBean.getLanguage();
                if (i>dynamicEditorPanels.size()-1){
                    // New panels start with the raw segment text. The update just below replaces
                    // it, converting markdown to HTML for HTML panels.
                    dynamicEditorPanel = markdownBean.isCode() ? this.addCodeEditPanel(text, language) : this.addHtmlEditPanel(text);
                    dynamicEditorPanels.add(dynamicEditorPanel);
                    lastIndex=i;
                }else {
                    dynamicEditorPanel = dynamicEditorPanels.get(i);
                }
                if (i>=lastIndex) {
                    if (dynamicEditorPanel instanceof HtmlEditorPanel) {
                        dynamicEditorPanel.updateText(URLUtils.convertMarkdownToHtml(text));
                    } else {
                        dynamicEditorPanel.updateText(text);
                    }
                    if (dynamicEditorPanel instanceof CodeTextContainer) {
                        // The file type is set only when the language resolves, so the code panel
                        // keeps its type until a known language appears.
                        FileType fileType = getFileTypeByDescription(language);
                        if (!fileType.equals(UnknownFileType.INSTANCE)){
                            ((CodeTextContainer) dynamicEditorPanel).setFileType(fileType);
                        }
                    }
                }
            }
        }catch (Throwable t){
            // Logs the failure and rethrows it unchanged, so the event-thread task still fails.
            LogManager.warn(AnswerComponent.class, "onMessage failed, error: " + t.toString());
            throw t;
        }
    }

    private MouseAdapter createResendListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                reSendTriggerData();
            }
        };
    }


    /**
     * The same path as start, marked as a resend, so output is cleared first. The loading label is
     * put back because finish, error and stop remove it from the header.
     */
    private void reSendTriggerData() {
        this.start(this.lastTriggerData, true);
        topLeftPanel.add(loadingLabel, BorderLayout.CENTER);
        loadingLabel.start();
        // Scans only the header's direct children for a RatingComponent.
        Component[] components = topHeaderPanel.getComponents();
        for (Component component : components) {
            if (component instanceof RatingComponent) {
                topHeaderPanel.remove(component);
            }
        }
    }


    private MouseAdapter createContactUsListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                BrowserUtil.browse("http://support.example/feedback");
            }
        };
    }

    private MouseAdapter createLoginListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Starts a login and then reports an active plugin status to the tool window's tab
                // helper.
                IAuthService authService= AuthServiceFactory.createAuthService(project);
                authService.login();
                CosmicAIToolWindowFactory.getToolWindowTabHelper(project).onPluginStatusChange(true);
            }
        };
    }

    /**
     * Setter for the flag read by syncScrollToBottom. It has no effect until the next scroll
     * attempt.
     */
    public void onScrollToBottom(boolean shouldScrollToBottom) {
        this.shouldScrollToBottom=shouldScrollToBottom;
    }


    /**
     * Repaints backgrounds, then reinstalls main's UI delegate, which revalidates and repaints it
     * after components have been added or removed.
     */
    private void updateMainUI() {
       setAllBgColor();
       main.updateUI();

    }

    /**
     * Paints this component, the header, the actions row and the error row, plus the direct
     * children of each. Components nested deeper keep their own backgrounds.
     */
    private void setAllBgColor() {
        setBackground(bgColor);
        if(topHeaderPanel!=null) {
            topHeaderPanel.setBackground(bgColor);
            for (Component comp: topHeaderPanel.getComponents()) {
                comp.setBackground(bgColor);
            }
        }

        if (actionsPanel!=null) {
           actionsPanel.setBackground(bgColor);
            for (Component comp:actionsPanel.getComponents()) {
                comp.setBackground(bgColor);
            }
        }
        if (errorActionPanel!=null){
            errorActionPanel.setBackground(bgColor);
            for (Component comp:errorActionPanel.getComponents()) {
                comp.setBackground(bgColor);
            }
        }
        for (Component comp:this.getComponents()) {
            comp.setBackground(bgColor);
        }
    }
}
