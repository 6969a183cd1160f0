// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public class VfsUtilCore {
    /** True when ancestor contains file (or is it, unless strict). */
    public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
        Path a = ancestor.toNioPath();
        Path f = file.toNioPath();
        return f.startsWith(a) && !(strict && f.equals(a));
    }

    /** Path of file below ancestor joined with separator ("" for the ancestor itself), or null when not below it. */
    public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
        if (!isAncestor(ancestor, file, false)) {
            return null;
        }
        Path relative = ancestor.toNioPath().relativize(file.toNioPath());
        StringBuilder sb = new StringBuilder();
        for (Path part : relative) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
