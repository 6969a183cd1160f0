// Stand-in for IntelliJ IDEA's host (not the real product): loads plugins and registers what their plugin.xml declares.
package standin.ide;

import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.util.IconLoader;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** Reads META-INF/plugin.xml of each plugin and registers its declarations with the platform stand-in. */
public final class PluginLoader {
    private static final Logger LOG = Logger.getInstance(PluginLoader.class);

    /** A loaded plugin: its descriptor and the extensions the host applies per project. */
    public static final class LoadedPlugin {
        public final IdeaPluginDescriptorImpl descriptor;
        public final ClassLoader loader;
        public final Path path;
        /** Installed in the plugins folder (can be uninstalled), not taken from the class path. */
        public final boolean installed;
        final List<Element> toolWindows = new ArrayList<>();
        final List<String> widgetFactories = new ArrayList<>();
        final List<String> startupActivities = new ArrayList<>();
        final List<Element> projectListeners = new ArrayList<>();
        MessageBusConnection appConnection;

        LoadedPlugin(IdeaPluginDescriptorImpl descriptor, ClassLoader loader, Path path, boolean installed) {
            this.descriptor = descriptor;
            this.loader = loader;
            this.path = path;
            this.installed = installed;
        }

        @Override
        public String toString() {
            return descriptor.getName() + " " + descriptor.getVersion() + " (" + path + ")";
        }
    }

    private PluginLoader() {
    }

    /** Every {@code <plugins path>/<name>/lib/*.jar} folder, each in a class loader of its own. */
    public static List<LoadedPlugin> loadInstalled() {
        List<LoadedPlugin> plugins = new ArrayList<>();
        Path root = Path.of(PathManager.getPluginsPath());
        if (!Files.isDirectory(root)) {
            return plugins;
        }
        try (Stream<Path> dirs = Files.list(root)) {
            // Plugin folders load in name order, and no <depends> element is ever read. In
            // IntelliJ, plugins are ordered by their dependencies, and a plugin whose required
            // dependency is missing is not loaded.
            for (Path dir : dirs.sorted().toList()) {
                Path lib = dir.resolve("lib");
                if (!Files.isDirectory(lib)) {
                    continue;
                }
                List<URL> jars = new ArrayList<>();
                try (Stream<Path> files = Files.list(lib)) {
                    for (Path jar : files.filter(f -> f.toString().endsWith(".jar")).sorted().toList()) {
                        jars.add(jar.toUri().toURL());
                    }
                }
                // The only parent here is the host's class loader. In IntelliJ, a plugin's class
                // loader can also see the classes of the plugins it depends on.
                URLClassLoader loader = new URLClassLoader("plugin " + dir.getFileName(), jars.toArray(new URL[0]),
                        PluginLoader.class.getClassLoader());
                URL xml = loader.findResource("META-INF/plugin.xml");
                if (xml == null) {
                    LOG.warn("no META-INF/plugin.xml in " + lib);
                    continue;
                }
                try {
                    plugins.add(load(loader, xml, dir, true));
                } catch (Exception e) {
                    LOG.error("cannot load plugin " + dir, e);
                }
            }
        } catch (IOException e) {
            LOG.error("cannot list " + root, e);
        }
        return plugins;
    }

    /** The plugin whose META-INF/plugin.xml is on the given class loader (tests; no plugin: null). */
    public static LoadedPlugin loadFromClassPath(ClassLoader loader, Path pluginPath) throws Exception {
        URL xml = loader.getResource("META-INF/plugin.xml");
        return xml == null ? null : load(loader, xml, pluginPath, false);
    }

    /** Where a class-path plugin.xml lives: its jar, or the classes folder above META-INF. */
    static Path classPathRoot(URL xml) {
        try {
            String s = xml.toString();
            if (s.startsWith("jar:")) {
                return Path.of(new URL(s.substring(4, s.indexOf("!/"))).toURI());
            }
            return Path.of(xml.toURI()).getParent().getParent();
        } catch (Exception e) {
            return Path.of(".").toAbsolutePath();
        }
    }

