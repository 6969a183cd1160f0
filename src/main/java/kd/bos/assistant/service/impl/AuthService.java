/*
 * Logs a user in through a browser authorization page and then polls the server for the result.
 * The user name and session token are kept in the shared CosmicAIState map. login runs a modal
 * task that the user can cancel. The task makes a random developer code and opens the
 * authorization URL that carries it. It then posts the code to the polling endpoint every two
 * seconds until the server returns the user, the user cancels, or two minutes pass. A successful
 * poll stores nickName as the user name and sessionId as the token; isLogin, getUserName and
 * getToken only read those entries, and loginOut clears them.
 */
package kd.bos.assistant.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kd.bos.assistant.common.LinkUrls;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.service.ConfigServiceFactory;
import kd.bos.assistant.service.api.IAuthService;
import kd.bos.assistant.service.api.IConfigService;
import kd.bos.assistant.state.CosmicAIState;
import kd.bos.assistant.utils.NotificationUtils;
import kd.bos.assistant.utils.URLUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static kd.bos.assistant.state.StateDataKeys.AUTH_TOKEN_KEY;
import static kd.bos.assistant.state.StateDataKeys.AUTH_USER_NAME_KEY;

/**
 * 认证服务
 */
public class AuthService extends BaseHttpService implements IAuthService {
    private Project project;

    /**
     * Shared by every instance. It holds the code of the current or last login attempt and is
     * reset by loginOut.
     */
    private static String developerCode = null;

    public AuthService(Project project) {
        this.project = project;
    }

    @Override
    public void login() {
        doLogin();

    }

    @Override
    public void loginOut() {
        CosmicAIState.DataMapState dataMapState = getDataMapState();
        // Both entries become null, so isLogin turns false and getUserName falls back to the
        // localized default name.
        dataMapState.put(AUTH_USER_NAME_KEY, null);
        dataMapState.put(AUTH_TOKEN_KEY, null);
        developerCode = null;
    }

    @Override
    public boolean isLogin() {
        CosmicAIState.DataMapState dataMapState = getDataMapState();
        // Logged in means only that a non-empty token is stored; the server is not asked.
        return StringUtils.isNotEmpty(dataMapState.getValue(AUTH_TOKEN_KEY));
    }

    @Override
    public String getUserName() {
        CosmicAIState.DataMapState dataMapState = getDataMapState();
        String userName = dataMapState.getValue(AUTH_USER_NAME_KEY);
        if(StringUtils.isEmpty(userName)){
            userName = LocaleManager.get("chat.default.userName");
        }
        return userName;
    }

    @Override
    public String getToken() {
        CosmicAIState.DataMapState dataMapState = getDataMapState();
        return dataMapState.getValue(AUTH_TOKEN_KEY);
    }

    private static CosmicAIState.@Nullable DataMapState getDataMapState() {
        return CosmicAIState.getInstance().getState();
    }

