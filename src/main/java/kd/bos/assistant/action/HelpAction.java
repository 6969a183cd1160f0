/*
 * Dumb-aware action that opens the help web page in the system browser. On each update it swaps
 * its icon to match the light or dark theme.
 */
package kd.bos.assistant.action;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAwareAction;

import javax.swing.Icon;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.utils.PluginUtils;

import org.jetbrains.annotations.NotNull;

public class HelpAction extends DumbAwareAction {

    public HelpAction() {
        super(() -> LocaleManager.get("kd.bos.assistant.action.HelpAction.text"), Icons.HELP_DOCUMENT_ICON_DARK);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        BrowserUtil.browse("http://qademo.vendor.example/about");
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // Keeps the default presentation handling before the icon is replaced.
        super.update(e);
        Presentation presentation = e.getPresentation();
        presentation.setIcon(getIcon());
    }

    private Icon getIcon() {
        LookAndFeel currentLaF = UIManager.getLookAndFeel();
        String currentThemeName = currentLaF.getName();
        // The theme counts as dark if the plugin reports a dark theme or the Swing look-and-feel
        // name contains "dark" in any case, for example "Darcula".
        boolean isDarkTheme = PluginUtils.isDarkTheme() || currentThemeName.toLowerCase().contains("dark");
        return isDarkTheme ? Icons.HELP_DOCUMENT_ICON_DARK : Icons.HELP_DOCUMENT_ICON;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // BGT runs update, and with it the theme lookup, off the UI thread.
        return ActionUpdateThread.BGT;
    }
}
