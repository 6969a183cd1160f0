/*
 * Chat input box that grows with its text, sends on Enter, limits text length and offers a popup
 * of prefix-started commands. Key presses are routed by whether the command popup is showing: with
 * it, Enter and the arrow keys drive the list; without it, Enter publishes onSubmit and
 * Shift+Enter inserts a newline. Each document change trims over-long text, publishes
 * onTextChange, highlights the longest command the text starts with and, when the text looks like
 * a command, rebuilds and reopens the popup on a later event-loop turn. Choosing an entry rewrites
 * the whole text as the command followed by the remaining words, and selectedCommand holds the
 * command that getSelectedCommand returns.
 */
package kd.bos.assistant.ui.panel.conversation.footer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import kd.bos.assistant.bean.SlashCommandItem;
import kd.bos.assistant.common.Constant;
import kd.bos.assistant.manager.CodeCommandManager;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.ui.panel.conversation.notifier.InputNotifier;
import kd.bos.assistant.utils.ColorUtils;
import kd.bos.assistant.utils.FeaturesPropertyUtils;
import kd.bos.assistant.utils.PluginUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class ChatTextarea extends JBTextArea {

    private Project project;
    private final String placeholder; // 输入框的占位文本
    private Border border = JBUI.Borders.empty(10, 12, 10, 12); // 设置边框的边框大小
    private int lastHeight = 0; // 上一次的高度
    private MessageBus messageBus; // 消息总线
    /**
     * Every known command, read once in init; matching, highlighting and word removal all search
     * this same list.
     */
    private List<SlashCommandItem> allSlashItems = new ArrayList<>();
    private SlashCommandItem selectedCommand;// 选中的快捷命令
    private final Color highlightColor = ColorUtils.getTextHighlightBgColor(); // 高亮颜色
    private JBPopup popup; // 弹出窗口
    private List<SlashCommandItem> previousResults; // 上一次的搜索结果
    private JBList<SlashCommandItem> chatAgentSlashCommandList; // 用于展示数据的 JBList，Agent列表
    /**
     * True when the popup was opened by typing, false when opened through openPopupByAction;
     * updateAgentSlashCommand uses it to decide whether the text before the caret is dropped or
     * kept.
     */
    private boolean isInputPop = true;
    private Disposable parentDisposable;
    /**
     * Maximum accepted text length: the text.max.length feature property when qaValidate() holds,
     * otherwise Integer.MAX_VALUE; a non-numeric property makes construction throw
     * NumberFormatException.
     */
    private int textMaxLength = PluginUtils.qaValidate() ?
            Integer.parseInt(FeaturesPropertyUtils.getProperty("text.max.length")) : Integer.MAX_VALUE;
    /**
     * Set while a truncation is pending, so the events fired by the deferred setText neither
     * revalidate nor stop on the empty intermediate text.
     */
    private boolean isAdjustingText = false;
    /**
     * Upper bound applied in getPreferredSize; zero or a negative value turns the cap off.
     */
    private int maxHeight;

    /**
     * project must be non-null because its message bus is read here; parentDisposable becomes the
     * owner of the length validator installed during init.
     */
    public ChatTextarea(Project project, String placeholder, Disposable parentDisposable, int maxHeight) {
        this.project = project;
        this.placeholder = placeholder;
        this.messageBus = project.getMessageBus();
        this.parentDisposable = parentDisposable;
        this.maxHeight = maxHeight;
        init();

    }

    private void init() {
        Font textFont = JBUI.Fonts.create(Constant.FONT_FAMILY, Integer.parseInt(Constant.FONT_SIZE));
        this.setFont(textFont); // 设置字体
        this.setFocusable(true); // 设置焦点可用
        this.setLineWrap(true); // 设置换行
        this.setWrapStyleWord(true); // 设置换行单词
        this.setBorder(border);
        this.setBackground(ColorUtils.getChatInputBackgroundColor());
        this.allSlashItems = CodeCommandManager.getAllSlashItems();
        this.addKeyListener(createKeyListener());
        this.getDocument().addDocumentListener(createDocumentListener());
        this.addFocusListener(createFocusListener());
    }

    private KeyListener createKeyListener() {
        return new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // With the popup visible, Enter and the arrow keys act on the command list and
                // other keys edit normally; without it, Enter submits.
                if (isPopupEnable()) { // 弹出窗口存在且可见
                    handleKeyPressedInPopup(e);
                } else {
                    handleKeyPressedNotInPopup(e);
                }
            }
        };
    }

    /**
     * A popup that is still flagged visible but already disposed counts as closed, so a cancelled
     * popup never captures keys.
     */
    private Boolean isPopupEnable() {
        return popup != null && popup.isVisible() && !popup.isDisposed();
    }

    private void handleKeyPressedNotInPopup(KeyEvent e) {
        // 手动回车判断，当回车按下时，且controlDown为false,shiftDown为false,校验文本去空串不为空时，调用发送
        if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isControlDown() && !e.isShiftDown()) {
            // Consumed so the text area does not also insert a line break; blank or
            // whitespace-only text is not submitted.
            e.consume();
            if(!TextUtils.isBlank(getText())){
                messageBus.syncPublisher(InputNotifier.TOPIC).onSubmit(this);
            }
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isShiftDown()) { // shift + enter 换行
            // Consumed and inserted by hand at the caret, so the newline appears exactly once.
            e.consume();
            int pos = getCaretPosition();
            insert("\n", pos);
        }
    }

    private void handleKeyPressedInPopup(KeyEvent e) {
        // 回车时（未按下control和shift）应用选中的快捷命令并关闭弹出窗口
        if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isControlDown() && !e.isShiftDown()) {
            // Enter here only applies the selected list entry and closes the popup; it does not
            // submit, so sending needs a second Enter.
            updateAgentSlashCommand();
            cancelPopup();
            e.consume();
        }
        // 上方向键选择
        if (e.getKeyCode() == KeyEvent.VK_UP) {
            selectUp();
            e.consume();
        }
        // 下方向键选择
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            selectDown();
            e.consume();
        }
    }

    /**
     * Moves the selection up one row, wrapping from the first row to the last; with no selection
     * (index -1) nothing changes. Example: 3 rows, index 0 becomes 2.
     */
    private void selectUp() {
        if (chatAgentSlashCommandList != null) {
            int selectedIndex = chatAgentSlashCommandList.getSelectedIndex();
            if (selectedIndex > 0) {
                chatAgentSlashCommandList.setSelectedIndex(selectedIndex - 1);
            } else if (selectedIndex == 0) {
                chatAgentSlashCommandList.setSelectedIndex(chatAgentSlashCommandList.getModel().getSize() - 1);
            }
        }
    }

    /**
     * Moves the selection down one row, wrapping from the last row to the first. Example: 3 rows,
     * index 2 becomes 0, and index -1 becomes 0.
     */
    private void selectDown() {
        if (chatAgentSlashCommandList != null) {
            int selectedIndex = chatAgentSlashCommandList.getSelectedIndex();
            if (selectedIndex < chatAgentSlashCommandList.getModel().getSize() - 1) {
                chatAgentSlashCommandList.setSelectedIndex(selectedIndex + 1);
            } else if (selectedIndex == chatAgentSlashCommandList.getModel().getSize() - 1) {
                chatAgentSlashCommandList.setSelectedIndex(0);
            }
        }
    }

    private DocumentListener createDocumentListener() {
        // Installs, as a side effect, a validator owned by parentDisposable that shows the
        // localized text.length message once the text exceeds textMaxLength.
        new ComponentValidator(parentDisposable)
                .withValidator(() -> {
                    String text = getText();
                    if (StringUtil.isNotEmpty(text) && text.length() > textMaxLength) {
                        return new ValidationInfo(LocaleManager.get("text.length"), ChatTextarea.this);
                    }
                    return null;
                }).installOn(this);
        return new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                String text = getText();
                // Skips the empty intermediate event produced while the deferred setText replaces
                // the content after a truncation.
                if (isAdjustingText && StringUtils.isBlank(text)) {
                    return;
                }
                // Over-long text is cut to its first textMaxLength characters, e.g. 12 characters
                // with a limit of 10 keep characters 0 to 9. The setText is deferred with
                // invokeLater because a Swing document cannot be changed from inside its own
                // listener.
                if (text.length() > textMaxLength) {
                    isAdjustingText = true;
                    String finalText = text.substring(0, textMaxLength);
                    SwingUtilities.invokeLater(() -> setText(finalText));
                    ComponentValidator.getInstance(ChatTextarea.this).ifPresent(ComponentValidator::revalidate);
                    return;
                }
                // The follow-up event after a truncation skips revalidation, then the flag is
                // cleared so later edits validate again.
                if (!isAdjustingText) {
                    ComponentValidator.getInstance(ChatTextarea.this).ifPresent(ComponentValidator::revalidate);
                }
                isAdjustingText = false;
                // 发布文本变化事件
                messageBus.syncPublisher(InputNotifier.TOPIC).onTextChange(text);
                // 高亮显示文本
                highlightCommand(text);
                // The popup is offered only in latest mode and only when the first word is a known
                // command, the text is exactly the prefix, or the text starts with the prefix; any
                // other text drops the selected command and closes the popup.
                if (PluginUtils.isLatest() && ((!text.isEmpty() && isHasAgentSlash(text)) || isAgentSlashCommandInput(text))) {
                    // Runs after the current document event has been fully handled, so matching
                    // reads the caret position after the edit.
                    ApplicationManager.getApplication().invokeLater(() -> {
                        List<SlashCommandItem> commands = getSlashCommands(text.toLowerCase());
                        // 无匹配结果
                        if (commands.isEmpty()) {
                            cancelPopup();
                        } else {
                            // An open popup is cancelled first because openPopup always builds a
                            // new popup around the new list.
                            boolean popupVisible = popup != null && popup.isVisible();
                            if (popupVisible) {
                                cancelPopup();
                            }
                            setSlashCommandList(commands);
                            isInputPop = true;
                            openPopup();
                            previousResults = commands;
                        }
                    });
                } else {
                    // Clears what highlightCommand just set, so getSelectedCommand returns null
                    // whenever the popup condition fails.
                    selectedCommand = null;
                    cancelPopup();
                }
            }
        };
    }
    /**
     * True when the first character of the text equals the string form of the command prefix; null
     * or empty text gives false.
     */
    private boolean isAgentSlashCommandInput(String text) {
        if (text != null && !text.isEmpty()) {
            String word = text.substring(0, 1);
            return word.equals(Constant.COMMAND_PREFIX.toString());
        }
        return false;
    }

    /**
     * Expects chatAgentSlashCommandList to be built and the text area to be showing on screen. The
     * popup takes no focus, so typing continues in the text area; its minimum width is that of the
     * third ancestor, which inside InputPanel is the panel holding the scroll pane. It is placed
     * above the text area, raised by its own preferred height plus 5 pixels.
     */
    private void openPopup() {
        popup = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(chatAgentSlashCommandList, null)
                .setRequestFocus(false)
                .setMinSize(new Dimension(getParent().getParent().getParent().getWidth(), 0))
                .createPopup();
        Point location = getLocationOnScreen();
        location.y -= popup.getContent().getPreferredSize().height + 5;
        popup.showInScreenCoordinates(ChatTextarea.this, location);
    }

    /**
     * Builds a new list on each call, treating null data as empty and preselecting the first row
     * so Enter always has a target. In latest mode a click applies the row; otherwise rows only
     * show a coming-soon tooltip on hover.
     */
    private void setSlashCommandList(List<SlashCommandItem> data) {
        List<SlashCommandItem> slashCommandItems = data != null ? data : new ArrayList<>();
        chatAgentSlashCommandList = new JBList<>(slashCommandItems);
        chatAgentSlashCommandList.setBorder(JBUI.Borders.empty(8, 0));
        chatAgentSlashCommandList.setSelectedIndex(0);
        Font textFont = JBUI.Fonts.create(Constant.FONT_FAMILY, Integer.parseInt(Constant.FONT_SIZE));
        chatAgentSlashCommandList.setFont(textFont);
        chatAgentSlashCommandList.setCellRenderer(new SlashCommandListCellRenderer());
        if (PluginUtils.isLatest()) {
            chatAgentSlashCommandList.addMouseListener(createAgentSlashListListener());
        } else {
            // 鼠标移动监听器，展示未发布提示
            chatAgentSlashCommandList.addMouseMotionListener(new MouseAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    int index = chatAgentSlashCommandList.locationToIndex(e.getPoint());
                    if (index > -1) {
                        chatAgentSlashCommandList.setToolTipText(LocaleManager.get("feature.is.coming.soon"));
                    }
                }
            });
        }
    }

    private MouseAdapter createAgentSlashListListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                updateAgentSlashCommand();
                cancelPopup();
                e.consume(); // 消费事件，防止传递
            }
        };
    }

    /**
     * Rewrites the whole text as the chosen command text, then the text before the caret, then the
     * text after it, each stripped of known command words. When the popup came from typing, the
     * text before the caret, the typed fragment, is replaced by a single space instead; e.g. with
     * trailing text "fix this" the result is the command text + " " + "fix this". The setText
     * fires the document listener again, which re-highlights the command.
     */
    private void updateAgentSlashCommand() {
        selectedCommand = chatAgentSlashCommandList.getSelectedValue();
        // 选中的快捷命令文本
        String agentSlashText = selectedCommand.getCommandText();
        // 光标后到末尾的文本
        String belowText = getText().substring(getCaretPosition(), getText().length());
        // 光标前到开头的文本
        String aboveText = getText().substring(0, getCaretPosition());
        // 如果是输入/命令
        if (isInputPop) {
            aboveText = " ";

        } else {
            // 如果不是输入/命令，则替换/中文本
            aboveText = replaceAgentSlashText(aboveText);
        }
        belowText = replaceAgentSlashText(belowText);
        setText(agentSlashText + aboveText + belowText);
    }

    /**
     * 从选中输入框文本中替换快捷命令中的文本
     * @param originText 输入框文本
     */
    private String replaceAgentSlashText(String originText) {
        String replacedText = originText;
        // 匹配以空白字符分隔的单词，并跳过空字符串
        String[] words = originText.split("\\s+", 0);
        // 去除输入框中原快捷指令，
        if (words.length > 0) {
            for (String word : words) {
                if (!TextUtils.isEmpty(word)) {
                    boolean isHasAgentSlash = allSlashItems.stream().anyMatch(command -> command.getCommandText().trim().equals(word));
                    if (isHasAgentSlash) {
                        // Every occurrence of a command word followed by one space is removed; a
                        // command word at the very end with no space after it stays. Example: if
                        // "ask" were a command text, "ask why ask " becomes "why ".
                        replacedText = replacedText.replace(word + " ", "");
                    }
                }
            }
        }
        return replacedText;
    }

    /**
     * Last command found by highlightCommand or chosen from the list; null once the text no longer
     * qualifies for the popup.
     */
    public SlashCommandItem getSelectedCommand() {
        return selectedCommand;
    }

    /**
     * Returns the commands whose text starts with the part of the given text before the caret;
     * when that part is exactly the prefix, every command is returned. Empty input, empty text
     * before the caret, or a caret beyond the text (substring throws) all give an empty list. The
     * caller lowercases the input, while command texts are compared as they are.
     */
    private List<SlashCommandItem> getSlashCommands(String text) {
        try {
            if (StringUtils.isEmpty(text)) {
                return new ArrayList<>();
            }
            String beforeCaretText = text.substring(0, getCaretPosition());
            if (beforeCaretText.isEmpty()) {
                return new ArrayList<>();
            }
            return allSlashItems.stream().filter(command -> {
                if (beforeCaretText.equals(Constant.COMMAND_PREFIX.toString())) {
                    return true;
                } else {
                    return command.getCommandText().startsWith(beforeCaretText);
                }
            }).collect(Collectors.toList());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    // 取消弹出层
    private void cancelPopup() {
        // Cancels only if a popup was ever created; the field keeps the cancelled popup, which
        // isPopupEnable then treats as closed.
        if (popup != null) {
            previousResults = new ArrayList<>();
            popup.cancel();
        }
    }

    private FocusAdapter createFocusListener() {
        // Focus changes are published on the input topic, so InputPanel can swap its border.
        return new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);
                messageBus.syncPublisher(InputNotifier.TOPIC).focusGained();
            }

            @Override
            public void focusLost(FocusEvent e) {
                super.focusLost(e);
                messageBus.syncPublisher(InputNotifier.TOPIC).focusLost();
            }
        };
    }

    /**
     * 高亮显示文本
     * @param text 文本
     */
    public void highlightCommand(String text) {
        // Blank text returns without clearing old highlights or changing selectedCommand.
        // Otherwise the command with the longest text that the input starts with wins: with
        // commands "ab" and "abc", input "abcd" picks "abc", and an equal length keeps the earlier
        // one.
        if(TextUtils.isBlank(text)) {
            return;
        }
        // 清除高亮恢复
        clearHighlight();
        SlashCommandItem longestMatchingCommand = null;
        int longestMatchingLength = 0;
        for (SlashCommandItem command : allSlashItems) {
            String agentSlashText = command.getCommandText();
            if(text.startsWith(agentSlashText)) {
                int matchLength = agentSlashText.length();
                if (matchLength > longestMatchingLength) {
                    longestMatchingLength = matchLength;
                    longestMatchingCommand = command;
                }
            }
        }
        selectedCommand = longestMatchingCommand;
        if(longestMatchingCommand != null) {
            doHighlight(longestMatchingCommand);
        }
    }
    /**
     * 清除输入框中的高亮
     */
    private void clearHighlight() {
        // Removes every highlight registered on this component's highlighter, not only the ones
        // added by doHighlight.
        Highlighter highlighter = getHighlighter();
        Highlighter.Highlight[] highlights = highlighter.getHighlights();
        for (Highlighter.Highlight highlight : highlights) {
            highlighter.removeHighlight(highlight);
        }
    }

    /**
     * 高亮显示文本
     * @param command 要高亮显示的快捷命令
     */
    private void doHighlight(SlashCommandItem command) {
        Highlighter highlighter = getHighlighter();
        try {
            // The end offset is exclusive, so the range 0 to length - 1 leaves the command text's
            // last character unpainted.
            highlighter.addHighlight(0, command.getCommandText().length() - 1,
                    new DefaultHighlighter.DefaultHighlightPainter(highlightColor));
        } catch (BadLocationException ex) {
            // An out-of-range offset is only logged, and the text stays unhighlighted.
            LogManager.info(ChatTextarea.class, "highlight error: "+ex.getMessage());
        }
    }

    /**
     * 判断是否有快捷命令
     * @param text 当前输入的文本内容
     */
    private boolean isHasAgentSlash(String text) {
        // The bare prefix counts as the start of a command. Otherwise only the first
        // whitespace-separated word is checked against the trimmed command texts; leading
        // whitespace makes that word empty, so the result is false.
        if(Constant.COMMAND_PREFIX.toString().equals(text)) {
            return true;
        }
        if (text == null || TextUtils.isBlank(text)) {
            return false;
        }
        // 匹配以空白字符分隔的单词，并跳过空字符串
        String[] words = text.split("\\s+", 0);
        if (words.length == 0 || TextUtils.isEmpty(words[0])) {
            return false;
        }
        // 判断第一个单词是否为快捷命令
        return allSlashItems.stream().anyMatch(command -> command.getCommandText().trim().equals(words[0]));
    }

    /**
     * Opens the list from an action instead of typing: with isAgent only items whose command field
     * is empty are listed, otherwise all. isInputPop is cleared so that applying a choice keeps
     * the words before the caret, and focus is requested first so the key routing reaches this
     * text area.
     */
    public void openPopupByAction(boolean isAgent) {
        cancelPopup();
        requestFocus();
        isInputPop = false;
        List<SlashCommandItem> commands = allSlashItems.stream().filter(command -> isAgent ? TextUtils.isEmpty(command.getCommand()) : true).collect(Collectors.toList());
        setSlashCommandList(commands);
        openPopup();
        previousResults = commands;
    }

    /**
     * 获取首选大小
     * @return 首选大小
     */
    @Override
    public Dimension getPreferredSize() {
        // Height is the line height times the larger of the document's line count and the count
        // from splitting on newlines, plus the top and bottom insets. It is at least the
        // superclass height before the maxHeight cap is applied. split drops trailing empty parts,
        // so "a\n" gives one part and is counted as two. Example: line height 17, three lines and
        // insets 10 and 10 give 71.
        Dimension dim = super.getPreferredSize();
        // 获取当前字体信息
        FontMetrics fm = getFontMetrics(getFont());
        int lineHeight = fm.getHeight();

        // 获取文本内容的行数
        String text = getText();
        // 通过换行分行
        String[] lines = text.split("\n");
        int splitLineCount = lines.length;
        if (text.endsWith("\n")) {
            splitLineCount++;
        }
        int lineCount = Math.max(getLineCount(), splitLineCount);
        if (lineCount <= 0) {
            lineCount = 1;
        }
        // 计算所需高度
        int height = lineHeight * lineCount;
        Insets insets = getInsets();
        height += insets.top + insets.bottom;
        // 确保高度至少等于一行文本的高度
        if (height < lineHeight) {
            height = lineHeight;
        }
        dim.height = Math.max(height, dim.height);
        if (maxHeight > 0) {
            dim.height = Math.min(dim.height, maxHeight);
        }
        return dim;
    }

    // 添加占位符文本
    @Override
    protected void paintComponent(Graphics g) {
        // The placeholder is drawn only while the text is empty, after normal painting so it sits
        // over the background, at the left inset with its baseline one max ascent below the top
        // inset.
        super.paintComponent(g);
        if (!TextUtils.isBlank(placeholder) && (getText() == null || getText().length() == 0)) {
            Graphics2D graphics2D = (Graphics2D) g;
            // 启用抗锯齿
            graphics2D.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON
            );
            graphics2D.setColor(ColorUtils.getDisabledTextColor());
            // 绘制占位符文本
            graphics2D.drawString(placeholder, getInsets().left, getInsets().top + graphics2D.getFontMetrics().getMaxAscent());
        }
    }
}
