// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.editor;


import javax.swing.JComponent;

public interface Editor {
    Document getDocument();

    SelectionModel getSelectionModel();

    CaretModel getCaretModel();

    ScrollingModel getScrollingModel();

    int getLineHeight();

    int logicalPositionToOffset(LogicalPosition position);

    LogicalPosition visualToLogicalPosition(VisualPosition position);

    LogicalPosition offsetToLogicalPosition(int offset);

    /** The whole editor (its scroll pane). */
    JComponent getComponent();

    /** The text component. */
    JComponent getContentComponent();

    boolean isDisposed();
}
