/*
 * Shows IDE balloon notifications branded with the assistant's localized title and small icon.
 * Both groups are looked up by id once, when the class loads. Each method checks only the balloon
 * group and does nothing if it is not registered. All three build the same HTML body (bold title,
 * line break, then the message) and differ only in the notification type.
 */
package kd.bos.assistant.utils;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;

public class NotificationUtils {
    public static final NotificationGroup STICKY_NOTIFICATION_GROUP = NotificationGroup.findRegisteredGroup("cosmicStickyNotifications");
    /**
     * Null when no group with this id is registered, which is why each method checks it before
     * use.
     */
    public static final NotificationGroup BALLOON_NOTIFICATION_GROUP = NotificationGroup.findRegisteredGroup("cosmicBalloonNotifications");


    /***
     * Show {@link NotificationType#INFORMATION} notification.
     *
     * @param project
     * @param info    message
     */
    public static void showInfoNotification(Project project, String info) {
        if (BALLOON_NOTIFICATION_GROUP != null) {
            // The title comes from LocaleManager under the key cosmic_ai_assistant, so it follows
            // the current locale.
            String message = String.format("<b>%s</b><br>%s", LocaleManager.get("cosmic_ai_assistant"), info);
            Notification notification = BALLOON_NOTIFICATION_GROUP.createNotification(message, NotificationType.INFORMATION);
            notification.setIcon(Icons.COSMIC_ICON_SMALL_16);
            notification.notify(project);
        }
    }

    /***
     * Show {@link NotificationType#ERROR} notification.
     *
     * @param project
     * @param error   message
     */
    public static void showErrorNotification(Project project, String error) {
        if (BALLOON_NOTIFICATION_GROUP != null) {
            String message = String.format("<b>%s</b><br>%s", LocaleManager.get("cosmic_ai_assistant"), error);
            Notification notification = BALLOON_NOTIFICATION_GROUP.createNotification(message, NotificationType.ERROR);
            notification.setIcon(Icons.COSMIC_ICON_SMALL_16);
            notification.notify(project);
        }
    }

    /***
     * Show notification.
     *
     * @param type NotificationType
     * @param msg  message
     */
    public static void showNotification(Project project,NotificationType type, String msg) {
        if (BALLOON_NOTIFICATION_GROUP != null) {
            String message = String.format("<b>%s</b><br>%s", LocaleManager.get("cosmic_ai_assistant"), msg);
            // Unlike the two methods above, the caller chooses the type here, so warnings or other
            // levels get the same title and icon.
            Notification notification = BALLOON_NOTIFICATION_GROUP.createNotification(message, type);
            notification.setIcon(Icons.COSMIC_ICON_SMALL_16);
            notification.notify(project);
        }
    }
}
