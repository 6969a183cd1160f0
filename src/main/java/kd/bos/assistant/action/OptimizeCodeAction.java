/*
 * Code action that hands its base class the optimize-code slash command and a localized label.
 */
package kd.bos.assistant.action;

import kd.bos.assistant.manager.CodeCommandManager;
import kd.bos.assistant.manager.LocaleManager;

/**
 * <code>优化代码</code>
 */
public class OptimizeCodeAction extends BaseCodeAction {

    public OptimizeCodeAction() {
        super(LocaleManager.get("code.optimize"));
    }

    @Override
    public String getSlashCommand() {
        return CodeCommandManager.CODE_OPTIMIZE_COMMAND;
    }
}
