/*
 * End-to-end chat tests that act only through the chat page's input and buttons, then check the
 * Swing tree, the session title and the ratings the server records. Text is set with type and sent
 * with a synthetic Enter from press, or with a mouse click on the status label that serves as both
 * send and stop button. streaming and finished then wait for the newest AnswerComponent. Several
 * tests raise the server's answer delay to catch an answer mid-stream and reset it in finally, so
 * later tests are not slowed. Every component lookup starts from the tool window's component.
 */
package kd.bos.assistant;

import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.labels.LinkLabel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.text.JTextComponent;

import kd.bos.assistant.action.HelpfulAction;
import kd.bos.assistant.bean.SlashCommandItem;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.ui.panel.LoginPanel;
import kd.bos.assistant.ui.panel.TitleIconPanel;
import kd.bos.assistant.ui.panel.conversation.footer.ChatTextarea;
import kd.bos.assistant.ui.panel.conversation.header.HeaderPanel;
import kd.bos.assistant.ui.panel.conversation.message.AnswerComponent;
import kd.bos.assistant.ui.panel.conversation.message.CodeTextContainer;
import kd.bos.assistant.ui.panel.conversation.message.HtmlEditorPanel;
import kd.bos.assistant.ui.panel.conversation.message.LinkPanel;
import kd.bos.assistant.ui.panel.conversation.message.QuestionComponent;
import kd.bos.assistant.ui.panel.conversation.message.QuickStartPanel;

import org.junit.jupiter.api.Test;

import standin.qa.QaServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** 问答、快捷指令、快速开始、停止、错误与重新生成、新建会话/清除上下文：都从聊天输入框和聊天页的按钮开始 */
class ChatTest extends IdeTestBase {

    @Test
    void sendButtonShowsQuestionStreamedAnswerAndSessionTitle() throws Exception {
        signIn();
        // Whitespace only: the Enter below must not create a question, which the later count of
        // one QuestionComponent confirms.
        type("   ");
        press(KeyEvent.VK_ENTER); // 空白输入不发送
        type("Why does this fail?\nint total = count + 1;");
        // The label's status property reads send once the input has text, and it reads stop while
        // an answer streams.
        waitFor("send button", () -> "send".equals(sendButton().getClientProperty("status")));
        // The label is clicked with synthetic mouse events because it is a JBLabel, not a button.
        edt(() -> click(sendButton()));
        String answer = finished();
        assertTrue(answer.contains("Your question is about fail"), answer);
        CodeTextContainer code = find(last(AnswerComponent.class), CodeTextContainer.class, c -> true);
        // The code pasted into the question is expected back inside a Java code block of the
        // answer.
        assertTrue(text(code).contains("Java") && text(code).contains("int total = count + 1;"), text(code));
        assertEquals(1, all(QuestionComponent.class).size());
        assertTrue(text(last(QuestionComponent.class)).contains("Why does this fail?"));
        // The title is a localized prefix followed by the question count, here "1"; assertWelcome
        // expects the bare prefix for an empty session.
        assertEquals(LocaleManager.get("chat.header.sessionSize") + "1", title());
        // Sending also clears the input.
        assertEquals("", edt(() -> input().getText()));

        // 问题里有 '<' 和代码块：问题气泡照原样显示
        send("Is a < b here?\n```java\nint c = a < b ? 1 : 0;\n```");
        waitFor("second question", () -> all(QuestionComponent.class).size() == 2);
        finished();
        String question = text(last(QuestionComponent.class));
        // Both the '<' and the fenced code line must appear in the bubble exactly as typed.
        assertTrue(question.contains("Is a < b here?") && question.contains("int c = a < b ? 1 : 0;"), question);
    }

    @Test
    void secondSendWhileAnswerStreams() throws Exception {
        signIn();
        // A 1500 ms delay keeps the first answer streaming long enough for a second send.
        server.setAnswerDelay(1500);
        try {
            send("What is a servlet filter?");
            streaming();
            send("And a listener?");
            // The second send is refused with the running notice, which is why only one question
            // exists afterwards.
            note(LocaleManager.get("chat.running"));
        } finally {
            server.setAnswerDelay(0);
        }
        assertTrue(finished().contains("servlet"));
        assertEquals(1, all(QuestionComponent.class).size());
    }

