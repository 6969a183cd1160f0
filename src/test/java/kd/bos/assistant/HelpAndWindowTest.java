/*
 * Checks that the two Help menu items ask the browser to open their addresses, and that the tool
 * window title action maximizes and restores the window. The addresses are read from the console
 * that IdeTestBase captures. clickHelpItem walks the frame's menu bar on the event thread.
 */
package kd.bos.assistant;

import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import kd.bos.assistant.action.MyMaximizeToolWindowAction;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** 帮助菜单里的帮助文档和问题反馈、工具窗口标题栏的最大化/还原 */
class HelpAndWindowTest extends IdeTestBase {

    @Test
    void helpMenuItemsAskBrowserToOpenLinks() throws Exception {
        clickHelpItem("Cosmic AI 助手帮助文档");
        // Polled rather than checked once, so the browse line only has to appear in the console
        // within the waitFor timeout.
        waitFor("help url", () -> console().contains("browse: http://qademo.vendor.example/about"));
        clickHelpItem("Cosmic AI 助手问题反馈");
        waitFor("feedback url", () -> console().contains("browse: http://qademo.vendor.example/feedback"));
    }

    @Test
    void titleActionMaximizesAndRestores() throws Exception {
        signIn();
        ToolWindow window = toolWindow();
        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        // The maximize button is found inside the tool window component by its action class.
        ActionButton button = find(window.getComponent(), ActionButton.class, b -> b.getAction() instanceof MyMaximizeToolWindowAction);
        edt(() -> {
            button.click();
            return null;
        });
        assertTrue(manager.isMaximized(window));
        // When maximized, the window component must be as wide as the frame's content pane.
        assertEquals(ide.frame().getContentPane().getWidth(), window.getComponent().getWidth());
        // The button label switches to restore after the first click and back to maximize after
        // the second.
        assertEquals("还原", button.getPresentation().getText());
        edt(() -> {
            button.click();
            return null;
        });
        assertFalse(manager.isMaximized(window));
        assertEquals("最大化", button.getPresentation().getText());
    }

    /** 打开替身 IDE 的 Help 菜单并点击文字为 text 的菜单项 */
    private static void clickHelpItem(String text) throws Exception {
        edt(() -> {
            JMenuBar bar = ide.frame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                if ("Help".equals(menu.getText())) {
                    // The menu is selected before its items are clicked and deselected afterwards;
                    // null items, which JMenu returns for separators, are skipped.
                    menu.setSelected(true);
                    for (int j = 0; j < menu.getItemCount(); j++) {
                        JMenuItem item = menu.getItem(j);
                        if (item != null && text.equals(item.getText())) {
                            item.doClick();
                        }
                    }
                    menu.setSelected(false);
                }
            }
            return null;
        });
    }
}
