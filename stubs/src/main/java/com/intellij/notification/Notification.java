// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Notification {
    private final String groupId;
    private final String title;
    private final String content;
    private final List<AnAction> actions = new CopyOnWriteArrayList<>();
    private Icon icon;
    private boolean expired;

    /**
     * The type is ignored in this stub; IntelliJ's Notification keeps it and returns it from
     * getType().
     */
    public Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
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

    public synchronized void expire() {
        expired = true;
    }

    public synchronized boolean isExpired() {
        return expired;
    }

    /**
     * The stub ignores the project, prints to standard output and always publishes on the
     * application bus.
     */
    public void notify(Project project) {
        System.out.println("notification: " + groupId + " | " + title + " | " + content);
        System.out.flush();
        ApplicationManager.getApplication().getMessageBus().syncPublisher(Notifications.TOPIC).notify(this);
    }

    @Override
    public String toString() {
        return groupId + " | " + title + " | " + content;
    }
}
