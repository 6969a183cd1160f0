/*
 * Opens the plugin's settings through the tool window factory for the event's project; with no
 * project the action does nothing. The label and icon are fixed at construction.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;

public class OpenSettingAction extends AnAction {

    public OpenSettingAction() {
        super(LocaleManager.get("kd.bos.assistant.action.OpenSettingAction.text"),
                null,
                Icons.SETTING_ICON);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        if (e.getProject() != null){
            CosmicAIToolWindowFactory.openSetting(e.getProject());
        }
    }
}
