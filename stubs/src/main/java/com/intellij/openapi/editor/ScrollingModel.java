// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.editor;

import java.awt.Rectangle;

public interface ScrollingModel {
    /** The shown part of the editor content, in content coordinates. */
    Rectangle getVisibleArea();
}
