// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Dimension;

public class ComponentPopupBuilderImpl implements ComponentPopupBuilder {
    private final JComponent component;
    private final JComponent preferredFocus;
    private boolean movable;
    private boolean focusable;
    private boolean requestFocus;
    private boolean cancelOnClickOutside = true;
    private boolean cancelOnWindowDeactivation = true;
    private boolean cancelOnOtherWindowOpen;
    private Project project;
    private Dimension minSize;

    public ComponentPopupBuilderImpl(@NotNull JComponent component, @Nullable JComponent preferredFocus) {
        this.component = component;
        this.preferredFocus = preferredFocus;
    }

    @Override
    public @NotNull ComponentPopupBuilder setResizable(boolean resizable) {
        return this; // a JWindow popup is never resizable
    }

    @Override
    public @NotNull ComponentPopupBuilder setMovable(boolean movable) {
        this.movable = movable;
        return this;
    }

    @Override
    public @NotNull ComponentPopupBuilder setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    @Override
    public @NotNull ComponentPopupBuilder setRequestFocus(boolean requestFocus) {
        this.requestFocus = requestFocus;
        return this;
    }

    @Override
    public @NotNull ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) {
        this.cancelOnClickOutside = cancel;
        return this;
    }

    @Override
    public @NotNull ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) {
        this.cancelOnWindowDeactivation = cancel;
        return this;
    }

    @Override
    public @NotNull ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel) {
        this.cancelOnOtherWindowOpen = cancel;
        return this;
    }

    @Override
    public @NotNull ComponentPopupBuilder setProject(@Nullable Project project) {
        this.project = project;
        return this;
    }

    @Override
    public @NotNull ComponentPopupBuilder setMinSize(@Nullable Dimension minSize) {
        this.minSize = minSize;
        return this;
    }

    @Override
    public @NotNull JBPopup createPopup() {
        AbstractPopup popup = new AbstractPopup(component, preferredFocus);
        popup.movable = movable;
        popup.focusable = focusable;
        popup.requestFocus = requestFocus;
        popup.cancelOnClickOutside = cancelOnClickOutside;
        popup.cancelOnWindowDeactivation = cancelOnWindowDeactivation;
        popup.cancelOnOtherWindowOpen = cancelOnOtherWindowOpen;
        popup.minSize = minSize;
        popup.setProject(project);
        return popup;
    }
}
