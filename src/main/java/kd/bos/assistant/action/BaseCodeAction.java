/*
 * Base for editor actions that send a slash command to the chat tool window. When triggered, it
 * reads the current editor's file info and wraps it in a TriggerDataInfo. That object also carries
 * a new random message id and the command from getSlashCommand, and it goes to the tool window on
 * the UI thread. Subclasses only override getSlashCommand, and sometimes the update thread. While
 * PluginUtils.isLatest() is false, every subclass shows a suffixed label and is disabled.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAwareAction;

import java.util.UUID;

import kd.bos.assistant.bean.EditorFileInfo;
import kd.bos.assistant.bean.TriggerDataInfo;
import kd.bos.assistant.manager.CodeCommandManager;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;
import kd.bos.assistant.utils.DocumentUtils;
import kd.bos.assistant.utils.PluginUtils;

import org.jetbrains.annotations.NotNull;

public class BaseCodeAction extends DumbAwareAction {

    public BaseCodeAction(String text) {
        // The text supplier is evaluated each time the label is needed, so the suffix follows the
        // current isLatest() result.
        super(() -> PluginUtils.isLatest() ? text : text + "（即将上线）");

        if (!PluginUtils.isLatest()) {
            // Unlike the label, the description is set once here, from the state at construction
            // time.
            getTemplatePresentation().setDescription(LocaleManager.get("feature.is.coming.soon"));
        }
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Skips events that have no project or whose project is already being disposed.
        if (e.getProject() == null || e.getProject().isDisposed()) {
            return;
        }

        String command = getSlashCommand();
        CodeCommandManager.getSlashCommandItem(command);

        ThreadManager.getInstance().runUiThread(() -> {
            // 获取当前编辑器对象
            Editor editor = e.getData(CommonDataKeys.EDITOR);
            // 获取文件信息
            EditorFileInfo editorFileInfo = DocumentUtils.getFileInfo(e.getProject(), editor);
            String messageId = UUID.randomUUID().toString();
            // The third argument is always an empty string here.
            TriggerDataInfo triggerDataInfo = new TriggerDataInfo(messageId, command, "", editorFileInfo);
            // 将结果返回到代码文件聊天界面
            CosmicAIToolWindowFactory.addCodeChat(e.getProject(), triggerDataInfo);
        });
    }

    public String getSlashCommand() {
        // Default command; each subclass overrides this to choose its own.
        return CodeCommandManager.NORMAL_COMMAND;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        if (!PluginUtils.isLatest()) {
            // Only disables; nothing here enables the action again.
            e.getPresentation().setEnabled(false);
        }
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // EDT makes update run on the UI thread.
        return ActionUpdateThread.EDT;
    }
}
