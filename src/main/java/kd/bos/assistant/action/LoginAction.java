/*
 * Toolbar action that starts login through the project's auth service. It then tells the tool
 * window tab helper, if one is returned, that the plugin status is now true. Without a project it
 * does nothing.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.service.AuthServiceFactory;
import kd.bos.assistant.service.api.IAuthService;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;

public class LoginAction extends AnAction {

    public LoginAction() {
        super(LocaleManager.get("kd.bos.assistant.action.LoginAction.text"), null, Icons.LOGIN_ICON);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        if (e.getProject() != null) {
            IAuthService authService = AuthServiceFactory.createAuthService(e.getProject());
            authService.login();
            // The helper is looked up twice; the notification is skipped when no helper is
            // returned for this project.
            if (CosmicAIToolWindowFactory.getToolWindowTabHelper(e.getProject()) != null) {
                CosmicAIToolWindowFactory.getToolWindowTabHelper(e.getProject()).onPluginStatusChange(true);
            }
        }
    }
}
