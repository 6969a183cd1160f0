/*
 * Keeps the installed plugin current by comparing its version with the latest one reported by the
 * API service, downloading and installing newer packages, then offering an IDE restart. Three
 * static concurrent maps hold per-project state: the scheduled background task, a version
 * installed but not yet restarted, and an in-progress update flag. Control runs checkAndUpdate,
 * then isNeedUpdate and compareVersion, then update, then the installer callback
 * notifyUpdateFinished, then restartLater. Background checks install without asking, while manual
 * checks ask first; once an install is recorded, every later check only repeats the restart
 * prompt.
 */
package kd.bos.assistant.update;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationEx;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.util.ArrayUtil;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.io.File;
import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kd.bos.assistant.bean.VersionInfo;
import kd.bos.assistant.common.Constant;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.service.ApiServiceFactory;
import kd.bos.assistant.service.api.IApiService;
import kd.bos.assistant.state.CosmicAIState;
import kd.bos.assistant.utils.NotificationUtils;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

import static kd.bos.assistant.state.StateDataKeys.SETTINGS_IS_AUTO_UPDATE_KEY;

public class UpdateChecker {

    /**
     * 12 * 60 = 720 minutes, that is twelve hours between background checks.
     */
    private static final int INTERVAL_MINUTES = 12 * 60;

    /**
     * Holds each project's scheduled future so stopCheckAndUpdateInBackground can cancel it.
     */
    private static Map<Project, ScheduledFuture<?>> projectMap = new ConcurrentHashMap<>();

    /**
     * Version installed for a project but not yet applied by a restart; checked first in
     * checkAndUpdate.
     */
    private static Map<Project, String> updatedButNotRestartMap = new ConcurrentHashMap<>();

    /**
     * Per-project guard against overlapping updates; update relies on put returning the previous
     * value.
     */
    private static Map<Project, Boolean> updatingMap = new ConcurrentHashMap<>();

    private static final Logger LOGGER = Logger.getInstance(UpdateChecker.class);

    public static void startCheckAndUpdateInBackground(Project project) {
        ScheduledExecutorService scheduler = AppExecutorUtil.getAppScheduledExecutorService();
        // First run after 5 minutes, then 720 minutes after each run ends, since this is a fixed
        // delay. The setting is read on every run, so toggling it takes effect without
        // rescheduling, and only the exact string "true" enables it.
        ScheduledFuture<?> future = scheduler.scheduleWithFixedDelay(() -> {
            CosmicAIState cosmicAIState = CosmicAIState.getInstance();
            if("true".equals(cosmicAIState.getState().getValue(SETTINGS_IS_AUTO_UPDATE_KEY))){
                checkAndUpdate(project, true);
            }

        }, 5, INTERVAL_MINUTES, TimeUnit.MINUTES);
        projectMap.put(project, future);
    }


    public static void stopCheckAndUpdateInBackground(Project project) {
        // 取消该项目的后台检查任务
        ScheduledFuture<?> future = projectMap.remove(project);
        if (future != null) {
            // Passing true interrupts a check that is already running.
            future.cancel(true);
        }
    }

    public static void checkAndUpdate(Project project) {
        checkAndUpdate(project, false);
    }
    private static void checkAndUpdate(Project project, boolean isBackground) {
        try {
            // 如果还没重启，则直接提示重启
            if (StringUtils.isNotEmpty(updatedButNotRestartMap.get(project))) {
                notifyUpdateFinished(project, updatedButNotRestartMap.get(project));
                return;
            }
            IApiService iApiService = ApiServiceFactory.createApiService(project);
            VersionInfo latestVersionInfo = iApiService.getLatestVersion();
            // A null VersionInfo from the service counts as no update needed.
            if (isNeedUpdate(latestVersionInfo)) {
                if (isBackground) {
                    update(project, latestVersionInfo);
                } else {
                    // Manual check: a sticky notification asks first, and its "是" action runs
                    // update and then expires the notification.
                    Notification notification = NotificationUtils.STICKY_NOTIFICATION_GROUP.createNotification(
                            LocaleManager.get("cosmic_ai_assistant"),
                            LocaleManager.get("task.is.update"), NotificationType.INFORMATION);
                    notification.setIcon(Icons.COSMIC_ICON_SMALL_16);
                    notification.addAction(NotificationAction.createSimple("是", () -> {
                        update(project, latestVersionInfo);
                        notification.expire();
                    }));
                    notification.addAction(NotificationAction.createSimple("否", notification::expire));

                    notification.notify(project);

                }
            } else {
                // Background runs stay silent when already up to date.
                if (!isBackground) {
                    NotificationUtils.showInfoNotification(project, LocaleManager.get("task.update.notNeed"));
                }
            }
        } catch (Exception e) {
            // Catching here also keeps the background task alive, because scheduleWithFixedDelay
            // stops repeating once a run throws.
            LOGGER.warn("checkAndUpdate error!", e);
        }
    }

