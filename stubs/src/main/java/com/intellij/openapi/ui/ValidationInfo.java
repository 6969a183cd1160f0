// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

/** A validation message and the component it is about. */
public class ValidationInfo {
    public final String message;
    public final JComponent component;

    public ValidationInfo(String message, JComponent component) {
        this.message = message;
        this.component = component;
    }

    @Override
    public String toString() {
        return "ValidationInfo[" + message + "]";
    }
}
