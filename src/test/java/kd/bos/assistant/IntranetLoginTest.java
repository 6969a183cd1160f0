package kd.bos.assistant;

import com.intellij.openapi.wm.ToolWindow;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import kd.bos.assistant.ui.panel.LoginPanel;
import kd.bos.assistant.ui.panel.conversation.AIConversationPanel;
import kd.bos.assistant.utils.IntranetPropertyUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/** J4 内网登录（设了环境变量 ViewClient_Type，pom 里单独一次执行）：令牌取自 getToken、用户名为系统用户；取不到令牌时退出并提示会话过期 */
@EnabledIfEnvironmentVariable(named = "ViewClient_Type", matches = ".+")
class IntranetLoginTest extends IdeTestBase {

    @Test
    void loginTakesTokenFromGetTokenAndExpiresWithoutOne() throws Exception {
        Path properties = Path.of(IntranetLoginTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("messages/IntranetQAService.properties");
        String user = System.getProperty("user.name");
        try {
            writeProperties(properties, "test-secret");
            toolWindow();
            signOut();
            StatusBarTest.choose(StatusBarTest.clickWidget(), "登录");
            ToolWindow window = toolWindow();
            waitFor("chat page", () -> !findAll(window.getComponent(), AIConversationPanel.class, p -> true).isEmpty());
            assertFalse(state().getValue("token").isBlank());
            assertEquals(user, state().getValue("userName"));

            // getToken 不再给令牌（缺 client_secret）：检查更新取令牌时退出登录
            notes.clear();
            writeProperties(properties, "");
            assertEquals(List.of(user, "设置", "检查更新", "退出登录"), StatusBarTest.closeAndList(StatusBarTest.clickWidget()));
            StatusBarTest.choose(StatusBarTest.clickWidget(), "检查更新");
            note("登录已过期");
            assertNull(state().getValue("token"));
            waitFor("login page", () -> !findAll(window.getComponent(), LoginPanel.class, p -> true).isEmpty());

            // getToken 答 HTTP 500 和一页 HTML：提示出错，照样退出并提示会话过期
            writeProperties(properties, "test-secret");
            StatusBarTest.choose(StatusBarTest.clickWidget(), "登录");
            waitFor("chat page", () -> !findAll(window.getComponent(), AIConversationPanel.class, p -> true).isEmpty());
            HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            down.createContext("/", ex -> {
                byte[] page = "<html><body>Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, page.length);
                ex.getResponseBody().write(page);
                ex.close();
            });
            down.start();
            try {
                writeProperties(properties, "test-secret", "http://127.0.0.1:" + down.getAddress().getPort() + "/");
                StatusBarTest.choose(StatusBarTest.clickWidget(), "检查更新");
                note("Init token error");
                note("登录已过期");
            } finally {
                down.stop(0);
            }
        } finally {
            Files.deleteIfExists(properties);
            IntranetPropertyUtils.refresh();
        }
    }

    /** 内网问答配置：地址指向替身服务 */
    private static void writeProperties(Path file, String clientSecret) throws Exception {
        writeProperties(file, clientSecret, server.url());
    }

    private static void writeProperties(Path file, String clientSecret, String url) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, "qaServiceUrl=" + url + "\nclientId=cosmic_ai_assistant\nclientSecret=" + clientSecret
                + "\naccountId=test-account\nuserName=" + System.getProperty("user.name") + "\n");
        IntranetPropertyUtils.refresh();
    }
}
