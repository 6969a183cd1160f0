/*
 * Base for toggle buttons that keep their own selected flag instead of reading it from the event,
 * and route every toggle through subclass hooks. Setting the flag to true first runs the
 * registered listeners with the event, then onSelected; setting it to false runs cancelSelected.
 * In both cases updateIcon follows, so the icon matches the new flag.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public abstract class MutuallyExclusiveToggleAction extends ToggleAction {

    /**
     * Starts from the constructor argument; isSelected returns it whatever event is passed.
     */
    private boolean isSelected;

    private List<Function<AnActionEvent, Void>> selectedListeners = new ArrayList<>();

    public MutuallyExclusiveToggleAction(String text, String description, Icon icon, boolean isSelected) {
        super(text, description, icon);
        this.isSelected = isSelected;
    }

    public abstract void onSelected();

    public abstract void cancelSelected();

    public abstract void updateIcon(AnActionEvent e);

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
        return isSelected;
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean selected) {
        // The flag is stored before the hooks run, so updateIcon and anything else calling
        // isSelected sees the new state.
        isSelected = selected;
        if (selected) {
            notifySelectedListeners(e);
            onSelected();
        } else {
            cancelSelected();
        }

        updateIcon(e);
    }

    public void addSelectedListener(Function<AnActionEvent, Void> listener) {
        selectedListeners.add(listener);
    }

    private void notifySelectedListeners(AnActionEvent e) {
        for (Function<AnActionEvent, Void> listener : selectedListeners) {
            listener.apply(e);
        }
    }
}
