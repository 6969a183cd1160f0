// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Condition;
import com.intellij.util.messages.MessageBus;

import java.util.concurrent.Future;

public interface Application extends Disposable {
    <T> T getService(Class<T> serviceClass);

    MessageBus getMessageBus();

    void invokeLater(Runnable runnable);

    void invokeLater(Runnable runnable, Condition<?> expired);

    void invokeAndWait(Runnable runnable);

    Future<?> executeOnPooledThread(Runnable action);

    void runWriteAction(Runnable action);

    boolean isDispatchThread();

    boolean isInternal();

    void saveSettings();

    void exit();
}
