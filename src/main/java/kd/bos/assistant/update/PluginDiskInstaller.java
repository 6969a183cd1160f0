/*
 * Replaces the installed copy of this plugin with the contents of a local zip. It first reads
 * every entry to the end, so a damaged archive fails before anything is deleted. It then removes
 * the installed directory, but only when that directory sits directly under the IDE plugins path.
 * Next it extracts the entries under the plugins path and clears the target top-level folder once
 * before the first write. Finally it passes that folder to the callback.
 */
package kd.bos.assistant.update;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.utils.PluginUtils;

/**
 * 从本地插件包（zip，布局为 <插件名>/lib/*.jar）安装插件：替换插件目录中已安装的本插件，重启 IDE 后生效
 */
public class PluginDiskInstaller {

    /**
     * 安装插件包
     *
     * @param project  项目
     * @param file     下载的插件包
     * @param callback 安装完成后回调，参数为安装后的插件目录
     * @throws IOException 读取插件包或写入插件目录失败
     */
    public static void installFromDisk(Project project, File file, Consumer<Path> callback) throws IOException {
        // Absolute and normalized, so the parent comparison and the startsWith checks below
        // compare paths of the same form.
        Path pluginsDir = Paths.get(PathManager.getPluginsPath()).toAbsolutePath().normalize();
        // 先读完整个插件包：损坏或不完整时在删除已安装的插件之前抛出
        try (ZipFile zipFile = new ZipFile(file)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                try (InputStream in = zipFile.getInputStream(entry)) {
                    // Forces every entry to be fully decompressed, so truncated or damaged data
                    // throws here while the installed plugin is still untouched.
                    in.transferTo(OutputStream.nullOutputStream());
                }
            }
        }
        // 删除插件目录中已安装的本插件
        Path installedDir = PluginUtils.path();
        // A null path, or a directory whose parent is not the plugins path, leaves the installed
        // copy alone.
        if (installedDir != null && pluginsDir.equals(installedDir.toAbsolutePath().normalize().getParent())) {
            deleteRecursively(installedDir);
        }
        Path pluginDir = null;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file.toPath()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Normalizing collapses any .. segments, so the containment check below sees the
                // real target.
                Path entryPath = pluginsDir.resolve(entry.getName()).normalize();
                // 条目只能写在插件目录之内
                if (!entryPath.startsWith(pluginsDir)) {
                    throw new IOException("entry outside the plugins directory: " + entry.getName());
                }
                if (pluginDir == null) {
                    // The first entry's first name segment names the folder, e.g. an entry named
                    // demo/lib/a.jar gives <plugins>/demo.
                    pluginDir = pluginsDir.resolve(Paths.get(entry.getName()).getName(0));
                    // Cleared once, before any entry is written, so jars left from an earlier
                    // install do not stay next to the new ones.
                    deleteRecursively(pluginDir);
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(entryPath);
                } else {
                    Files.createDirectories(entryPath.getParent());
                    // Copies only the current entry, because the zip stream reports end-of-data at
                    // each entry boundary, and it leaves the stream open for getNextEntry.
                    Files.copy(zip, entryPath, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        LogManager.info(PluginDiskInstaller.class, "plugin installed from " + file.getAbsolutePath() + " to " + pluginDir);
        // pluginDir is still null here when the zip has no entries.
        callback.accept(pluginDir);
    }

    private static void deleteRecursively(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> walk = Files.walk(path)) {
                // Reverse path order visits children before their parents, so each directory is
                // already empty when it is deleted.
                for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }
}
