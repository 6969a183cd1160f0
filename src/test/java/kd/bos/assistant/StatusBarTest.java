/*
 * Checks the status-bar widget's popup menu: its items depend on whether the user is signed in.
 * Choosing the sign-out item must clear the stored token and user name, keep them cleared after a
 * restart and bring the tool window to the login page. Each static helper does its Swing work
 * inside edt and reads the popup as a ListPopupImpl's JList, matching items by their toString
 * text; SettingsTest also uses clickWidget and choose.
 */
package kd.bos.assistant;

import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup;
import com.intellij.ui.popup.list.ListPopupImpl;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JList;

import kd.bos.assistant.ui.panel.LoginPanel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/** 状态栏小部件的菜单、从状态栏菜单退出登录 */
class StatusBarTest extends IdeTestBase {

    @Test
    void widgetPopupListsChoicesBySignInState() throws Exception {
        signIn();
        // Signed in, the menu has four items starting with "tester"; signed out, only settings and
        // sign-in remain.
        assertEquals(List.of("tester", "设置", "检查更新", "退出登录"), closeAndList(clickWidget()));
        signOut();
        assertEquals(List.of("设置", "登录"), closeAndList(clickWidget()));
    }

    @Test
    void logoutClearsTokenAndShowsLoginPage() throws Exception {
        signIn();
        ide.close();
        reopenIde(); // 重启后工具窗口还没显示过
        // Records the console length so that only output written after this point is searched for
        // a NullPointerException.
        int mark = console().length();
        choose(clickWidget(), "退出登录");
        // Sign-out may finish after choose returns, so this polls until the token is null.
        waitFor("signed out", () -> state().getValue("token") == null);
        assertNull(state().getValue("userName"));
        assertFalse(console().substring(mark).contains("NullPointerException"));
        ide.close();
        reopenIde(); // 重启后仍未登录
        assertNull(state().getValue("token"));
        assertEquals(List.of("设置", "登录"), closeAndList(clickWidget()));
        ToolWindow window = toolWindow();
        // Polls because the login panel may be added after the window is fetched.
        waitFor("login page", () -> !findAll(window.getComponent(), LoginPanel.class, p -> true).isEmpty());
    }

    /** 点击状态栏上的 Cosmic 小部件，返回弹出的菜单 */
    static ListPopup clickWidget() throws Exception {
        // Looks up the widget by its ID string and casts it; click() opens the popup and returns
        // it.
        return edt(() -> ((EditorBasedStatusBarPopup) WindowManager.getInstance().getStatusBar(project)
                .getWidget("kd.bos.assistant.ui.statusbar.CosmicStatusBarWidget")).click());
    }

    /** 在菜单里选中文字为 text 的一项（同回车） */
    static void choose(ListPopup popup, String text) throws Exception {
        edt(() -> {
            JList<?> list = ((ListPopupImpl) popup).getList();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Each matching index is selected in turn, so with duplicate texts the last match
                // stays selected; if none match, the previous selection is kept.
                if (list.getModel().getElementAt(i).toString().equals(text)) {
                    list.setSelectedIndex(i);
                }
            }
            popup.handleSelect(true);
            return null;
        });
    }

    /**
     * Reads all item texts in display order, then cancels the popup so that the next clickWidget
     * does not start with a menu already open.
     */
    static List<String> closeAndList(ListPopup popup) throws Exception {
        return edt(() -> {
            List<String> items = new ArrayList<>();
            JList<?> list = ((ListPopupImpl) popup).getList();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                items.add(list.getModel().getElementAt(i).toString());
            }
            popup.cancel();
            return items;
        });
    }
}
