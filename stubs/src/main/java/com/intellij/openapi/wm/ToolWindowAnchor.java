// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;

/** The side a tool window belongs to (plugin.xml anchor="right"). */
public final class ToolWindowAnchor {
    public static final ToolWindowAnchor TOP = new ToolWindowAnchor("top");
    public static final ToolWindowAnchor LEFT = new ToolWindowAnchor("left");
    public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor("bottom");
    public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor("right");

    private final String text;

    private ToolWindowAnchor(String text) {
        this.text = text;
    }

    /** "top", "left", "bottom" or "right" (any case); other text is an error. */
    public static @NotNull ToolWindowAnchor fromText(@NotNull String anchor) {
        for (ToolWindowAnchor value : new ToolWindowAnchor[]{TOP, LEFT, BOTTOM, RIGHT}) {
            if (value.text.equalsIgnoreCase(anchor)) {
                return value;
            }
        }
        throw new IllegalArgumentException("unknown anchor: " + anchor);
    }

    @Override
    public String toString() {
        return text;
    }
}
