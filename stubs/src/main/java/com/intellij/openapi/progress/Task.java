// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/**
 * Work run by ProgressManager.run: run(indicator) off the Swing thread, then on the Swing thread onSuccess, onCancel
 * (the indicator was cancelled) or onThrowable (run threw), and last onFinished.
 */
public abstract class Task {
    private static final Logger LOG = Logger.getInstance(Task.class);

    private final String title;
    private final boolean canBeCancelled;

    /**
     * This stub drops the project; IntelliJ's Task keeps it for getProject.
     */
    protected Task(Project project, String title, boolean canBeCancelled) {
        this.title = title;
        this.canBeCancelled = canBeCancelled;
    }

    public abstract void run(ProgressIndicator indicator);

    public void onSuccess() {
    }

    public void onCancel() {
    }

    public void onThrowable(Throwable error) {
        LOG.error("task failed: " + title, error);
    }

    public void onFinished() {
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancellable() {
        return canBeCancelled;
    }

    /** A task shown in a modal progress dialog; ProgressManager.run returns when it ends. */
    public abstract static class Modal extends Task {
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }
    }
}
