// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide.lightEdit;

import com.intellij.openapi.project.Project;

/** The stand-in IDE has no LightEdit mode, so no project is a LightEdit project. */
public final class LightEdit {
    private LightEdit() {
    }

    public static boolean owns(Project project) {
        return false;
    }
}
