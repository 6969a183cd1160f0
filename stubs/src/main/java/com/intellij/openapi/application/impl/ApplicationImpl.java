// Stand-in for IntelliJ IDEA's application (not the real product): services, persisted state, threads, restart.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Condition;
import com.intellij.util.messages.MessageBus;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ApplicationImpl implements Application {
    private static final Logger LOG = Logger.getInstance(ApplicationImpl.class);

    /** What a restart does; the stand-in IDE re-runs its own command line, tests may replace it. */
    public static Runnable restarter = ApplicationImpl::relaunch;

    private final Map<Class<?>, Class<?>> serviceImpls = new LinkedHashMap<>();
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private final MessageBus messageBus = new MessageBus();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ApplicationImpl pooled thread");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Runnable> exitHooks = new ArrayList<>();

    /** plugin.xml applicationService: the implementation made for an interface. */
    public synchronized void registerService(Class<?> serviceInterface, Class<?> implementation) {
        serviceImpls.put(serviceInterface, implementation);
    }

    /** Stand-in IDE, plugin uninstall: drops the services (and registrations) whose classes the plugin's loader defined. */
    public synchronized void removeServices(ClassLoader pluginLoader) {
        services.entrySet().removeIf(e -> e.getKey().getClassLoader() == pluginLoader || e.getValue().getClass().getClassLoader() == pluginLoader);
        serviceImpls.entrySet().removeIf(e -> e.getKey().getClassLoader() == pluginLoader || e.getValue().getClassLoader() == pluginLoader);
    }

    /** The stand-in IDE's work before it exits or restarts (close the project). */
    public synchronized void addExitHook(Runnable hook) {
        exitHooks.add(hook);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            // A class that was never registered is built from itself in this stub, while IntelliJ
            // IDEA builds unregistered classes only when they are annotated as light services and
            // otherwise returns null.
            Class<?> impl = serviceImpls.getOrDefault(serviceClass, serviceClass);
            if (impl.isInterface() || Modifier.isAbstract(impl.getModifiers())) {
                return null;
            }
            try {
                var constructor = impl.getDeclaredConstructor();
                constructor.setAccessible(true);
                service = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create service " + impl.getName(), e);
            }
            if (service instanceof PersistentStateComponent) {
                loadState((PersistentStateComponent) service);
            }
            services.put(serviceClass, service);
        }
        return (T) service;
    }

    @Override
    public MessageBus getMessageBus() {
        return messageBus;
    }

    @Override
    public void invokeLater(Runnable runnable) {
        // The runnable goes straight onto the Swing event queue with no modality state, unlike
        // IntelliJ IDEA, whose invokeLater takes modal dialogs into account.
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void invokeLater(Runnable runnable, Condition expired) {
        SwingUtilities.invokeLater(() -> {
            if (expired == null || !expired.value(null)) {
                runnable.run();
            }
        });
    }

    @Override
    public void invokeAndWait(Runnable runnable) {
        if (isDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Future<?> executeOnPooledThread(Runnable action) {
        return pool.submit(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                LOG.error("pooled thread", t);
            }
        });
    }

    @Override
    public void runWriteAction(Runnable action) {
        // The action runs at once in the calling thread with no write lock, unlike IntelliJ IDEA,
        // which takes the write lock and requires the event dispatch thread.
        action.run();
    }

    @Override
    public boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    @Override
    public boolean isInternal() {
        // Fixed to false in this stub, while IntelliJ IDEA reports internal mode when it is
        // switched on.
        return false;
    }

    /** Writes every persistent service's state to <config>/<@Storage file>. */
    @Override
    @SuppressWarnings("rawtypes")
    public synchronized void saveSettings() {
        for (Object service : services.values()) {
            if (service instanceof PersistentStateComponent) {
                saveState((PersistentStateComponent) service);
            }
        }
    }

    @Override
    public void exit() {
        List<Runnable> hooks;
        synchronized (this) {
            hooks = new ArrayList<>(exitHooks);
        }
        hooks.forEach(Runnable::run);
        saveSettings();
    }

    public void restart(int flags, String[] beforeRestart) {
        // Both arguments are ignored here: exit hooks and saving always run, unlike IntelliJ IDEA,
        // which reads the flags and runs the beforeRestart commands.
        exit();
        restarter.run();
    }

    @Override
    public void dispose() {
        pool.shutdownNow();
        messageBus.dispose();
    }

    private static void relaunch() {
        ProcessHandle.Info info = ProcessHandle.current().info();
        List<String> command = new ArrayList<>();
        command.add(info.command().orElse(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        Optional<String[]> arguments = info.arguments();
        if (arguments.isPresent()) {
            command.addAll(List.of(arguments.get()));
        } else {
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.addAll(List.of(System.getProperty("sun.java.command", "").split(" ")));
        }
        try {
            new ProcessBuilder(command).inheritIO().start();
        } catch (Exception e) {
            LOG.error("restart failed", e);
        }
        System.exit(0);
    }

    // ---- persisted state: <application><component name=".."><option name="field" value=".."/> or <map> ----

    private static File stateFile(Object component) {
        State state = component.getClass().getAnnotation(State.class);
        if (state == null) {
            return null;
        }
        Storage[] storages = state.storages();
        String file = storages.length > 0 && !storages[0].value().isEmpty() ? storages[0].value() : "other.xml";
        return Path.of(PathManager.getConfigPath(), file).toFile();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void loadState(PersistentStateComponent component) {
        File file = stateFile(component);
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            ParameterizedType type = (ParameterizedType) findStateType(component.getClass());
            Class<?> stateClass = (Class<?>) type.getActualTypeArguments()[0];
            var ctor = stateClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object state = ctor.newInstance();
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            NodeList options = root.getElementsByTagName("option");
            for (int i = 0; i < options.getLength(); i++) {
                Element option = (Element) options.item(i);
                // Only public fields are read, and only boolean, int, long, their boxes, strings
                // and string maps are converted; IntelliJ IDEA's serializer also handles bean
                // properties and many more types.
                Field field = stateClass.getField(option.getAttribute("name"));
                if (Map.class.isAssignableFrom(field.getType())) {
                    Map map = new LinkedHashMap();
                    NodeList entries = option.getElementsByTagName("entry");
                    for (int j = 0; j < entries.getLength(); j++) {
                        Element entry = (Element) entries.item(j);
                        map.put(entry.getAttribute("key"), entry.getAttribute("value"));
                    }
                    field.set(state, map);
                } else {
                    field.set(state, convert(option.getAttribute("value"), field.getType()));
                }
            }
            component.loadState(state);
        } catch (Exception e) {
            LOG.warn("cannot load " + file, e);
        }
    }

    private static java.lang.reflect.Type findStateType(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == PersistentStateComponent.class) {
                    return t;
                }
            }
        }
        throw new IllegalStateException("no state type of " + cls);
    }

    private static Object convert(String value, Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(value);
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(value);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(value);
        }
        return value;
    }

    @SuppressWarnings("rawtypes")
    private static void saveState(PersistentStateComponent component) {
        File file = stateFile(component);
        Object state = component.getState();
        if (file == null || state == null) {
            return;
        }
        try {
            var doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("application");
            doc.appendChild(root);
            Element comp = doc.createElement("component");
            comp.setAttribute("name", component.getClass().getAnnotation(State.class).name());
            root.appendChild(comp);
            for (Field field : state.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value = field.get(state);
                if (value == null) {
                    continue;
                }
                Element option = doc.createElement("option");
                option.setAttribute("name", field.getName());
                if (value instanceof Map) {
                    Element map = doc.createElement("map");
                    for (Object e : ((Map) value).entrySet()) {
                        Map.Entry entry = (Map.Entry) e;
                        if (entry.getValue() == null) {
                            continue; // as IntelliJ IDEA: a null value is left out, so it reads back as absent
                        }
                        Element el = doc.createElement("entry");
                        el.setAttribute("key", String.valueOf(entry.getKey()));
                        el.setAttribute("value", String.valueOf(entry.getValue()));
                        map.appendChild(el);
                    }
                    option.appendChild(map);
                } else {
                    option.setAttribute("value", String.valueOf(value));
                }
                comp.appendChild(option);
            }
            Files.createDirectories(file.toPath().getParent());
            var transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception e) {
            LOG.warn("cannot save " + file, e);
        }
    }
}
