// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

/** plugin.xml postStartupActivity: the stand-in IDE runs it after the project opens. */
public interface StartupActivity {
    void runActivity(Project project);
}
