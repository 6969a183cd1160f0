// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.fileTypes;

public interface FileType {
    String getName();

    /** Extension without the dot; empty when there is none. */
    String getDefaultExtension();

    default String getDisplayName() {
        return getName();
    }
}
