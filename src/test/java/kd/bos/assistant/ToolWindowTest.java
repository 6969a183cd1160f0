/*
 * Clicking the stripe button must show the tool window with the login panel while signed out.
 * Signing in must replace that panel with the conversation panel, and closing the project must
 * drop the factory's per-project tab helper.
 */
package kd.bos.assistant;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.ToolWindowImpl;
import com.intellij.ui.components.labels.LinkLabel;

import kd.bos.assistant.ui.panel.LoginPanel;
import kd.bos.assistant.ui.panel.conversation.AIConversationPanel;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** 点击侧边栏按钮打开工具窗口，未登录显示登录页，已登录显示聊天页 */
class ToolWindowTest extends IdeTestBase {

    @Test
    void stripeButtonShowsLoginPageThenChatPage() throws Exception {
        signOut();
        ToolWindowImpl window = (ToolWindowImpl) toolWindow();
        edt(() -> {
            // The window is hidden first so that the click is what makes it visible.
            window.hide();
            window.getStripeButton().doClick();
            return null;
        });
        assertTrue(edt(window::isVisible));
        // Only a showing LoginPanel counts, so a hidden panel left over from earlier cannot
        // satisfy the check.
        LoginPanel login = find(window.getComponent(), LoginPanel.class, p -> p.isShowing());
        assertFalse(findAll(login, LoginPanel.CustomLabel.class, b -> true).isEmpty());
        assertFalse(findAll(login, LinkLabel.class, l -> true).isEmpty());

        signIn();
        // After signIn no LoginPanel, shown or hidden, may remain; the find below is called only
        // to check that a conversation panel exists.
        assertTrue(findAll(window.getComponent(), LoginPanel.class, p -> true).isEmpty());
        find(window.getComponent(), AIConversationPanel.class, p -> true);

        // 项目关闭后不再留着它的工具窗口
        Project closed = project;
        ide.close();
        assertNull(CosmicAIToolWindowFactory.getToolWindowTabHelper(closed));
        reopenIde();
    }
}
