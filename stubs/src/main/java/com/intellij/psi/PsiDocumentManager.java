// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Maps a file's document to its PSI file (a project service). */
public class PsiDocumentManager {
    private final Project project;

    public PsiDocumentManager(Project project) {
        this.project = project;
    }

    public static PsiDocumentManager getInstance(Project project) {
        return project.getService(PsiDocumentManager.class);
    }

    /** The file the document holds, or null for a document of no file (e.g. a text field's). */
    public PsiFile getPsiFile(Document document) {
        VirtualFile file = document instanceof DocumentImpl ? ((DocumentImpl) document).getVirtualFile() : null;
        return file == null ? null : PsiManager.getInstance(project).findFile(file);
    }
}
