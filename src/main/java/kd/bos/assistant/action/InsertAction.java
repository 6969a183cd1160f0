/*
 * Writes a chat code block into the project's selected text editor as one write command. If that
 * editor has a non-empty selection, the selection is replaced; otherwise the text is inserted at
 * the caret. In both cases the code first passes through DocumentUtils.formatCodeIndent with the
 * target offset and line, and the returned text is what gets written.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;

import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.ui.panel.conversation.message.CodeTextField;
import kd.bos.assistant.utils.DocumentUtils;
import kd.bos.assistant.utils.NotificationUtils;

import org.jetbrains.annotations.NotNull;

public class InsertAction extends BaseAnAction {

    /**
     * Supplies the code text, which is read when the action runs.
     */
    private CodeTextField codeTextField;

    public InsertAction(CodeTextField codeTextField) {
        this.codeTextField = codeTextField;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        // Uses the project's selected text editor, not the editor from the event context.
        Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        // With no editor open, the user only gets a notification and nothing is written.
        if (editor == null) {
            // 无打开文件
            NotificationUtils.showInfoNotification(project, LocaleManager.get("ui.chat.code.editorEmpty.message"));
            return;
        }

        WriteCommandAction.runWriteCommandAction(project, "insert code", "Cosmic AI Assistant", () -> {
            SelectionModel selectionModel = editor.getSelectionModel();
            // Start below end means a non-empty selection, so for example offsets 10 to 25 are
            // replaced; equal offsets fall through to insertion at the caret.
            if (selectionModel.getSelectionStart() < selectionModel.getSelectionEnd()) {
                // 选中代码替换
                int startOffset = selectionModel.getSelectionStart();
                // Zero-based line of the selection start, passed on to the indent formatting.
                int lineNumber = editor.getDocument().getLineNumber(startOffset);
                editor.getDocument().replaceString(startOffset, selectionModel.getSelectionEnd(),
                        DocumentUtils.formatCodeIndent(editor.getDocument(), startOffset, lineNumber, codeTextField.getText()));
            } else {
                // 未选中代码插入
                int offset = editor.getCaretModel().getOffset();
                // Zero-based logical line of the caret, used the same way.
                int lineNumber = editor.getCaretModel().getLogicalPosition().line;
                editor.getDocument().insertString(offset, DocumentUtils.formatCodeIndent(editor.getDocument(), offset, lineNumber, codeTextField.getText()));
            }
        });
    }

}
