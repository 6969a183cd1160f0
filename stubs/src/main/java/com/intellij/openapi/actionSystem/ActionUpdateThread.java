// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

/** Which thread an action's update runs on; the stand-in runs every update on the calling (Swing) thread. */
public enum ActionUpdateThread {
    EDT,
    BGT
}
