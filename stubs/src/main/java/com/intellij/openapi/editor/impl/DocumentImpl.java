// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

/** A {@link Document} over a Swing {@link PlainDocument}; changes run on the Swing thread. */
public class DocumentImpl implements Document {
    private final PlainDocument swingDocument = new PlainDocument();
    private final VirtualFile file;

    public DocumentImpl(CharSequence text) {
        this(text, null);
    }

    /** Stand-in: a document holding the text of a file (null for none). */
    public DocumentImpl(CharSequence text, VirtualFile file) {
        this.file = file;
        try {
            swingDocument.insertString(0, normalize(text), null); // not shown yet: any thread
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in: the Swing document that text components show. */
    public PlainDocument getSwingDocument() {
        return swingDocument;
    }

    /** Stand-in: the file this document holds, or null. */
    public VirtualFile getVirtualFile() {
        return file;
    }

    @Override
    public String getText() {
        return text(0, swingDocument.getLength());
    }

    @Override
    public String getText(TextRange range) {
        checkRange(range.getStartOffset(), range.getEndOffset());
        return text(range.getStartOffset(), range.getEndOffset() - range.getStartOffset());
    }

    @Override
    public int getTextLength() {
        return swingDocument.getLength();
    }

    @Override
    public int getLineCount() {
        return swingDocument.getDefaultRootElement().getElementCount();
    }

    @Override
    public int getLineNumber(int offset) {
        checkRange(offset, offset);
        return swingDocument.getDefaultRootElement().getElementIndex(offset);
    }

    @Override
    public int getLineStartOffset(int line) {
        return line(line).getStartOffset();
    }

    @Override
    public int getLineEndOffset(int line) {
        // a Swing line element ends after its '\n' (the last one after an implied '\n')
        return line(line).getEndOffset() - 1;
    }

    @Override
    public void insertString(int offset, CharSequence s) {
        checkRange(offset, offset);
        insert(offset, normalize(s));
    }

    @Override
    public void replaceString(int startOffset, int endOffset, CharSequence s) {
        checkRange(startOffset, endOffset);
        String text = normalize(s);
        onSwingThread(() -> {
            try {
                swingDocument.replace(startOffset, endOffset - startOffset, text, null);
            } catch (BadLocationException e) {
                throw new IndexOutOfBoundsException(e.getMessage());
            }
        });
    }

    @Override
    public void setText(CharSequence text) {
        replaceString(0, getTextLength(), text);
    }

    @Override
    public String toString() {
        return "DocumentImpl[" + (file == null ? "text" : file.getPath()) + "]";
    }

    private void insert(int offset, String text) {
        if (text.isEmpty()) {
            return;
        }
        onSwingThread(() -> {
            try {
                swingDocument.insertString(offset, text, null);
            } catch (BadLocationException e) {
                throw new IndexOutOfBoundsException(e.getMessage());
            }
        });
    }

    private String text(int offset, int length) {
        try {
            return swingDocument.getText(offset, length);
        } catch (BadLocationException e) {
            throw new IndexOutOfBoundsException(e.getMessage());
        }
    }

    private Element line(int line) {
        Element root = swingDocument.getDefaultRootElement();
        if (line < 0 || line >= root.getElementCount()) {
            throw new IndexOutOfBoundsException("line " + line + " of " + root.getElementCount());
        }
        return root.getElement(line);
    }

    private void checkRange(int start, int end) {
        if (start < 0 || end < start || end > swingDocument.getLength()) {
            throw new IndexOutOfBoundsException("range " + start + ".." + end + " of length " + swingDocument.getLength());
        }
    }

    /**
     * Turns "\r\n" and lone '\r' into '\n' without complaint, unlike IntelliJ's DocumentImpl,
     * which rejects text that holds '\r'.
     */
    private static String normalize(CharSequence s) {
        return s == null ? "" : s.toString().replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Accepts changes from any thread and runs them on the Swing thread, waiting for them, unlike
     * IntelliJ, which throws when a document is changed outside a write action.
     */
    private static void onSwingThread(Runnable change) {
        if (SwingUtilities.isEventDispatchThread()) {
            change.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(change);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
