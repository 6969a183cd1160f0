// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.Project;

/** Makes in-memory files from text (a project service). */
public class PsiFileFactory {
    private final Project project;

    public PsiFileFactory(Project project) {
        this.project = project;
    }

    public static PsiFileFactory getInstance(Project project) {
        return project.getService(PsiFileFactory.class);
    }

    public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
        return new PsiFile(project, name, fileType, text);
    }

    public PsiFile createFileFromText(String name, Language language, CharSequence text) {
        FileType type = FileTypeManager.getInstance().findFileTypeByLanguage(language);
        return new PsiFile(project, name, type != null ? type : UnknownFileType.INSTANCE, text);
    }
}
