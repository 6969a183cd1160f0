// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.wm.ToolWindow;

import java.awt.Component;

public class PlatformDataKeys extends CommonDataKeys {
    public static final DataKey<ToolWindow> TOOL_WINDOW = DataKey.create("TOOL_WINDOW");
    /** The component the data context was made for (DataManager answers it itself). */
    public static final DataKey<Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
}
