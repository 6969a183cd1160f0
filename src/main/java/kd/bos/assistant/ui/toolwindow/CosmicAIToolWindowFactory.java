/*
 * Hosts the assistant's tool window and routes code-chat requests into it. When the window's
 * content is created, a ToolWindowTabHelper is built for the project and kept in a static
 * per-project map; init sets the icon, the stripe title and a maximize title action. addCodeChat
 * reads that map, checks login and panel state, shows the window if needed, then on the UI thread
 * selects the chat tab and, only when the user is logged in and the panel is idle, passes the data
 * to the conversation panel. openSetting opens the plugin's settings dialog.
 */
package kd.bos.assistant.ui.toolwindow;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.assistant.action.MyMaximizeToolWindowAction;
import kd.bos.assistant.bean.TriggerDataInfo;
import kd.bos.assistant.common.Constant;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.service.AuthServiceFactory;
import kd.bos.assistant.service.api.IAuthService;
import kd.bos.assistant.settings.AppSettingsConfigurable;
import kd.bos.assistant.ui.panel.conversation.AIConversationPanel;
import kd.bos.assistant.utils.NotificationUtils;

import org.jetbrains.annotations.NotNull;

public class CosmicAIToolWindowFactory implements ToolWindowFactory, DumbAware {

    /**
     * Shared by all static methods here; entries are added in createToolWindowContent and stay
     * until removeToolWindowTabHelper is called, so each project remains referenced until then.
     */
    private static Map<Project, ToolWindowTabHelper> toolWindowTabHelperMap = new HashMap<>(1);

    /**
     * getToolWindow looks the window up by this id; if nothing is registered under it the lookup
     * gives null and addCodeChat does nothing visible.
     */
    public static final String WINDOW_ID = "kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory";

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        // Replaces any earlier helper for the same project; the helper builds its tabs inside its
        // constructor.
        toolWindowTabHelperMap.put(project, new ToolWindowTabHelper(project, toolWindow));
    }

    @Override
    public void init(@NotNull ToolWindow toolWindow) {
        toolWindow.setIcon(Icons.COSMIC_ICON_SMALL_16);
        toolWindow.setStripeTitle(Constant.COSMIC_AI_ASSISTANT);

        List<AnAction> actionList = new ArrayList<>(2);
        MyMaximizeToolWindowAction maximizeToolWindowAction = new MyMaximizeToolWindowAction();
        actionList.add(maximizeToolWindowAction);
        toolWindow.setTitleActions(actionList);
        ToolWindowFactory.super.init(toolWindow);
    }

    /**
     * Returns null before createToolWindowContent has run for the project, or after the entry was
     * removed.
     */
    public static ToolWindowTabHelper getToolWindowTabHelper(Project project) {
        return toolWindowTabHelperMap.get(project);
    }

    /**
     * 项目关闭时移除其工具窗口标签页管理
     */
    public static void removeToolWindowTabHelper(Project project) {
        toolWindowTabHelperMap.remove(project);
    }

    public static void addCodeChat(Project project, TriggerDataInfo data) {
        try {
            // A missing helper yields a null panel, which sends the request down the open-only
            // branch below.
            AIConversationPanel aiConversationPanel = getToolWindowTabHelper(project) == null ? null : getToolWindowTabHelper(project).getAiConversationPanel();
            IAuthService iAuthService = AuthServiceFactory.createAuthService(project);
            // When not logged in or no chat panel exists, the window is only opened and the chat
            // tab selected; the data is not sent.
            if (!iAuthService.isLogin() || aiConversationPanel == null) {
                // 未登录或聊天面板不存在：只打开工具窗口，未登录时提示登录
                ThreadManager.getInstance().runUiThreadSave(() -> {
                    ToolWindow toolWindow = getToolWindow(project);
                    if (toolWindow != null) {
                        // Waits 500 ms when the window had to be shown, giving it time to appear
                        // before the tab is selected; a visible window gets a delay of 0.
                        int delay = 0;
                        if (!toolWindow.isVisible()) {
                            delay = 500;
                            toolWindow.show();
                        }
                        ThreadManager.getInstance().runDelayUiThreadSave(delay, () -> {
                            // The helper is read again inside the delayed task because the map
                            // entry may have been replaced or removed during the delay.
                            ToolWindowTabHelper toolWindowTabHelper = (project == null) ? null : toolWindowTabHelperMap.get(project);
                            if (null != toolWindowTabHelper) {
                                if (toolWindowTabHelper.haveChatPage()) {
                                    // Found by the localized "ai.chat" title, the same title
                                    // ToolWindowTabHelper gives the chat tab.
                                    Content chatContent = toolWindow.getContentManager().findContent(LocaleManager.get("ai.chat"));
                                    toolWindowTabHelper.getContentManager().setSelectedContent(chatContent, true);
                                }
                            } else {
                                LogManager.info(CosmicAIToolWindowFactory.class, "CosmicAIToolWindowFactory.addCodeChat:tabManager == null");
                            }
                        });
                    }
                    // Runs even when no tool window was found, so a logged-out user still gets the
                    // login hint.
                    if (!iAuthService.isLogin()) {
                        NotificationUtils.showInfoNotification(project, LocaleManager.get("chat.no.login"));
                    }
                });
                return;
            }
            // A busy panel drops the request with an info notice; nothing is queued.
            if (aiConversationPanel.isRunning()) {
                NotificationUtils.showInfoNotification(project, LocaleManager.get("chat.running"));
                return;
            }
            ThreadManager.getInstance().runUiThreadSave(() -> {
                ToolWindow toolWindow = getToolWindow(project);
                if (toolWindow != null) {
                    int delay = 0;
                    if (!toolWindow.isVisible()) {
                        delay = 500;
                        toolWindow.show();
                    }
                    ThreadManager.getInstance().runDelayUiThreadSave(delay, () -> {
                        ToolWindowTabHelper toolWindowTabHelper = (project == null) ? null : toolWindowTabHelperMap.get(project);
                        if (null != toolWindowTabHelper) {
                            if (toolWindowTabHelper.haveChatPage()) {
                                Content chatContent = toolWindow.getContentManager().findContent(LocaleManager.get("ai.chat"));
                                toolWindowTabHelper.getContentManager().setSelectedContent(chatContent, true);
                                // Sends through the helper's current panel rather than the one
                                // captured above, since onPluginStatusChange may have built a new
                                // one meanwhile.
                                toolWindowTabHelper.getAiConversationPanel().sendCodeChat(project, data);
                            }
                        } else {
                            LogManager.info(CosmicAIToolWindowFactory.class, "CosmicAIToolWindowFactory.addCodeChat:tabManager == null");
                        }
                    });
                }
            });
        } catch (Exception e) {
            LogManager.warn(CosmicAIToolWindowFactory.class, "CosmicAIToolWindowFactory.addCodeChat:" + e);
        }
    }

    private static ToolWindow getToolWindow(Project project) {
        // A null or disposed project yields null instead of reaching ToolWindowManager.
        return (project != null && !project.isDisposed()) ? ToolWindowManager.getInstance(project).getToolWindow(WINDOW_ID) : null;
    }

    public static void openSetting(Project project) {
        try {
            // Any failure to open the dialog is only logged as a warning.
            ShowSettingsUtil.getInstance().showSettingsDialog(project, AppSettingsConfigurable.class);
        } catch (Exception e) {
            LogManager.warn(CosmicAIToolWindowFactory.class, "openSetting:" + e);
        }
    }
}
