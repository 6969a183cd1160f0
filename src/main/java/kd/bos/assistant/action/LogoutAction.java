/*
 * Logs the user out of the current project's auth service when the action runs, then tells the
 * tool window tab helper, if one exists, that the plugin status changed. Nothing happens when the
 * event carries no project.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.service.AuthServiceFactory;
import kd.bos.assistant.service.api.IAuthService;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;

public class LogoutAction extends AnAction {

    public LogoutAction() {
        // The label is read from the locale bundle once, at construction, so the text is fixed
        // from then on.
        super(LocaleManager.get("kd.bos.assistant.action.LogoutAction.text"),
                null,
                Icons.LOGIN_OUT_ICON);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        if (e.getProject() != null){
            IAuthService iAuthService = AuthServiceFactory.createAuthService(e.getProject());
            iAuthService.loginOut();
            if (CosmicAIToolWindowFactory.getToolWindowTabHelper(e.getProject()) != null) {
                CosmicAIToolWindowFactory.getToolWindowTabHelper(e.getProject()).onPluginStatusChange(true);
            }
        }
    }
}
