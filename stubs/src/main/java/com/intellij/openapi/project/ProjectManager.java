// Stand-in for IntelliJ IDEA's platform API (not the real product): the topic of project close events.
package com.intellij.openapi.project;

import com.intellij.util.messages.Topic;

public class ProjectManager {
    /** Published on the application's message bus; projectListeners from plugin.xml subscribe to it. */
    public static final Topic<ProjectManagerListener> TOPIC = new Topic<>("Project open and close events", ProjectManagerListener.class);
}
