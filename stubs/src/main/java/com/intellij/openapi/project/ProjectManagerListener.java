// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.project;

import java.util.EventListener;

public interface ProjectManagerListener extends EventListener {
    default void projectClosing(Project project) {
    }

    default void projectClosed(Project project) {
    }
}
