// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;

/** Text with lines; separators are '\n'. A line's end offset excludes its separator. */
public interface Document {
    String getText();

    String getText(TextRange range);

    int getTextLength();

    /** Number of lines: separators + 1. */
    int getLineCount();

    int getLineNumber(int offset);

    int getLineStartOffset(int line);

    int getLineEndOffset(int line);

    void insertString(int offset, CharSequence s);

    void replaceString(int startOffset, int endOffset, CharSequence s);

    void setText(CharSequence text);
}
