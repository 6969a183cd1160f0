// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

/** Runs a command at once, in the calling thread (the stand-in keeps no undo history). */
public class CommandProcessor {
    public static CommandProcessor getInstance() {
        return ApplicationManager.getApplication().getService(CommandProcessor.class);
    }

    public void executeCommand(Project project, Runnable command, String name, Object groupId) {
        executeCommand(project, command, name, groupId, UndoConfirmationPolicy.DEFAULT, null);
    }

    public void executeCommand(Project project, Runnable command, String name, Object groupId,
                               UndoConfirmationPolicy confirmationPolicy, Document document) {
        command.run();
    }
}
