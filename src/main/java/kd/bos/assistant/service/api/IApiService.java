/*
 * Declares the calls that look up the latest plugin version and download a file from a URL.
 */
package kd.bos.assistant.service.api;

import java.io.File;

import kd.bos.assistant.bean.VersionInfo;

/**
 * api服务
 *
 */
public interface IApiService {
    /**
     * 获取最新版本信息
     *
     * @return 最新版本信息，获取失败时为null
     */
    VersionInfo getLatestVersion();

    /**
     * Fetches the given URL and returns the local file the content was saved to.
     */
    File downloadFile(String fileName, String downloadUrl);
}
