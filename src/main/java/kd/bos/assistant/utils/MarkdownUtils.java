/*
 * Splits a Markdown string into an ordered list of MarkdownBean segments, each either plain text
 * or the body of a fenced code block. getMarkdownList parses the string with the GFM flavour and
 * walks the top-level nodes. It asks getCodeBlockProperties for the inner offsets of each fence,
 * then cuts each segment's text out of the original string by offset. buildSelectedMarkdownStr
 * works on its own, wrapping an editor selection in a fence tagged with the file extension.
 */
package kd.bos.assistant.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.assistant.bean.CodeBlockProperties;
import kd.bos.assistant.bean.EditorFileInfo;
import kd.bos.assistant.bean.MarkdownBean;

import org.apache.commons.lang.StringUtils;
import org.apache.http.util.TextUtils;
import org.intellij.markdown.IElementType;
import org.intellij.markdown.MarkdownElementTypes;
import org.intellij.markdown.MarkdownTokenTypes;
import org.intellij.markdown.ast.ASTNode;
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor;
import org.intellij.markdown.parser.MarkdownParser;

public class MarkdownUtils {
    /**
     * Segments come back in document order, and adjacent non-code nodes collapse into one text
     * segment. For "Hi\n```java\nint a;\n```\nBye" the result is text "Hi", then code "int a;"
     * with language java, then text "Bye". The newline after the closing fence opens that last
     * segment and "Bye" is merged into it.
     */
    public static List<MarkdownBean> getMarkdownList(String content, boolean isStreamOutput) {
        // Non-empty content shorter than three characters is not parsed. In streaming mode nothing
        // is returned yet; otherwise the content becomes one plain-text segment.
        if (!TextUtils.isEmpty(content) && content.length() < 3) {
            return isStreamOutput ? new ArrayList<>() : List.of(new MarkdownBean(content, false, null));
        }
        List<MarkdownBean> markdownBeans = new ArrayList<>();
        // 构造一个 Markdown 解析器，使用 GFM（GitHub Flavored Markdown）
        MarkdownParser parser = new MarkdownParser(new GFMFlavourDescriptor());
        // 解析 Markdown 文本，根节点是整个 Markdown 语法树的入口，通过它可以遍历和提取 Markdown 中的各级元素
        ASTNode rootNode = parser.buildMarkdownTreeFromString(content);
        if (rootNode.getChildren().isEmpty()) {
            return markdownBeans;
        }
        Map<String, Integer> codeBlockTypeCounts = new LinkedHashMap<>();
        for (ASTNode node : rootNode.getChildren()) {
            if (node.getType().equals(MarkdownElementTypes.CODE_FENCE)) {
                CodeBlockProperties codeBlockProperties = getCodeBlockProperties(node, content);
                codeBlockTypeCounts.put("CODE_BLOCK", codeBlockTypeCounts.getOrDefault("CODE_BLOCK", 0) + 1);
                // 只有当代码块存在```内容时，才表示该消息为代码，去除中间添加代码块的脏数据和空数据
                boolean foundCodeFenceContent = false;
                // A fence with no CODE_FENCE_CONTENT child, such as an empty block, produces no
                // segment.
                for (ASTNode child : node.getChildren()) {
                    if (child.getType().equals(MarkdownTokenTypes.CODE_FENCE_CONTENT)) {
                        foundCodeFenceContent = true;
                        break;
                    }
                }
                if (foundCodeFenceContent) {
                    MarkdownBean bean = new MarkdownBean();
                    bean.setBegin(codeBlockProperties.getStartOffset());
                    bean.setEnd(codeBlockProperties.getEndOffset());
                    bean.setCode(true);
                    bean.setLanguage(codeBlockProperties.getLanguage());
                    markdownBeans.add(bean);
                }
                continue;
                // 合并同类型节点
            } else if (!markdownBeans.isEmpty() && !markdownBeans.get(markdownBeans.size() - 1).isCode()) {
                markdownBeans.get(markdownBeans.size() - 1).setEnd(node.getEndOffset());
                continue;
            }
            markdownBeans.add(new MarkdownBean(node.getStartOffset(), node.getEndOffset(), false));
        }
        // Text is cut only after all merging is done. The trim also drops the newline left between
        // a fence's language tag and its first code line.
        for (MarkdownBean partial : markdownBeans) {
            String text = content.substring(partial.getBegin(), partial.getEnd()).trim();
            partial.setText(text);
        }
        return markdownBeans;
    }

    public static CodeBlockProperties getCodeBlockProperties(ASTNode codeFenceNode, String content) {
        CodeBlockProperties codeBlockProperties = new CodeBlockProperties(null, 0, 0);
        int i = 0;
        for (ASTNode child : codeFenceNode.getChildren()) {
            int index = i++;
            IElementType type = child.getType();
            if (type.equals(MarkdownTokenTypes.FENCE_LANG)) {
                String lang = content.substring(child.getStartOffset(), child.getEndOffset()).trim();
                codeBlockProperties.setLanguage(lang);
            }
            // 作用是获取代码内容，去除markdown语法
            else if (type.equals(MarkdownTokenTypes.CODE_FENCE_START)) {
                // When the language tag directly follows the opening marker, the body starts after
                // the tag. So "```java\nx\n```" starts at the newline before x, not at "java".
                if (codeFenceNode.getChildren().size() > index + 1 &&
                        MarkdownTokenTypes.FENCE_LANG.equals(codeFenceNode.getChildren().get(index + 1).getType())
                ) {
                    codeBlockProperties.setStartOffset(codeFenceNode.getChildren().get(index + 1).getEndOffset());
                } else {
                    codeBlockProperties.setStartOffset(child.getEndOffset());
                }
            } else if (type.equals(MarkdownTokenTypes.CODE_FENCE_END)) {
                codeBlockProperties.setEndOffset(child.getStartOffset());
            }
        }
        // 如果没有区别头部和尾部，则整个Node都拿去
        if (codeBlockProperties.getEndOffset() == 0) {
            codeBlockProperties.setEndOffset(codeFenceNode.getEndOffset());
        }
        return codeBlockProperties;
    }

    public static String buildSelectedMarkdownStr(EditorFileInfo editorFileInfo) {
        StringBuilder builder = new StringBuilder();
        String fileName = editorFileInfo.getFileName();
        String selectedStr = editorFileInfo.getSelected();
        String fileType = "";
        // The extension is taken after the last dot unless there is no dot or the name starts with
        // it. "Main.java" gives "java", while ".gitignore" and "Makefile" give none.
        if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
            fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        // 获取文件名+选中内容
        if (StringUtils.isNotEmpty(fileType)) {
            builder.append("\n```").append(fileType).append("\n").append(selectedStr).append("\n```");
        } else {
            builder.append("\n" + selectedStr);
        }
        return builder.toString();
    }
}
