/*
 * Opens links and HTML pages from the IDE and turns assistant message text written in Markdown
 * into HTML. browse tries the AWT desktop browser and falls back to the platform BrowserUtil,
 * while the two openEditor wrappers look up the platform method by reflection, so a platform
 * without that signature only logs an error. convertToHtml chains handleHtml, a flexmark parse and
 * render with the options from getMutableDataSet, and the heading style prefix. getRangeByUrl
 * reads a line and column range from a URL fragment, and like the open helpers it logs the
 * exceptions it catches instead of rethrowing them.
 */
package kd.bos.assistant.utils;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider;
import com.intellij.openapi.project.Project;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.ast.Document;
import com.vladsch.flexmark.util.ast.Node;
import com.vladsch.flexmark.util.data.MutableDataSet;

import java.awt.Desktop;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.assistant.bean.Position;
import kd.bos.assistant.bean.Range;
import kd.bos.assistant.manager.LogManager;

import org.apache.http.util.TextUtils;

public class URLUtils {
    /**
     * 打开链接
     *
     * @param project 项目
     * @param url     URL
     */
    public static void  browse(Project project, String url) {
        LogManager.info(URLUtils.class,"browse-"+url);
        if (Desktop.isDesktopSupported()) {
            try {
                // URI.create throws IllegalArgumentException for a malformed URL; the catch logs
                // that along with any failure from browse itself.
                Desktop.getDesktop().browse(URI.create(url));
            } catch (Exception exception) {
                LogManager.info(URLUtils.class,"browse-error:"+exception.toString());
            }
        } else {
            LogManager.info(URLUtils.class,"不支持:Desktop，尝试另外一种方式打开："+url);
            try {
                // Reached only when the AWT Desktop API reports no support, for example in a
                // headless environment.
                BrowserUtil.browse(URI.create(url));
            }catch (Exception ee){
                LogManager.info(URLUtils.class,"不支持打开链接:"+ee.toString());
            }
        }
    }

    /**
     * 在窗口打开URL
     *
     * @param project 项目
     * @param title   标题
     * @param url     URL
     */
    public static void openUrlOnWindow(Project project, String title, String url) {
        try {
            // getMethod matches the exact parameter list of Project plus three Strings, so if the
            // running platform lacks it, NoSuchMethodException is logged and nothing opens.
            Method openEditorMethod = HTMLEditorProvider.class.getMethod("openEditor", Project.class,
                    String.class,
                    String.class,
                    String.class);
            // The null receiver invokes openEditor as a static method; the fourth String argument
            // is passed as null.
            openEditorMethod.invoke(null, project, title, url, null);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            LogManager.info(URLUtils.class,"openUrlOnWindow error:"+e.toString());
        }
    }

    /**
     * 打开HTML窗口
     *
     * @param project 项目
     * @param title   标题
     * @param html    HTML
     */
    public static void openHtmlOnWindow(Project project, String title, String html) {
        try {
            // Same lookup as openUrlOnWindow but for the overload with Project and two Strings,
            // into which the html text is passed.
            Method openEditorMethod = HTMLEditorProvider.class.getMethod("openEditor", Project.class,
                    String.class,
                    String.class);
            openEditorMethod.invoke(null, project, title, html);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            LogManager.info(URLUtils.class,"openHtmlOnWindow error:"+e.toString());
        }
    }

    /**
     * 将HTTP文本转换为 Markdown样式 链接
     *
     * @param httpText 隐藏文本
     * @param httpLink HTTP 链接
     * @return {@link String}
     */
    public static String convertHttpToMarkdownLink(String httpText, String httpLink) {
        return "[" + httpText + "](" + httpLink + ")";
    }


    /**
     * 将Markdown转换为HTML
     *
     * @param markdownText Markdown文本
     * @return {@link String}
     */
    public static String convertMarkdownToHtml(String markdownText) {
        // 创建Parser对象，用于解析Markdown文本
        Parser parser = Parser.builder().build();
        // 解析Markdown文本
        Node document = parser.parse(markdownText);
        // 创建Renderer对象，用于将解析后的文档渲染成HTML
        HtmlRenderer renderer = HtmlRenderer.builder().build();
        // 渲染文档并返回HTML字符串
        return renderer.render(document);
    }

