// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.fileTypes;

public final class UnknownFileType implements FileType {
    public static final UnknownFileType INSTANCE = new UnknownFileType();

    private UnknownFileType() {
    }

    @Override
    public String getName() {
        return "UNKNOWN";
    }

    @Override
    public String getDefaultExtension() {
        return "";
    }

    @Override
    public String getDisplayName() {
        return "Unknown";
    }

    @Override
    public String toString() {
        return getName();
    }
}
