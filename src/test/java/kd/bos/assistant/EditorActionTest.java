/*
 * Checks that each of the four commands in the editor popup submenu posts the selected code as a
 * question and gets an answer in the tool window. The test signs in, restarts the IDE and selects
 * the whole add method of the sample file. It then runs each submenu action through run() with the
 * editor's data context. waitFor polls the component tree through lastOf until the newest
 * QuestionComponent shows the command and the selected code, and the newest AnswerComponent has
 * finished. Last, it signs out and checks that the first action still shows the window and posts a
 * notification asking the user to sign in.
 */
package kd.bos.assistant;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.util.Arrays;
import java.util.List;

import kd.bos.assistant.ui.panel.conversation.message.AnswerComponent;
import kd.bos.assistant.ui.panel.conversation.message.CodeTextField;
import kd.bos.assistant.ui.panel.conversation.message.HtmlEditorPanel;
import kd.bos.assistant.ui.panel.conversation.message.QuestionComponent;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** 编辑器右键 Cosmic AI Assistant 下的解释/优化/注释/生成单元测试 */
class EditorActionTest extends IdeTestBase {

    @Test
    void editorActionsAskAboutSelection() throws Exception {
        signIn();
        ide.close();
        reopenIde(); // 工具窗口还没显示过
        Editor editor = selectReturnLine();
        // 选中整个 add 方法：代码指令不做问答的 Java 方法校验
        edt(() -> {
            String text = editor.getDocument().getText();
            // The end offset comes from the first "    }\n", which is the closing brace of add in
            // the sample source; adding 6 (four spaces, the brace and the newline) puts the end
            // just past that newline.
            editor.getSelectionModel().setSelection(text.indexOf("    public int add"), text.indexOf("    }\n") + 6);
            return null;
        });
        // The selection is compared later with strip() on both sides, so leading indentation and
        // the trailing newline do not affect the match.
        String selected = editor.getSelectionModel().getSelectedText();
        // The submenu is found by its presentation text among the popup's children; orElseThrow
        // fails the test if it is absent.
        ActionGroup menu = (ActionGroup) ActionManager.getInstance().getAction("EditorPopupMenu");
        ActionGroup group = (ActionGroup) Arrays.stream(menu.getChildren(null))
                .filter(a -> "Cosmic AI Assistant".equals(a.getTemplatePresentation().getText())).findFirst().orElseThrow();
        // The commands are in submenu order: action i is paired with commands.get(i), so the
        // length check below guards that pairing.
        List<String> commands = List.of("/explain", "/optimize", "/comments", "/gentests");
        AnAction[] actions = group.getChildren(null);
        assertEquals(4, actions.length);
        // This first run is outside the loop so the window gets created and shown; the wait looks
        // it up through the manager, because toolWindow() would show it by itself.
        run(actions[0], editor);
        waitFor("tool window opened", () -> ToolWindowManager.getInstance(project).getToolWindow(CosmicAIToolWindowFactory.WINDOW_ID).isVisible());
        for (int i = 0; i < actions.length; i++) {
            // Hiding first means the isVisible wait below proves that the action itself opened the
            // window.
            ToolWindow window = toolWindow();
            edt(() -> {
                window.hide();
                return null;
            });
            run(actions[i], editor);
            waitFor("tool window", window::isVisible);
            String command = commands.get(i);
            // lastOf is evaluated again on every poll, so it picks up the question just added,
            // which must show the command in exactly one HtmlEditorPanel.
            waitFor("question " + command, () -> lastOf(QuestionComponent.class) != null && findAll(lastOf(QuestionComponent.class),
                    HtmlEditorPanel.class, p -> p.getText().contains(command)).size() == 1);
            QuestionComponent question = lastOf(QuestionComponent.class);
            assertEquals(selected.strip(), find(question, CodeTextField.class, f -> true).getText().strip());
            // 回答结束后出现评价按钮
            waitFor("answer to " + command, () -> !findAll(lastOf(AnswerComponent.class), ActionButton.class, b -> true).isEmpty()
                    && !findAll(lastOf(AnswerComponent.class), HtmlEditorPanel.class, p -> true).isEmpty());
        }

        // After sign-out, run() still asserts the action is enabled; the expected result is a
        // notification and a visible window rather than a question.
        signOut();
        ToolWindow window = toolWindow();
        edt(() -> {
            window.hide();
            return null;
        });
        run(actions[0], editor);
        note("请先登录");
        assertTrue(edt(window::isVisible));
    }

    /** 选中 add 方法中的 return 语句 */
    static Editor selectReturnLine() throws Exception {
        // The selection runs from the return statement to the end of its line, so it includes the
        // trailing spaces written into the sample file.
        ide.openFile("src/main/java/demo/Hello.java");
        return edt(() -> {
            Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
            String text = editor.getDocument().getText();
            int start = text.indexOf("return a + b;");
            editor.getSelectionModel().setSelection(start, text.indexOf('\n', start));
            return editor;
        });
    }

    /** 以编辑器的数据上下文运行动作，如同在右键菜单中点击 */
    private static void run(AnAction action, Editor editor) throws Exception {
        edt(() -> {
            // A clone of the template presentation lets update() change enablement on this event
            // without touching the shared template.
            AnActionEvent event = AnActionEvent.createFromDataContext("EditorPopup", action.getTemplatePresentation().clone(),
                    DataManager.getInstance().getDataContext(editor.getContentComponent()));
            action.update(event);
            // Fails the test if update() disabled or hid the action, as the real popup would.
            assertTrue(event.getPresentation().isEnabledAndVisible());
            action.actionPerformed(event);
            return null;
        });
    }

    static <T extends java.awt.Component> T lastOf(Class<T> type) {
        // findAll visits a parent before its children and the children in order, so the last match
        // is the one latest in tree order, which the tests take as the newest message; null when
        // there is none.
        List<T> all = findAll(ide.frame(), type, c -> true);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
