// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.notification;

import com.intellij.util.messages.Topic;

/** Application message bus topic: every {@link Notification#notify} is published here (the stand-in IDE shows balloons from it). */
public interface Notifications {
    Topic<Notifications> TOPIC = Topic.create("Notifications", Notifications.class);

    void notify(Notification notification);
}
