/*
 * Code action that sends the explain slash command through BaseCodeAction's chat flow.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.ActionUpdateThread;

import kd.bos.assistant.manager.CodeCommandManager;
import kd.bos.assistant.manager.LocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * @Description 代码解释 Action
 */
public class ExplainCodeAction extends BaseCodeAction {

    public ExplainCodeAction() {
        super(LocaleManager.get("code.explain"));
    }

    @Override
    public String getSlashCommand() {
        return CodeCommandManager.CODE_EXPLAIN_COMMAND;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Overrides the base class's EDT choice, so the inherited update, including the isLatest()
        // check, runs on a background thread.
        return ActionUpdateThread.BGT;
    }

}
