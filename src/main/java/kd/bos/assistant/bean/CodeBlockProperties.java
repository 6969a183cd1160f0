/*
 * Mutable holder for one code block found in a text: its language tag plus the start and end
 * character offsets of its code.
 */
package kd.bos.assistant.bean;

/**
 * 代码块属性：语言及代码内容在原文中的起止位置
 */
public class CodeBlockProperties {

    private String language;
    /**
     * The offsets are only stored, and nothing here checks that start is at most end or that they
     * fit the text.
     */
    private int startOffset;
    private int endOffset;

    public CodeBlockProperties(String language, int startOffset, int endOffset) {
        this.language = language;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }
}
