// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Values by data id (see {@link DataKey}), e.g. the project, editor or tool window an action works on. */
public interface DataContext {
    DataContext EMPTY_CONTEXT = dataId -> null;

    @Nullable Object getData(@NotNull String dataId);
}
