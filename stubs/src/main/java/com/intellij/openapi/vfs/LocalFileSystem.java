// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Files of the local disk; a lookup gives null when the path does not exist. */
public class LocalFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    protected LocalFileSystem() {
    }

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    public VirtualFile findFileByNioFile(Path path) {
        return path != null && Files.exists(path) ? new VirtualFile(path) : null;
    }

    public VirtualFile findFileByPath(String path) {
        try {
            return path == null ? null : findFileByNioFile(Paths.get(path));
        } catch (InvalidPathException e) {
            return null;
        }
    }
}
