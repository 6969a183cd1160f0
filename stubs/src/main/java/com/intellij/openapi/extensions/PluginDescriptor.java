// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.extensions;

import java.nio.file.Path;

public interface PluginDescriptor {
    PluginId getPluginId();

    String getName();

    String getVersion();

    Path getPluginPath();
}
