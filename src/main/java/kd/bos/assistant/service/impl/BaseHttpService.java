/*
 * Holds the JSON field names, header names and request timeouts shared by the HTTP services that
 * extend it.
 */
package kd.bos.assistant.service.impl;

import org.apache.http.client.config.RequestConfig;

public class BaseHttpService {

    protected static final String ACCESS_TOKEN_STR = "access_token";
    protected static final String DEVELOPER_TOKEN_STR = "developerToken";
    protected static final String DATA_STR = "data";
    protected static final String ERROR_CODE_STR = "errorCode";
    protected static final String END_STR = "end";
    protected static final String LLM_VALUE_STR = "llmValue";
    protected static final String STATUS_STR = "status";
    protected static final String MESSAGE_STR = "message";
    protected static final String UTF_8 = "UTF-8";
    protected static final String CONTENT_TYPE_STR = "Content-Type";
    protected static final String CONTENT_TYPE_VALUE = "application/json";
    protected static final String REF_FILE_LIST = "refFileList";

    /**
     * Each of the three timeouts is 60000 ms. A stalled connect, connection-pool wait or read can
     * each take up to a minute before it fails.
     */
    protected static RequestConfig getRequestConfig() {
        // Redirects are not followed, so a 3xx reply reaches callers as a non-200 status, which
        // they treat as a failure.
        return RequestConfig.custom()
                .setConnectTimeout(60000)
                .setConnectionRequestTimeout(60000)
                .setSocketTimeout(60000)
                .setRedirectsEnabled(false)
                .build();
    }

}
