/*
 * Code action that sends the comment slash command through BaseCodeAction's chat flow, labelled
 * from the "code.comment" key.
 */
package kd.bos.assistant.action;

import kd.bos.assistant.manager.CodeCommandManager;
import kd.bos.assistant.manager.LocaleManager;

public class CommentCodeAction extends BaseCodeAction {

    public CommentCodeAction() {
        super(LocaleManager.get("code.comment"));
    }

    @Override
    public String getSlashCommand() {
        return CodeCommandManager.COMMENT_COMMAND;
    }

}
