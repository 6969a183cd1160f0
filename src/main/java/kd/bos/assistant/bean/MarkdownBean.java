/*
 * One segment of a split Markdown text: either plain text or a code block, flagged by code and
 * carrying an optional language.
 */
package kd.bos.assistant.bean;

/**
 * Markdown 内容分段：普通文本段或代码块段
 */
public class MarkdownBean {

    private String text;
    private boolean code;
    private String language;
    // 在原文中的起止位置
    private int begin;
    /**
     * As with begin, this is a position in the source text; nothing enforces begin <= end.
     */
    private int end;

    public MarkdownBean() {
    }

    /**
     * Used when the segment text is known; begin and end stay 0.
     */
    public MarkdownBean(String text, boolean code, String language) {
        this.text = text;
        this.code = code;
        this.language = language;
    }

    /**
     * Used when only the segment's span in the source is known; text and language stay null until
     * set.
     */
    public MarkdownBean(int begin, int end, boolean code) {
        this.begin = begin;
        this.end = end;
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isCode() {
        return code;
    }

    public void setCode(boolean code) {
        this.code = code;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
