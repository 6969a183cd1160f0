// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A place in a group: first, last, or before/after the action with a given id. */
public class Constraints {
    public static final Constraints FIRST = new Constraints(Anchor.FIRST, null);
    public static final Constraints LAST = new Constraints(Anchor.LAST, null);

    public final Anchor myAnchor;
    public final String myRelativeToActionId;

    public Constraints(@NotNull Anchor anchor, @Nullable String relativeToActionId) {
        this.myAnchor = anchor;
        this.myRelativeToActionId = relativeToActionId;
    }
}
