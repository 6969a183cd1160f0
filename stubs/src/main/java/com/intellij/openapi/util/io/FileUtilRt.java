// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.util.io;

public final class FileUtilRt {
    private FileUtilRt() {
    }

    /** The part of the file name after its last dot, or defaultValue when it has none. */
    public static CharSequence getExtension(CharSequence fileName, String defaultValue) {
        String name = fileName.toString();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int dot = name.lastIndexOf('.');
        if (dot <= slash) {
            return defaultValue;
        }
        return name.substring(dot + 1);
    }
}
