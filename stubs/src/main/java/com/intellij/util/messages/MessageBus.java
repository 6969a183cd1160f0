// Stand-in for IntelliJ IDEA's platform API (not the real product): a plain synchronous message bus.
package com.intellij.util.messages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Delivers each published call to every handler subscribed on a live connection. */
public class MessageBus {
    private final Map<Topic<?>, List<Object[]>> handlers = new ConcurrentHashMap<>();
    private final Map<Topic<?>, Object> publishers = new ConcurrentHashMap<>();

    public MessageBusConnection connect() {
        return new MessageBusConnection() {
            private final List<Object[]> mine = new ArrayList<>();

            @Override
            public <L> void subscribe(Topic<L> topic, L handler) {
                Object[] entry = {this, handler};
                synchronized (mine) {
                    mine.add(entry);
                }
                handlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(entry);
            }

            @Override
            public void disconnect() {
                synchronized (mine) {
                    for (List<Object[]> list : handlers.values()) {
                        list.removeAll(mine);
                    }
                    mine.clear();
                }
            }

            @Override
            public void dispose() {
                disconnect();
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <L> L syncPublisher(Topic<L> topic) {
        return (L) publishers.computeIfAbsent(topic, t -> Proxy.newProxyInstance(topic.getListenerClass().getClassLoader(),
                new Class<?>[]{topic.getListenerClass()}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("toString") ? "publisher of " + topic
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : proxy == args[0];
                    }
                    for (Object[] entry : handlers.getOrDefault(topic, List.of())) {
                        try {
                            method.invoke(entry[1], args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                    return null;
                }));
    }

    public void dispose() {
        handlers.clear();
    }
}
