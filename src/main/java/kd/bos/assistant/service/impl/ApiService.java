/*
 * Asks the remote service for the latest plugin version and downloads files from a URL.
 * getLatestVersion builds an authenticated POST through getHttpPost. That method takes the base
 * URL from the config service and the token from the project's auth service. The data object of
 * the JSON reply is then read into a VersionInfo. A non-200 reply, a false status flag or an
 * IOException is logged and gives null instead of an exception. downloadFile sends no token and
 * streams straight from the given URL into the temp directory.
 */
package kd.bos.assistant.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import kd.bos.assistant.bean.VersionInfo;
import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.service.AuthServiceFactory;
import kd.bos.assistant.service.ConfigServiceFactory;
import kd.bos.assistant.service.api.IApiService;
import kd.bos.assistant.service.api.IAuthService;
import kd.bos.assistant.service.api.IConfigService;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;

public class ApiService extends BaseHttpService implements IApiService {
    /**
     * Passed to AuthServiceFactory on every request, so the token comes from this project's auth
     * service.
     */
    private Project project;

    public ApiService(Project project) {
        this.project = project;
    }

    @Override
    public VersionInfo getLatestVersion() {
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            HttpPost httpPost = getHttpPost("kapi/v2/sysext/cloudcommunity/developer/getLatestIdeaPlugin", null);
            CloseableHttpResponse response = httpClient.execute(httpPost);
            VersionInfo versionInfo = null;
            // This branch also catches 3xx replies, because getRequestConfig turns off redirects;
            // those replies give null as well.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                LogManager.warn(AuthService.class, response.toString());
            } else {
                String responseBody = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = JSON.parseObject(responseBody);
                // status is the server's success flag. When it is false, the message field is
                // logged and no VersionInfo is built.
                if (!jsonObject.getBoolean(STATUS_STR)) {
                    LogManager.warn(AuthService.class, jsonObject.getString(MESSAGE_STR));
                } else {
                    JSONObject data = jsonObject.getJSONObject(DATA_STR);
                    versionInfo = new VersionInfo();
                    versionInfo.setVersion(data.getString("version"));
                    versionInfo.setDownloadUrl(data.getString("downloadUrl"));
                }
            }
            return versionInfo;
        } catch (IOException e) {
            LogManager.error(AuthService.class, e.getMessage());
        }
        return null;
    }

    @Override
    public File downloadFile(String fileName, String downloadUrl) {

        // The name is appended as given. For example, plugin.zip is written to <tmpdir>/plugin.zip
        // and replaces any earlier file with that name.
        String tempFilePath = System.getProperty("java.io.tmpdir") + File.separator + fileName;

        try (InputStream in = new URL(downloadUrl).openStream(); FileOutputStream out = new FileOutputStream(tempFilePath)) {
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1 at end of stream; only the first n
            // bytes of each chunk are written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return new File(tempFilePath);
        } catch (IOException e) {
            // Wraps the IOException in an unchecked exception. Unlike getLatestVersion, a failure
            // never returns null here, so callers must catch it to recover.
            throw new RuntimeException(e);
        }
    }


    @NotNull
    private HttpPost getHttpPost(String kapi, StringEntity entity) {
        IAuthService iAuthService = AuthServiceFactory.createAuthService(project);
        IConfigService configService = ConfigServiceFactory.createConfigService();
        HttpPost httpPost = new HttpPost();
        // kapi is appended with no separator, so the configured base URL is expected to end with a
        // slash.
        String uri = configService.getQAServiceUrl() + kapi;
        // In public mode the token goes under the developerToken header; in intranet mode it goes
        // under access_token.
        if (configService.isPublic()) {
            httpPost.addHeader(DEVELOPER_TOKEN_STR, iAuthService.getToken());
        } else {
            httpPost.addHeader(ACCESS_TOKEN_STR, iAuthService.getToken());
        }
        httpPost.setURI(URI.create(uri));
        httpPost.addHeader(CONTENT_TYPE_STR, CONTENT_TYPE_VALUE);
        httpPost.setConfig(getRequestConfig());
        httpPost.setEntity(entity);
        return httpPost;

    }
}
