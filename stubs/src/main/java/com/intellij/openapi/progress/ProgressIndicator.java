// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.progress;

/** What a running task reports to, and how it learns it was cancelled. */
public interface ProgressIndicator {
    void setText(String text);

    String getText();

    void cancel();

    boolean isCanceled();
}
