// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.content.impl;

import com.intellij.openapi.Disposable;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Contents in a panel: a row of tabs (when more than one page has a name) above the selected page. */
public class ContentManagerImpl implements ContentManager {
    private final List<Content> contents = new ArrayList<>();
    private final JPanel component = new JPanel(new BorderLayout());
    private final JPanel tabs = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final List<Runnable> changeListeners = new ArrayList<>();
    private Content selected;

    public ContentManagerImpl() {
        component.add(tabs, BorderLayout.NORTH);
        tabs.setVisible(false);
    }

    /** Stand-in: told after contents or the selection change (the tool window's title follows). */
    public void addChangeListener(@NotNull Runnable listener) {
        changeListeners.add(listener);
    }

    @Override
    public void addContent(@NotNull Content content) {
        contents.add(content);
        if (selected == null) {
            selected = content;
        }
        contentsChanged();
    }

    @Override
    public boolean removeContent(@NotNull Content content, boolean dispose) {
        int index = contents.indexOf(content);
        if (index < 0) {
            return false;
        }
        contents.remove(index);
        // Only a component that is itself Disposable is disposed in this stub. The platform
        // manager disposes the Content through Disposer, which also disposes whatever was
        // registered under it.
        if (dispose && content.getComponent() instanceof Disposable) {
            ((Disposable) content.getComponent()).dispose();
        }
        if (selected == content) {
            selected = contents.isEmpty() ? null : contents.get(Math.min(index, contents.size() - 1));
        }
        contentsChanged();
        return true;
    }

    @Override
    public void removeAllContents(boolean dispose) {
        for (Content content : new ArrayList<>(contents)) {
            removeContent(content, dispose);
        }
    }

    @Override
    public void setSelectedContent(@NotNull Content content, boolean requestFocus) {
        if (!contents.contains(content)) {
            return;
        }
        selected = content;
        contentsChanged();
        if (requestFocus) {
            content.getComponent().requestFocusInWindow();
        }
    }

    @Override
    public @Nullable Content getSelectedContent() {
        return selected;
    }

    @Override
    public @Nullable Content findContent(String displayName) {
        for (Content content : contents) {
            if (Objects.equals(content.getDisplayName(), displayName)) {
                return content;
            }
        }
        return null;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return component;
    }

    private void contentsChanged() {
        BorderLayout layout = (BorderLayout) component.getLayout();
        java.awt.Component center = layout.getLayoutComponent(BorderLayout.CENTER);
        if (center != null && (selected == null || center != selected.getComponent())) {
            component.remove(center);
        }
        if (selected != null && selected.getComponent().getParent() != component) {
            component.add(selected.getComponent(), BorderLayout.CENTER);
        }
        tabs.removeAll();
        ButtonGroup group = new ButtonGroup();
        int named = 0;
        for (Content content : contents) {
            String name = content.getDisplayName();
            if (name != null && !name.isEmpty()) {
                named++;
            }
            JToggleButton tab = new JToggleButton(name == null || name.isEmpty() ? "-" : name, content == selected);
            tab.addActionListener(e -> setSelectedContent(content, true));
            group.add(tab);
            tabs.add(tab);
        }
        tabs.setVisible(contents.size() > 1 && named > 0);
        component.revalidate();
        component.repaint();
        for (Runnable listener : new ArrayList<>(changeListeners)) {
            listener.run();
        }
    }
}
