// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One instance per id string. */
public final class PluginId implements Comparable<PluginId> {
    private static final Map<String, PluginId> IDS = new ConcurrentHashMap<>();

    private final String idString;

    private PluginId(String idString) {
        this.idString = idString;
    }

    public static PluginId getId(String idString) {
        return IDS.computeIfAbsent(idString, PluginId::new);
    }

    public String getIdString() {
        return idString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PluginId && idString.equals(((PluginId) o).idString);
    }

    @Override
    public int hashCode() {
        return idString.hashCode();
    }

    @Override
    public int compareTo(PluginId o) {
        return idString.compareTo(o.idString);
    }

    @Override
    public String toString() {
        return idString;
    }
}
