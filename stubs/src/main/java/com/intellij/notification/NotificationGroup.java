// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationGroup {
    private static final Map<String, NotificationGroup> REGISTERED = new ConcurrentHashMap<>();

    private final String displayId;
    private final NotificationDisplayType displayType;

    private NotificationGroup(String displayId, NotificationDisplayType displayType) {
        this.displayId = displayId;
        this.displayType = displayType;
    }

    /** Stand-in: the host registers each plugin.xml notificationGroup (a later registration of the same id replaces it). */
    public static NotificationGroup register(String id, NotificationDisplayType displayType) {
        NotificationGroup group = new NotificationGroup(id, displayType);
        REGISTERED.put(id, group);
        return group;
    }

    public static NotificationGroup findRegisteredGroup(String id) {
        return id == null ? null : REGISTERED.get(id);
    }

    public NotificationDisplayType getDisplayType() {
        return displayType;
    }

    public Notification createNotification(String content, NotificationType type) {
        return new Notification(displayId, "", content, type);
    }

    public Notification createNotification(String title, String content, NotificationType type) {
        return new Notification(displayId, title, content, type);
    }

    @Override
    public String toString() {
        return displayId + " (" + displayType + ")";
    }
}
