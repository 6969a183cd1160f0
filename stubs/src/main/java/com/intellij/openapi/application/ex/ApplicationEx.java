// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.Application;

public interface ApplicationEx extends Application {
    /** restart flags: exit already confirmed, save settings first */
    int EXIT_CONFIRMED = 0x02;
    int SAVE = 0x04;
}
