package kd.bos.assistant.update;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.utils.PluginUtils;

/**
 * 从本地插件包（zip）安装插件：解压到 IDE 的插件目录，替换已安装的本插件，重启 IDE 后生效
 */
public class PluginDiskInstaller {

    // 插件包中的插件目录名（插件包内容直接是 lib/ 且找不到已安装目录时使用）
    private static final String DEFAULT_PLUGIN_DIR_NAME = "cosmic-ai-assistant";

    private static final String LIB_DIR_NAME = "lib";

    /**
     * 安装插件包
     *
     * @param project  项目
     * @param file     下载的插件包
     * @param callback 安装完成后回调，参数为安装后的插件目录
     * @throws IOException 插件包无效或写入插件目录失败
     */
    public static void installFromDisk(Project project, File file, Consumer<Path> callback) throws IOException {
        Path pluginsDir = Paths.get(PathManager.getPluginsPath()).toAbsolutePath().normalize();
        Files.createDirectories(pluginsDir);
        // 已安装的本插件目录（只处理位于插件目录下的）
        Path installedDir = PluginUtils.path();
        if (installedDir != null) {
            installedDir = installedDir.toAbsolutePath().normalize();
            if (!pluginsDir.equals(installedDir.getParent())) {
                installedDir = null;
            }
        }

        // 先解压到插件目录下的临时目录，确认插件包完整后再替换，避免坏包破坏已安装的插件
        Path tempDir = Files.createTempDirectory(pluginsDir, ".cosmic-install-");
        try {
            unzip(file.toPath(), tempDir);
            Path newPluginDir;
            String dirName;
            if (Files.isDirectory(tempDir.resolve(LIB_DIR_NAME))) {
                // 插件包根目录即插件内容
                newPluginDir = tempDir;
                dirName = installedDir != null ? installedDir.getFileName().toString() : DEFAULT_PLUGIN_DIR_NAME;
            } else {
                // 插件包根目录下只有一个插件目录（IDE 安装插件的布局：<插件名>/lib/*.jar）
                newPluginDir = findSinglePluginDir(tempDir);
                dirName = newPluginDir.getFileName().toString();
            }

            Path targetDir = pluginsDir.resolve(dirName);
            // 删除旧版本
            if (installedDir != null) {
                deleteRecursively(installedDir);
            }
            deleteRecursively(targetDir);
            Files.move(newPluginDir, targetDir, StandardCopyOption.ATOMIC_MOVE);
            LogManager.info(PluginDiskInstaller.class, "plugin installed from " + file.getAbsolutePath() + " to " + targetDir
                    + (project != null ? ", project: " + project.getName() : ""));

            if (callback != null) {
                callback.accept(targetDir);
            }
        } finally {
            deleteRecursively(tempDir);
        }
    }

    /**
     * 解压 zip 到指定目录，拒绝指向目录之外的条目
     */
    private static void unzip(Path zipFile, Path targetDir) throws IOException {
        try (InputStream in = Files.newInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            boolean empty = true;
            while ((entry = zip.getNextEntry()) != null) {
                Path entryPath = targetDir.resolve(entry.getName()).normalize();
                if (!entryPath.startsWith(targetDir)) {
                    throw new IOException("invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(entryPath);
                } else {
                    Files.createDirectories(entryPath.getParent());
                    Files.copy(zip, entryPath, StandardCopyOption.REPLACE_EXISTING);
                }
                empty = false;
            }
            if (empty) {
                throw new IOException("not a plugin zip: " + zipFile);
            }
        }
    }

    private static Path findSinglePluginDir(Path dir) throws IOException {
        List<Path> children = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path child : stream) {
                children.add(child);
            }
        }
        if (children.size() != 1 || !Files.isDirectory(children.get(0).resolve(LIB_DIR_NAME))) {
            throw new IOException("not a plugin zip: expected one folder holding lib/, found " + children);
        }
        return children.get(0);
    }

    private static void deleteRecursively(Path path) throws IOException {
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(path)) {
            List<Path> paths = new ArrayList<>();
            walk.sorted(Comparator.reverseOrder()).forEach(paths::add);
            for (Path p : paths) {
                Files.deleteIfExists(p);
            }
        }
    }
}
