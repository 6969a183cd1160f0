// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.popup.list;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.popup.JBPopupFactory.ActionSelectionAid;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.ui.popup.AbstractPopup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * An action-group popup: a list of the group's actions (update run with the given data context; invisible ones
 * left out, disabled ones only when asked for; sub-groups inlined). A click or Enter closes it and runs the chosen
 * action with the data context; Escape closes it.
 */
public class ListPopupImpl extends AbstractPopup implements ListPopup {
    private static final Logger LOG = Logger.getInstance(ListPopupImpl.class);
    private static final String PLACE = "popup";

    private final DataContext dataContext;
    private final JList<Item> list;

    private static final class Item {
        final AnAction action;
        final Presentation presentation;
        final String label;

        Item(AnAction action, Presentation presentation, String label) {
            this.action = action;
            this.presentation = presentation;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public ListPopupImpl(@Nullable String title, @NotNull ActionGroup group, @NotNull DataContext dataContext,
                         @Nullable ActionSelectionAid aid, boolean showDisabledActions) {
        super(new JPanel(new BorderLayout()), null);
        this.dataContext = dataContext;
        List<Item> items = new ArrayList<>();
        collect(group, dataContext, showDisabledActions, items, aid);
        list = new JList<>(items.toArray(new Item[0]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(l, value, index, selected, focus);
                Item item = (Item) value;
                label.setIcon(item.presentation.getIcon());
                label.setEnabled(item.presentation.isEnabled());
                label.setToolTipText(item.presentation.getDescription());
                label.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 16));
                return label;
            }
        });
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).presentation.isEnabled()) {
                list.setSelectedIndex(i);
                break;
            }
        }
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                int index = list.locationToIndex(e.getPoint());
                if (SwingUtilities.isLeftMouseButton(e) && index >= 0 && list.getCellBounds(index, index).contains(e.getPoint())) {
                    choose(index, e);
                }
            }
        });
        list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "choose");
        list.getActionMap().put("choose", new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleSelect(true);
            }
        });
        list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        list.getActionMap().put("close", new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        JPanel panel = (JPanel) ((BorderLayout) content.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        if (title != null && !title.isEmpty()) {
            JLabel titleLabel = new JLabel(title);
            titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
            titleLabel.setFont(titleLabel.getFont().deriveFont(java.awt.Font.BOLD));
            panel.add(titleLabel, BorderLayout.NORTH);
        }
        panel.add(list, BorderLayout.CENTER);
        focusable = true;
        requestFocus = true;
    }

    private static void collect(ActionGroup group, DataContext context, boolean showDisabled, List<Item> items,
                                ActionSelectionAid aid) {
        for (AnAction child : group.getChildren(new AnActionEvent(null, context, PLACE, group.getTemplatePresentation().clone()))) {
            if (child instanceof Separator) {
                continue;
            }
            Presentation presentation = child.getTemplatePresentation().clone();
            try {
                child.update(new AnActionEvent(null, context, PLACE, presentation));
            } catch (RuntimeException e) {
                LOG.warn("update failed: " + child, e);
                continue;
            }
            if (!presentation.isVisible() || (!presentation.isEnabled() && !showDisabled)) {
                continue;
            }
            if (child instanceof ActionGroup) {
                collect((ActionGroup) child, context, showDisabled, items, aid);
                continue;
            }
            String text = presentation.getText() == null ? "" : presentation.getText();
            int n = items.size() + 1;
            if (aid == ActionSelectionAid.NUMBERING && n <= 9) {
                text = n + ". " + text;
            } else if (aid == ActionSelectionAid.ALPHA_NUMBERING && n <= 26 + 9) {
                text = (n <= 9 ? String.valueOf(n) : String.valueOf((char) ('A' + n - 10))) + ". " + text;
            }
            items.add(new Item(child, presentation, text));
        }
    }

    /** Stand-in: the list of choices. */
    public @NotNull JList<?> getList() {
        return list;
    }

    @Override
    protected @NotNull JComponent preferredFocusComponent() {
        return list;
    }

    @Override
    public void handleSelect(boolean handleFinalChoices) {
        int index = list.getSelectedIndex();
        if (index >= 0) {
            choose(index, null);
        }
    }

    private void choose(int index, @Nullable InputEvent inputEvent) {
        Item item = list.getModel().getElementAt(index);
        if (!item.presentation.isEnabled()) {
            return;
        }
        closeOk(inputEvent);
        SwingUtilities.invokeLater(() -> {
            AnActionEvent event = new AnActionEvent(inputEvent, dataContext, PLACE, item.presentation);
            try {
                item.action.update(event);
                if (item.presentation.isEnabledAndVisible()) {
                    item.action.actionPerformed(event);
                }
            } catch (RuntimeException e) {
                LOG.error("action failed: " + item.action, e);
            }
        });
    }
}
