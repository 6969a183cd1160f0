/*
 * Exercises the plugin's update flow and its background scheduling. The first test chooses the
 * status-bar check-update item against QaServer instances that advertise first a truncated package
 * and then a valid one. It answers the notifications that appear and checks the plugins folder and
 * the restart hook. The second test reads UpdateChecker's private projectMap by reflection to see
 * that a periodic check is scheduled for each open project and cancelled on close. The first test
 * puts back the QA URL and the restart hook and deletes the files it created in finally.
 */
package kd.bos.assistant;

import com.intellij.ide.DataManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup;
import com.intellij.ui.popup.list.ListPopupImpl;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JList;

import kd.bos.assistant.update.UpdateChecker;

import org.junit.jupiter.api.Test;

import standin.qa.QaServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** 检查更新；项目打开期间的后台更新检查 */
class UpdateTest extends IdeTestBase {

    @Test
    void checkUpdateInstallsNewVersionAndRestarts() throws Exception {
        signIn();
        checkUpdate();
        note("无需更新");

        // 另一个问答服务发布 9.9.9 版插件包
        Path dir = Files.createTempDirectory("cosmic-update");
        // The version appears in each file name and is also passed to the matching QaServer.start
        // call.
        Path zip = dir.resolve("cosmic-ai-assistant-9.9.9.zip");
        Path truncated = dir.resolve("cosmic-ai-assistant-9.9.10.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("cosmic-ai-assistant/lib/x.jar"));
            ByteArrayOutputStream jar = new ByteArrayOutputStream();
            // Closing a JarOutputStream straight away writes a valid jar with no entries, so x.jar
            // is well formed but empty.
            new JarOutputStream(jar).close();
            out.write(jar.toByteArray());
        }
        QaServer second = QaServer.start(0, null, zip, "9.9.9");
        // A successful install is expected here, under the same name as the zip's top directory.
        Path installed = Path.of(PathManager.getPluginsPath(), "cosmic-ai-assistant");
        // The real restart hook is saved so that finally can put it back after the test replaces
        // it.
        Runnable restarter = ApplicationImpl.restarter;
        AtomicBoolean restarted = new AtomicBoolean();
        try {
            // 下载的插件包不完整（被截断）：提示更新出错，已安装的插件不动
            Files.createDirectories(installed.resolve("lib"));
            Files.write(installed.resolve("lib/old.jar"), new byte[0]);
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(whole)) {
                out.putNextEntry(new ZipEntry("cosmic-ai-assistant/lib/y.jar"));
                // 64 KiB of random bytes barely compress, so cutting the zip in half lands inside
                // the entry data and drops the central directory; seed 1 makes the file the same
                // on every run.
                byte[] content = new byte[65536];
                new Random(1).nextBytes(content);
                out.write(content);
            }
            // Keeps only the first half of the zip, roughly 32 KB of about 64 KB.
            Files.write(truncated, Arrays.copyOf(whole.toByteArray(), whole.size() / 2));
            QaServer third = QaServer.start(0, null, truncated, "9.9.10");
            try {
                // The plugin is pointed at the third server and signs in there under a name made
                // unique by nanoTime.
                state().put("qaServiceUrl", third.url());
                state().put("token", third.signIn("truncated-" + System.nanoTime()));
                checkUpdate();
                // Accepting the update must end in an error notification and leave old.jar in
                // place.
                perform(note("发现新版本"), "是");
                note("Update error");
                assertTrue(Files.isRegularFile(installed.resolve("lib/old.jar")));
            } finally {
                third.stop();
            }

            // The same switch-over again, this time to the server with the valid package.
            state().put("qaServiceUrl", second.url());
            state().put("token", second.signIn("update-" + System.nanoTime()));
            checkUpdate();
            Notification ask = note("发现新版本");
            // A sticky balloon stays on screen until the user dismisses it.
            assertEquals(NotificationDisplayType.STICKY_BALLOON, NotificationGroup.findRegisteredGroup(ask.getGroupId()).getDisplayType());
            // The buttons must appear in this order: yes first, then no.
            assertEquals(List.of("是", "否"), ask.getActions().stream().map(a -> a.getTemplatePresentation().getText()).toList());
            perform(ask, "是");
            Notification done = note("9.9.9版本已安装");
            // The jar from the downloaded zip must now be in the installed lib folder.
            assertTrue(Files.isRegularFile(installed.resolve("lib/x.jar")));

            // Swapping in a flag means that accepting the restart only records it.
            ApplicationImpl.restarter = () -> restarted.set(true);
            perform(done, "是");
            // The restart may be triggered after perform returns, so the flag is polled.
            waitFor("restart", restarted::get);
        } finally {
            ApplicationImpl.restarter = restarter;
            second.stop();
            state().put("qaServiceUrl", server.url());
            deleteAll(installed);
            deleteAll(dir);
            // Copies of either zip left in java.io.tmpdir are removed by file name.
            Files.deleteIfExists(Path.of(System.getProperty("java.io.tmpdir"), zip.getFileName().toString()));
            Files.deleteIfExists(Path.of(System.getProperty("java.io.tmpdir"), truncated.getFileName().toString()));
            if (restarted.get()) {
                // 重启时项目已关闭：如重启一样再打开替身 IDE
                ide.close();
                reopenIde();
            }
        }
    }

    @Test
    void backgroundCheckFollowsProjectOpenAndClose() throws Exception {
        // The project is captured because reopenIde replaces it; scheduling may happen after the
        // project opens, so this polls.
        Project opened = project;
        waitFor("check scheduled", () -> scheduled().containsKey(opened));
        ScheduledFuture<?> first = scheduled().get(opened);
        ide.close();
        // Closing must both cancel the pending future and remove the project's entry.
        assertTrue(first.isCancelled());
        assertFalse(scheduled().containsKey(opened));

        reopenIde();
        waitFor("check scheduled again", () -> scheduled().containsKey(project));
        ScheduledFuture<?> next = scheduled().get(project);
        // getDelay drops fractions of a second, so a fresh 5-minute schedule reads 299 or 300; the
        // lower bound of 240 allows up to a minute between scheduling and this read.
        long delay = next.getDelay(TimeUnit.SECONDS);
        assertTrue(delay > 4 * 60 && delay <= 5 * 60, "first check after 5 minutes, was " + delay + " s");
        // isPeriodic exists only on RunnableScheduledFuture; true means the check repeats instead
        // of running once.
        assertTrue(((RunnableScheduledFuture<?>) next).isPeriodic());
    }

    /** 点击状态栏的 Cosmic 部件，在弹出菜单中选择“检查更新” */
    private static void checkUpdate() throws Exception {
        edt(() -> {
            EditorBasedStatusBarPopup widget = (EditorBasedStatusBarPopup) WindowManager.getInstance().getStatusBar(project)
                    .getWidget("kd.bos.assistant.ui.statusbar.CosmicStatusBarWidget");
            ListPopup popup = widget.click();
            JList<?> list = ((ListPopupImpl) popup).getList();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (list.getModel().getElementAt(i).toString().equals("检查更新")) {
                    list.setSelectedIndex(i);
                }
            }
            // Unlike StatusBarTest.choose, this fails at once if the item was not found, instead
            // of acting on whatever was selected.
            assertEquals("检查更新", list.getSelectedValue().toString());
            popup.handleSelect(true);
            return null;
        });
    }

    /** 点击通知上的按钮 */
    private static void perform(Notification notification, String text) throws Exception {
        edt(() -> {
            // Takes the first action whose text matches, and orElseThrow fails when none does; the
            // cast is needed because the two-argument actionPerformed belongs to
            // NotificationAction.
            NotificationAction action = (NotificationAction) notification.getActions().stream()
                    .filter(a -> text.equals(a.getTemplatePresentation().getText())).findFirst().orElseThrow();
            // The event's data context is built from the main frame's root pane, so an action that
            // reads context data looks it up from there.
            action.actionPerformed(AnActionEvent.createFromDataContext("Notification", null,
                    DataManager.getInstance().getDataContext(ide.frame().getRootPane())), notification);
            return null;
        });
    }

    /**
     * field.get(null) works only because projectMap is static; the unchecked cast assumes Project
     * keys and ScheduledFuture values.
     */
    @SuppressWarnings("unchecked")
    private static Map<Project, ScheduledFuture<?>> scheduled() {
        try {
            Field field = UpdateChecker.class.getDeclaredField("projectMap");
            field.setAccessible(true);
            return (Map<Project, ScheduledFuture<?>>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deleteAll(Path path) throws Exception {
        if (Files.exists(path)) {
            try (var walk = Files.walk(path)) {
                // Sorting in reverse order puts every child path before its parent, for example
                // a/b before a, so each directory is already empty when it is deleted; toList
                // collects all paths before any deletion.
                for (Path p : walk.sorted(java.util.Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
    }
}