    /**
     * 获取可变数据集
     *
     * @return {@link MutableDataSet}
     */
    public static MutableDataSet getMutableDataSet() {
        // convertToHtml hands this one instance to both the parser and the renderer so that both
        // run with the same settings.
        MutableDataSet options = new MutableDataSet();
        // 生成头部id
        options.set(HtmlRenderer.GENERATE_HEADER_ID, true);
        // 设置换行和硬换行符为<br />
        options.set(HtmlRenderer.SOFT_BREAK, "<br />\n");
        options.set(HtmlRenderer.HARD_BREAK, "<br />\n");
        // 设置HTML块的转义和内联HTML的转义
        options.set(HtmlRenderer.ESCAPE_HTML_BLOCKS, true);
        // With both escapes on, raw HTML typed into a message shows as visible text instead of
        // being rendered as markup.
        options.set(HtmlRenderer.ESCAPE_INLINE_HTML, true);
        return options;
    }

    /**
     * 获取HTML前缀
     *
     * @return {@link String}
     */
    public static String getHtmlPrefix() {
        // All heading levels render bold at body size with a 1.5em line height, so a "# title" in
        // a reply is no larger than the text around it.
        return "<style>h1, h2, h3, h4, h5, h6 { font-weight: bold; font-size: 1em; line-height: 1.5em;}</style>";
    }


    /**
     * 处理标签内容
     *
     * @param message 应答信息数据
     * @return {@link String}
     */
    public static String handleHtml(String message) {
        return message.replaceAll(">>\\[([^\\]]+)\\]\\(([^\\)]+)\\)<<", "&gt;&gt;[$1]($2)&lt;&lt;");
    }

    /**
     * 将 Markdown 格式的链接转换为 HTML 格式的链接。
     *
     * @param markdown Markdown 格式的链接
     * @return 转换后的 HTML 格式的链接
     */
    public static String convertMarkdownToHtmlLink(String markdown)
    {
        // Group 1 is the bracket text and group 2 the parenthesised target; neither may be empty
        // or contain its own closing delimiter.
        String pattern = "\\[([^\\]]+)\\]\\(([^\\)]+)\\)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(markdown);

        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String linkText = m.group(1);
            String linkUrl = m.group(2);
            String htmlLink = "<a href=\"" + linkUrl + "\">" + linkText + "</a>";
            // quoteReplacement keeps a "$" or "\" in the link from being read by appendReplacement
            // as a group reference or escape.
            m.appendReplacement(sb, Matcher.quoteReplacement(htmlLink));
        }
        // Copies everything after the last match; with no match at all, the result equals the
        // input.
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * 将Markdown格式的消息转换为HTML格式
     *
     * @param message Markdown格式的消息
     * @return String 转换后的HTML格式的消息
     */
    public static String convertToHtml(String message) {
        // Unlike convertMarkdownToHtml, which runs flexmark with default settings, this path
        // applies the configured options.
        MutableDataSet options = getMutableDataSet();

        // handleHtml runs before parsing, because the markers must already be entities when the
        // parser sees them.
        Document document = Parser.builder(options).build().parse(handleHtml(message));

        String result = HtmlRenderer.builder(options).build().render(document);

        String prefix = getHtmlPrefix();

        return prefix + result;
    }

    /**
     * 根据URL获取范围
     *
     * @param url URL
     * @return {@link Range}
     */
    public static Range getRangeByUrl(String url){
        Range range = null;
        try {
            // A blank URL or one without '#' returns null before any parsing.
            if(TextUtils.isBlank(url)|| !url.contains("#")){
                return range;
            }
            // 正则表达式用于匹配行号和列号，格式为L数字:数字-数字:数字
            Pattern pattern = Pattern.compile("L(\\d+):(\\d+)-(\\d+):(\\d+)");
            // split("#")[1] is the text between the first and second '#'; a URL whose only '#' is
            // its last character splits into one element, so the index throws, the catch logs it,
            // and null is returned.
            Matcher matcher = pattern.matcher(url.split("#")[1]);
            // find() accepts the pattern anywhere in the fragment: "Foo.java#L12:3-14:8" gives
            // start (12, 3) and end (14, 8), while "Foo.java#top" finds no match and returns null.
            if (matcher.find()) {
                range = new Range();
                range.setStart(new Position(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))));
                range.setEnd(new Position(Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4))));
            }
        }catch (Exception e){
            LogManager.warn(URLUtils.class,"getRangeByUrl error: "+e.getMessage());
        }
        return range;
    }

}
