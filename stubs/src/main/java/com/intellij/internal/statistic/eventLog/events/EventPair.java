// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.internal.statistic.eventLog.events;

import org.jetbrains.annotations.NotNull;

/** A usage-statistics field with its value (a plain value; the stand-in records no statistics). */
public final class EventPair<T> {
    private final EventField<T> field;
    private final T data;

    public EventPair(@NotNull EventField<T> field, T data) {
        this.field = field;
        this.data = data;
    }

    @Override
    public String toString() {
        return field.getName() + "=" + data;
    }
}
