/*
 * Runs only when ViewClient_Type is set. It writes IntranetQAService.properties with a client
 * secret, signs in from the status-bar menu, and checks the stored token and the system user name.
 * It then rewrites the file with an empty secret and checks that "check for update" signs out,
 * posts a session-expired notification and brings back the login page. finally deletes the file
 * and refreshes IntranetPropertyUtils, so later tests do not read it.
 */
package kd.bos.assistant;

import com.intellij.openapi.wm.ToolWindow;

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

/** 内网登录（设了环境变量 ViewClient_Type，pom 里单独一次执行）：令牌取自 getToken、用户名为系统用户；取不到令牌时退出并提示会话过期 */
@EnabledIfEnvironmentVariable(named = "ViewClient_Type", matches = ".+")
class IntranetLoginTest extends IdeTestBase {

    @Test
    void loginTakesTokenFromGetTokenAndExpiresWithoutOne() throws Exception {
        // Resolves against the location the test class was loaded from, under its messages
        // directory.
        Path properties = Path.of(IntranetLoginTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("messages/IntranetQAService.properties");
        String user = System.getProperty("user.name");
        try {
            writeProperties(properties, "test-secret");
            toolWindow();
            // Signing out first makes the status-bar menu offer sign-in.
            signOut();
            StatusBarTest.choose(StatusBarTest.clickWidget(), "登录");
            ToolWindow window = toolWindow();
            waitFor("chat page", () -> !findAll(window.getComponent(), AIConversationPanel.class, p -> true).isEmpty());
            // A non-blank token proves the sign-in through the properties file completed.
            assertFalse(state().getValue("token").isBlank());
            assertEquals(user, state().getValue("userName"));

            // getToken 不再给令牌（缺 client_secret）：检查更新取令牌时退出登录
            notes.clear();
            writeProperties(properties, "");
            // With a user signed in, the menu lists the user name, settings, check for update and
            // sign out, in that order.
            assertEquals(List.of(user, "设置", "检查更新", "退出登录"), StatusBarTest.closeAndList(StatusBarTest.clickWidget()));
            StatusBarTest.choose(StatusBarTest.clickWidget(), "检查更新");
            note("登录已过期");
            assertNull(state().getValue("token"));
            waitFor("login page", () -> !findAll(window.getComponent(), LoginPanel.class, p -> true).isEmpty());
        } finally {
            Files.deleteIfExists(properties);
            IntranetPropertyUtils.refresh();
        }
    }

    /** 内网问答配置：地址指向替身服务 */
    private static void writeProperties(Path file, String clientSecret) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, "qaServiceUrl=" + server.url() + "\nclientId=cosmic_ai_assistant\nclientSecret=" + clientSecret
                + "\naccountId=test-account\nuserName=" + System.getProperty("user.name") + "\n");
        // Refreshed after each write, so the next login step reads the new secret.
        IntranetPropertyUtils.refresh();
    }
}
