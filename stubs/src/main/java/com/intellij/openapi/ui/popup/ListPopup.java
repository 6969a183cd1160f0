// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.ui.popup;

/** A popup list of choices (action-group popups); choosing an item closes it and runs the item. */
public interface ListPopup extends JBPopup {
    /** Chooses the selected item (as Enter does). */
    void handleSelect(boolean handleFinalChoices);
}
