// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.InputEvent;

/** One update or invocation of an action: where (place), with what data, and the presentation to fill. */
public class AnActionEvent {
    private final DataContext dataContext;
    private final Presentation presentation;

    public AnActionEvent(@Nullable InputEvent inputEvent, @NotNull DataContext dataContext, @NotNull String place,
                         @NotNull Presentation presentation) {
        // Place and input event are dropped here, while IntelliJ's event keeps them for getPlace()
        // and getInputEvent().
        this.dataContext = dataContext;
        this.presentation = presentation;
    }

    /** An event for the action with a copy of its template presentation. */
    public static @NotNull AnActionEvent createFromAnAction(@NotNull AnAction action, @Nullable InputEvent event,
                                                            @NotNull String place, @NotNull DataContext dataContext) {
        return new AnActionEvent(event, dataContext, place, action.getTemplatePresentation().clone());
    }

    public static @NotNull AnActionEvent createFromDataContext(@NotNull String place, @Nullable Presentation presentation,
                                                               @NotNull DataContext dataContext) {
        return new AnActionEvent(null, dataContext, place, presentation == null ? new Presentation() : presentation);
    }

    public @Nullable Project getProject() {
        return getData(CommonDataKeys.PROJECT);
    }

    public <T> @Nullable T getData(@NotNull DataKey<T> key) {
        return key.getData(dataContext);
    }

    public @NotNull Presentation getPresentation() {
        return presentation;
    }
}
