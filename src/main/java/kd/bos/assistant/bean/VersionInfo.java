/*
 * Holds the version and download URL reported for the plugin; both start as null and are filled
 * through the setters.
 */
package kd.bos.assistant.bean;

import org.apache.commons.lang.StringUtils;

/**
 * 插件最新版本信息
 */
public class VersionInfo {

    private String version;
    private String downloadUrl;

    public VersionInfo() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * 服务端是否给出了可下载的版本（是否比当前版本新由调用方比较）
     */
    public boolean isHaveNewVersion() {
        // Both strings must be non-null and non-empty, so a version that arrives without a URL
        // counts as no new version.
        return StringUtils.isNotEmpty(version) && StringUtils.isNotEmpty(downloadUrl);
    }
}
