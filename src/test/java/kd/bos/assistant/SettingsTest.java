/*
 * Drives the plugin's settings dialog from the status-bar menu and checks three things: the
 * auto-update checkbox is stored only when OK is pressed, the stored value is read back after the
 * IDE is closed and reopened, and unloading the plugin removes its state file. openSettings reuses
 * StatusBarTest's menu helpers and then polls the open windows for the dialog.
 * toggleAutoUpdateAndPress reads the checkbox, flips it and presses a button in one edt call, then
 * waits for the dialog to close.
 */
package kd.bos.assistant;

import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBTextField;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** 设置页（状态栏菜单 > 设置；取消不存、确定保存、重启后读回）、卸载插件时删除 cosmic_ai_state.xml */
class SettingsTest extends IdeTestBase {

    @Test
    void settingsApplyResetAndSurviveRestart() throws Exception {
        signOut();
        JDialog dialog = openSettings();
        // The first JBTextField in the dialog is taken as the server URL field; it must show the
        // test server's address and not be editable.
        JBTextField url = find(dialog, JBTextField.class, f -> true);
        assertEquals(server.url(), url.getText());
        assertFalse(url.isEnabled());
        // The helper returns the checkbox state from before the toggle, so true means the box
        // started ticked; Cancel must leave the stored flag at "true".
        assertTrue(toggleAutoUpdateAndPress(dialog, "Cancel"));
        assertEquals("true", state().getValue("isAutoUpdate"));

        // The box still opens ticked because Cancel discarded the toggle, and pressing OK this
        // time stores "false".
        assertTrue(toggleAutoUpdateAndPress(openSettings(), "OK"));
        assertEquals("false", state().getValue("isAutoUpdate"));

        // Closing and reopening proves the value comes back from saved state.
        ide.close();
        reopenIde();
        assertEquals("false", state().getValue("isAutoUpdate"));
        // The box now opens unticked to match "false", and toggling it with OK restores the
        // starting value "true".
        assertFalse(toggleAutoUpdateAndPress(openSettings(), "OK"));
        assertEquals("true", state().getValue("isAutoUpdate"));
    }

    @Test
    void uninstallDeletesStateFile() throws Exception {
        Path file = Path.of(PathManager.getConfigPath(), "cosmic_ai_state.xml");
        try {
            // 同替身 IDE 的 Plugins > Uninstall：先保存设置，再发布 pluginUnloaded(插件, false)
            // （不删插件目录：测试里插件就是 target/classes）
            ApplicationManager.getApplication().saveSettings();
            // The file must exist first, or the deletion check below could pass without the
            // listener doing anything.
            assertTrue(Files.exists(file));
            // The assertion right after this call expects the listeners to have finished when the
            // synchronous publisher returns.
            ApplicationManager.getApplication().getMessageBus().syncPublisher(DynamicPluginListener.TOPIC)
                    .pluginUnloaded(ide.plugins().get(0).descriptor, false);
            assertFalse(Files.exists(file));
        } finally {
            // Reopening in finally gives later tests an open IDE even when an assertion above
            // failed.
            ide.close();
            reopenIde();
        }
    }

    /** 从状态栏菜单打开设置对话框（模态，所以等它出现） */
    private static JDialog openSettings() throws Exception {
        StatusBarTest.choose(StatusBarTest.clickWidget(), "设置");
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        // Polls all open windows until a showing JDialog named settingsDialog appears; if several
        // match, the last one scanned is kept.
        waitFor("settings dialog", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && "settingsDialog".equals(w.getName()) && w.isShowing()) {
                    dialog.set((JDialog) w);
                }
            }
            return dialog.get() != null;
        });
        return dialog.get();
    }

    /** 返回打开时“自动更新”的勾选状态，然后切换它并按下按钮关闭对话框 */
    private static boolean toggleAutoUpdateAndPress(JDialog dialog, String button) throws Exception {
        boolean shown = edt(() -> {
            // The first JBCheckBox in the dialog is assumed to be the auto-update box.
            JBCheckBox autoUpdate = find(dialog, JBCheckBox.class, c -> true);
            boolean selected = autoUpdate.isSelected();
            autoUpdate.doClick();
            find(dialog, JButton.class, b -> button.equals(b.getText())).doClick();
            return selected;
        });
        // Callers read state only after the dialog has finished closing.
        waitFor("dialog closed", () -> !dialog.isShowing());
        return shown;
    }
}
