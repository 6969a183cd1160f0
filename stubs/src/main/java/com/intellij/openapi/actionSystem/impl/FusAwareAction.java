// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.internal.statistic.eventLog.events.EventPair;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

/** An action that adds usage-statistics fields (plain values in the stand-in). */
public interface FusAwareAction {
    default @NotNull List<EventPair<?>> getAdditionalUsageData(@NotNull AnActionEvent event) {
        return Collections.emptyList();
    }
}
