// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

/** A balloon button: the balloon calls {@link #actionPerformed(AnActionEvent, Notification)} with its notification. */
public abstract class NotificationAction extends AnAction {
    public NotificationAction(String text) {
        super(text);
    }

    public static NotificationAction createSimple(String text, Runnable action) {
        return new NotificationAction(text) {
            @Override
            public void actionPerformed(AnActionEvent e, Notification notification) {
                action.run();
            }
        };
    }

    /** Run outside a balloon there is no notification at hand. */
    @Override
    public void actionPerformed(AnActionEvent e) {
        // Passes null here, while IntelliJ reads the notification from the event's data.
        actionPerformed(e, null);
    }

    public abstract void actionPerformed(AnActionEvent e, Notification notification);
}
