// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm.impl.status;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.CustomStatusBarWidget;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A status bar widget showing the state {@link #getWidgetState} gives for the selected file (text, icon, tool tip);
 * a click shows {@link #createPopup} above it, with the widget's data context.
 */
public abstract class EditorBasedStatusBarPopup implements CustomStatusBarWidget {
    private final Project project;
    private final JLabel component = new JLabel();
    private boolean actionEnabled;

    /**
     * The writeableFileRequired argument is ignored in this stub; in IntelliJ, when it is true, a
     * click does nothing while the selected file is read-only.
     */
    protected EditorBasedStatusBarPopup(@NotNull Project project, boolean writeableFileRequired) {
        this.project = project;
        component.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    click();
                }
            }
        });
    }

    protected abstract @NotNull WidgetState getWidgetState(@Nullable VirtualFile file);

    protected abstract @Nullable ListPopup createPopup(@NotNull DataContext context);

    protected abstract @NotNull StatusBarWidget createInstance(@NotNull Project project);

    public final @NotNull Project getProject() {
        return project;
    }

    @Override
    public void install(@NotNull StatusBar statusBar) {
        update();
    }

    @Override
    public @NotNull JComponent getComponent() {
        return component;
    }

    /** Reads the widget state for the selected file again and shows it. */
    public void update() {
        if (project.isDisposed()) {
            return;
        }
        // The widget state is read and shown at once in this stub, on the caller's thread;
        // IntelliJ queues the update and applies it later.
        VirtualFile file = null;
        VirtualFile[] selected = FileEditorManager.getInstance(project).getSelectedFiles();
        if (selected.length > 0) {
            file = selected[0];
        }
        WidgetState state = getWidgetState(file);
        if (state == WidgetState.HIDDEN) {
            component.setVisible(false);
            actionEnabled = false;
            return;
        }
        component.setVisible(true);
        component.setText(state.getText());
        component.setIcon(state.getIcon());
        component.setToolTipText(state.getToolTip());
        actionEnabled = state.isActionEnabled();
    }

    /** Stand-in: what a click does; returns the popup shown, or null when there is none. */
    public @Nullable ListPopup click() {
        update();
        if (!actionEnabled) {
            return null;
        }
        DataContext context = DataManager.getInstance().getDataContext(component);
        ListPopup popup = createPopup(context);
        if (popup != null) {
            Dimension size = popup.getContent().getPreferredSize();
            popup.show(new RelativePoint(component, new Point(0, -size.height)));
        }
        return popup;
    }

    /** What the widget shows. */
    public static class WidgetState {
        public static final WidgetState HIDDEN = new WidgetState("", "", false);

        private final String toolTip;
        private final String text;
        private final boolean actionEnabled;
        private Icon icon;

        public WidgetState(@Nullable String toolTip, @Nullable String text, boolean actionEnabled) {
            this.toolTip = toolTip;
            this.text = text;
            this.actionEnabled = actionEnabled;
        }

        public void setIcon(@Nullable Icon icon) {
            this.icon = icon;
        }

        public @Nullable Icon getIcon() {
            return icon;
        }

        public @Nullable String getText() {
            return text;
        }

        public @Nullable String getToolTip() {
            return toolTip;
        }

        public boolean isActionEnabled() {
            return actionEnabled;
        }
    }
}
