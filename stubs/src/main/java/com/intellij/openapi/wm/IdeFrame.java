// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm;

import javax.swing.JComponent;

/** A project's main window (see {@link WindowManager#getIdeFrame}). */
public interface IdeFrame {
    /** The frame's root pane (it carries the project for data contexts). */
    JComponent getComponent();
}
