// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Runs a write action as a command. */
public abstract class WriteCommandAction {
    private WriteCommandAction() {
    }

    public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable,
                                             PsiFile... files) {
        // files is ignored; IntelliJ IDEA first makes them writable.
        CommandProcessor.getInstance().executeCommand(project,
                () -> ApplicationManager.getApplication().runWriteAction(runnable), commandName, groupId);
    }
}
