// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public final class PluginManager {
    private PluginManager() {
    }

    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        return PluginManagerCore.getPlugin(id);
    }
}
