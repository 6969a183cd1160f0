/*
 * Toggle button that marks a chat answer as helpful. Selecting it sets the rating type to "B" and
 * sends the rating through the QA service. Deselecting restores the type the rating had at
 * construction and sends the rating again. updateIcon picks one of four icons from the theme and
 * the current selection state.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import kd.bos.assistant.bean.RatingDataInfo;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.service.QAServiceFactory;
import kd.bos.assistant.service.api.IQAService;
import kd.bos.assistant.utils.PluginUtils;

import org.jetbrains.annotations.NotNull;

public class HelpfulAction extends MutuallyExclusiveToggleAction {
    private Project project;
    /**
     * Last event seen by updateIcon; it is written only there.
     */
    private AnActionEvent anActionEvent;
    /**
     * Shared rating object that both selection callbacks change in place before sending.
     */
    private RatingDataInfo ratingDataInfo;
    /**
     * Original type, saved so cancelSelected can restore it after onSelected overwrote it with
     * "B".
     */
    private String type;

    public HelpfulAction(Project project, RatingDataInfo ratingDataInfo) {
        super(LocaleManager.get("ui.chat.rating.helpful"), LocaleManager.get("ui.chat.rating.helpful"), Icons.CHAT_HELPFUL, false);
        this.project = project;
        this.ratingDataInfo = ratingDataInfo;
        this.type = ratingDataInfo.getType();
    }

    @Override
    public void onSelected() {
        ThreadManager.getInstance().runUiThread(() -> {
            // A new QA service is created for this project on every call.
            IQAService qaService = QAServiceFactory.createQAService(project);
            // The type is overwritten inside the queued task, so the shared object changes only
            // when the task runs.
            ratingDataInfo.setType("B");
            qaService.onChatRating(ratingDataInfo);
        });
    }

    @Override
    public void cancelSelected() {
        ThreadManager.getInstance().runUiThread(() -> {
            IQAService qaService = QAServiceFactory.createQAService(project);
            ratingDataInfo.setType(this.type);
            qaService.onChatRating(ratingDataInfo);
        });
    }

    @Override
    public void updateIcon(@NotNull AnActionEvent e) {
        this.anActionEvent = e;
        Presentation presentation = e.getPresentation();
        LookAndFeel currentLaF = UIManager.getLookAndFeel();
        String currentThemeName = currentLaF.getName();
        // Same dark test as HelpAction: the plugin flag, or a look-and-feel name containing
        // "dark".
        boolean isDarkTheme = PluginUtils.isDarkTheme() || currentThemeName.toLowerCase().contains("dark");
        Icon helpfulIcon = isDarkTheme ? Icons.CHAT_HELPFUL_DARK : Icons.CHAT_HELPFUL;
        Icon helpfulIconSelected = isDarkTheme ? Icons.CHAT_HELPFUL_SELECTED_DARK : Icons.CHAT_HELPFUL_SELECTED;
        // The selected state shows the highlighted variant; for example, a dark theme plus
        // selection gives CHAT_HELPFUL_SELECTED_DARK.
        if (isSelected(this.anActionEvent)) {
            presentation.setIcon(helpfulIconSelected);
        } else {
            presentation.setIcon(helpfulIcon);
        }
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

}