    @Test
    void slashPopupPicksCommandAndExplainsSelectedCode() throws Exception {
        signIn();
        // Opens Hello.java with nothing selected, so a code command has no code to work on.
        edt(() -> {
            ide.openFile("src/main/java/demo/Hello.java");
            editor().getSelectionModel().removeSelection();
            return null;
        });
        type("/");
        // popupList returns null until a showing window that holds a list appears.
        waitFor("slash popup", () -> popupList() != null);
        List<String> commands = edt(() -> {
            List<String> texts = new ArrayList<>();
            JBList<?> list = popupList();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                texts.add(((SlashCommandItem) list.getModel().getElementAt(i)).getCommandText().trim());
            }
            return texts;
        });
        // Five commands in this fixed order; commandText is trimmed because it may end with a
        // space.
        assertEquals(List.of("/comments", "/explain", "/optimize", "/gencode", "/gentests"), commands);
        edt(() -> {
            JBList<?> list = popupList();
            // Row 2 is /optimize, and the click lands in the centre of that row's cell.
            click(list, list.getCellBounds(2, 2)); // 鼠标点选 /optimize
            return null;
        });
        waitFor("command picked", () -> input().getText().startsWith("/optimize") && popupList() == null);
        // With nothing selected in the editor, Enter shows a notice and creates no question.
        press(KeyEvent.VK_ENTER); // 编辑器中未选中代码
        note(LocaleManager.get("ui.chat.code.editorSelectedEmpty.message"));
        assertTrue(all(QuestionComponent.class).isEmpty());

        type("/");
        waitFor("slash popup", () -> popupList() != null);
        // Down, down, up moves one row from where the list starts, and from /comments that lands
        // on /explain, as the wait below expects.
        press(KeyEvent.VK_DOWN);
        press(KeyEvent.VK_DOWN);
        press(KeyEvent.VK_UP);
        press(KeyEvent.VK_ENTER);
        waitFor("command picked", () -> input().getText().startsWith("/explain ") && popupList() == null);
        // The command word is highlighted, and the first highlight must span exactly "/explain"
        // without the trailing space.
        assertEquals("/explain", edt(() -> {
            ChatTextarea in = input();
            return in.getText(in.getHighlighter().getHighlights()[0].getStartOffset(), in.getHighlighter().getHighlights()[0].getEndOffset());
        }));
        edt(() -> {
            String doc = editor().getDocument().getText();
            // 13 is the length of "return a + b;", so the selection covers exactly that statement.
            editor().getSelectionModel().setSelection(doc.indexOf("return a + b;"), doc.indexOf("return a + b;") + 13);
            return null;
        });
        press(KeyEvent.VK_ENTER);
        String answer = finished(); // doprocess 的解释回答
        // The explain answer counts the lines and statements of the selected code, one of each
        // here.
        assertTrue(answer.contains("The code has 1 line(s)") && answer.contains("holds 1 statement(s)"), answer);
        assertTrue(text(last(QuestionComponent.class)).contains("return a + b;"));

        // 指令的输入里带代码块：问题气泡照样建出
        send("/explain see\n```java\nint x = 1;\n```\nhere");
        waitFor("second question", () -> all(QuestionComponent.class).size() == 2);
        finished();
        String question = text(last(QuestionComponent.class));
        // The text before the fence, the fenced code and the text after it all appear in the
        // bubble.
        assertTrue(question.contains("see") && question.contains("int x = 1;") && question.contains("here"), question);

