/*
 * Shows the assistant's icon in the status bar and opens a menu of account actions when it is
 * clicked. getWidgetState ignores the file argument, so the widget looks the same whatever editor
 * is active. createPopup rebuilds the menu on every click from the current login state, so logging
 * in or out changes the menu the next time it opens. createInstance and ID let the platform create
 * copies of the widget and find it by id.
 */
package kd.bos.assistant.ui.statusbar;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup;

import java.util.ArrayList;
import java.util.List;

import kd.bos.assistant.action.CheckUpdateAction;
import kd.bos.assistant.action.LoginAction;
import kd.bos.assistant.action.LogoutAction;
import kd.bos.assistant.action.OpenSettingAction;
import kd.bos.assistant.action.UserNameAction;
import kd.bos.assistant.common.Constant;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.service.AuthServiceFactory;
import kd.bos.assistant.service.api.IAuthService;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmicStatusBarWidget extends EditorBasedStatusBarPopup {

  private static final String WIDGET_ID = "kd.bos.assistant.ui.statusbar.CosmicStatusBarWidget";

  public CosmicStatusBarWidget(@NotNull Project project) {
    // Passing false means the widget does not need a writable file to be shown.
    super(project, false);
  }

  @NotNull
  @Override
  protected WidgetState getWidgetState(@Nullable VirtualFile file) {
    // The assistant name is the tooltip and the visible text is empty, so only the icon shows. The
    // true flag enables the click action that opens the popup.
    WidgetState newWidgetState = new WidgetState(Constant.COSMIC_AI_ASSISTANT, "", true);
    newWidgetState.setIcon(Icons.COSMIC_ICON_SMALL_16);
    return newWidgetState;
  }

  @Nullable
  @Override
  protected ListPopup createPopup(DataContext context) {
    // A capacity of 2 is only an initial size; the logged-in branch adds four entries and the list
    // grows.
    List<AnAction> menus = new ArrayList<>(2);

    OpenSettingAction openSettingAction = new OpenSettingAction();

    // Login state is read at click time, so the menu always matches it when opened.
    IAuthService authService = AuthServiceFactory.createAuthService(getProject());
    if (authService.isLogin()) {
      // 用户名
      UserNameAction userNameAction = new UserNameAction(authService.getUserName());
      // When logged in, the menu order is user name, settings, check for updates, then logout.
      menus.add(userNameAction);
      menus.add(openSettingAction);
      // 检查更新的操作
      CheckUpdateAction checkUpdateAction = new CheckUpdateAction();
      menus.add(checkUpdateAction);
      LogoutAction logoutAction = new LogoutAction();
      menus.add(logoutAction);
    } else {
      // When logged out, only settings and login are offered.
      menus.add(openSettingAction);
      // 登录操作
      LoginAction loginAction = new LoginAction();
      menus.add(loginAction);
    }

    // Speed search lets typing filter the items, and false leaves disabled actions out of the
    // popup.
    return JBPopupFactory.getInstance().createActionGroupPopup(Constant.COSMIC_AI_ASSISTANT, new DefaultActionGroup(menus), context,
        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false);
  }

  @NotNull
  @Override
  protected StatusBarWidget createInstance(@NotNull Project project) {
    // Returns a new widget rather than this one, so each call gets separate state.
    return new CosmicStatusBarWidget(project);
  }

  @NonNls
  @NotNull
  @Override
  public String ID() {
    return WIDGET_ID;
  }

  /**
   * Looks up WIDGET_ID on the project's status bar. It returns null when there is no status bar or
   * when the id maps to a widget of another type.
   */
  private static CosmicStatusBarWidget findWidget(@NotNull Project project) {
    StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
    if (statusBar != null) {
      StatusBarWidget widget = statusBar.getWidget(WIDGET_ID);
      if (widget instanceof CosmicStatusBarWidget) {
        return ((CosmicStatusBarWidget) widget);
      }
    }
    return null;
  }
}
