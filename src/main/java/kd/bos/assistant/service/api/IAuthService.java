/*
 * Declares login, logout, login status, user name and token lookup for authentication.
 */
package kd.bos.assistant.service.api;

/**
 * 认证服务
 *
 */
public interface IAuthService {
    void login();

    void loginOut();

    boolean isLogin();

    String getUserName();

    String getToken();
}
