/*
 * Toggles whether the tool window the action was invoked from is maximized, and keeps the label in
 * step: update reads the current maximized state from ToolWindowManager and shows either the
 * maximize or the restore text. Both actionPerformed and update fetch the tool window from the
 * event's data context, so the action only acts where such a window is present. It also reports
 * that window's id as extra usage-statistics data.
 */
package kd.bos.assistant.action;

import com.intellij.ide.actions.ToolwindowFusEventFields;
import com.intellij.internal.statistic.eventLog.events.EventPair;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.FusAwareAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.util.Collections;
import java.util.List;

import kd.bos.assistant.manager.LocaleManager;

import org.jetbrains.annotations.NotNull;

public class MyMaximizeToolWindowAction extends AnAction implements DumbAware, FusAwareAction {

    public MyMaximizeToolWindowAction() {
        // The text is given as a supplier, so the locale lookup happens when the text is asked for
        // rather than once here.
        super(() -> LocaleManager.get("ui.chat.toolwindow.tipaction.maxsize"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null || project.isDisposed()) {
            return;
        }

        ToolWindow window = e.getData(PlatformDataKeys.TOOL_WINDOW);
        if (window == null) {
            return;
        }
        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        boolean maximized = manager.isMaximized(window);
        // Flips the state: a maximized window is restored, and any other window is maximized.
        manager.setMaximized(window, !maximized);
    }

    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Presentation presentation = e.getPresentation();
        // Enabled is reset to true first, so a disabled state set on an earlier update does not
        // linger once a window is present again.
        presentation.setEnabled(true);

        Project project = e.getProject();
        if (project == null || project.isDisposed()) {
            // Without a live project the action is hidden entirely; without a tool window it stays
            // visible but disabled.
            presentation.setEnabledAndVisible(false);
            return;
        }

        ToolWindow window = e.getData(PlatformDataKeys.TOOL_WINDOW);
        if (window == null) {
            presentation.setEnabled(false);
            return;
        }

        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        boolean maximized = manager.isMaximized(window);
        presentation.setText(maximized ? LocaleManager.get("ui.chat.toolwindow.tipaction.ignoremaxsize") : LocaleManager.get("ui.chat.toolwindow.tipaction.maxsize"));
    }

    @NotNull
    @Override
    public List<EventPair<?>> getAdditionalUsageData(@NotNull AnActionEvent event) {
        ToolWindow window = event.getData(PlatformDataKeys.TOOL_WINDOW);
        // When no tool window is in the context, an empty list is returned and no extra field is
        // logged.
        return window != null ? Collections.singletonList(ToolwindowFusEventFields.TOOLWINDOW.with(window.getId()))
                : Collections.emptyList();
    }
}