        // 改掉指令词（仍以 / 开头）：按普通问答发送
        type("/explain what");
        edt(() -> {
            // Offset 5 is the 'a' of /explain, so removing it leaves a word that matches no
            // command and the popup must close.
            input().getDocument().remove(5, 1); // "/explin what"
            return null;
        });
        waitFor("no popup", () -> popupList() == null);
        press(KeyEvent.VK_ENTER);
        waitFor("third question", () -> all(QuestionComponent.class).size() == 3);
        // The reply uses the generic answer phrase, which shows the text was sent as an ordinary
        // question.
        assertTrue(finished().contains("Your question is about"));
        // Clears the selection so later tests start without one.
        edt(() -> {
            editor().getSelectionModel().removeSelection();
            return null;
        });
    }

    @Test
    void quickStartLinkSendsSampleQuestion() throws Exception {
        signIn();
        String sample = LocaleManager.get("ui.init.chat.demo_1_des");
        // The quick-start link is found by the localized sample question it contains.
        LinkPanel link = edt(() -> find(toolWindow().getComponent(), LinkPanel.class, p -> text(p).contains(sample)));
        edt(() -> click(link));
        String answer = finished();
        assertTrue(answer.contains("Your question is about"), answer);
        // Clicking the link sends the sample text as the question.
        assertTrue(text(last(QuestionComponent.class)).contains(sample));
    }

    @Test
    void stopButtonCancelsStreamingAnswerAndPendingCommandRatedF() throws Exception {
        signIn();
        server.setAnswerDelay(1500);
        try {
            send("How to stop a thread gracefully?");
            streaming();
            // While an answer streams, the same label acts as stop, so clicking it cancels the
            // answer.
            edt(() -> click(sendButton()));
        } finally {
            server.setAnswerDelay(0);
        }
        waitFor("stopped note", () -> text(last(AnswerComponent.class)).contains(LocaleManager.get("ui.chat.answer.stop.text")));
        // The stopped answer is reported with type F, and the report includes its question.
        waitFor("feedback F", () -> server.feedback().stream()
                .anyMatch(f -> f.contains("\"type\":\"F\"") && f.contains("How to stop a thread gracefully?")));
        // The later part of the answer, which carries "See the reference", must never appear once
        // stopped.
        assertFalse(text(last(AnswerComponent.class)).contains("See the reference"));

        // 代码指令在等待回答时停止：回答到达后也不显示
        EditorActionTest.selectReturnLine();
        server.setAnswerDelay(1500);
        try {
            type("/");
            waitFor("slash popup", () -> popupList() != null);
            // One Down from where the list starts selects /explain.
            press(KeyEvent.VK_DOWN);
            press(KeyEvent.VK_ENTER); // 选中 /explain
            waitFor("command picked", () -> popupList() == null);
            // Sends /explain for the selected return line, and the delay keeps its answer pending.
            press(KeyEvent.VK_ENTER);
            waitFor("stop button", () -> "stop".equals(sendButton().getClientProperty("status")));
            type("next question"); // 输入框有文字时停止
            edt(() -> click(sendButton()));
            // 回答到达前，停止提示已布局
            assertTrue(edt(() -> find(last(AnswerComponent.class), JBLabel.class,
                    l -> LocaleManager.get("ui.chat.answer.stop.text").equals(l.getText())).getWidth() > 0));
        } finally {
            server.setAnswerDelay(0);
        }
        // The pending command is also rated F, and its report is recognised by the selected code.
        waitFor("command rated F", () -> server.feedback().stream()
                .anyMatch(f -> f.contains("\"type\":\"F\"") && f.contains("return a + b;")));
        // The explain answer that arrives after the stop is not displayed.
        assertFalse(edt(() -> text(last(AnswerComponent.class))).contains("The code has"));
    }

    @Test
    void badTokenShowsAuthErrorAndLogsOut() throws Exception {
        signIn();
        // Puts a token the server rejects straight into state, without going through sign-in.
        state().put("token", "expired-token");
        send("Is my session valid?");
        AnswerComponent answer = edt(() -> last(AnswerComponent.class));
        // The answer must show both the auth error and the prompt to log in again.
        waitFor("auth error", () -> text(answer).contains(LocaleManager.get("ui.chat.answer.error.auth"))
                && text(answer).contains(LocaleManager.get("ui.chat.answer.retry.login")));
        note(LocaleManager.get("session.expired"));
        // After the expiry notice the token is removed from state and the login page appears.
        waitFor("login page", () -> state().getValue("token") == null
                && !all(LoginPanel.class).isEmpty());
    }

    @Test
    void httpErrorThenRegenerateSendsSameQuestion() throws Exception {
        signIn();
        // A path that makes the request fail, so the answer shows the function-error text.
        state().put("qaServiceUrl", server.url() + "down/");
        try {
            send("Explain Kotlin coroutines");
            waitFor("HTTP error", () -> text(last(AnswerComponent.class)).contains(LocaleManager.get("ui.chat.answer.error.function")));
        } finally {
            // Restored in finally so the regenerate below and later tests use the working URL.
            state().put("qaServiceUrl", server.url());
        }
        edt(() -> {
            // Regenerate sends the same question again without adding a second question bubble.
            find(last(AnswerComponent.class), LinkLabel.class, l -> l.getText().equals(LocaleManager.get("re_generate"))).doClick();
            return null;
        });
        String answer = finished();
        assertTrue(answer.contains("Kotlin") && !answer.contains(LocaleManager.get("ui.chat.answer.error.function")), answer);
        assertEquals(1, all(QuestionComponent.class).size());

        // 已显示一部分回答后服务出错：已有部分留着，错误文字接在后面
        QaServer slow = QaServer.start(0);
        try {
            // A second server on a free port; the unique sign-in name gives a token this server
            // accepts.
            state().put("qaServiceUrl", slow.url());
            state().put("token", slow.signIn("slow-" + System.nanoTime()));
            slow.setAnswerDelay(1500);
            send("Explain Java records");
            waitFor("second question", () -> all(QuestionComponent.class).size() == 2);
            streaming();
            // Stopping the server mid-stream breaks the answer, which should keep its first part
            // and add the service-error text.
            slow.stop();
            waitFor("service error", () -> text(last(AnswerComponent.class)).contains(LocaleManager.get("ui.chat.answer.error.service.error")));
            assertTrue(text(last(AnswerComponent.class)).contains("Explain Java records"), text(last(AnswerComponent.class))); // 第一段的标题
        } finally {
            // Switches back to the main server; the token is replaced again by signIn in the next
            // test.
            state().put("qaServiceUrl", server.url());
        }
    }

    @Test
    void newButtonAndClearLinkResetConversation() throws Exception {
        signIn();
        send("What is a bean?");
        finished();
        edt(() -> {
            // The new-session button is found by its localized tooltip.
            find(toolWindow().getComponent(), JButton.class,
                    b -> LocaleManager.get("ui.chat.title.action.new.tooltip").equals(b.getToolTipText())).doClick();
            return null;
        });
        assertWelcome();

        send("What is a form plugin?");
        finished();
        // A fresh session counts its questions from one again.
        assertEquals(LocaleManager.get("chat.header.sessionSize") + "1", title());
        edt(() -> {
            // The clear link in the chat resets the conversation just as the new button does.
            find(toolWindow().getComponent(), LinkLabel.class, l -> l.getText().equals(LocaleManager.get("chat.clear.tap.this"))).doClick();
            return null;
        });
        assertWelcome();

        server.setAnswerDelay(1500);
        try {
            send("What is a list plugin?");
            streaming();
            // Pressing new while an answer streams is refused with the running notice, and that
            // answer still finishes.
            edt(() -> {
                find(toolWindow().getComponent(), JButton.class,
                        b -> LocaleManager.get("ui.chat.title.action.new.tooltip").equals(b.getToolTipText())).doClick();
                return null;
            });
            note(LocaleManager.get("chat.running"));
        } finally {
            server.setAnswerDelay(0);
        }
        finished();
        // Only the streaming question remains, showing the session was not reset.
        assertEquals(1, all(QuestionComponent.class).size());
    }

    private static void assertWelcome() throws Exception {
        // Welcome state: no question or answer components, with the title icon and quick-start
        // panel shown.
        waitFor("welcome", () -> all(QuestionComponent.class).isEmpty() && all(AnswerComponent.class).isEmpty()
                && !all(TitleIconPanel.class).isEmpty() && !all(QuickStartPanel.class).isEmpty());
        assertEquals(LocaleManager.get("chat.header.sessionSize"), title());
    }

    // ---- 小工具：输入、按键、点击、读取聊天页 ----

    private static ChatTextarea input() {
        return one(ChatTextarea.class);
    }

    private static JBLabel sendButton() {
        // The send and stop control is the label that has a "status" client property, whose value
        // is "send" or "stop".
        return find(page(), JBLabel.class, l -> l.getClientProperty("status") != null);
    }

    private static String title() throws Exception {
        // The first JBLabel in the header holds the session title.
        return edt(() -> find(one(HeaderPanel.class), JBLabel.class, l -> true).getText());
    }

    private static Editor editor() {
        // Editor of the selected tab, or null when no text editor is selected.
        return FileEditorManager.getInstance(project).getSelectedTextEditor();
    }

    private static void type(String text) throws Exception {
        edt(() -> {
            // setText replaces the whole input, so each call starts from an empty field.
            input().setText(text);
            return null;
        });
    }

    private static void press(int key) throws Exception {
        edt(() -> {
            ChatTextarea in = input();
            // Only KEY_PRESSED with CHAR_UNDEFINED is sent; no KEY_TYPED follows, so Enter and the
            // arrows insert no character.
            in.dispatchEvent(new KeyEvent(in, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    private static void send(String question) throws Exception {
        type(question);
        press(KeyEvent.VK_ENTER);
    }

    private static Void click(Component c) {
        // Clicks the centre of the whole component.
        return click(c, new Rectangle(0, 0, c.getWidth(), c.getHeight()));
    }

    private static Void click(Component c, Rectangle r) {
        // Centre of r, e.g. a cell at y 40 with height 20 is clicked at y 50.
        int x = r.x + r.width / 2, y = r.y + r.height / 2;
        long now = System.currentTimeMillis();
        // Press, release and click share one timestamp like a single real left click, so listeners
        // on any of the three events fire.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        return null;
    }

    /** 等最后一个回答显示出第一段，且仍在回答中（停止按钮） */
    private static void streaming() throws Exception {
        // An HtmlEditorPanel in the newest answer shows that part of it has rendered.
        waitFor("streaming", () -> !all(AnswerComponent.class).isEmpty()
                && !findAll(last(AnswerComponent.class), HtmlEditorPanel.class, p -> true).isEmpty());
        // Still streaming, so the control must read stop at this point.
        assertEquals("stop", edt(() -> sendButton().getClientProperty("status")));
    }

    /** 等最后一个回答结束（出现评价按钮），返回它的文本 */
    private static String finished() throws Exception {
        waitFor("finished answer", () -> !all(AnswerComponent.class).isEmpty()
                && !findAll(last(AnswerComponent.class), ActionButton.class, b -> b.getAction() instanceof HelpfulAction).isEmpty());
        return edt(() -> text(last(AnswerComponent.class)));
    }

    private static JBList<?> popupList() {
        for (Window w : Window.getWindows()) {
            // The first showing JWindow that contains a list is taken to be the slash popup.
            if (w instanceof JWindow && w.isShowing() && !findAll(w, JBList.class, l -> true).isEmpty()) {
                return findAll(w, JBList.class, l -> true).get(0);
            }
        }
        return null;
    }

    private static Component page() {
        try {
            return toolWindow().getComponent();
        } catch (Exception e) {
            // Wraps the checked exception so page can be called inside lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static <T extends Component> List<T> all(Class<T> type) {
        return findAll(page(), type, c -> true);
    }

    private static <T extends Component> T last(Class<T> type) {
        List<T> list = all(type);
        // Throws if there is none, so callers wait for the component first where it may not exist
        // yet.
        return list.get(list.size() - 1);
    }

    private static <T extends Component> T one(Class<T> type) {
        return find(page(), type, c -> true);
    }

    /** 组件里所有文本（文本组件的纯文本和标签文字） */
    private static String text(Component root) {
        StringBuilder b = new StringBuilder();
        // Collects label text and the full document text of every text component, one per line.
        for (Component c : findAll(root, Component.class, c -> c instanceof JTextComponent || c instanceof JLabel)) {
            try {
                b.append(c instanceof JLabel ? ((JLabel) c).getText()
                        : ((JTextComponent) c).getDocument().getText(0, ((JTextComponent) c).getDocument().getLength())).append('\n');
            } catch (javax.swing.text.BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Non-breaking spaces become plain spaces so that contains checks can match normally typed
        // text.
        return b.toString().replace('\u00a0', ' ');
    }
}
