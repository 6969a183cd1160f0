// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Condition;
import com.intellij.util.messages.MessageBus;

public interface Project extends Disposable {
    String getName();

    String getBasePath();

    MessageBus getMessageBus();

    boolean isDisposed();

    Condition<?> getDisposed();

    /** Per-project services, made once per class with a (Project) or no-arg constructor. */
    <T> T getService(Class<T> serviceClass);
}
