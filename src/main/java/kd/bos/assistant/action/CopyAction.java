/*
 * Copies the current text of one code field to the system clipboard when its button is pressed.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.AnActionEvent;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.ui.panel.conversation.message.CodeTextField;

import org.jetbrains.annotations.NotNull;

/**
 * @Description 复制代码块内容到系统剪贴板
 */
public class CopyAction extends BaseAnAction {

    /**
     * The text is read when the button is clicked, so edits made to the field after construction
     * are what gets copied.
     */
    private CodeTextField codeTextField;

    public CopyAction(CodeTextField codeTextField) {
        this.codeTextField = codeTextField;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        try {
            StringSelection selection = new StringSelection(codeTextField.getText());
            // The selection is passed as both contents and owner; any failure, such as the
            // clipboard being unavailable, is only logged as a warning.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        } catch (Exception ex) {
            LogManager.warn(CopyAction.class, "copy code error: " + ex.getMessage());
        }
    }
}
