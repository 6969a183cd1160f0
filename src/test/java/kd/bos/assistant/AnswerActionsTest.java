/*
 * Drives answer ratings, the negative-feedback popup and the copy, insert and create-file buttons
 * of code blocks through the running IDE's UI. Questions go in through the chat text area with a
 * synthetic Enter key, and ask waits until the newest answer shows a rating button, which marks it
 * as finished. Swing reads and clicks go through edt and ui, and waitFor polls conditions that
 * change asynchronously. Rating reports are checked by their position in server.feedback(), so
 * each step records the list size first and inspects only the entries after that mark.
 */
package kd.bos.assistant;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import kd.bos.assistant.action.BaseAnAction;
import kd.bos.assistant.action.CopyAction;
import kd.bos.assistant.action.CreateCodeFileAction;
import kd.bos.assistant.action.HelpfulAction;
import kd.bos.assistant.action.InsertAction;
import kd.bos.assistant.action.UnhelpfulAction;
import kd.bos.assistant.ui.panel.conversation.feedback.FeedbackButtonPanel;
import kd.bos.assistant.ui.panel.conversation.feedback.FeedbackCheckBoxPanel;
import kd.bos.assistant.ui.panel.conversation.footer.ChatTextarea;
import kd.bos.assistant.ui.panel.conversation.message.AnswerComponent;
import kd.bos.assistant.ui.panel.conversation.message.CodeTextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** 评价与反馈；代码块的复制、插入、新建文件 */
class AnswerActionsTest extends IdeTestBase {
    /**
     * A fenced Java class; the second test expects the answer's code block to start with this
     * class and the new file to be named after it.
     */
    private static final String CLASS_QUESTION = "```java\npublic class Greeter {\n    String name;\n}\n```";

