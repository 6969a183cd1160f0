// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.CustomStatusBarWidget;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A project's status bar (a project service): an info text at the left, widgets at the right. */
public class IdeStatusBarImpl extends JPanel implements StatusBar, Disposable {
    private final Project project;
    private final Map<String, StatusBarWidget> widgets = new LinkedHashMap<>();
    private final JLabel info = new JLabel(" ");
    private final JPanel widgetsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));

    public IdeStatusBarImpl(@NotNull Project project) {
        super(new BorderLayout());
        this.project = project;
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY),
                BorderFactory.createEmptyBorder(2, 6, 2, 6)));
        add(info, BorderLayout.CENTER);
        add(widgetsPanel, BorderLayout.EAST);
    }

    /** Installs the widget; a CustomStatusBarWidget's component is shown at the right. Same id again: ignored. */
    @Override
    public void addWidget(@NotNull StatusBarWidget widget) {
        if (widgets.containsKey(widget.ID())) {
            return;
        }
        widgets.put(widget.ID(), widget);
        widget.install(this);
        if (widget instanceof CustomStatusBarWidget) {
            widgetsPanel.add(((CustomStatusBarWidget) widget).getComponent());
        }
        revalidate();
        repaint();
    }

    @Override
    public void removeWidget(@NotNull String id) {
        StatusBarWidget widget = widgets.remove(id);
        if (widget == null) {
            return;
        }
        if (widget instanceof CustomStatusBarWidget) {
            widgetsPanel.remove(((CustomStatusBarWidget) widget).getComponent());
        }
        widget.dispose();
        revalidate();
        repaint();
    }

    @Override
    public @Nullable StatusBarWidget getWidget(@NotNull String id) {
        return widgets.get(id);
    }

    public @NotNull List<StatusBarWidget> getAllWidgets() {
        return new ArrayList<>(widgets.values());
    }

    @Override
    public void setInfo(@Nullable String text) {
        info.setText(text == null || text.isEmpty() ? " " : text);
    }

    @Override
    public @Nullable String getInfo() {
        String text = info.getText();
        return " ".equals(text) ? null : text;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return this;
    }

    @Override
    public @Nullable Project getProject() {
        return project;
    }

    @Override
    public void dispose() {
        for (String id : new ArrayList<>(widgets.keySet())) {
            removeWidget(id);
        }
    }
}
