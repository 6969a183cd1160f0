package kd.bos.assistant.service.api;

/**
 * 配置服务
 *
 */
public interface IConfigService {


    /**
     * True selects the public service and developer token, false the intranet service.
     */
    boolean isPublic();
    /**
     * 获取聊天服务地址
     *
     * @return 聊天服务地址
     */
    String getQAServiceUrl();
}
