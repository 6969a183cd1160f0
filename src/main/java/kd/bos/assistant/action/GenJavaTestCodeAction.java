/*
 * Code action that sends the test-generation slash command through BaseCodeAction's chat flow,
 * labelled from the "code.test" key.
 */
package kd.bos.assistant.action;

import kd.bos.assistant.manager.CodeCommandManager;
import kd.bos.assistant.manager.LocaleManager;

/**
 * @Description JAVA 代码生成测试用例
 */
public class GenJavaTestCodeAction extends BaseCodeAction {

    public GenJavaTestCodeAction() {
        super(LocaleManager.get("code.test"));
    }

    @Override
    public String getSlashCommand() {
        return CodeCommandManager.TESTCODE_GEN_COMMAND;
    }

}
