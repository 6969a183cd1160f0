/*
 * Toolbar entry that shows the given user name as its text, with the users icon.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import kd.bos.assistant.common.Icons;

import org.jetbrains.annotations.NotNull;

public class UserNameAction extends AnAction {

    public UserNameAction(String userName) {
        super(userName, null, Icons.USERS_ICON);
    }


    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {

    }
}
