package kd.bos.assistant.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML display utility class that escapes HTML characters
 */
public class HtmlDisplayUtils {
    /**
     * Partial HTML code block type
     */
    private enum HtmlElementType {
        PROCESSING_INSTRUCTION, SCRIPT, STYLE, COMMENT, TAG, TEXT
    }

    /**
     * Data structure of HTML code block
     */
    private static class HtmlElement {
        final HtmlElementType type;
        final String content;

        HtmlElement(HtmlElementType type, String content) {
            this.type = type;
            this.content = content;
        }
    }

    /**
     * HTML regular pattern
     */
    private static final Pattern HTML_PATTERN = Pattern.compile(
            "(?s)" +
                    "(<\\?.*?\\?>)|" +      // 1. Processing instruction <? ?>
                    "(<script.*?</script>)|" + // 2. Script tag
                    "(<style.*?</style>)|" +   // 3. Style tag
                    "(<!--.*?-->)|" +          // 4. Comment
                    "(</?[a-zA-Z][^>]*>)|" +    // 5. Normal tag
                    "([^<]+|<)"                 // 6. Plain text (and a lone '<')
    );

    /**
     * Format and escape HTML
     *
     * @param html HTML string
     * @return Format and escape HTML
     */
    public static String formatAndEscapeHtml(String html) {
        // Null input gives "".
        if (html == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // Alternatives are tried left to right, so script and style blocks match whole before the
        // tag rule can take their opening tag, and (?s) lets .*? span lines. The lone "<"
        // alternative puts every character into some match, so no input is dropped. For example,
        // "a<b" yields "a", "<" and "b", rendered as "a&lt;b".
        Matcher matcher = HTML_PATTERN.matcher(html);

        // Every element is escaped, tags included, so the result shows the markup as text instead
        // of rendering it.
        while (matcher.find()) {
            HtmlElement element = classifyElement(matcher);
            ElementHandler handler = getHandler(element.type);
            handler.handle(result, element);
        }
        return result.toString();
    }

    /**
     * HTML code block classification method
     *
     * @param matcher Matcher
     * @return HTML code fragments
     */
    private static HtmlElement classifyElement(Matcher matcher) {
        // Groups are checked in pattern order; exactly one is non-null per match, and group 6 is
        // the fallback.
        if (matcher.group(1) != null) return new HtmlElement(HtmlElementType.PROCESSING_INSTRUCTION, matcher.group(1));
        if (matcher.group(2) != null) return new HtmlElement(HtmlElementType.SCRIPT, matcher.group(2));
        if (matcher.group(3) != null) return new HtmlElement(HtmlElementType.STYLE, matcher.group(3));
        if (matcher.group(4) != null) return new HtmlElement(HtmlElementType.COMMENT, matcher.group(4));
        if (matcher.group(5) != null) return new HtmlElement(HtmlElementType.TAG, matcher.group(5));
        return new HtmlElement(HtmlElementType.TEXT, matcher.group(6));
    }

    private static ElementHandler getHandler(HtmlElementType type) {
        switch (type) {
            case SCRIPT:
                return scriptHandler;
            case STYLE:
                return styleHandler;
            case COMMENT:
                return commentHandler;
            case TAG:
                return tagHandler;
            case TEXT:
            default:
                return textHandler;
        }
    }

    /**
     * Escape HTML characters
     *
     * @param text Text string to display
     * @return Escaped text string
     */

    private static String escapeHtml(String text) {
        // & must be replaced first. Otherwise the & in entities added by later replacements would
        // be escaped again, and "<" would end up as "&amp;lt;".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * Escape HTML special characters, preserving whitespace
     *
     * @param text Text string to escape
     * @return Escaped text string
     */
    private static String escapeHtmlPreserveWhitespace(String text) {
        // Only plain text keeps its layout: "a  b\n\t" becomes "a&nbsp;&nbsp;b<br>" followed by
        // four &nbsp;. Tag, script, style and comment content goes through escapeHtml, which
        // leaves whitespace as it is.
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                case '\'':
                    result.append("&#39;");
                    break;
                case '\n':
                    result.append("<br>");
                    break;
                case '\t':
                    result.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                    break;
                case ' ':
                    result.append("&nbsp;");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Define processor interface
     */
    private interface ElementHandler {
        void handle(StringBuilder result, HtmlElement element);
    }

    // Process specific code block types
    private static final ElementHandler processingInstructionHandler = (result, element) -> {
        result.append(element.content); // Preserve the original <? ?>
    };

    private static final ElementHandler scriptHandler = (result, element) -> {
        result.append(escapeHtml(element.content)); // Escapes the contents of a script tag
    };

    private static final ElementHandler styleHandler = (result, element) -> {
        result.append(escapeHtml(element.content)); // Escape style tag contents
    };

    private static final ElementHandler commentHandler = (result, element) -> {
        result.append(escapeHtml(element.content)); // Escape the contents of a comment as an ordinary text
    };

    private static final ElementHandler tagHandler = (result, element) -> {
        result.append(escapeHtml(element.content)); // Escape to avoid parsing as HTML
    };

    private static final ElementHandler textHandler = (result, element) -> {
        result.append(escapeHtmlPreserveWhitespace(element.content)); // Keep spaces
    };
}
