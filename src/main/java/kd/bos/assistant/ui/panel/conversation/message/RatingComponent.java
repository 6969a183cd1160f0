/*
 * Lays out toggle-action buttons in a centered row and maps each action to its button. When a
 * helpful or unhelpful action is added, its selection listener clicks the button of any other
 * mapped action that is currently selected. Clicking that button toggles the other action, so only
 * one rating stays selected.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;

import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;

import kd.bos.assistant.action.HelpfulAction;
import kd.bos.assistant.action.MutuallyExclusiveToggleAction;
import kd.bos.assistant.action.UnhelpfulAction;

/**
 * 喜欢不喜欢
 */
public class RatingComponent extends JBPanel {
    private Project project;
    /**
     * Maps each action to the button created for it; removeAction uses it to find the button to
     * take off the panel.
     */
    private Map<MutuallyExclusiveToggleAction, ActionButton> actionToButton = new HashMap<>();

    public RatingComponent(Project project) {
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        this.project = project;
        init(project);
    }

    private void init(Project project) {

    }

    public void addAction(MutuallyExclusiveToggleAction action) {
        // Each button gets its own clone of the template presentation, so button state is not
        // shared through the template.
        ActionButton button = new ActionButton(action, action.getTemplatePresentation().clone(), "rating", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
        button.setEnabled(true);
        // 按钮之间加间隔
        if (!actionToButton.isEmpty()) {
            add(Box.createHorizontalStrut(8));
        }
        add(button);
        actionToButton.put(action, button);
        if (action instanceof HelpfulAction || action instanceof UnhelpfulAction) {
            // 添加互斥逻辑
            action.addSelectedListener(actionEvent -> {
                // Every other mapped action is checked, whatever its type, and selected ones are
                // clicked to deselect them.
                actionToButton.entrySet().stream().filter(entry -> entry.getKey() != action).forEach(entry -> {
                    if (entry.getKey().isSelected(actionEvent)) {
                        entry.getValue().click();
                    }
                });
                return null;
            });
        }
    }

    /**
     * An action that was never added, or was already removed, leaves the panel unchanged.
     */
    public void removeAction(MutuallyExclusiveToggleAction action) {
        ActionButton button = actionToButton.get(action);
        if (button != null) {
            remove(button);
            actionToButton.remove(action);
        }
    }
}
