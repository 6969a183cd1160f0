// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.internal.statistic.eventLog.events;

import org.jetbrains.annotations.NotNull;

/** A named usage-statistics field; {@link #with} pairs it with a value. */
public class EventField<T> {
    private final String name;

    public EventField(@NotNull String name) {
        this.name = name;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull EventPair<T> with(T data) {
        return new EventPair<>(this, data);
    }
}
