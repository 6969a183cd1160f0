// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.editor;

public interface SelectionModel {
    int getSelectionStart();

    int getSelectionEnd();

    boolean hasSelection();

    /** The selected text, or null when nothing is selected. */
    String getSelectedText();

    void setSelection(int startOffset, int endOffset);

    void removeSelection();
}
