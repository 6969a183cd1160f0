// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** PSI of a project's files on disk (a project service). */
public class PsiManager {
    public static PsiManager getInstance(Project project) {
        return project.getService(PsiManager.class);
    }

    /** The file, or null when it is a folder or does not exist. */
    public PsiFile findFile(VirtualFile file) {
        // Here each call makes a new PsiFile. The platform caches one per file.
        return file.exists() && !file.isDirectory() ? new PsiFile(file) : null;
    }

    /** The folder, or null when it is not one. */
    public PsiDirectory findDirectory(VirtualFile file) {
        return file.isDirectory() ? new PsiDirectory(file) : null;
    }
}
