// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

/** Where an action goes in a group (plugin.xml add-to-group anchor). */
public enum Anchor {
    FIRST,
    LAST,
    BEFORE,
    AFTER
}
