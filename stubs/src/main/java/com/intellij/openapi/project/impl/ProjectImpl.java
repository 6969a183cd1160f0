// Stand-in for IntelliJ IDEA's project (not the real product): a folder with its message bus and services.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.util.messages.MessageBus;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProjectImpl implements Project {
    private final Path basePath;
    private final MessageBus messageBus = new MessageBus();
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private volatile boolean disposed;

    public ProjectImpl(Path basePath) {
        this.basePath = basePath.toAbsolutePath().normalize();
    }

    @Override
    public String getName() {
        return basePath.getFileName() == null ? basePath.toString() : basePath.getFileName().toString();
    }

    @Override
    public String getBasePath() {
        return basePath.toString().replace('\\', '/');
    }

    @Override
    public MessageBus getMessageBus() {
        return messageBus;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public Condition<?> getDisposed() {
        return o -> disposed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        // This stub builds any class on first request; IntelliJ serves only classes declared in
        // plugin.xml or marked @Service.
        if (service == null && !disposed) {
            try {
                Constructor<?> ctor;
                try {
                    ctor = serviceClass.getDeclaredConstructor(Project.class);
                    ctor.setAccessible(true);
                    service = ctor.newInstance(this);
                } catch (NoSuchMethodException e) {
                    ctor = serviceClass.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    service = ctor.newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create project service " + serviceClass.getName(), e);
            }
            services.put(serviceClass, service);
        }
        return (T) service;
    }

    @Override
    public void dispose() {
        List<Object> all;
        synchronized (this) {
            disposed = true;
            all = new ArrayList<>(services.values());
        }
        for (Object service : all) {
            if (service instanceof Disposable) {
                ((Disposable) service).dispose();
            }
        }
        messageBus.dispose();
    }

    @Override
    public String toString() {
        return "Project(" + getName() + ")";
    }
}
