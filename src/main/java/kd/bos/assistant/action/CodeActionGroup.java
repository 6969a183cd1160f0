/*
 * Action group holding the code actions, titled with the localized assistant name, with an empty
 * description and a small icon. Its update does nothing, and its update thread is the UI thread.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * @Description 代码功能集合
 */
public class CodeActionGroup extends DefaultActionGroup {

    public CodeActionGroup() {
        super(
                () -> LocaleManager.get("cosmic_ai_assistant"),
                () -> "",
                Icons.COSMIC_ICON_SMALL_16
        );
    }

    /**
     * Left empty, so the group's presentation is not changed per event.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }
}
