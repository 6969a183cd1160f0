// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.nio.file.Path;

/** A loaded plugin as the stand-in IDE knows it: id, name, version and folder. */
public class IdeaPluginDescriptorImpl implements IdeaPluginDescriptor {
    private final PluginId id;
    private final String name;
    private final String version;
    private final Path pluginPath;

    public IdeaPluginDescriptorImpl(PluginId id, String name, String version, Path pluginPath) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.pluginPath = pluginPath;
    }

    @Override
    public PluginId getPluginId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public Path getPluginPath() {
        return pluginPath;
    }

    @Override
    public String toString() {
        return "PluginDescriptor(id=" + id + ", name=" + name + ", version=" + version + ", path=" + pluginPath + ")";
    }
}
