// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

/** Makes in-memory files from text (a project service). */
public class PsiFileFactory {
    public static PsiFileFactory getInstance(Project project) {
        return project.getService(PsiFileFactory.class);
    }

    public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
        // The text is kept unparsed here; the platform builds a PSI tree.
        return new PsiFile(name, fileType, text);
    }
}
