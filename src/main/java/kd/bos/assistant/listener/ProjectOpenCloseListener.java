/*
 * Ties background update checking to the project lifecycle. As a startup activity it starts
 * checking when a project opens. When a project is closing, it stops that project's checking and
 * then removes the tool-window tab helper kept for it.
 */
package kd.bos.assistant.listener;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.startup.StartupActivity;

import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;
import kd.bos.assistant.update.UpdateChecker;

import org.jetbrains.annotations.NotNull;

/**
 *  监听项目打开与关闭事件
 */
public class ProjectOpenCloseListener implements StartupActivity, ProjectManagerListener {

    /**
     * 项目关闭时停止后台更新检查，并释放其工具窗口
     *
     * @param project 关闭的项目
     */
    @Override
    public void projectClosing(@NotNull Project project) {
        UpdateChecker.stopCheckAndUpdateInBackground(project);
        CosmicAIToolWindowFactory.removeToolWindowTabHelper(project);
    }

    /**
     * 项目打开时启动后台更新检查
     *
     * @param project 打开的项目
     */
    @Override
    public void runActivity(@NotNull Project project) {
        UpdateChecker.startCheckAndUpdateInBackground(project);
    }
}