    private static void update(Project project, VersionInfo latestVersionInfo) {
        File file = null;
        // 原子地置更新中标记：已在更新时直接返回，不经过 finally 清除别人的标记
        if (Boolean.TRUE.equals(updatingMap.put(project, true))) {
            NotificationUtils.showInfoNotification(project, LocaleManager.get("task.update.running"));
            return;
        }
        try {
            IApiService iApiService = ApiServiceFactory.createApiService(project);
            // Example: version 1.2.3 gives the name cosmic-ai-assistant-1.2.3.zip.
            String fileName = "cosmic-ai-assistant-" + latestVersionInfo.getVersion() + ".zip";
            file = iApiService.downloadFile(fileName, latestVersionInfo.getDownloadUrl());
            // A null file ends the update silently, with no install and no notification.
            if (file != null) {
                // 从文件安装
                LOGGER.info("install plugin from disk, file:" + file.getAbsolutePath());
                PluginDiskInstaller.installFromDisk(project, file,
                        pluginInstallCallbackData -> notifyUpdateFinished(project, latestVersionInfo.getVersion()));
            }
        } catch (Exception e) {
            LOGGER.warn("install plugin from disk error, file:" + latestVersionInfo.getDownloadUrl(), e);
            NotificationUtils.showErrorNotification(project, "Update error:" + e.getMessage());
            return;
        } finally {
            // Runs on success, on failure and on the null-file path, so the flag is always
            // released once this call owned it.
            updatingMap.put(project, false);
        }
    }

    private static void notifyUpdateFinished(@NotNull Project project, String version) {
        Notification notification = NotificationUtils.STICKY_NOTIFICATION_GROUP.createNotification(
                LocaleManager.get("cosmic_ai_assistant"),
                version + LocaleManager.get("task.update.ok"), NotificationType.INFORMATION);
        notification.setIcon(Icons.COSMIC_ICON_SMALL_16);
        // Recorded before the user answers, so later checks go straight to this prompt instead of
        // downloading again.
        updatedButNotRestartMap.put(project, version);

        // "是" clears the record and restarts; "否" only expires the notification, leaving the
        // record so the next check asks again.
        notification.addAction(NotificationAction.createSimple("是", () -> {
            if (updatedButNotRestartMap.containsKey(project)) {
                updatedButNotRestartMap.remove(project);
            }
            restartLater();
        }));
        notification.addAction(NotificationAction.createSimple("否", notification::expire));
        notification.notify(project);

    }
    // 重启IDEA
    private static void restartLater() {
        ApplicationImpl application = (ApplicationImpl) ApplicationManager.getApplication();
        // Restart is queued with invokeLater, with the two ApplicationEx flags combined as a bit
        // mask.
        application.invokeLater(() -> application.restart(ApplicationEx.EXIT_CONFIRMED | ApplicationEx.SAVE, ArrayUtil.EMPTY_STRING_ARRAY));
    }

    private static boolean isNeedUpdate(VersionInfo latestVersionInfo) {
        // Requires both the service's new-version flag and a strictly higher version string, so an
        // equal or lower version is never installed.
        if (latestVersionInfo != null && latestVersionInfo.isHaveNewVersion()) {
            String latestVersion = latestVersionInfo.getVersion();
            PluginId pluginId = PluginId.getId(Constant.PLUGIN_ID);
            IdeaPluginDescriptor plugin = PluginManager.getPlugin(pluginId);
            String nowVersion = plugin.getVersion();
            return compareVersion(nowVersion, latestVersion) < 0;
        }
        return false;
    }

    /**
     * 比较两个版本号，按点分段比较，纯数字段按数值比较
     *
     * @return 正数(v1 > v2) 0(v1 = v2) 负数(v1 < v2)
     */
    public static int compareVersion(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        // Missing segments are padded with "0", so 1.2 and 1.2.0 compare equal; split also drops
        // trailing empty parts, so "1.2." reads as 1.2.
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            String part1 = i < parts1.length ? parts1[i] : "0";
            String part2 = i < parts2.length ? parts2[i] : "0";
            // Two all-digit parts compare by BigInteger, so 10 beats 9 and long digit runs cannot
            // overflow; anything else falls back to String order. Example: 1.10.0 against 1.9 ties
            // on 1, then 10 > 9 gives a positive result. The raw compareTo value is returned, not
            // normalized to -1 or 1.
            int result = part1.matches("\\d+") && part2.matches("\\d+")
                    ? new BigInteger(part1).compareTo(new BigInteger(part2)) : part1.compareTo(part2);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
