/*
 * Action button that hosts one AnAction with its Presentation and minimum size, and always
 * registers under one fixed place string.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.ActionButton;

import java.awt.Dimension;

import org.jetbrains.annotations.NotNull;

/**
 * 代码块标题栏上的动作按钮（复制、插入、新建文件）
 */
public class CosmicActionButton extends ActionButton {

    /**
     * Passed as the place of every button, so an action can read it from its event to see where it
     * was invoked.
     */
    private static final String PLACE = "CosmicCodeBlock";

    public CosmicActionButton(AnAction action, Presentation presentation, @NotNull Dimension minimumSize) {
        super(action, presentation, PLACE, minimumSize);
    }
}
