/*
 * Subclasses only need to supply actionPerformed, since dumb-mode availability and the update
 * thread are inherited from here.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

/**
 * 代码块按钮（复制、插入、新建文件）动作的基类：索引期间也可用，在 EDT 上更新
 */
public abstract class BaseAnAction extends DumbAwareAction {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Choosing EDT lets update code read Swing component state directly.
        return ActionUpdateThread.EDT;
    }
}
