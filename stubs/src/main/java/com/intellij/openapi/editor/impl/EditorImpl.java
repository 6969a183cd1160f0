// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

/**
 * An editor over a Swing {@link JTextArea} in a {@link JScrollPane}, showing a {@link DocumentImpl}.
 * No folding or soft wraps: visual and logical positions are the same. Both components carry the
 * EDITOR data key as a client property.
 */
public class EditorImpl implements EditorEx {
    private final DocumentImpl document;
    private final JTextArea area;
    private final JScrollPane scrollPane;
    private EditorColorsScheme colorsScheme;
    private Color backgroundColor;
    private volatile boolean disposed;

    private final SelectionModel selectionModel = new SelectionModel() {
        @Override
        public int getSelectionStart() {
            return area.getSelectionStart();
        }

        @Override
        public int getSelectionEnd() {
            return area.getSelectionEnd();
        }

        @Override
        public boolean hasSelection() {
            return area.getSelectionStart() != area.getSelectionEnd();
        }

        @Override
        public String getSelectedText() {
            return hasSelection() ? area.getSelectedText() : null;
        }

        @Override
        public void setSelection(int startOffset, int endOffset) {
            area.setCaretPosition(clamp(startOffset));
            area.moveCaretPosition(clamp(endOffset));
        }

        @Override
        public void removeSelection() {
            area.setCaretPosition(area.getCaretPosition());
        }
    };

    private final CaretModel caretModel = new CaretModel() {
        @Override
        public int getOffset() {
            return area.getCaretPosition();
        }

        @Override
        public void moveToOffset(int offset) {
            area.setCaretPosition(clamp(offset));
        }

        @Override
        public LogicalPosition getLogicalPosition() {
            return offsetToLogicalPosition(getOffset());
        }
    };

    private final ScrollingModel scrollingModel = new ScrollingModel() {
        @Override
        public Rectangle getVisibleArea() {
            return area.getVisibleRect();
        }
    };

    /** Stand-in constructor: an editor of the document (a {@link DocumentImpl}), read-only when viewer. */
    public EditorImpl(Document document, Project project, boolean viewer) {
        this.document = (DocumentImpl) document;
        this.area = new JTextArea(this.document.getSwingDocument());
        area.setEditable(!viewer);
        area.setTabSize(4);
        this.scrollPane = new JScrollPane(area);
        area.putClientProperty(CommonDataKeys.EDITOR.getName(), this);
        scrollPane.putClientProperty(CommonDataKeys.EDITOR.getName(), this);
        setColorsScheme(EditorColorsManager.getInstance().getGlobalScheme());
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public SelectionModel getSelectionModel() {
        return selectionModel;
    }

    @Override
    public CaretModel getCaretModel() {
        return caretModel;
    }

    @Override
    public ScrollingModel getScrollingModel() {
        return scrollingModel;
    }

    @Override
    public int getLineHeight() {
        return area.getFontMetrics(area.getFont()).getHeight();
    }

    @Override
    public int logicalPositionToOffset(LogicalPosition position) {
        if (position.line < 0) {
            return 0;
        }
        if (position.line >= document.getLineCount()) {
            return document.getTextLength();
        }
        int start = document.getLineStartOffset(position.line);
        return Math.min(start + Math.max(0, position.column), document.getLineEndOffset(position.line));
    }

    @Override
    public LogicalPosition visualToLogicalPosition(VisualPosition position) {
        return new LogicalPosition(position.line, position.column);
    }

    @Override
    public LogicalPosition offsetToLogicalPosition(int offset) {
        int clamped = clamp(offset);
        int line = document.getLineNumber(clamped);
        // The column counts characters, so a tab is one column, unlike IntelliJ, where a tab
        // widens the logical column to the next tab stop.
        return new LogicalPosition(line, clamped - document.getLineStartOffset(line));
    }

    @Override
    public JComponent getComponent() {
        return scrollPane;
    }

    @Override
    public JComponent getContentComponent() {
        return area;
    }

    @Override
    public void setViewer(boolean viewer) {
        area.setEditable(!viewer);
    }

    /** Font and foreground from the scheme; its background unless one was set with setBackgroundColor. */
    @Override
    public void setColorsScheme(EditorColorsScheme scheme) {
        this.colorsScheme = scheme;
        area.setFont(new Font(scheme.getEditorFontName(), Font.PLAIN, scheme.getEditorFontSize()));
        area.setForeground(scheme.getDefaultForeground());
        area.setCaretColor(scheme.getDefaultForeground());
        applyBackground();
    }

    @Override
    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
        applyBackground();
    }

    @Override
    public void setBorder(Border border) {
        scrollPane.setBorder(border);
    }

    @Override
    public void setHorizontalScrollbarVisible(boolean visible) {
        scrollPane.setHorizontalScrollBarPolicy(visible ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
                : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    @Override
    public void setVerticalScrollbarVisible(boolean visible) {
        scrollPane.setVerticalScrollBarPolicy(visible ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
                : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    }

    @Override
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /** Stand-in: marks the editor released (its owner closed it). */
    public void release() {
        disposed = true;
    }

    private void applyBackground() {
        Color color = backgroundColor != null ? backgroundColor : colorsScheme.getDefaultBackground();
        area.setBackground(color);
        scrollPane.getViewport().setBackground(color);
    }

    private int clamp(int offset) {
        return Math.max(0, Math.min(offset, document.getTextLength()));
    }
}
