/*
 * Displays one user question as a tinted block with a user header above the content. The content
 * string is built from TriggerDataInfo. A non-normal command gives a highlighted command label,
 * then the input, then the selected code as markdown when the command needs a selection.
 * MarkdownUtils splits the string into segments. Each segment becomes an HtmlEditorPanel or a
 * CodeTextContainer, stacked in mainContentPanel and cached by index. In HTML segments the input
 * text is escaped, while the leading highlight span stays raw markup.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JComponent;

import kd.bos.assistant.bean.EditorFileInfo;
import kd.bos.assistant.bean.MarkdownBean;
import kd.bos.assistant.bean.SlashCommandItem;
import kd.bos.assistant.bean.TriggerDataInfo;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.CodeCommandManager;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.utils.ColorUtils;
import kd.bos.assistant.utils.HtmlDisplayUtils;
import kd.bos.assistant.utils.MarkdownUtils;

import org.apache.http.util.TextUtils;

/**
 * 提问组件
 */
public class QuestionComponent extends MessageComponent {

    /**
     * Light and dark theme colors, reused for the block, header area and content panel.
     */
    private final JBColor bgColor = new JBColor(new Color(0xEAEEF7), new Color(52, 54, 56));
    private TriggerDataInfo data;
    private DynamicEditorPanel dynamicEditorPanel;
    /**
     * 缓存 dynamicEditorPanels
     */
    private List<DynamicEditorPanel> dynamicEditorPanels = new ArrayList<>();
    /**
     * Index of the most recently created segment panel. Only segments at or after it get their
     * text and file type updated.
     */
    private int lastIndex = 0;
    private Project project;
    /**
     * Must exist before onShow runs, because the panel builders append into it; getContent creates
     * it first.
     */
    JBPanel mainContentPanel;

    public QuestionComponent(Project project, TriggerDataInfo questionDataInfo) {
        this.project = project;
        this.data = questionDataInfo;
        this.setBackground(bgColor);
        this.setBorder(JBUI.Borders.empty(12));
        this.setOpaque(true);
        this.setFont(JBUI.Fonts.label());
        add(getHeader());
        add(getContent());
    }

    private RoleComponent getHeader() {
        Icon icon = Icons.CHAT_ROLE_USER;
        String userName = LocaleManager.get("chat.default.userName");
        RoleComponent header = new RoleComponent(icon, userName);
        header.setOpaque(false);
        setBackground(bgColor);
        // Sets the header to 24px tall with unbounded width.
        Dimension size = new Dimension(Integer.MAX_VALUE, 24);
        header.setSize(size);
        return header;
    }

    private JComponent getContent() {
        mainContentPanel = new JBPanel(new VerticalFlowLayout(0, 0));
        StringBuilder showQuestion = new StringBuilder();
        String inputStr = data.getInput();
        String command = data.getCommand();
        // An empty command or the normal command is shown as plain input. Any other command must
        // resolve to a SlashCommandItem, because its text is read directly.
        if (!TextUtils.isEmpty(command) && !CodeCommandManager.NORMAL_COMMAND.equals(command)) {
            // 命令
            SlashCommandItem slashCommandItem = CodeCommandManager.getSlashCommandItem(command);
            showQuestion.append(highlightText(slashCommandItem.getCommandText()));
            showQuestion.append(inputStr);
            if (CodeCommandManager.isNeedSelected(command)) {
                EditorFileInfo editorFileInfo = data.getEditorFileInfo();
                // Selected code is appended only when a selection string exists; an empty string
                // is still appended.
                if (editorFileInfo != null && editorFileInfo.getSelected() != null) {
                    showQuestion.append(MarkdownUtils.buildSelectedMarkdownStr(editorFileInfo));
                }
            }
        } else {
            // 普通
            showQuestion.append(inputStr);
        }
        onShow(showQuestion.toString());
        mainContentPanel.setBackground(bgColor);
        return mainContentPanel;
    }

