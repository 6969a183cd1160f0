/*
 * Shows one block of code from a chat reply as a rounded panel: a title row with the language name
 * on the left and, optionally, copy, insert and create-file buttons on the right, above a
 * read-only CodeTextField that does the actual text display. Incoming text has its carriage
 * returns stripped and is handed to the field, either appended or replacing the whole block.
 * Button icons are kept in a map keyed by their localized tooltip, so a UI settings change can
 * swap each one between its light and dark variant and re-read the editor background color.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.ide.ui.UISettings;
import com.intellij.ide.ui.UISettingsListener;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.UIManager;

import kd.bos.assistant.action.CopyAction;
import kd.bos.assistant.action.CosmicActionButton;
import kd.bos.assistant.action.CreateCodeFileAction;
import kd.bos.assistant.action.InsertAction;
import kd.bos.assistant.common.Constant;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.utils.ColorUtils;
import kd.bos.assistant.utils.PluginUtils;

import org.jetbrains.annotations.NotNull;

public class CodeTextContainer extends BorderLayoutPanel implements DynamicEditorPanel, UISettingsListener {

    private Project project;

    private CodeTextField codeTextField;

    private BorderLayoutPanel titlePanel;

    private JPanel actionsPanel;

    private JBLabel fileTypeLabel;

    //tips->presentation
    private transient Map<String, Presentation> codeIcons = new HashMap<>();

    /**
     * Convenience form that passes true, so the action buttons are shown.
     */
    public CodeTextContainer(String code, Project project, FileType fileType) {
        this(code, project, fileType, true);
    }

    public CodeTextContainer(String code, Project project, FileType fileType,boolean isShowActions) {
        // Constant.FONT_SIZE is held as a string and parsed here; a non-numeric value throws
        // NumberFormatException and the panel is not built.
        Font textFont= JBUI.Fonts.create(Constant.FONT_FAMILY, Integer.parseInt(Constant.FONT_SIZE));
        setFont(textFont);

        this.project=project;

        setBorder(JBUI.Borders.empty(8,0,0,0));

        // The last argument 0 means no line cap, so CodeTextField keeps its default preferred
        // height and grows with the code.
        codeTextField = new CodeTextField(code, project,fileType,0);

        titlePanel = JBUI.Panels.simplePanel().withBorder(JBUI.Borders.empty());

        setLayout(new VerticalFlowLayout());

        //设置背景颜色
        Color background = ColorUtils.getEditorBackground();
        // The panel and title row share the editor background, and paintComponent fills the
        // rounded shape with this same color.
        setBackground(background);
        titlePanel.setBackground(background);

        // When actions are hidden, actionsPanel stays null and codeIcons stays empty; updateColor
        // checks for the null, and updateCodeIcons then finds no presentations to change.
        if (isShowActions){
            actionsPanel = new JPanel(new FlowLayout());
            actionsPanel.setBackground(background);
            actionsPanel.setOpaque(false);

            // The buttons are added to the flow panel in this call order, so they appear left to
            // right as copy, insert, create file; each init method needs actionsPanel and
            // codeTextField to be set already.
            initCopyAction();
            initInsertAction();
            initCreateCodeFileAction();

            titlePanel.addToRight(actionsPanel);
        }

        // No label is made for an unknown file type here; setFileType can add one later.
        if (fileType!= UnknownFileType.INSTANCE){
            fileTypeLabel = new JBLabel(fileType.getDisplayName());
            titlePanel.addToLeft(fileTypeLabel);
        }

        addToTop(titlePanel);
        addToBottom(codeTextField.getComponent());
    }

    /**
     * Replaces the default painting: it fills a rounded rectangle with the current background,
     * then strokes a separator-colored outline over it, both with 4-pixel arcs. Width and height
     * are reduced by one so the 1-pixel outline stays inside the bounds; for a 300x100 panel the
     * shape covers (0,0) to (299,99).
     */
    @Override
    protected void paintComponent(Graphics g) {
        Dimension arcs = new Dimension(4, 4);
        int width = getWidth();
        int height = getHeight();
        Graphics2D graphics = (Graphics2D) g;
        //抗锯齿
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        //圆角背景色
        graphics.setColor(getBackground());
        graphics.fillRoundRect(0, 0, width-1, height-1, arcs.width, arcs.height);
        //分割线颜色
        graphics.setColor(JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground());
        //圆角边框
        graphics.drawRoundRect(0, 0, width-1, height-1, arcs.width, arcs.height);//paint border
    }

    /**
     * Each button gets its own Presentation with empty text, so only the icon shows. That
     * Presentation is also stored in codeIcons under the tooltip string, so its icon can be
     * changed later without rebuilding the button.
     */
    private void initCreateCodeFileAction() {
        Presentation createPresentation=new Presentation("");
        createPresentation.setIcon(isDarkTheme() ? Icons.CHAT_CODE_CREATE_FILE_DARK : Icons.CHAT_CODE_CREATE_FILE);
        CosmicActionButton createBtn = new CosmicActionButton(new CreateCodeFileAction(codeTextField),createPresentation, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
        createBtn.setToolTipText(LocaleManager.get("ui.chat.codeCreateFile.tipText"));
        actionsPanel.add(createBtn);
        codeIcons.put(LocaleManager.get("ui.chat.codeCreateFile.tipText"),createPresentation);
    }

    private void initInsertAction() {
        Presentation insertPresentation=new Presentation("");
        insertPresentation.setIcon(isDarkTheme() ? Icons.CHAT_CODE_INSERT_DARK:Icons.CHAT_CODE_INSERT);
        CosmicActionButton insertBtn = new CosmicActionButton(new InsertAction(codeTextField), insertPresentation, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
        insertBtn.setToolTipText(LocaleManager.get("ui.chat.codeInsert.tipText"));
        actionsPanel.add(insertBtn);
        codeIcons.put(LocaleManager.get("ui.chat.codeInsert.tipText"),insertPresentation);

    }

    private void initCopyAction() {
        Presentation copyPresentation=new Presentation("");
        copyPresentation.setIcon(isDarkTheme() ? Icons.CHAT_CODE_COPY_DARK:Icons.CHAT_CODE_COPY);
        CosmicActionButton copyBtn = new CosmicActionButton(new CopyAction(codeTextField), copyPresentation, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
        copyBtn.setToolTipText(LocaleManager.get("ui.chat.codeCopy.tipText"));
        actionsPanel.add(copyBtn);
        codeIcons.put(LocaleManager.get("ui.chat.codeCopy.tipText"),copyPresentation);
    }

    /**
     * 更新代码区icon
     */
    private void updateCodeIcons(){
        // Lookups use the tooltip text of the current locale; a key that is not in the map yields
        // null, which doUpdateCodeIcons ignores.
        doUpdateCodeIcons(codeIcons.get(LocaleManager.get("ui.chat.codeCreateFile.tipText")), Icons.CHAT_CODE_CREATE_FILE, Icons.CHAT_CODE_CREATE_FILE_DARK);
        doUpdateCodeIcons(codeIcons.get(LocaleManager.get("ui.chat.codeInsert.tipText")), Icons.CHAT_CODE_INSERT, Icons.CHAT_CODE_INSERT_DARK);
        doUpdateCodeIcons(codeIcons.get(LocaleManager.get("ui.chat.codeCopy.tipText")), Icons.CHAT_CODE_COPY, Icons.CHAT_CODE_COPY_DARK);
    }

    private void doUpdateCodeIcons(Presentation presentation,Icon light,Icon dark){
        if (presentation!=null){
            presentation.setIcon(isDarkTheme() ? dark : light);
        }
    }

    /**
     * 获取当前主题
     * @return 如果当前主题为暗色，则返回 true，否则返回 false
     */
    private boolean isDarkTheme(){
        // Counts as dark when either the plugin's own check says so or the look-and-feel name
        // contains "dark" in any letter case.
        return PluginUtils.isDarkTheme() || UIManager.getLookAndFeel().getName().toLowerCase().contains("dark");
    }

    /**
     * 增量追加内容
     * @param text 新增内容
     */
    public void addText(String text) {
        // Carriage returns are removed so that CRLF text becomes plain line feeds, e.g. "a\r\nb"
        // is appended as "a\nb".
        codeTextField.addText(text.replaceAll("\r",""));
    }

    /**
     * 更新整段回复的内容
     * @param text 更新文本
     */
    public void updateText(String text){
        //去除\r字符
        codeTextField.updateText(text.replaceAll("\r",""));
    }

    /**
     * Changes the language label after construction. A display name of exactly "Unknown" becomes
     * an empty label, and if the constructor skipped the label, one is created now and placed on
     * the left of the title row.
     */
    public void setFileType(FileType fileType){
        String displayName = fileType.getDisplayName();
        //filelanguage 找不到时候
        displayName=displayName.equals("Unknown")?"":displayName;
        if (fileTypeLabel!=null){
            fileTypeLabel.setText(displayName);
        }else {
            fileTypeLabel = new JBLabel(displayName);
            titlePanel.addToLeft(fileTypeLabel);
        }
    }

    /**
     * Re-reads the editor background and applies it to the panel, the title row, the action row
     * when it exists, and the code field, so the rounded fill follows the new theme.
     */
    public void updateColor(){
        Color background = ColorUtils.getEditorBackground();
        setBackground(background);
        titlePanel.setBackground(background);
        if (actionsPanel!=null){
            actionsPanel.setBackground(background);
        }
        codeTextField.updateColor();
    }

    /**
     * Icons are swapped before colors, and both read the current theme at call time.
     */
    @Override
    public void uiSettingsChanged(@NotNull UISettings uiSettings) {
        updateCodeIcons();
        updateColor();
    }
}
