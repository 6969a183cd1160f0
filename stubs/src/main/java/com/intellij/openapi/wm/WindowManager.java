// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JFrame;
import java.util.LinkedHashMap;
import java.util.Map;

/** Project frames (an application service); the stand-in IDE tells it each project's frame. */
public class WindowManager {
    private final Map<Project, JFrame> frames = new LinkedHashMap<>();

    public static WindowManager getInstance() {
        return ApplicationManager.getApplication().getService(WindowManager.class);
    }

    /** Stand-in: the host's frame for the project (null removes it); its root pane carries the project. */
    public synchronized void setFrame(@NotNull Project project, @Nullable JFrame frame) {
        if (frame == null) {
            frames.remove(project);
            return;
        }
        frames.put(project, frame);
        frame.getRootPane().putClientProperty(CommonDataKeys.PROJECT.getName(), project);
    }

    public synchronized @Nullable JFrame getFrame(@Nullable Project project) {
        return project == null ? null : frames.get(project);
    }

    public @Nullable IdeFrame getIdeFrame(@Nullable Project project) {
        JFrame frame = getFrame(project);
        if (frame == null) {
            return null;
        }
        return frame::getRootPane;
    }

    /** The project's status bar (the IdeStatusBarImpl project service); null for no or a disposed project. */
    public @Nullable StatusBar getStatusBar(@Nullable Project project) {
        if (project == null || project.isDisposed()) {
            return null;
        }
        // Here a project without a frame still gets a status bar; the platform takes it from the
        // frame.
        return project.getService(IdeStatusBarImpl.class);
    }
}
