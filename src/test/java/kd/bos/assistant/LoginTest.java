/*
 * Covers the privacy popup and signing in from the login page and from the status-bar menu.
 * privacyPopupText opens the popup from the login page link, returns its HTML and closes it. The
 * first test reads the popup under the current look and feel and under one reporting a different
 * name, and expects a different background colour in each. The browser test records dialog titles
 * and checks the success notification, the chat page, the browse line and the stored user. The
 * service-down test points qaServiceUrl at a closed port and checks the error notifications, that
 * no token is stored and that no NullPointerException is printed.
 */
package kd.bos.assistant;

import com.intellij.notification.Notification;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.components.labels.LinkLabel;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JWindow;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import kd.bos.assistant.ui.panel.LoginPanel;
import kd.bos.assistant.ui.panel.conversation.AIConversationPanel;
import kd.bos.assistant.ui.panel.conversation.feedback.TitlePanel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** 隐私政策弹窗、登录（公网，含服务不可用）；通知内容带插件名和消息 */
class LoginTest extends IdeTestBase {

    @Test
    void privacyLinkShowsPolicyLightAndDark() throws Exception {
        signOut();
        // The look and feel is global to the shared JVM, so finally restores it.
        LookAndFeel original = UIManager.getLookAndFeel();
        try {
            assertTrue(privacyPopupText().contains("#ffffff"));
            edt(() -> {
                // This Metal subclass changes only the reported name, so the test expects the
                // popup colour to follow that name.
                UIManager.setLookAndFeel(new MetalLookAndFeel() {
                    @Override
                    public String getName() {
                        return "Darcula";
                    }
                });
                return null;
            });
            assertTrue(privacyPopupText().contains("#2b2d30"));
        } finally {
            edt(() -> {
                UIManager.setLookAndFeel(original);
                return null;
            });
        }
    }

    @Test
    void loginLabelSignsInThroughBrowserAndPolling() throws Exception {
        signOut();
        notes.clear();
        List<String> dialogs = new CopyOnWriteArrayList<>();
        // Registered before the click so the modal login dialog's WINDOW_OPENED event is caught;
        // finally removes it.
        AWTEventListener opened = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof Dialog) {
                dialogs.add(((Dialog) e.getSource()).getTitle());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(opened, AWTEvent.WINDOW_EVENT_MASK);
        ToolWindow window = toolWindow();
        try {
            clickLogin();
            Notification success = note("登录成功");
            assertTrue(success.getContent().contains("Cosmic AI Assistant"), success.getContent());
            waitFor("chat page", () -> !findAll(window.getComponent(), AIConversationPanel.class, p -> true).isEmpty());
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(opened);
        }
        assertTrue(dialogs.contains("正在登录 Cosmic AI 助手"), dialogs.toString());
        // 浏览器被要求打开授权页，回调地址指向问答服务
        String redirect = URLEncoder.encode(server.url() + "?developerCode=", StandardCharsets.UTF_8);
        assertTrue(console().contains("browse-https://auth.example/passport/oauth2/authorize?"));
        assertTrue(console().contains(redirect));
        assertEquals(System.getProperty("user.name"), state().getValue("userName"));
        assertFalse(state().getValue("token").isBlank());
    }

    @Test
    void loginWithServiceDownShowsErrorAndStaysSignedOut() throws Exception {
        signOut();
        notes.clear();
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port that nothing listens on, so
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ide.close();
        reopenIde(); // 工具窗口还没显示过：从状态栏菜单登录
        state().put("qaServiceUrl", "http://127.0.0.1:" + closedPort + "/");
        // Marks the console length so the NullPointerException check reads only output from this
        // login.
        int mark = console().length();
        try {
            StatusBarTest.choose(StatusBarTest.clickWidget(), "登录");
            note("checkAndSetUserInfo error");
            note("登录已取消");
            // Login has ended once no window named progressDialog is showing.
            waitFor("login ended", () -> Arrays.stream(Window.getWindows()).noneMatch(w -> "progressDialog".equals(w.getName()) && w.isShowing()));
        } finally {
            // Restored in finally so later tests reach the server even if a wait failed.
            state().put("qaServiceUrl", server.url());
        }
        assertNull(state().getValue("token"));
        find(toolWindow().getComponent(), LoginPanel.class, p -> true);
        assertFalse(console().substring(mark).contains("NullPointerException"));
    }

    /** 点击登录页的登录按钮（登录在模态进度框里进行，所以不等它返回） */
    private static void clickLogin() throws Exception {
        LoginPanel.CustomLabel label = find(toolWindow().getComponent(), LoginPanel.CustomLabel.class, l -> true);
        // A single MOUSE_CLICKED at (5, 5) is dispatched, since the label reacts to mouse events
        // rather than to a doClick call.
        SwingUtilities.invokeLater(() -> label.dispatchEvent(
                new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
    }

    /** 点击隐私链接，读出弹窗里的政策（HTML，含样式），再点标题栏的关闭按钮 */
    private static String privacyPopupText() throws Exception {
        LoginPanel login = find(toolWindow().getComponent(), LoginPanel.class, p -> true);
        edt(() -> {
            find(login, LinkLabel.class, l -> true).doClick();
            return null;
        });
        AtomicReference<Window> popup = new AtomicReference<>();
        waitFor("privacy popup", () -> {
            for (Window w : Window.getWindows()) {
                // Every visible JWindow holding a JEditorPane is checked; the last such window
                // found is kept as the popup.
                if (w instanceof JWindow && w.isVisible() && !findAll(w, JEditorPane.class, p -> true).isEmpty()) {
                    popup.set(w);
                }
            }
            return popup.get() != null;
        });
        JEditorPane pane = find(popup.get(), JEditorPane.class, p -> true);
        assertEquals(1, edt(() -> pane.getHyperlinkListeners().length)); // 多次打开，点链接也只打开一次浏览器
        assertTrue(edt(() -> pane.getDocument().getText(0, pane.getDocument().getLength())).contains("Cosmic AI 助手隐私政策"));
        String html = edt(pane::getText);
        edt(() -> {
            // The close button is the first JButton inside the popup's TitlePanel.
            find(find(popup.get(), TitlePanel.class, t -> true), JButton.class, b -> true).doClick();
            return null;
        });
        // Waiting until the popup is hidden means the next call finds only a newly opened popup.
        waitFor("popup closed", () -> !popup.get().isVisible());
        return html;
    }
}