    private void onShow(String data) {
        try {
            List<MarkdownBean> markdownList = MarkdownUtils.getMarkdownList(data, false);
            for (int i = 0; i < markdownList.size(); i++) {
                MarkdownBean markdownBean = markdownList.get(i);
                String text = markdownBean.getText();
                String language = markdownBean.getLanguage();
                // Segments beyond the cache get a new panel chosen by segment type; earlier
                // indexes reuse the cached panel.
                if (i > dynamicEditorPanels.size() - 1) {
                    dynamicEditorPanel = markdownBean.isCode() ? addCodeEditPanel(text, language) : addHtmlEditPanel(text);
                    dynamicEditorPanels.add(dynamicEditorPanel);
                    lastIndex = i;
                } else {
                    dynamicEditorPanel = dynamicEditorPanels.get(i);
                }
                if (i >= lastIndex) {
                    if (dynamicEditorPanel instanceof HtmlEditorPanel) {
                        if (!TextUtils.isEmpty(this.data.getCommand()) && !TextUtils.isEmpty(this.data.getInput())) {
                            // 输入含代码块时被拆成几段，段中没有完整输入：命令高亮之后（或整段）都是输入
                            int index = text.indexOf(this.data.getInput().trim());
                            if (index < 0) {
                                SlashCommandItem slashCommandItem = CodeCommandManager.getSlashCommandItem(this.data.getCommand());
                                String highlight = slashCommandItem == null ? "" : highlightText(slashCommandItem.getCommandText());
                                // When the segment lacks the full input, it is split after the
                                // highlight if the segment starts with it. Otherwise the whole
                                // segment is escaped. A null slash item gives an empty highlight,
                                // which every string starts with, so the split index is 0.
                                index = text.startsWith(highlight) ? highlight.length() : 0;
                            }
                            String command = text.substring(0, index);
                            String normalText = HtmlDisplayUtils.formatAndEscapeHtml(text.substring(index));
                            text = command + normalText;
                        } else if (!TextUtils.isEmpty(this.data.getInput())) {
                            // Without a command the whole segment is escaped, since it contains no
                            // highlight markup.
                            text = HtmlDisplayUtils.formatAndEscapeHtml(text);
                        }
                    }
                    dynamicEditorPanel.updateText(text);
                    // 更新代码块的文件类型
                    if (dynamicEditorPanel instanceof CodeTextContainer) {
                        FileType fileType = getFileTypeByDescription(language);
                        // Only a resolved type replaces the editor's type, so an unrecognised
                        // language keeps the earlier one.
                        if (!fileType.equals(UnknownFileType.INSTANCE)) {
                            ((CodeTextContainer) dynamicEditorPanel).setFileType(fileType);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            // The error is logged and then rethrown, so construction still fails.
            LogManager.warn(QuestionComponent.class, "onMessage failed, error: " + throwable.toString());
            throw throwable;
        }

    }

    private HtmlEditorPanel addHtmlEditPanel(String text) {
        HtmlEditorPanel contentPanel = new HtmlEditorPanel(text);
        mainContentPanel.add(contentPanel);
        return contentPanel;
    }

    private CodeTextContainer addCodeEditPanel(String text, String language) {
        FileType fileType = getFileTypeByDescription(language);
        CodeTextContainer codeTextContainer = new CodeTextContainer(text, project, fileType, false);
        codeTextContainer.setName("ChatMessageComponent.containerForCopyAndCodeComponent");
        mainContentPanel.add(codeTextContainer);
        return codeTextContainer;
    }

    /**
     * A blank description gives UnknownFileType. Otherwise language display names are compared
     * case-insensitively, and the last match wins. A matched language without an associated file
     * type also gives UnknownFileType. A description matching no display name is looked up as a
     * file extension.
     */
    private FileType getFileTypeByDescription(String description) {
        FileType defaultType = UnknownFileType.INSTANCE;
        if (TextUtils.isBlank(description)) {
            return defaultType;
        }
        Language foundLanguage = null;
        Locale locale = Locale.getDefault();
        for (Language lang : LanguageUtil.getFileLanguages()) {
            if (lang.getDisplayName().toLowerCase(locale).equals(description.toLowerCase(locale))) {
                foundLanguage = lang;
            }
        }
        if (foundLanguage != null) {
            LanguageFileType associatedFileType = foundLanguage.getAssociatedFileType();
            return associatedFileType != null ? associatedFileType : defaultType;
        }
        return FileTypeManager.getInstance().getFileTypeByExtension(description);
    }

    private String highlightText(String text) {
        Color selectionBackground = ColorUtils.getTextHighlightBgColor();
        int red = selectionBackground.getRed();
        int green = selectionBackground.getGreen();
        int blue = selectionBackground.getBlue();
        // Example: RGB (38, 79, 120) formats as "#264f78", two lowercase hex digits per channel.
        String hexColor = String.format("#%02x%02x%02x", red, green, blue);
        // onShow compares segments against this exact markup to find where the command label ends.
        return "<span style='background:" + hexColor + ";margin-right:5px;'>" + text + "</span><span> </span>";
    }
}