    private void doLogin() {
        // The third argument makes the modal task cancellable, which is what lets the loop below
        // see progressIndicator.isCanceled.
        ProgressManager.getInstance().run(new Task.Modal(project, LocaleManager.get("task.progress.login.title"), true) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                progressIndicator.setText(LocaleManager.get("task.progress.login.progress.check.local.state"));
                String authorizationUrl;
                // A fresh random UUID for each attempt links this browser authorization to the
                // polls below.
                developerCode = getDeveloperCode();
                if (TextUtils.isEmpty(developerCode)) {
                    return;
                }
                authorizationUrl = getAuthorizationUrl(developerCode);
                if (TextUtils.isEmpty(authorizationUrl)) {
                    return;
                }
                // The user finishes authorization in the browser; the task learns the result only
                // through the polling endpoint.
                URLUtils.browse(project, authorizationUrl);
                // Two minutes with a two-second pause gives roughly 60 polls when each request
                // returns quickly.
                long maxTime = TimeUnit.MINUTES.toMillis(2);
                long startTime = System.currentTimeMillis();
                String msg = "";
                // 轮询登录结果，直到取消、超时或登录成功
                while (true) {
                    // Also reached after checkAndSetUserInfo cancels the indicator on a hard
                    // error. Such failures therefore show an error notification and then end with
                    // the cancel message.
                    if (progressIndicator.isCanceled()) {
                        msg = LocaleManager.get("auth.login.cancel");
                        break;
                    }
                    if (System.currentTimeMillis() - startTime > maxTime) {
                        msg = LocaleManager.get("auth.login.timeout");
                        break;
                    }
                    // A false result with the indicator still running means the server has no user
                    // for this code yet, so polling goes on.
                    if (checkAndSetUserInfo(progressIndicator, developerCode)) {
                        msg = LocaleManager.get("auth.login.success");
                        break;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException interruptedException) {
                        // An interruption ends polling without a login, and msg keeps its initial
                        // value.
                        break;
                    }
                }
                // Exactly one notification per attempt, reporting how the loop ended.
                NotificationUtils.showInfoNotification(project, msg);
            }
        });
    }

    /**
     * Returns true only after the user name and token are stored. A false status keeps polling
     * going, while a non-200 reply or any exception cancels the indicator and shows an error.
     */
    private boolean checkAndSetUserInfo(ProgressIndicator progressIndicator, String developerCode) {
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            HttpPost httpPost = getHttpPost(developerCode);
            CloseableHttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                LogManager.error(AuthService.class, response.toString());
                progressIndicator.cancel();
                NotificationUtils.showErrorNotification(project, "checkAndSetUserInfo error:" + response);
                return false;
            }
            String responseBody = EntityUtils.toString(response.getEntity());
            JSONObject jsonObject = JSON.parseObject(responseBody);
            // A false status means the user has not authorized yet, so it is only logged as a
            // warning and is not treated as an error.
            if (!jsonObject.getBoolean(STATUS_STR)) {
                LogManager.warn(AuthService.class, jsonObject.getString(MESSAGE_STR));
                return false;
            }
            JSONObject data = jsonObject.getJSONObject(DATA_STR);
            // Expects data.communityUser.nickName and data.sessionId. A missing object throws, and
            // the catch below then cancels the login.
            JSONObject communityUser = data.getJSONObject("communityUser");
            String userName = communityUser.getString("nickName");
            String token = data.getString("sessionId");
            CosmicAIState.DataMapState dataMapState = getDataMapState();
            dataMapState.put(AUTH_USER_NAME_KEY, userName);
            dataMapState.put(AUTH_TOKEN_KEY, token);
            return true;
        } catch (Exception e) {
            LogManager.error(AuthService.class, e.getMessage());
            progressIndicator.cancel();
            NotificationUtils.showErrorNotification(project, "checkAndSetUserInfo error:" + e.getMessage());
        }
        return false;
    }

    @NotNull
    private static HttpPost getHttpPost(String developerCode) {
        IConfigService configService = ConfigServiceFactory.createConfigService();
        HttpPost httpPost = new HttpPost(configService.getQAServiceUrl() + "kapi/v2/5s2f/sysext/cloudcommunity/developer/pollingLogin");
        httpPost.addHeader(CONTENT_TYPE_STR, CONTENT_TYPE_VALUE);
        httpPost.setConfig(getRequestConfig());

        JSONObject entityJsonObject = new JSONObject();
        entityJsonObject.put("developerCode", developerCode);
        // The body has the form {"developerCode":"<uuid>"}, encoded as UTF-8.
        StringEntity entity = new StringEntity(entityJsonObject.toString(), UTF_8);
        httpPost.setEntity(entity);
        return httpPost;
    }

    /**
     * The redirect target is the service base URL plus ?developerCode=<code>. That whole string is
     * URL-encoded after AUTHORIZATION_URL_PREFIX, so ? becomes %3F and = becomes %3D, and the
     * redirect travels as a single value.
     */
    private String getAuthorizationUrl(String developerCode) {
        IConfigService configService = ConfigServiceFactory.createConfigService();
        String redirectUrl = configService.getQAServiceUrl() +
                "?developerCode=" + developerCode;
        try {
            return LinkUrls.AUTHORIZATION_URL_PREFIX +
                    URLEncoder.encode(redirectUrl, UTF_8);
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    private String getDeveloperCode() {
        return UUID.randomUUID().toString();
    }
}
