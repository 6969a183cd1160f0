/*
 * Dumb-aware action with a localized label and feedback icon that opens the feedback web page in
 * the system browser. It does not use the project, so it also works while indexes are being built.
 */
package kd.bos.assistant.action;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;

import org.jetbrains.annotations.NotNull;

public class FeedbackAction extends DumbAwareAction {

    public FeedbackAction() {
        super(() -> LocaleManager.get("kd.bos.assistant.action.FeedBackAction.text"), Icons.FEEDBACK_ICON);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        BrowserUtil.browse("http://qademo.vendor.example/feedback");
    }
}
