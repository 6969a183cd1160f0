/*
 * Keeps the plugin's settings and login data as a string map, persisted at application level in
 * cosmic_ai_state.xml. getInstance looks the component up as an application service. getState runs
 * loadState on the current map on every call, so callers always see the defaults: an empty
 * question-answer URL becomes the default public URL, and an empty auto-update flag becomes
 * "true". Auto-complete gets no default, so it stays absent until it is saved.
 */
package kd.bos.assistant.state;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import java.util.HashMap;
import java.util.Map;

import kd.bos.assistant.common.LinkUrls;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static kd.bos.assistant.state.StateDataKeys.SETTINGS_IS_AUTO_UPDATE_KEY;
import static kd.bos.assistant.state.StateDataKeys.SETTINGS_QA_SERVICE_URL_KEY;

/**
 * @description: 插件静态信息维护
 */
@State(
        name = "CosmicAIState",
        storages = @Storage("cosmic_ai_state.xml")
)
public class CosmicAIState implements PersistentStateComponent<CosmicAIState.DataMapState> {
    /**
     * 单例获取
     *
     * @return CosmicAIState
     */
    public static final CosmicAIState getInstance(){
        return ApplicationManager.getApplication().getService(CosmicAIState.class);
    }

    private DataMapState dataMapState = new DataMapState();

    @Override
    public @Nullable DataMapState getState() {
        this.loadState(this.dataMapState);
        return this.dataMapState;
    }

    @Override
    public void loadState(@NotNull DataMapState state) {
        // StringUtils.isEmpty treats both null and "" as missing, so a URL cleared to an empty
        // string is replaced as well.
        if (StringUtils.isEmpty(state.getValue(SETTINGS_QA_SERVICE_URL_KEY))) {
            state.put(SETTINGS_QA_SERVICE_URL_KEY, LinkUrls.DEFAULT_PUBLIC_QA_SERVICE_URL);
        }
        if (StringUtils.isEmpty(state.getValue(SETTINGS_IS_AUTO_UPDATE_KEY))) {
            state.put(SETTINGS_IS_AUTO_UPDATE_KEY, String.valueOf(true));
        }
        this.dataMapState = state;
    }

    public static class DataMapState {
        /**
         * The map is public so the platform's XML serializer can write it out and restore it.
         */
        public Map<String, String> data = new HashMap<>();

        public String getValue(String key) {
            return data.get(key);
        }
        public String put(String key, String value) {
            return data.put(key, value);
        }
    }
}