    @Test
    void ratingAndFeedback() throws Exception {
        signIn();
        // 每个结束的回答各上报一次：无引用 A，有引用 D，出错 E
        int start = server.feedback().size();
        // start was taken just before, so types(start) sees only the reports for these three
        // questions.
        ask(CLASS_QUESTION);
        AnswerComponent answer = ask("How does a Java HashMap resize its buckets?");
        // Port 0 picks a free local port, and pointing qaServiceUrl at it lets the test hold the
        // next request itself.
        try (ServerSocket down = new ServerSocket(0)) {
            state().put("qaServiceUrl", "http://127.0.0.1:" + down.getLocalPort() + "/");
            // Sent without waiting for an answer, because the request stays pending until accept
            // below takes it.
            edt(() -> sendInput("Why is the service down?"));
            // accept blocks until the request arrives, so the URL is switched back only after the
            // request went to this socket.
            try (Socket call = down.accept()) {
                state().put("qaServiceUrl", server.url()); // 出错的回答（E）上报到恢复后的地址
                // A bare 500 with an empty body makes the request fail, which produces the answer
                // rated E.
                call.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
        }
        // The E report arrives after the connection closes, so this polls until three reports
        // follow start.
        waitFor("error answer posted", () -> server.feedback().size() >= start + 3);
        assertEquals(List.of("A", "D", "E"), types(start));

        // 点赞 B；再点踩：赞被取消（恢复 D），踩 C，并弹出反馈框
        ActionButton up = find(answer, ActionButton.class, b -> b.getAction() instanceof HelpfulAction);
        ActionButton down = find(answer, ActionButton.class, b -> b.getAction() instanceof UnhelpfulAction);
        int mark = server.feedback().size();
        ui(up::click);
        waitFor("thumbs up", () -> server.feedback().size() == mark + 1);
        ui(down::click);
        // mark + 3 counts one report for the like and two for switching to a dislike.
        waitFor("thumbs down", () -> server.feedback().size() == mark + 3);
        assertEquals(List.of("B", "D", "C"), types(mark));
        // Switching to thumbs down leaves thumbs up unselected.
        assertFalse(edt(up::isSelected));

        FeedbackCheckBoxPanel boxes = feedbackPanel();
        JCheckBox[] checks = boxes.getCheckBoxes();
        // The text area and submit button are taken from the check-box panel's parent, so all
        // three belong to the same popup.
        JTextArea text = find(boxes.getParent(), JTextArea.class, t -> true);
        JButton submit = find(boxes.getParent(), FeedbackButtonPanel.class, p -> true).getSubmitButton();
        assertEquals(4, checks.length);
        // Submit is enabled by a ticked box or by non-empty text, as the next steps toggle.
        assertFalse(edt(submit::isEnabled));
        ui(() -> checks[0].doClick());
        assertTrue(edt(submit::isEnabled));
        ui(() -> checks[0].doClick());
        assertFalse(edt(submit::isEnabled));
        // 250 characters are entered, and the area is expected to cut them to 200.
        ui(() -> text.setText("x".repeat(250)));
        waitFor("text cut to 200", () -> text.getText().length() == 200 && submit.isEnabled());
        ui(() -> {
            // Ticks the first and third boxes, which the report lists as "1" and "3".
            checks[0].doClick();
            checks[2].doClick();
            submit.doClick();
        });
        waitFor("feedback submitted", () -> server.feedback().size() == mark + 4);
        JSONObject sent = JSON.parseObject(server.feedback().get(mark + 3));
        assertEquals("C", sent.getString("type"));
        assertEquals(List.of("1", "3"), sent.getJSONArray("fdbkType").toJavaList(String.class));
        assertEquals("x".repeat(200), sent.getString("fdbkDesc"));
        // The popup closes after a submit.
        waitFor("popup closed", () -> !boxes.isShowing());

        // 取消踩：恢复为 D，清空反馈
        ui(down::click);
        // Clicking thumbs down again sends one more report, the one at mark + 4.
        waitFor("thumbs down undone", () -> server.feedback().size() == mark + 5);
        JSONObject undone = JSON.parseObject(server.feedback().get(mark + 4));
        assertEquals("D", undone.getString("type"));
        assertTrue(undone.getJSONArray("fdbkType").isEmpty());
        assertNull(undone.getString("fdbkDesc"));
    }

    @Test
    void codeBlockCopyInsertCreateFile() throws Exception {
        signIn();
        AnswerComponent answer = ask(CLASS_QUESTION);
        // This text is what copy, insert and file creation are compared against below.
        String code = find(answer, CodeTextField.class, f -> true).getText();
        assertTrue(code.startsWith("public class Greeter {"));
        // 工具窗口默认宽度下：代码块的三个按钮都在窗口的左右边界内（长句换行，不撑宽回答）
        Component pane = toolWindow().getComponent();
        int right = edt(() -> pane.getLocationOnScreen().x + pane.getWidth());
        List<ActionButton> buttons = findAll(answer, ActionButton.class, b -> b.getAction() instanceof BaseAnAction);
        assertEquals(3, buttons.size());
        for (ActionButton b : buttons) {
            assertTrue(edt(() -> b.getLocationOnScreen().x + b.getWidth()) <= right, b.getAction().toString());
        }

        click(answer, CopyAction.class);
        waitFor("clipboard", () -> code.equals(clipboard()));

        // 插入：替换选中的代码、或插入到光标处，按所在行缩进
        Editor editor = EditorActionTest.selectReturnLine();
        String original = editor.getDocument().getText();
        int at = original.indexOf("return a + b;");
        // Every newline is followed by the line's eight-space indent, while the first line goes in
        // where the indent already ends.
        String indented = code.replace("\n", "\n        ");
        click(answer, InsertAction.class);
        // Expected text: what comes before the selection, the indented code, then the rest from
        // the line's newline on.
        waitFor("selection replaced", () -> editor.getDocument().getText()
                .equals(original.substring(0, at) + indented + original.substring(original.indexOf('\n', at))));
        // Restores the file and puts a caret with no selection where the selection began, to check
        // the plain insert.
        ui(() -> {
            editor.getDocument().setText(original);
            editor.getSelectionModel().removeSelection();
            editor.getCaretModel().moveToOffset(at);
        });
        click(answer, InsertAction.class);
        // With no selection nothing is removed, and the original line follows the inserted code.
        waitFor("code inserted", () -> editor.getDocument().getText()
                .equals(original.substring(0, at) + indented + original.substring(at)));
        ui(() -> editor.getDocument().setText(original));

        // 新建文件：放在打开的文件旁，以公共类命名，并在编辑器中打开；同名文件只提示
        Path created = projectDir.resolve("src/main/java/demo/Greeter.java");
        try {
            click(answer, CreateCodeFileAction.class);
            waitFor("file created", () -> Files.exists(created));
            assertEquals(code, Files.readString(created));
            assertEquals("Greeter.java", FileEditorManager.getInstance(project).getSelectedFiles()[0].getName());
            ide.openFile("src/main/java/demo/Hello.java");
            // A marker that must still be there after the second click shows the existing file was
            // not replaced.
            Files.writeString(created, "kept");
            click(answer, CreateCodeFileAction.class);
            note("已存在同名文件");
            assertEquals("kept", Files.readString(created));
        } finally {
            // Runs even if an assertion fails, so later tests see the original project.
            Files.deleteIfExists(created);
        }

        // 没有打开的编辑器：插入只提示（替身编辑区不选中任何标签页即无打开的编辑器）
        JTabbedPane tabs = (JTabbedPane) FileEditorManager.getInstance(project).getComponent();
        ui(() -> tabs.setSelectedIndex(-1));
        click(answer, InsertAction.class);
        note("请先在编辑器中打开文件");
        ide.openFile("src/main/java/demo/Hello.java");
        // editor still holds Hello.java's document, so this shows that the insert without an open
        // editor changed nothing.
        assertEquals(original, editor.getDocument().getText());
    }

    /** 在聊天输入框中输入问题并回车，等到回答结束（出现评价按钮） */
    static AnswerComponent ask(String question) throws Exception {
        // Counting first keeps an older finished answer from satisfying the wait.
        int before = answers().size();
        edt(() -> sendInput(question));
        waitFor("answer to " + question, () -> answers().size() > before
                && !findAll(answers().get(answers().size() - 1), ActionButton.class, b -> b.getAction() instanceof HelpfulAction).isEmpty());
        return answers().get(answers().size() - 1);
    }

    /**
     * Adapts a Runnable to the value-returning form that edt takes, returning null.
     */
    private static void ui(Runnable action) throws Exception {
        edt(() -> {
            action.run();
            return null;
        });
    }

    /**
     * Returns Void so it can be handed to edt, which runs it on the EDT because it touches Swing
     * components.
     */
    private static Void sendInput(String question) throws Exception {
        ChatTextarea input = find(toolWindow().getComponent(), ChatTextarea.class, c -> true);
        input.setText(question);
        input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        return null;
    }

    private static List<AnswerComponent> answers() {
        // Searches the whole IDE frame; callers treat the last element as the newest answer.
        return findAll(ide.frame(), AnswerComponent.class, a -> true);
    }

    private static List<String> types(int from) {
        return server.feedback().subList(from, server.feedback().size()).stream()
                .map(f -> JSON.parseObject(f).getString("type")).collect(Collectors.toList());
    }

    private static void click(AnswerComponent answer, Class<?> action) throws Exception {
        ui(() -> find(answer, ActionButton.class, b -> action.isInstance(b.getAction())).click());
    }

    /**
     * Any clipboard failure, including non-text contents, gives null, so waitFor keeps polling.
     */
    private static String clipboard() {
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    /** 点踩后弹出的反馈框（一个独立窗口） */
    private static FeedbackCheckBoxPanel feedbackPanel() throws Exception {
        // Every window is checked, and isShowing skips panels from popups that are already closed.
        waitFor("feedback popup", () -> Arrays.stream(Window.getWindows())
                .anyMatch(w -> !findAll(w, FeedbackCheckBoxPanel.class, FeedbackCheckBoxPanel::isShowing).isEmpty()));
        return edt(() -> Arrays.stream(Window.getWindows())
                .flatMap(w -> findAll(w, FeedbackCheckBoxPanel.class, FeedbackCheckBoxPanel::isShowing).stream())
                .findFirst().orElseThrow());
    }
}
