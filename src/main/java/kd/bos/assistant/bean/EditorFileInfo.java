/*
 * Snapshots an editor at construction time: the full document text, the selection as a line range,
 * the whole document's line range and the caret offset, next to the caller-supplied selected text,
 * file name, path and language. Later edits or caret moves don't change these values.
 */
package kd.bos.assistant.bean;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;

import kd.bos.assistant.utils.DocumentUtils;

public class EditorFileInfo {

    private final Editor editor;
    private final Document document;
    private final String selected;
    private final String fileName;
    private final String filePath;
    private final String language;
    private final TextRange selectedRange;
    private final TextRange documentRange;
    private final String documentText;
    private final int offset;

    /**
     * Editor and document are dereferenced here, so neither may be null. The selected string is
     * stored as given, not checked against the selection.
     */
    public EditorFileInfo(Editor editor, Document document, String selected, String fileName, String filePath, String language) {
        this.editor = editor;
        this.document = document;
        this.selected = selected;
        this.fileName = fileName;
        this.filePath = filePath;
        this.language = language;

        this.documentText = document.getText();
        // Start and end offsets pass through DocumentUtils.getLineNumber, so this range is in
        // lines, not characters.
        this.selectedRange = new TextRange(DocumentUtils.getLineNumber(editor.getSelectionModel().getSelectionStart(), document),
                DocumentUtils.getLineNumber(editor.getSelectionModel().getSelectionEnd(), document));
        // Ends at the line count, e.g. 0 to 120 for a 120-line file.
        this.documentRange = new TextRange(0, document.getLineCount());
        this.offset = editor.getCaretModel().getOffset();
    }

    public Editor getEditor() {
        return editor;
    }

    public Document getDocument() {
        return document;
    }

    public String getSelected() {
        return selected;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLanguage() {
        return language;
    }

    public TextRange getSelectedRange() {
        return selectedRange;
    }

    public TextRange getDocumentRange() {
        return documentRange;
    }

    public String getDocumentText() {
        return documentText;
    }

    public int getOffset() { return offset; }
}
