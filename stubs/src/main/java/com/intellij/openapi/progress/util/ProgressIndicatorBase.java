// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressIndicator;

/** A thread-safe progress indicator: text and a cancelled flag. */
public class ProgressIndicatorBase implements ProgressIndicator {
    private volatile String text = "";
    private volatile boolean canceled;

    @Override
    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
