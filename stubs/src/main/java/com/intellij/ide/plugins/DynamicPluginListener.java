// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide.plugins;

import com.intellij.util.messages.Topic;

/** Application message bus listener for plugin unload (plugin.xml applicationListeners). */
public interface DynamicPluginListener {
    Topic<DynamicPluginListener> TOPIC = Topic.create("DynamicPluginListener", DynamicPluginListener.class);

    default void pluginUnloaded(IdeaPluginDescriptor pluginDescriptor, boolean isUpdate) {
    }
}
