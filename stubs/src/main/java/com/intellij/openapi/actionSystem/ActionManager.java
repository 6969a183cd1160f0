// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import java.util.LinkedHashMap;
import java.util.Map;

/** Actions by id (plugin.xml actions and groups); the groups "EditorPopupMenu" and "HelpMenu" exist from the start. */
public class ActionManager {
    private static final Logger LOG = Logger.getInstance(ActionManager.class);

    private final Map<String, AnAction> actions = new LinkedHashMap<>();

    public ActionManager() {
        registerAction("EditorPopupMenu", new DefaultActionGroup());
        registerAction("HelpMenu", new DefaultActionGroup());
    }

    public static ActionManager getInstance() {
        return ApplicationManager.getApplication().getService(ActionManager.class);
    }

    public synchronized void registerAction(@NotNull String actionId, @NotNull AnAction action) {
        if (actions.containsKey(actionId)) {
            throw new IllegalArgumentException("action id already registered: " + actionId);
        }
        actions.put(actionId, action);
    }

    public synchronized @Nullable AnAction getAction(@NotNull String actionId) {
        return actions.get(actionId);
    }

    public @NotNull ActionPopupMenu createActionPopupMenu(@NotNull String place, @NotNull ActionGroup group) {
        return new PopupMenu(place, group);
    }

    /** A JPopupMenu refilled from the group each time it opens. */
    private static final class PopupMenu implements ActionPopupMenu {
        private final JPopupMenu menu = new JPopupMenu();

        PopupMenu(String place, ActionGroup group) {
            menu.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    menu.removeAll();
                    DataContext context = DataManager.getInstance().getDataContext(menu.getInvoker());
                    fill(menu, group, context, place);
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        }

        @Override
        public @NotNull JPopupMenu getComponent() {
            return menu;
        }
    }

    /** Adds the group's visible children to a JPopupMenu or JMenu; returns how many items were added. */
    static int fill(JComponent menu, ActionGroup group, DataContext context, String place) {
        int count = 0;
        boolean separatorPending = false;
        for (AnAction child : group.getChildren(new AnActionEvent(null, context, place, group.getTemplatePresentation().clone()))) {
            if (child instanceof Separator) {
                separatorPending = count > 0;
                continue;
            }
            Presentation presentation = child.getTemplatePresentation().clone();
            AnActionEvent event = new AnActionEvent(null, context, place, presentation);
            try {
                // Every update runs here on the calling Swing thread, whatever
                // getActionUpdateThread() returns; the platform runs BGT updates off the event
                // dispatch thread.
                child.update(event);
            } catch (RuntimeException ex) {
                LOG.warn("update failed: " + child, ex);
                continue;
            }
            if (!presentation.isVisible()) {
                continue;
            }
            if (child instanceof ActionGroup && !((ActionGroup) child).isPopup()) {
                if (separatorPending) {
                    addSeparator(menu);
                    separatorPending = false;
                }
                count += fill(menu, (ActionGroup) child, context, place);
                continue;
            }
            JMenuItem item;
            if (child instanceof ActionGroup) {
                JMenu sub = new JMenu(presentation.getText());
                if (fill(sub, (ActionGroup) child, context, place) == 0) {
                    continue;
                }
                item = sub;
            } else if (child instanceof ToggleAction) {
                item = new JCheckBoxMenuItem(presentation.getText(), ((ToggleAction) child).isSelected(event));
                // A click reuses the event and presentation made when the menu opened and calls
                // actionPerformed with no fresh update, unlike the platform, which updates the
                // action again just before performing it.
                item.addActionListener(e -> perform(child, event));
            } else {
                item = new JMenuItem(presentation.getText());
                item.addActionListener(e -> perform(child, event));
            }
            item.setIcon(presentation.getIcon());
            item.setEnabled(presentation.isEnabled());
            item.setToolTipText(presentation.getDescription());
            if (separatorPending) {
                addSeparator(menu);
                separatorPending = false;
            }
            if (menu instanceof JMenu) {
                ((JMenu) menu).add(item);
            } else {
                menu.add(item);
            }
            count++;
        }
        return count;
    }

    private static void addSeparator(JComponent menu) {
        if (menu instanceof JMenu) {
            ((JMenu) menu).addSeparator();
        } else {
            ((JPopupMenu) menu).addSeparator();
        }
    }

    private static void perform(AnAction action, AnActionEvent event) {
        try {
            action.actionPerformed(event);
        } catch (RuntimeException ex) {
            LOG.error("action failed: " + action, ex);
        }
    }
}