    static LoadedPlugin load(ClassLoader loader, URL xml, Path path, boolean installed) throws Exception {
        Element root;
        try (InputStream in = xml.openStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        String name = text(root, "name");
        String id = text(root, "id");
        id = id.isEmpty() ? name : id;
        IdeaPluginDescriptorImpl descriptor = new IdeaPluginDescriptorImpl(PluginId.getId(id), name.isEmpty() ? id : name,
                text(root, "version"), path);
        LoadedPlugin plugin = new LoadedPlugin(descriptor, loader, path, installed);
        PluginManagerCore.registerPlugin(descriptor);
        ApplicationImpl app = (ApplicationImpl) ApplicationManager.getApplication();

        // Notification groups first: the plugin reads them in static fields as soon as its classes initialise.
        List<Element> extensions = new ArrayList<>();
        for (Element ext : children(root, "extensions")) {
            String ns = ext.getAttribute("defaultExtensionNs");
            // Extensions under any other defaultExtensionNs are dropped, and nothing is logged.
            // IntelliJ would register them for the extension points that other plugins declare.
            if (ns.isEmpty() || ns.equals("com.intellij")) {
                extensions.addAll(children(ext, null));
            }
        }
        for (Element e : extensions) {
            if (e.getTagName().equals("notificationGroup")) {
                NotificationGroup.register(e.getAttribute("id"), displayType(e.getAttribute("displayType")));
            }
        }
        for (Element e : extensions) {
            switch (e.getTagName()) {
                case "applicationService" -> {
                    Class<?> impl = Class.forName(e.getAttribute("serviceImplementation"), false, loader);
                    String iface = e.getAttribute("serviceInterface");
                    app.registerService(iface.isEmpty() ? impl : Class.forName(iface, false, loader), impl);
                }
                case "applicationConfigurable" -> ShowSettingsUtil.getInstance().register(
                        Class.forName(e.getAttribute("instance"), false, loader).asSubclass(Configurable.class));
                case "toolWindow" -> plugin.toolWindows.add(e);
                case "statusBarWidgetFactory" -> plugin.widgetFactories.add(e.getAttribute("implementation"));
                case "postStartupActivity", "startupActivity" -> plugin.startupActivities.add(e.getAttribute("implementation"));
                case "notificationGroup" -> { }
                // IntelliJ handles many more extension tags than the few matched above. Here,
                // every other tag only produces this log line.
                default -> LOG.info("plugin " + id + ": extension <" + e.getTagName() + "> not supported by the stand-in IDE");
            }
        }

        plugin.appConnection = app.getMessageBus().connect();
        for (Element listeners : children(root, "applicationListeners")) {
            for (Element l : children(listeners, "listener")) {
                // Application listeners are created here, while the plugin is still loading.
                // IntelliJ creates declared listeners lazily, when their topic first delivers a
                // message.
                subscribe(plugin.appConnection, loader, l);
            }
        }
        for (Element listeners : children(root, "projectListeners")) {
            plugin.projectListeners.addAll(children(listeners, "listener"));
        }

        for (Element actions : children(root, "actions")) {
            for (Element a : children(actions, null)) {
                registerAction(a, null, loader);
            }
        }
        LOG.info("loaded plugin " + plugin);
        return plugin;
    }

    /** Instantiates a {@code <listener class topic>} and subscribes it to the topic's static Topic field. */
    static void subscribe(MessageBusConnection connection, ClassLoader loader, Element listener) throws Exception {
        Object handler = newInstance(Class.forName(listener.getAttribute("class"), true, loader));
        connection.subscribe(topic(listener.getAttribute("topic"), loader), handler);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Topic topic(String listenerClassName, ClassLoader loader) throws Exception {
        Class<?> listenerClass = Class.forName(listenerClassName, true, loader);
        if (listenerClass == DynamicPluginListener.class) {
            return DynamicPluginListener.TOPIC;
        }
        for (Field f : listenerClass.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && Topic.class.isAssignableFrom(f.getType())) {
                return (Topic) f.get(null);
            }
        }
        if (listenerClass == com.intellij.openapi.project.ProjectManagerListener.class) {
            return com.intellij.openapi.project.ProjectManager.TOPIC;
        }
        throw new IllegalArgumentException("no topic for listener " + listenerClassName);
    }

    private static void registerAction(Element e, DefaultActionGroup parent, ClassLoader loader) throws Exception {
        ActionManager manager = ActionManager.getInstance();
        AnAction action;
        switch (e.getTagName()) {
            case "action" -> action = (AnAction) newInstance(Class.forName(e.getAttribute("class"), true, loader));
            case "group" -> {
                String cls = e.getAttribute("class");
                DefaultActionGroup group = cls.isEmpty() ? new DefaultActionGroup()
                        : (DefaultActionGroup) newInstance(Class.forName(cls, true, loader));
                if (e.hasAttribute("popup")) {
                    group.setPopup(Boolean.parseBoolean(e.getAttribute("popup")));
                }
                action = group;
            }
            case "reference" -> action = manager.getAction(e.getAttribute("ref"));
            case "separator" -> {
                if (parent != null) {
                    parent.addSeparator();
                }
                return;
            }
            default -> {
                return;
            }
        }
        if (action == null) {
            return;
        }
        Presentation presentation = action.getTemplatePresentation();
        if (isEmpty(presentation.getText()) && e.hasAttribute("text")) {
            presentation.setText(e.getAttribute("text"));
        }
        if (isEmpty(presentation.getDescription()) && e.hasAttribute("description")) {
            presentation.setDescription(e.getAttribute("description"));
        }
        if (presentation.getIcon() == null && e.hasAttribute("icon")) {
            presentation.setIcon(IconLoader.getIcon(e.getAttribute("icon"), action.getClass()));
        }
        String id = e.getAttribute("id");
        if (!e.getTagName().equals("reference") && !id.isEmpty()) {
            manager.registerAction(id, action);
        }
        if (parent != null) {
            parent.add(action);
        }
        for (Element addTo : children(e, "add-to-group")) {
            AnAction group = manager.getAction(addTo.getAttribute("group-id"));
            if (group instanceof DefaultActionGroup) {
                // Only the anchor "first" is honoured; "last", "before" and "after" all append at
                // the end. IntelliJ puts "before" and "after" next to the action named by
                // relative-to-action.
                if ("first".equals(addTo.getAttribute("anchor"))) {
                    ((DefaultActionGroup) group).addAction(action, com.intellij.openapi.actionSystem.Constraints.FIRST);
                } else {
                    ((DefaultActionGroup) group).add(action);
                }
            } else {
                LOG.warn("add-to-group: no group " + addTo.getAttribute("group-id"));
            }
        }
        if (action instanceof DefaultActionGroup && e.getTagName().equals("group")) {
            for (Element child : children(e, null)) {
                registerAction(child, (DefaultActionGroup) action, loader);
            }
        }
    }

    private static NotificationDisplayType displayType(String value) {
        try {
            return NotificationDisplayType.valueOf(value);
        } catch (IllegalArgumentException e) {
            return NotificationDisplayType.BALLOON;
        }
    }

    static Object newInstance(Class<?> cls) throws ReflectiveOperationException {
        var ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String text(Element parent, String tag) {
        List<Element> list = children(parent, tag);
        return list.isEmpty() ? "" : list.get(0).getTextContent().trim();
    }

    /** Child elements with the tag (null: all). */
    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
