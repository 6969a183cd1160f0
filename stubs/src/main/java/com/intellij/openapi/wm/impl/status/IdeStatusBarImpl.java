// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.wm.CustomStatusBarWidget;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** A project's status bar (a project service): widgets at the right. */
public class IdeStatusBarImpl extends JPanel implements StatusBar, Disposable {
    private final Map<String, StatusBarWidget> widgets = new LinkedHashMap<>();
    private final JPanel widgetsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));

    public IdeStatusBarImpl() {
        super(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY),
                BorderFactory.createEmptyBorder(2, 6, 2, 6)));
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
        // This stub shows only the components of CustomStatusBarWidget widgets; IntelliJ also
        // draws widgets that give just a text or icon presentation.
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

    @Override
    public @NotNull JComponent getComponent() {
        return this;
    }

    @Override
    public void dispose() {
        for (String id : new ArrayList<>(widgets.keySet())) {
            removeWidget(id);
        }
    }
}
