/*
 * Fills a project's tool window with either a chat tab or a login tab, depending on whether the
 * auth service reports a login. The constructor captures the window's content manager and builds
 * the tabs at once; onPluginStatusChange clears and rebuilds them, so it can be called again
 * whenever login state changes. haveChatPage finds the chat tab by its localized title, the lookup
 * CosmicAIToolWindowFactory relies on before selecting it.
 */
package kd.bos.assistant.ui.toolwindow;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.service.AuthServiceFactory;
import kd.bos.assistant.service.api.IAuthService;
import kd.bos.assistant.ui.panel.LoginPanel;
import kd.bos.assistant.ui.panel.conversation.AIConversationPanel;
import kd.bos.assistant.utils.PluginUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 管理工具窗口中的标签页（聊天页或登录页）
 */
public class ToolWindowTabHelper {

    protected Project project;
    private ToolWindow toolWindow;
    private ContentManager contentManager;
    /**
     * Assigned only in the logged-in branch of onPluginStatusChange, so it stays null until that
     * branch first runs.
     */
    private AIConversationPanel aiConversationPanel;

    public ToolWindowTabHelper(@NotNull Project project, ToolWindow toolWindow) {
        this.project = project;
        this.toolWindow = toolWindow;
        this.contentManager = toolWindow.getContentManager();
        initTab();
    }

    private void initTab() {
        // Always asks to select the chat tab on first build; selection still depends on the window
        // being visible.
        onPluginStatusChange(true);
    }

    public void onPluginStatusChange(boolean selectChat) {
        LogManager.info(ToolWindowTabHelper.class, "onPluginStatusChange /" + selectChat);
        // Removing and disposing every tab first means repeated calls replace the tabs instead of
        // stacking them.
        contentManager.removeAllContents(true);
        IAuthService authService = AuthServiceFactory.createAuthService(project);
        if (authService.isLogin()) {
            aiConversationPanel = new AIConversationPanel(project);
            // The localized "ai.chat" title is the key haveChatPage and the factory search by, so
            // it must stay the same in all three places.
            Content chatContent = PluginUtils.getContentFactory().createContent(aiConversationPanel, LocaleManager.get("ai.chat"), false);
            contentManager.addContent(chatContent);

            if (selectChat) {
                // Selection is deferred 10 ms on the UI thread, and skipped if the window is
                // hidden at that moment.
                ThreadManager.getInstance().runDelayUiThreadSave(10, () -> {
                    // 仅在工具窗口可见时选中聊天页
                    if (selectChat && toolWindow.isVisible()) {
                        contentManager.setSelectedContent(chatContent, true);
                    }
                });
            }
        } else {
            // The login tab gets an empty title, so it never matches the chat-tab lookup.
            contentManager.addContent(PluginUtils.getContentFactory().createContent(new LoginPanel(project), "", false));
        }
    }

    public boolean haveChatPage() {
        return contentManager.findContent(LocaleManager.get("ai.chat")) != null;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    public AIConversationPanel getAiConversationPanel() {
        return aiConversationPanel;
    }
}
