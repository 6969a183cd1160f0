/*
 * Handles the IDE unloading a dynamic plugin. When the unloaded plugin's ID matches this plugin's
 * and the unload is not part of an update, it logs the event and deletes cosmic_ai_state.xml from
 * the IDE config directory. A failed deletion is logged and not rethrown.
 */
package kd.bos.assistant.listener;

import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.application.PathManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import kd.bos.assistant.manager.LogManager;

import org.jetbrains.annotations.NotNull;

/**
 * 监听插件卸载。主要用于删除cosmic_ai_state.xml状态文件
 */
public class PluginUnloadListener implements DynamicPluginListener {

    private static final String PLUGIN_ID = "kd.bos.assistant";


    @Override
    public void pluginUnloaded(@NotNull IdeaPluginDescriptor pluginDescriptor, boolean isUpdate) {
        // Unloads of other plugins also reach this listener and are ignored by the ID check. An
        // update unload leaves the state file in place.
        if (PLUGIN_ID.equals(pluginDescriptor.getPluginId().getIdString()) && !isUpdate) {
            LogManager.info(this.getClass(), "kd.bos.assistant 插件卸载");
            deleteStateFile();
        }
    }


    /**
     * 删除cosmic_ai_state.xml状态文件
     */
    private void deleteStateFile() {
        String configPath = PathManager.getConfigPath();
        Path stateFilePath = Paths.get(configPath, "cosmic_ai_state.xml");
        try {
            LogManager.info(this.getClass(),"删除: " + stateFilePath.toString());
            // deleteIfExists turns an already missing file into a no-op instead of an exception.
            Files.deleteIfExists(stateFilePath);
        } catch (Exception ex) {
            LogManager.error(this.getClass(),"deleteStateFile Exception: " + ex.getMessage());
        }
    }
}
