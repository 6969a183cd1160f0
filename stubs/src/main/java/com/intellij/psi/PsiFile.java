// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** A file of a project: on disk (with a VirtualFile), or made from text in memory (without one). */
public class PsiFile {
    private final String name;
    private final FileType fileType;
    private final VirtualFile virtualFile;
    private final String text;

    PsiFile(VirtualFile virtualFile) {
        this.name = virtualFile.getName();
        this.fileType = virtualFile.getFileType();
        this.virtualFile = virtualFile;
        this.text = null;
    }

    PsiFile(String name, FileType fileType, CharSequence text) {
        this.name = name;
        this.fileType = fileType;
        this.virtualFile = null;
        this.text = text.toString();
    }

    public String getName() {
        return name;
    }

    /** The language of its file type; plain text for a type without one. */
    public Language getLanguage() {
        FileType type = fileType instanceof LanguageFileType ? fileType : FileTypeManager.getInstance().getFileTypeByExtension("txt");
        return ((LanguageFileType) type).getLanguage();
    }

    /** The file on disk, or null for a file made from text. */
    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    public String getText() {
        if (virtualFile == null) {
            return text;
        }
        try {
            // This reads the bytes on disk as UTF-8 on every call. The platform uses the file's
            // charset and the committed document text.
            return new String(virtualFile.contentsToByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        return "PsiFile:" + name;
    }
}
