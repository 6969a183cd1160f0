// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A typed name for a value in a {@link DataContext}; components carry it as a client property named {@link #getName()}. */
public final class DataKey<T> {
    private static final Map<String, DataKey<?>> KEYS = new ConcurrentHashMap<>();

    private final String name;

    private DataKey(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public static <T> @NotNull DataKey<T> create(@NotNull String name) {
        return (DataKey<T>) KEYS.computeIfAbsent(name, DataKey::new);
    }

    public @NotNull String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public @Nullable T getData(@NotNull DataContext dataContext) {
        return (T) dataContext.getData(name);
    }

    public boolean is(String dataId) {
        return name.equals(dataId);
    }

    @Override
    public String toString() {
        return name;
    }
}
