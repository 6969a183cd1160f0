/*
 * Runs a registered IDE action against the window frame of a given project, then optionally shows
 * a notification. The frame lookup happens on the calling thread. The action lookup, event
 * creation, invocation and notification are queued to the Swing event thread.
 */
package kd.bos.assistant.utils;

import com.intellij.ide.DataManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.WindowManager;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class ActionUtils {
    /**
     * Trigger IDE actions by action id
     *
     * @param actionId         action ID
     * @param project          the current project
     * @param notificationType the result type of notification
     * @param msg              notification message
     */
    public static void actionPerformed(String actionId, Project project, NotificationType notificationType, String msg) {
        // A null frame means the project has no open window, and then nothing runs and no
        // notification is shown.
        IdeFrame ideFrame = WindowManager.getInstance().getIdeFrame(project);
        if (ideFrame != null) {
            SwingUtilities.invokeLater(() -> {
                Component frameComponent = ideFrame.getComponent();
                // Get data context
                DataContext dataContext = DataManager.getInstance().getDataContext(frameComponent);
                AnAction action = ActionManager.getInstance().getAction(actionId);
                if (action != null) {
                    // The data context comes from the frame component, so the action sees that
                    // project's window, with "unknown" as the place and no presentation given.
                    AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "unknown", dataContext);
                    action.actionPerformed(event);
                }
                // The notification still appears when the action id was not found, as long as a
                // type was given.
                if (null != notificationType) {
                    NotificationUtils.showNotification(project, notificationType, msg);
                }
            });
        }
    }
}
