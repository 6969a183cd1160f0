// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.util;

/** A [start, end) range of offsets (or, as the plugin also uses it, of line numbers). */
public class TextRange {
    private final int startOffset;
    private final int endOffset;

    public TextRange(int startOffset, int endOffset) {
        if (startOffset > endOffset || startOffset < 0) {
            throw new IllegalArgumentException("Invalid range [" + startOffset + "," + endOffset + ")");
        }
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextRange && startOffset == ((TextRange) o).startOffset && endOffset == ((TextRange) o).endOffset;
    }

    @Override
    public int hashCode() {
        return startOffset * 31 + endOffset;
    }

    @Override
    public String toString() {
        return "(" + startOffset + "," + endOffset + ")";
    }
}
