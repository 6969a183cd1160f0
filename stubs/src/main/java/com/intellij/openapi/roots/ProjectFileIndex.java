// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

/** Project roots of the stand-in: the content root is the project base, the source roots src/main/java and src/test/java. */
public class ProjectFileIndex {
    /**
     * Fixed roots under the base directory; the real index takes content and source roots from the
     * project's module settings, so other layouts give null here.
     */
    private static final String[] SOURCE_ROOTS = {"src/main/java", "src/test/java"};

    private final Project project;

    public ProjectFileIndex(Project project) {
        this.project = project;
    }

    public static ProjectFileIndex getInstance(Project project) {
        return project.getService(ProjectFileIndex.class);
    }

    public static final class SERVICE {
        private SERVICE() {
        }

        public static ProjectFileIndex getInstance(Project project) {
            return ProjectFileIndex.getInstance(project);
        }
    }

    public VirtualFile getContentRootForFile(VirtualFile file) {
        VirtualFile base = baseDir();
        return base != null && VfsUtilCore.isAncestor(base, file, false) ? base : null;
    }

    public VirtualFile getSourceRootForFile(VirtualFile file) {
        VirtualFile base = baseDir();
        if (base == null) {
            return null;
        }
        for (String relative : SOURCE_ROOTS) {
            VirtualFile root = LocalFileSystem.getInstance().findFileByNioFile(base.toNioPath().resolve(relative));
            if (root != null && root.isDirectory() && VfsUtilCore.isAncestor(root, file, false)) {
                return root;
            }
        }
        return null;
    }

    private VirtualFile baseDir() {
        String basePath = project.getBasePath();
        return basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    }
}
