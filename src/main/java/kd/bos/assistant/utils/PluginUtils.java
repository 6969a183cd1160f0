/*
 * Answers questions about the running IDE and this plugin. These cover the environment it runs in
 * (remote projector, Gateway host or client, LightEdit), the platform build number, and the
 * plugin's own version and install path. It also reads feature flags through
 * FeaturesPropertyUtils. COSMIC_ID ties the plugin lookups to Constant.PLUGIN_ID, and
 * getBuildVersion decides which ContentFactory lookup getContentFactory uses.
 */
package kd.bos.assistant.utils;

import com.intellij.ide.lightEdit.LightEdit;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.util.ui.UIUtil;

import java.lang.reflect.Method;
import java.nio.file.Path;

import kd.bos.assistant.common.Constant;
import kd.bos.assistant.manager.LogManager;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginUtils {
    /**
     * A remote projector session is always accepted; otherwise any project owned by LightEdit is
     * rejected.
     */
    public static boolean isSupportedIDE(@Nullable Project project) {
        if (isRemoteIDE()) {
            return true;
        }
        return !LightEdit.owns(project);
    }

    public static boolean isRemoteIDE() {
        return "true".equals(System.getProperty("org.jetbrains.projector.server.enable"));
    }

    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
     *
     * @param version1
     * @param version2
     * @return
     */
    public static int compareVersion(String version1, String version2) {
        // Dot-separated numeric parts are compared left to right, with missing parts counted as 0,
        // and 1 or -1 is returned at the first difference. "1.2" vs "1.10" compares 2 with 10 and
        // gives -1; "1.0" vs "1" gives 0. A non-numeric part such as "1.0-beta" makes parseInt
        // throw, and -2 is returned instead.
        try {
            String[] versionArr1 = version1.split("\\.");
            String[] versionArr2 = version2.split("\\.");
            int maxLen = Math.max(versionArr1.length, versionArr2.length);
            for (int i = 0; i < maxLen; i++) {
                int num1 = i < versionArr1.length ? Integer.parseInt(versionArr1[i]) : 0;
                int num2 = i < versionArr2.length ? Integer.parseInt(versionArr2[i]) : 0;
                if (num1 != num2) {
                    return num1 > num2 ? 1 : -1;
                }
            }
        } catch (Exception e) {
            LogManager.warn(PluginUtils.class, "compareVersion:" + e.toString());
            return -2;
        }
        return 0;
    }

    public static ContentFactory getContentFactory() {
        ContentFactory contentFactory = null;
        // Below baseline build 222 the factory is obtained by calling getInstance on the nested
        // ContentFactory$SERVICE class through reflection; otherwise the static
        // ContentFactory.getInstance is used. Because getBuildVersion returns 0 on failure, a
        // failed build lookup also takes the reflective path. A reflection error leaves the result
        // null.
        if (getBuildVersion() < 222) {
            try {
                Class<?> contentFactoryClass = Class.forName("com.intellij.ui.content.ContentFactory$SERVICE");
                Method instanceMethod = contentFactoryClass.getMethod("getInstance");
                contentFactory = (ContentFactory) instanceMethod.invoke(null);
            } catch (Exception e) {
                LogManager.warn(PluginUtils.class, "getContentFactory error:" + e);
            }
        } else {
            contentFactory = ContentFactory.getInstance();
        }
        return contentFactory;
    }

    /**
     * 判断是否为调试模式
     *
     * @return
     */
    public static boolean isDebug() {
        return ApplicationManager.getApplication().isInternal();
    }

    public static boolean isDarkTheme() {
        return UIUtil.isUnderDarcula();
    }

    public static boolean isMac() {
        String os = System.getProperty("os.name");
        return !os.isEmpty() && os.toLowerCase().contains("mac");
    }

    public static boolean isLatest() {
        return "true".equals(FeaturesPropertyUtils.getProperty("latest"));
    }

    public static boolean qaValidate() {
        return "true".equals(FeaturesPropertyUtils.getProperty("qa.validate"));
    }

    public static boolean isGateway() {
        return isGatewayHost() || isGatewayClient();
    }


    /**
     * A Gateway host is detected by finding "Remote" anywhere in the plugin's absolute install
     * path. When the plugin descriptor cannot be found, the answer is false.
     */
    public static boolean isGatewayHost() {
        String mark = "Remote";
        Path pluginPath = path();
        if (pluginPath == null) {
            LogManager.info(PluginUtils.class, "fail to get plugin install path");
            return false;
        }
        String pluginPathString = pluginPath.toFile().getAbsolutePath();
        return !TextUtils.isEmpty(pluginPathString) && pluginPathString.contains(mark);
    }

    public static boolean isGatewayClient() {
        String mark = "JetBrains Client";
        // A Gateway client is recognized only when the version name equals "JetBrains Client"
        // exactly.
        String name = ApplicationInfo.getInstance().getVersionName();
        return !TextUtils.isEmpty(name) && name.equals(mark);
    }

    public static boolean isJCEFEnable() {
        return JBCefApp.isSupported();
    }

    static public int getBuildVersion() {
        try {
            return ApplicationInfo.getInstance().getBuild().getBaselineVersion();
        } catch (Exception e) {
            LogManager.warn(PluginUtils.class, "getBuildVersion error:" + e.getMessage());
        }
        return 0;
    }

    public static String version() {
        // Both lookups find this plugin by COSMIC_ID. The version falls back to "unknown" and the
        // path to null when no descriptor is returned.
        IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(COSMIC_ID);
        return plugin != null ? plugin.getVersion() : "unknown";
    }

    public static Path path() {
        IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(COSMIC_ID);
        return plugin != null ? plugin.getPluginPath() : null;
    }

    public static boolean isPycharm() {
        String product = ApplicationInfo.getInstance().getBuild().getProductCode();
        return product.equals("");
    }

    public static boolean isGFCosmicPlugin(@NotNull PluginDescriptor pluginDescriptor) {
        return pluginDescriptor.getPluginId().equals(COSMIC_ID);
    }

    public static final PluginId COSMIC_ID = PluginId.getId(Constant.PLUGIN_ID);
}
