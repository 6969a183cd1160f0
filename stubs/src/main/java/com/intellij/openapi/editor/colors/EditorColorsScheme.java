// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

public interface EditorColorsScheme {
    Color getDefaultBackground();

    Color getDefaultForeground();

    String getEditorFontName();

    int getEditorFontSize();
}
