// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.function.Supplier;

/** How an action looks in one place (text, description, icon, enabled, visible); changes are announced to listeners. */
public final class Presentation implements Cloneable {
    public static final String PROP_TEXT = "text";
    public static final String PROP_DESCRIPTION = "description";
    public static final String PROP_ICON = "icon";
    public static final String PROP_ENABLED = "enabled";
    public static final String PROP_VISIBLE = "visible";

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private Supplier<String> textSupplier = () -> null;
    private Supplier<String> descriptionSupplier = () -> null;
    private Icon icon;
    private boolean enabled = true;
    private boolean visible = true;

    public Presentation() {
    }

    public Presentation(@Nullable String text) {
        this.textSupplier = () -> text;
    }

    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public @Nullable String getText() {
        return textSupplier.get();
    }

    /**
     * The text is stored as given, so an ampersand stays in it; IntelliJ's setText(String) treats
     * it as a mnemonic marker and removes it from the shown text.
     */
    public void setText(@Nullable String text) {
        setText(() -> text);
    }

    public void setText(@NotNull Supplier<String> text) {
        if (!changeSupport.hasListeners(PROP_TEXT)) {
            textSupplier = text; // suppliers are asked lazily, on getText()
            return;
        }
        String old = getText();
        textSupplier = text;
        changeSupport.firePropertyChange(PROP_TEXT, old, getText());
    }

    public @Nullable String getDescription() {
        return descriptionSupplier.get();
    }

    public void setDescription(@Nullable String description) {
        setDescription(() -> description);
    }

    public void setDescription(@NotNull Supplier<String> description) {
        if (!changeSupport.hasListeners(PROP_DESCRIPTION)) {
            descriptionSupplier = description;
            return;
        }
        String old = getDescription();
        descriptionSupplier = description;
        changeSupport.firePropertyChange(PROP_DESCRIPTION, old, getDescription());
    }

    public @Nullable Icon getIcon() {
        return icon;
    }

    public void setIcon(@Nullable Icon icon) {
        Icon old = this.icon;
        this.icon = icon;
        if (!Objects.equals(old, icon)) {
            changeSupport.firePropertyChange(PROP_ICON, old, icon);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        changeSupport.firePropertyChange(PROP_ENABLED, old, enabled);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        changeSupport.firePropertyChange(PROP_VISIBLE, old, visible);
    }

    public boolean isEnabledAndVisible() {
        return enabled && visible;
    }

    public void setEnabledAndVisible(boolean enabledAndVisible) {
        setEnabled(enabledAndVisible);
        setVisible(enabledAndVisible);
    }

    /** Copies text, description, icon, enabled and visible (listeners are not copied). */
    @Override
    public @NotNull Presentation clone() {
        try {
            Presentation copy = (Presentation) super.clone();
            copy.changeSupport = new PropertyChangeSupport(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Presentation(" + getText() + ", enabled=" + enabled + ", visible=" + visible + ")";
    }
}
