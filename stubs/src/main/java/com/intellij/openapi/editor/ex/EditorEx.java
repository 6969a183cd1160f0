// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsScheme;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.border.Border;

public interface EditorEx extends Editor {
    void setViewer(boolean viewer);

    void setColorsScheme(EditorColorsScheme scheme);

    void setBackgroundColor(Color color);

    void setBorder(Border border);

    void setHorizontalScrollbarVisible(boolean visible);

    void setVerticalScrollbarVisible(boolean visible);

    JScrollPane getScrollPane();
}
