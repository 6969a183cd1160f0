// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
