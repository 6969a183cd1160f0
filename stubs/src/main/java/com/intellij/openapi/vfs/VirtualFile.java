// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** A file or folder of the local disk, read straight from its {@link Path} (nothing cached). */
public class VirtualFile {
    private final Path path;

    VirtualFile(Path path) {
        this.path = path.toAbsolutePath().normalize();
    }

    public String getName() {
        Path name = path.getFileName();
        return name == null ? path.toString() : name.toString();
    }

    /** Extension without the dot, or null when the name has none. */
    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        // A name ending in a dot gives an empty extension here, where IntelliJ gives null.
        return dot < 0 ? null : name.substring(dot + 1);
    }

    /** Absolute path with '/' separators. */
    public String getPath() {
        return path.toString().replace('\\', '/');
    }

    public Path toNioPath() {
        return path;
    }

    public VirtualFile getParent() {
        Path parent = path.getParent();
        return parent == null ? null : new VirtualFile(parent);
    }

    /** The direct child of that name when it exists, else null. */
    public VirtualFile findChild(String name) {
        if (!isDirectory() || name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..")) {
            return null;
        }
        Path child = path.resolve(name);
        return Files.exists(child) ? new VirtualFile(child) : null;
    }

    public boolean isDirectory() {
        return Files.isDirectory(path);
    }

    public boolean exists() {
        return Files.exists(path);
    }

    public FileType getFileType() {
        return FileTypeManager.getInstance().getFileTypeByFileName(getName());
    }

    public byte[] contentsToByteArray() throws IOException {
        return Files.readAllBytes(path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VirtualFile && ((VirtualFile) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "file://" + getPath();
    }
}
