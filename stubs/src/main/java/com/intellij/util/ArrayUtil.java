// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.util;

public final class ArrayUtil {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtil() {
    }
}
