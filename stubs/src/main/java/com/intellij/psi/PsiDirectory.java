// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.psi;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** A folder of a project on disk. */
public class PsiDirectory {
    private final VirtualFile virtualFile;

    PsiDirectory(VirtualFile virtualFile) {
        this.virtualFile = virtualFile;
    }

    /** Writes the file (its name and text, UTF-8) into this folder and returns it as a file on disk. */
    public PsiFile add(PsiFile file) {
        Path target = virtualFile.toNioPath().resolve(file.getName());
        if (!target.getParent().equals(virtualFile.toNioPath())) {
            throw new IllegalArgumentException("not a file name: " + file.getName());
        }
        try {
            Files.write(target, file.getText().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE_NEW);
        } catch (java.nio.file.FileAlreadyExistsException e) {
            // Here an existing name throws IllegalStateException. The platform throws
            // IncorrectOperationException.
            throw new IllegalStateException("file already exists: " + target, e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new PsiFile(LocalFileSystem.getInstance().findFileByNioFile(target));
    }

    @Override
    public String toString() {
        return "PsiDirectory:" + virtualFile.getPath();
    }
}
