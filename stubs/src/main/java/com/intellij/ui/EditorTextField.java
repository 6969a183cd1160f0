// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

/**
 * A panel showing an editor (or viewer) of its document. The document exists from the start; the editor is
 * made by {@link #createEditor()} when the panel is first added to a shown hierarchy, so {@link #getEditor()}
 * is null before that.
 */
public class EditorTextField extends JPanel {
    private final Project project;
    private final FileType fileType;
    private final Document document;
    private EditorEx editor;
    private boolean viewer;
    private boolean oneLineMode = true;

    public EditorTextField(String text, Project project, FileType fileType) {
        super(new BorderLayout());
        this.project = project;
        this.fileType = fileType;
        this.document = new DocumentImpl(text == null ? "" : text);
    }

    public Project getProject() {
        return project;
    }

    public FileType getFileType() {
        return fileType;
    }

    public Document getDocument() {
        return document;
    }

    public String getText() {
        return document.getText();
    }

    /** The editor once the field has been shown, else null. */
    public Editor getEditor() {
        return editor;
    }

    public JComponent getComponent() {
        return this;
    }

    public void setViewer(boolean viewer) {
        this.viewer = viewer;
        if (editor != null) {
            editor.setViewer(viewer);
        }
    }

    public void setOneLineMode(boolean oneLineMode) {
        this.oneLineMode = oneLineMode;
        if (editor != null) {
            applyOneLineMode(editor);
        }
    }

    /** Makes the editor of this field; subclasses call super.createEditor() and customise the result. */
    protected EditorEx createEditor() {
        EditorImpl created = new EditorImpl(document, project, viewer);
        applyOneLineMode(created);
        return created;
    }

    protected boolean shouldHaveBorder() {
        return true;
    }

    @Override
    public void addNotify() {
        // Here the editor is kept after removal. The platform releases it in removeNotify and
        // makes a new one on the next add.
        if (editor == null) {
            editor = createEditor();
            add(editor.getComponent(), BorderLayout.CENTER);
            if (shouldHaveBorder()) {
                Color line = UIManager.getColor("Component.borderColor");
                setBorder(BorderFactory.createLineBorder(line != null ? line : Color.GRAY));
            }
        }
        super.addNotify();
    }

    /**
     * This only sets the scroll bars. The platform also puts the editor itself in one-line mode.
     */
    private void applyOneLineMode(EditorEx target) {
        target.setHorizontalScrollbarVisible(!oneLineMode);
        target.getScrollPane().setVerticalScrollBarPolicy(oneLineMode ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
                : ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    }
}
