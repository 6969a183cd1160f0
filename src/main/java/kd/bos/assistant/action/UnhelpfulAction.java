/*
 * Thumbs-down rating toggle for one chat answer. Selecting it marks the shared RatingDataInfo with
 * type "C", sends the rating through the QA service and opens a FeedbackPopup on the same object.
 * Deselecting restores the type captured at construction, clears the feedback types and
 * description, sends the rating again and closes the popup. The icon follows both the selection
 * and a dark-theme check.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.UIManager;

import kd.bos.assistant.bean.RatingDataInfo;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.service.QAServiceFactory;
import kd.bos.assistant.service.api.IQAService;
import kd.bos.assistant.ui.panel.conversation.feedback.FeedbackPopup;
import kd.bos.assistant.utils.PluginUtils;

import org.jetbrains.annotations.NotNull;

public class UnhelpfulAction extends MutuallyExclusiveToggleAction {
    private Project project;

    private AnActionEvent anActionEvent;

    private RatingDataInfo ratingDataInfo;

    /**
     * The rating type ratingDataInfo held when this action was built, used to undo the "C" mark on
     * deselect.
     */
    private String type;

    FeedbackPopup feedbackPopup;

    public UnhelpfulAction(Project project, RatingDataInfo ratingDataInfo) {
        super(LocaleManager.get("ui.chat.rating.unhelpful"), LocaleManager.get("ui.chat.rating.unhelpful"), Icons.CHAT_UNHELPFUL, false);
        this.project = project;
        this.ratingDataInfo = ratingDataInfo;
        this.type = ratingDataInfo.getType();
    }

    @Override
    public void onSelected() {
        ratingDataInfo.setType("C");
        // The rating is sent after the type is set, so the service receives the "C" mark.
        ThreadManager.getInstance().runUiThread(() -> {
            IQAService qaService = QAServiceFactory.createQAService(project);
            qaService.onChatRating(ratingDataInfo);
        });


        // The popup is given the same RatingDataInfo instance that cancelSelected later resets.
        feedbackPopup = new FeedbackPopup(project, ratingDataInfo);
        feedbackPopup.show();
    }

    @Override
    public void cancelSelected() {
        ratingDataInfo.setType(type);
        // Feedback details are cleared before the rating is resent, so the withdrawn rating
        // carries no leftover reasons.
        ratingDataInfo.getFdbkType().clear();
        ratingDataInfo.setFdbkDesc(null);
        ThreadManager.getInstance().runUiThread(() -> {
            IQAService qaService = QAServiceFactory.createQAService(project);
            qaService.onChatRating(ratingDataInfo);
        });

        feedbackPopup.closeOK();
    }

    @Override
    public void updateIcon(AnActionEvent e) {
        anActionEvent = e;
        Presentation presentation = e.getPresentation();
        // A dark theme is assumed if the plugin reports one or the look-and-feel name contains
        // "dark" in any case; for example, "My Dark Theme" lowercases to "my dark theme" and
        // matches.
        boolean isDarkTheme = PluginUtils.isDarkTheme() || UIManager.getLookAndFeel().getName().toLowerCase().contains("dark");
        Icon unHelpfulIcon = isDarkTheme ? Icons.CHAT_UNHELPFUL_DARK : Icons.CHAT_UNHELPFUL;
        Icon unHelpfulIconSelected = isDarkTheme ? Icons.CHAT_UNHELPFUL_SELECTED_DARK : Icons.CHAT_UNHELPFUL_SELECTED;

        // isSelected returns the flag that setSelected has already updated, so the selected icon
        // shows right after a click.
        if (isSelected(anActionEvent)) {
            presentation.setIcon(unHelpfulIconSelected);
        } else {
            presentation.setIcon(unHelpfulIcon);
        }
    }

    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }
}
