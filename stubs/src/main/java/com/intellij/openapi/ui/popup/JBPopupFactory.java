// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.popup.ComponentPopupBuilderImpl;
import com.intellij.ui.popup.list.ListPopupImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class JBPopupFactory {
    public enum ActionSelectionAid {
        NUMBERING,
        ALPHA_NUMBERING,
        SPEEDSEARCH,
        MNEMONICS
    }

    public static @NotNull JBPopupFactory getInstance() {
        return ApplicationManager.getApplication().getService(JBPopupFactory.class);
    }

    /** A popup window around the component; preferableFocusComponent gets the focus when it asks for it. */
    public @NotNull ComponentPopupBuilder createComponentPopupBuilder(@NotNull JComponent content,
                                                                     @Nullable JComponent preferableFocusComponent) {
        return new ComponentPopupBuilderImpl(content, preferableFocusComponent);
    }

    /** A list of the group's actions (update run with the data context; sub-groups inlined); choosing runs one. */
    public @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup,
                                                     @NotNull DataContext dataContext,
                                                     @Nullable ActionSelectionAid selectionAidMethod,
                                                     boolean showDisabledActions) {
        return new ListPopupImpl(title, actionGroup, dataContext, selectionAidMethod, showDisabledActions);
    }
}
