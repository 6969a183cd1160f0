// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Notification {
    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;
    private final List<AnAction> actions = new CopyOnWriteArrayList<>();
    private final List<Runnable> expireListeners = new ArrayList<>();
    private Icon icon;
    private boolean expired;
    private Project project;

    public Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public NotificationType getType() {
        return type;
    }

    public Icon getIcon() {
        return icon;
    }

    public Notification setIcon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public Notification addAction(AnAction action) {
        actions.add(action);
        return this;
    }

    public List<AnAction> getActions() {
        return actions;
    }

    /** Sticky when its group is a STICKY_BALLOON group: the balloon stays until expired or closed. */
    public boolean isSticky() {
        NotificationGroup group = NotificationGroup.findRegisteredGroup(groupId);
        return group != null && group.getDisplayType() == NotificationDisplayType.STICKY_BALLOON;
    }

    /** Stand-in: the project given to {@link #notify(Project)} (null for none). */
    public Project getProject() {
        return project;
    }

    public void expire() {
        List<Runnable> listeners;
        synchronized (this) {
            if (expired) {
                return;
            }
            expired = true;
            listeners = new ArrayList<>(expireListeners);
            expireListeners.clear();
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public synchronized boolean isExpired() {
        return expired;
    }

    /** Runs the listener when this notification expires (at once when it already has). */
    public void whenExpired(Runnable listener) {
        synchronized (this) {
            if (!expired) {
                expireListeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    public void notify(Project project) {
        this.project = project;
        System.out.println("notification: " + groupId + " | " + title + " | " + content);
        System.out.flush();
        ApplicationManager.getApplication().getMessageBus().syncPublisher(Notifications.TOPIC).notify(this);
    }

    @Override
    public String toString() {
        return groupId + " | " + title + " | " + content;
    }
}
