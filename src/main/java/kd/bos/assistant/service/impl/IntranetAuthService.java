/*
 * Gets an access token for intranet mode and stores it with the OS user name in the shared
 * CosmicAIState map. The token comes from posting client credentials, read through
 * IntranetPropertyUtils, to the oauth2 getToken endpoint. The first instance created logs in from
 * its constructor. After that, each getToken call requests a fresh token, overwrites the stored
 * one and returns it. When the token comes back blank, getToken runs the registered LogoutAction
 * and tells the user the session expired. isLogin, getUserName and loginOut only read or clear the
 * stored entries.
 */
package kd.bos.assistant.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.WindowManager;

import java.awt.Component;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.service.ConfigServiceFactory;
import kd.bos.assistant.service.api.IAuthService;
import kd.bos.assistant.service.api.IConfigService;
import kd.bos.assistant.state.CosmicAIState;
import kd.bos.assistant.utils.IntranetPropertyUtils;
import kd.bos.assistant.utils.NotificationUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static kd.bos.assistant.state.StateDataKeys.AUTH_TOKEN_KEY;
import static kd.bos.assistant.state.StateDataKeys.AUTH_USER_NAME_KEY;

/**
 * 认证服务BOS
 */
public class IntranetAuthService extends BaseHttpService implements IAuthService {
    /**
     * Static, so the login in the constructor happens once for the loaded class rather than once
     * per project.
     */
    private static AtomicBoolean isInit = new AtomicBoolean(false);


    private Project project;

    public IntranetAuthService(Project project) {
        this.project = project;
        // initToken reports failures itself instead of throwing, so the flag is set even after a
        // failed request. Later instances then skip this login.
        if (!isInit.get()) {
            login();
            isInit.set(true);
        }

    }

    @Override
    public void login() {
        initToken();
    }

    @Override
    public void loginOut() {
        CosmicAIState.DataMapState dataMapState = getDataMapState();
        dataMapState.put(AUTH_USER_NAME_KEY, null);
        dataMapState.put(AUTH_TOKEN_KEY, null);
    }

    @Override
    public boolean isLogin() {
        CosmicAIState.DataMapState dataMapState = getDataMapState();
        return StringUtils.isNotEmpty(dataMapState.getValue(AUTH_TOKEN_KEY));
    }

    @Override
    public String getUserName() {
        CosmicAIState.DataMapState dataMapState = getDataMapState();
        String userName = dataMapState.getValue(AUTH_USER_NAME_KEY);
        if (StringUtils.isEmpty(userName)) {
            userName = LocaleManager.get("chat.default.userName");
        }
        return userName;
    }

    @Override
    public String getToken() {
        // Each call makes a new token request and overwrites the stored token before reading it
        // back.
        initToken();
        // 从状态中获取 token
        CosmicAIState.DataMapState dataMapState = getDataMapState();
        String token = dataMapState.getValue(AUTH_TOKEN_KEY);

        // 如果 token 为空，触发 LogoutAction
        if (StringUtils.isBlank(token)) {
            // 获取 IDE 主框架
            IdeFrame ideFrame = WindowManager.getInstance().getIdeFrame(project);
            // Without an IDE frame for the project, no logout runs and no notification is shown;
            // the blank token is still returned.
            if (ideFrame != null) {
                // 获取 IDE 主框架的组件
                Component frameComponent = ideFrame.getComponent();

                // 获取全局 DataContext
                DataContext dataContext = DataManager.getInstance().getDataContext(frameComponent);

                // 获取 Action 并触发
                AnAction action = ActionManager.getInstance().getAction("kd.bos.assistant.action.LogoutAction");
                if (action != null) {
                    // The event is built with the main frame's DataContext, a null input event and
                    // the place name unknown.
                    AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "unknown", dataContext);
                    action.actionPerformed(event);
                }
                NotificationUtils.showErrorNotification(project, LocaleManager.get("session.expired"));
            }
        }

        // May be blank; callers get whatever initToken just stored.
        return token;
    }

    private static CosmicAIState.@Nullable DataMapState getDataMapState() {
        return CosmicAIState.getInstance().getState();
    }


    private void initToken() {
        // Starts empty, so the finally block stores an empty token whenever the request fails or
        // returns early.
        String token = "";
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            IConfigService configService = ConfigServiceFactory.createConfigService();

            HttpPost httpPost = new HttpPost(configService.getQAServiceUrl() + "kapi/oauth2/getToken");
            httpPost.addHeader(CONTENT_TYPE_STR, CONTENT_TYPE_VALUE);
            httpPost.setConfig(getRequestConfig());
            StringEntity entity = getTokenStringEntity();
            httpPost.setEntity(entity);

            CloseableHttpResponse response = httpClient.execute(httpPost);
            // The early return still runs the finally block, so a non-200 reply overwrites the
            // stored token with an empty one.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                LogManager.error(IntranetAuthService.class, response.toString());
                NotificationUtils.showErrorNotification(project, "Init token error:" + response);
                return;
            }
            String responseBody = EntityUtils.toString(response.getEntity());
            // Only data.access_token is taken from the reply.
            token = JSONPath.read(responseBody, "$.data.access_token", String.class);

        } catch (IOException e) {
            NotificationUtils.showErrorNotification(project, "Init token error:" + e.getMessage());
            LogManager.error(IntranetAuthService.class, e.getMessage());
        } finally {
            // 无论成功与否都写回状态，失败时 token 为空
            CosmicAIState.DataMapState dataMapState = getDataMapState();
            // The stored user name is the JVM's user.name property, not a name from the server.
            dataMapState.put(AUTH_USER_NAME_KEY, System.getProperty("user.name"));
            dataMapState.put(AUTH_TOKEN_KEY, token);
        }


    }


    /**
     * Each body carries a new random nonce and the current local time in the pattern yyyy-MM-dd
     * HH:mm:ss. The language is fixed to zh_CN, and the other four fields come from intranet
     * properties.
     */
    protected static @NotNull StringEntity getTokenStringEntity() {
        String clientId = IntranetPropertyUtils.getProperty("clientId");
        String clientSecret = IntranetPropertyUtils.getProperty("clientSecret");
        String accountId = IntranetPropertyUtils.getProperty("accountId");
        String userName = IntranetPropertyUtils.getProperty("userName");
        // SimpleDateFormat is not thread-safe, so a new one is made on each call instead of being
        // shared.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("client_id", clientId);
        jsonObject.put("client_secret", clientSecret);
        jsonObject.put("accountId", accountId);
        jsonObject.put("username", userName);
        jsonObject.put("nonce", UUID.randomUUID());
        jsonObject.put("timestamp", simpleDateFormat.format(new Date()));
        jsonObject.put("language", "zh_CN");
        return new StringEntity(jsonObject.toString(), UTF_8);
    }
}
