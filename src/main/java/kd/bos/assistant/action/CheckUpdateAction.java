/*
 * Toolbar action that runs the plugin update check for the current project. The label is resolved
 * once at construction, and the check is queued through ThreadManager on the UI thread.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.update.UpdateChecker;

public class CheckUpdateAction extends AnAction {

    public CheckUpdateAction() {
        super(LocaleManager.get("kd.bos.assistant.action.CheckUpdateAction.text"), null, Icons.CHECK_UPDATE_DARK);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        // Does nothing when the event has no project.
        if (e.getProject() != null) {
            ThreadManager.getInstance().runUiThread(() -> UpdateChecker.checkAndUpdate(e.getProject()));
        }
    }
}
