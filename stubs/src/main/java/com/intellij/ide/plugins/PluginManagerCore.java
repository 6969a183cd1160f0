// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.util.LinkedHashMap;
import java.util.Map;

/** Descriptors of the plugins the stand-in IDE has loaded (the host registers and unregisters them). */
public final class PluginManagerCore {
    private static final Map<PluginId, IdeaPluginDescriptor> PLUGINS = new LinkedHashMap<>();

    private PluginManagerCore() {
    }

    /** Stand-in: the host registers each plugin it loads (replacing one with the same id). */
    public static synchronized void registerPlugin(IdeaPluginDescriptor descriptor) {
        PLUGINS.put(descriptor.getPluginId(), descriptor);
    }

    /** Stand-in: the host forgets an unloaded plugin. */
    public static synchronized void unregisterPlugin(PluginId id) {
        PLUGINS.remove(id);
    }

    public static void unregisterPlugin(IdeaPluginDescriptor descriptor) {
        unregisterPlugin(descriptor.getPluginId());
    }

    public static synchronized IdeaPluginDescriptor getPlugin(PluginId id) {
        return id == null ? null : PLUGINS.get(id);
    }
}
