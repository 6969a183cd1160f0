// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;
import java.awt.Component;
import java.awt.Window;

/**
 * Data contexts from the component tree: a component carries data as client property {@code key.getName()};
 * the lookup walks the component, its parents, a popup menu's invoker and a window's owner, first value wins.
 */
public class DataManager {
    public static DataManager getInstance() {
        return ApplicationManager.getApplication().getService(DataManager.class);
    }

    public @NotNull DataContext getDataContext(@Nullable Component component) {
        return dataId -> getData(component, dataId);
    }

    private static Object getData(Component component, String dataId) {
        if (PlatformDataKeys.CONTEXT_COMPONENT.is(dataId)) {
            return component;
        }
        for (Component c = component; c != null; c = next(c)) {
            if (c instanceof JComponent) {
                Object value = ((JComponent) c).getClientProperty(dataId);
                if (value != null) {
                    return value;
                }
            }
            if (c instanceof RootPaneContainer && ((RootPaneContainer) c).getRootPane() != null) {
                Object value = ((RootPaneContainer) c).getRootPane().getClientProperty(dataId);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    private static Component next(Component c) {
        if (c instanceof JPopupMenu && ((JPopupMenu) c).getInvoker() != null) {
            return ((JPopupMenu) c).getInvoker();
        }
        if (c instanceof Window) {
            return ((Window) c).getOwner();
        }
        return c.getParent();
    }
}
