package kd.bos.assistant.state;

/**
 * 插件静态Key
 */
public class StateDataKeys {
    /**
     * 自动更新
     */
    public static final String SETTINGS_IS_AUTO_UPDATE_KEY = "isAutoUpdate";

    /**
     * 自动补全
     */
    public static final String SETTINGS_IS_AUTO_COMPLETE_KEY = "isAutoComplete";

    /**
     * 问答服务地址
     */
    public static final String SETTINGS_QA_SERVICE_URL_KEY = "qaServiceUrl";

    /**
     * 登录用户名
     */
    public static final String AUTH_USER_NAME_KEY = "userName";

    /**
     * 登录Token
     */
    public static final String AUTH_TOKEN_KEY = "token";
}
