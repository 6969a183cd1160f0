/*
 * Shows a chat reply written in Markdown as styled, read-only HTML in a Swing editor pane. The raw
 * Markdown is kept in originalText. Appending adds to it and re-renders the whole string, while a
 * full update stores the given text and sets it directly before re-applying styles. Styles come
 * from a CSS resource that is read once, has its font placeholders filled in and is cached in a
 * static field shared by all instances; an IOException falls back to a small built-in rule set.
 * Activated links open in the system browser.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.ide.BrowserUtil;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultCaret;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import kd.bos.assistant.common.Constant;
import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.utils.ColorUtils;
import kd.bos.assistant.utils.URLUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 基于HTML Markdown编辑器， JEditorPane 使用的是默认的 HTMLEditorKit。
 */
public class HtmlEditorPanel extends JEditorPane implements DynamicEditorPanel {

    //必须要定义，用于处理回复的更新
    private String originalText;

    /**
     * Empty until the first successful load; every later instance reuses the cached CSS text.
     */
    private static String CSS_RULES = "";

    /**
     * The super call receives the raw text, which is then replaced at once by its HTML form.
     */
    public HtmlEditorPanel(String originalText) {
        super("text/html",originalText);
        this.originalText=originalText;
        //将markdown转换为html
        this.setText(URLUtils.convertMarkdownToHtml(originalText));

        this.setEditable(false);
        this.setContentType("text/html; charset=UTF-8");

        //默认没有边距
        setBorder(JBUI.Borders.empty());
        setOpaque(false);
        // The caret override does nothing when asked to make a location visible, so replacing the
        // text does not scroll enclosing panels.
        setCaret(new DefaultCaret() {
            @Override
            protected void adjustVisibility(Rectangle nloc) {
                //防止JEditorPane会导致面板滚动
            }
        });

        initHtmlStyle();
    }

    /**
     * Runs again from updateText, so the style rules are loaded each time while the link listener
     * is guarded to be added only once.
     */
    private void initHtmlStyle() {
        // 获取 JEditorPane 的 StyleSheet
        HTMLDocument document = (HTMLDocument) this.getDocument();
        StyleSheet styleSheet = document.getStyleSheet();

        //使用面板获取开发工具的配色
        JPanel examplePanel = JBUI.Panels.simplePanel();
        //html渲染使用组件设置的字体和颜色
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);

        //获取颜色
        Color foreground = examplePanel.getForeground();
        this.setForeground(foreground);
        //设置字体
        this.setFont(JBUI.Fonts.label());

        try {
            addRules(styleSheet);
        } catch (IOException e) {
            LogManager.info(HtmlEditorPanel.class,"addRules error："+e.getMessage());
            addRulesOld(styleSheet,foreground);
        }

        // Only ACTIVATED events with a resolvable URL open the browser, but the input event is
        // consumed for every hyperlink event the listener gets.
        addHyperLinkListenerOnce(() -> this.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                BrowserUtil.browse(e.getURL());
            }
            e.getInputEvent().consume();
        }));
    }

    /**
     * The resource is read only while the cache is empty. Each line is re-terminated with "\n"
     * because readLine strips line endings, and the {{fontFamily}} and {{fontSize}} placeholders
     * are replaced with the values from Constant.
     */
    private void addRules(StyleSheet styleSheet) throws IOException {
        if (StringUtils.isEmpty(CSS_RULES)){
            // 读取 CSS 内容
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("css/HtmlEditorPanel.css");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {

                StringBuilder cssContent = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    cssContent.append(line).append("\n");
                }
                //缓存CSS_RULES
                CSS_RULES = cssContent.toString().replace("{{fontFamily}}", Constant.FONT_FAMILY).replace("{{fontSize}}", Constant.FONT_SIZE);
            }
        }
        // 加载 CSS 规则
        try (BufferedReader reader = new BufferedReader(new StringReader(CSS_RULES))) {
            // Parses the cached CSS text into this pane's style sheet.
            styleSheet.loadRules(reader, null);
        }
    }

    /**
     * Fallback rules. The code and table-row colors are written as rgb() built from theme colors,
     * e.g. a foreground of (187,187,187) yields rgb(187,187,187).
     */
    private static void addRulesOld(StyleSheet styleSheet,Color foreground) {

        // 添加新的样式规则
        styleSheet.addRule("body { text-align: left; margin-top: 6px;  font-family: Microsoft YaHei; font-size: 14;}");
        //设置没有margin
        styleSheet.addRule("p { margin: 0; }");
        //去除a 自带下划线
        styleSheet.addRule("a { text-decoration: none; }");
        //设置code 颜色
        JBColor chatCodeVariableColor = ColorUtils.getChatCodeVariableColor();
        int red = chatCodeVariableColor.getRed();
        styleSheet.addRule("code { color: rgb("+red+","+chatCodeVariableColor.getGreen()+","+chatCodeVariableColor.getBlue()+"); font-family: Microsoft YaHei; font-size: 14; }");
        //设置table 颜色
        red = foreground.getRed();
        styleSheet.addRule("tr  { color: rgb("+red+","+foreground.getGreen()+","+foreground.getBlue()+"); font-family: Microsoft YaHei; font-size: 14;}");
    }

    private void addHyperLinkListenerOnce(Runnable runnable){
        if (!isHyperLinkListenerAdded()){
            runnable.run();
        }
    }

    private boolean isHyperLinkListenerAdded(){
        return this.getListeners(HyperlinkListener.class).length>0;
    }

    /**
     * Appends the fragment to the accumulated Markdown and converts all of it again, so constructs
     * split across fragments, such as a table arriving in pieces, render as a whole.
     */
    @Override
    public void addText(String text) {
        this.originalText=originalText+text;
        this.setText(URLUtils.convertMarkdownToHtml(originalText));
        this.repaint();
    }

    /**
     * Stores the given text and sets it without Markdown conversion, then re-applies styles and
     * the one-time link listener.
     */
    @Override
    public void updateText(String text) {
        this.originalText=text;
        this.setText(originalText);
        //重新应用样式
        initHtmlStyle();
        this.repaint();
    }

    @Deprecated
    private String getBodyColorRule(){
        JPanel examplePanel = JBUI.Panels.simplePanel();
        this.setForeground(examplePanel.getForeground());
        Color foreground = this.getForeground();
        int red = foreground.getRed();
        return "html body p  { color: rgb("+red+","+foreground.getGreen()+","+foreground.getBlue()+"); font-family: Microsoft YaHei; text-align: left; font-size: 14;}";
    }

}
