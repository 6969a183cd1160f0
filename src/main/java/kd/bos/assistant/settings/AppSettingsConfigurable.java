/*
 * Connects the settings form to the persisted plugin state as an IDE settings page. The platform
 * builds the form through createComponent, fills it with reset, polls isModified to enable Apply,
 * writes it back with apply, and drops it in disposeUIResources. Every other method dereferences
 * the form, so createComponent must have run first. Booleans are kept in the state map as the
 * strings "true" and "false".
 */
package kd.bos.assistant.settings;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.NlsContexts;

import javax.swing.JComponent;

import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.service.ConfigServiceFactory;
import kd.bos.assistant.service.api.IConfigService;
import kd.bos.assistant.state.CosmicAIState;
import kd.bos.assistant.state.CosmicAIState.DataMapState;

import org.jetbrains.annotations.Nullable;

import static kd.bos.assistant.state.StateDataKeys.SETTINGS_IS_AUTO_COMPLETE_KEY;
import static kd.bos.assistant.state.StateDataKeys.SETTINGS_IS_AUTO_UPDATE_KEY;
import static kd.bos.assistant.state.StateDataKeys.SETTINGS_QA_SERVICE_URL_KEY;

/**
 * @description: 插件设置入口
 */
public class AppSettingsConfigurable implements Configurable, Disposable {
    private AppSettingsComponent settingsComponent;

    // 设置页标题
    @NlsContexts.ConfigurableName
    @Override
    public String getDisplayName() {
        return LocaleManager.get("cosmic_ai_assistant");
    }

    @Override
    public @Nullable JComponent createComponent() {
        settingsComponent = new AppSettingsComponent();
        return settingsComponent.getPanel();
    }

    @Override
    public boolean isModified() {
        DataMapState dataMapState = CosmicAIState.getInstance().getState();
        // Only the exact string "true" counts as checked. A missing auto-complete key reads as
        // false, while auto-update always has a value because the state fills in "true" when it is
        // empty.
        boolean stateAutoUpdate = "true".equals(dataMapState.getValue(SETTINGS_IS_AUTO_UPDATE_KEY));
        boolean stateAutoComplete = "true".equals(dataMapState.getValue(SETTINGS_IS_AUTO_COMPLETE_KEY));
        String stateQaServiceUrl = dataMapState.getValue(SETTINGS_QA_SERVICE_URL_KEY);
        return settingsComponent.isAutoCheckUpdate() != stateAutoUpdate || settingsComponent.isAutoComplete() != stateAutoComplete ||
                !settingsComponent.getQaServiceUrl().equals(stateQaServiceUrl);
    }

    @Override
    public void apply() throws ConfigurationException {
        DataMapState dataMapState = CosmicAIState.getInstance().getState();
        // String.valueOf writes "true" or "false", the same spelling that isModified and reset
        // test for, so a saved value reads back unchanged.
        dataMapState.put(SETTINGS_IS_AUTO_UPDATE_KEY, String.valueOf(settingsComponent.isAutoCheckUpdate()));
        dataMapState.put(SETTINGS_IS_AUTO_COMPLETE_KEY, String.valueOf(settingsComponent.isAutoComplete()));
        dataMapState.put(SETTINGS_QA_SERVICE_URL_KEY, settingsComponent.getQaServiceUrl());
    }

    @Override
    public void reset() {
        DataMapState dataMapState = CosmicAIState.getInstance().getState();
        boolean stateAutoUpdate = "true".equals(dataMapState.getValue(SETTINGS_IS_AUTO_UPDATE_KEY));
        boolean stateAutoComplete = "true".equals(dataMapState.getValue(SETTINGS_IS_AUTO_COMPLETE_KEY));

        IConfigService configService = ConfigServiceFactory.createConfigService();
        // The URL shown here comes from the config service, not from the state map that isModified
        // and apply use.
        String stateQaServiceUrl = configService.getQAServiceUrl();
        if (!configService.isPublic()) {
            settingsComponent.setQaServiceUrlTxtEnable(false);
        } else {
            settingsComponent.setQaServiceUrlTxtEnable(false);
        }
        settingsComponent.setAutoCheckUpdate(stateAutoUpdate);
        settingsComponent.setAutoComplete(stateAutoComplete);
        settingsComponent.setQaServiceUrl(stateQaServiceUrl);
    }

    @Override
    public void disposeUIResources() {
        // Once the form is released, calling reset, isModified or apply without a new
        // createComponent would throw a NullPointerException.
        settingsComponent = null;
    }

    @Override
    public void dispose() {

    }
}
