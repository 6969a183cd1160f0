/*
 * Chooses public or intranet mode from an environment variable and returns the chat service base
 * URL for that mode.
 */
package kd.bos.assistant.service.impl;

import kd.bos.assistant.common.LinkUrls;
import kd.bos.assistant.service.api.IConfigService;
import kd.bos.assistant.state.CosmicAIState;
import kd.bos.assistant.utils.IntranetPropertyUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 配置服务
 */
public class ConfigService implements IConfigService {

    public static final String QA_SERVICE_URL_KEY = "qaServiceUrl";

    public ConfigService() {
    }

    @Override
    public boolean isPublic() {
        // Intranet mode depends only on whether ViewClient_Type is set; its value is not checked.
        String clientType = System.getenv("ViewClient_Type");
        return clientType == null;
    }

    @Override
    public String getQAServiceUrl() {
        // In public mode the URL comes from the shared state, with a fallback to the built-in
        // default; intranet mode reads the qaServiceUrl property instead.
        if(isPublic()){
            CosmicAIState.DataMapState dataMapState = CosmicAIState.getInstance().getState();
            String url = dataMapState.getValue(QA_SERVICE_URL_KEY);
            if(StringUtils.isEmpty(url)){
                url = LinkUrls.DEFAULT_PUBLIC_QA_SERVICE_URL;
            }
            // The URL is written back on every call, so the default is stored in the state the
            // first time it is used.
            dataMapState.put(QA_SERVICE_URL_KEY,url);
            return url;
        }
        return IntranetPropertyUtils.getProperty(QA_SERVICE_URL_KEY);
    }


}
