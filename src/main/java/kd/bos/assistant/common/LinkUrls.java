/*
 * Fixed URLs for help, feedback, the default public QA service and OAuth2 authorization. The
 * authorization prefix ends at redirect_uri=, so a redirect address must be appended.
 */
package kd.bos.assistant.common;

public class LinkUrls {
    public static final String HELP_DOCUMENT_URL = "http://help.example/about";
    public static final String FEEDBACK_URL = "http://help.example/feedback";
    public static final String DEFAULT_PUBLIC_QA_SERVICE_URL = "https://qa-service.example/";
    public static final String AUTHORIZATION_URL_PREFIX = "https://auth.example/passport/oauth2/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=";
}
