// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide.actions;

import com.intellij.internal.statistic.eventLog.events.EventField;

public final class ToolwindowFusEventFields {
    public static final EventField<String> TOOLWINDOW = new EventField<>("toolwindow");

    private ToolwindowFusEventFields() {
    }
}
