// Stand-in for IntelliJ IDEA's host (not the real product): opens a project folder in one frame with the loaded plugins.
package standin.ide;

import com.intellij.ide.DataManager;
import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBarWidgetFactory;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl;
import com.intellij.util.messages.MessageBusConnection;
import org.w3c.dom.Element;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

/**
 * The stand-in IDE. {@code main(projectDir)} loads the plugins of {@code idea.plugins.path} (and one on the class path);
 * tests call {@link #open(Path)} to run the same host in-process with the plugin from the test class path.
 */
public final class StandInIde {
    private static final Logger LOG = Logger.getInstance(StandInIde.class);

    private final ApplicationImpl app;
    private final ProjectImpl project;
    private final List<PluginLoader.LoadedPlugin> plugins;
    private final List<MessageBusConnection> projectConnections = new ArrayList<>();
    private JFrame frame;
    private Balloons balloons;
    private boolean closed;

    private StandInIde(Path projectDir, List<PluginLoader.LoadedPlugin> plugins) {
        this.app = (ApplicationImpl) ApplicationManager.getApplication();
        this.project = new ProjectImpl(projectDir);
        this.plugins = plugins;
    }

    public static void main(String[] args) throws Exception {
        Path projectDir = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        List<PluginLoader.LoadedPlugin> plugins = new ArrayList<>(PluginLoader.loadInstalled());
        // A plugin put on the host's own class path (java -cp stubs.jar:plugin.jar:...) is loaded too.
        URL xml = StandInIde.class.getClassLoader().getResource("META-INF/plugin.xml");
        if (xml != null) {
            PluginLoader.LoadedPlugin own = PluginLoader.load(StandInIde.class.getClassLoader(), xml, PluginLoader.classPathRoot(xml), false);
            if (plugins.stream().noneMatch(p -> p.descriptor.getPluginId().equals(own.descriptor.getPluginId()))) {
                plugins.add(own);
            }
        }
        StandInIde ide = start(projectDir, plugins);
        ide.frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ide.app.exit();
                System.exit(0);
            }
        });
    }

    /** In-process host for tests: the plugin from the class path, config in {@code idea.config.path}. */
    public static StandInIde open(Path projectDir) throws Exception {
        ClassLoader loader = StandInIde.class.getClassLoader();
        URL xml = loader.getResource("META-INF/plugin.xml");
        List<PluginLoader.LoadedPlugin> plugins = new ArrayList<>();
        if (xml != null) {
            plugins.add(PluginLoader.load(loader, xml, PluginLoader.classPathRoot(xml), false));
        }
        return start(projectDir.toAbsolutePath().normalize(), plugins);
    }

    private static StandInIde start(Path projectDir, List<PluginLoader.LoadedPlugin> plugins) throws Exception {
        AtomicReference<StandInIde> ref = new AtomicReference<>();
        Runnable open = () -> {
            StandInIde ide = new StandInIde(projectDir, plugins);
            ide.openProject();
            ref.set(ide);
        };
        if (SwingUtilities.isEventDispatchThread()) {
            open.run();
        } else {
            SwingUtilities.invokeAndWait(open);
        }
        StandInIde ide = ref.get();
        ide.runStartupActivities();
        return ide;
    }

    public Project project() {
        return project;
    }

    public JFrame frame() {
        return frame;
    }

    public List<PluginLoader.LoadedPlugin> plugins() {
        return plugins;
    }

    /** Closes the project, saves settings and drops the application (tests; the next open starts a fresh one). */
    public void close() throws Exception {
        Runnable close = () -> {
            app.exit();
            frame.dispose();
        };
        if (SwingUtilities.isEventDispatchThread()) {
            close.run();
        } else {
            SwingUtilities.invokeAndWait(close);
        }
        for (PluginLoader.LoadedPlugin plugin : plugins) {
            plugin.appConnection.disconnect();
            PluginManagerCore.unregisterPlugin(plugin.descriptor);
        }
        app.dispose();
        ApplicationManager.setApplication(null);
    }

    // ---- project ----

    private void openProject() {
        app.addExitHook(() -> {
            if (SwingUtilities.isEventDispatchThread()) {
                closeProject();
            } else {
                app.invokeAndWait(this::closeProject);
            }
        });
        frame = new JFrame(project.getName() + " - Stand-in IDE");
        frame.getRootPane().putClientProperty(CommonDataKeys.PROJECT.getName(), project);
        WindowManager.getInstance().setFrame(project, frame);

        IdeStatusBarImpl statusBar = (IdeStatusBarImpl) WindowManager.getInstance().getStatusBar(project);
        ToolWindowManager toolWindows = ToolWindowManager.getInstance(project);
        for (PluginLoader.LoadedPlugin plugin : plugins) {
            try {
                MessageBusConnection connection = app.getMessageBus().connect();
                projectConnections.add(connection);
                for (Element l : plugin.projectListeners) {
                    boolean appTopic = PluginLoader.topic(l.getAttribute("topic"), plugin.loader) == ProjectManager.TOPIC;
                    MessageBusConnection target = appTopic ? connection : project.getMessageBus().connect();
                    PluginLoader.subscribe(target, plugin.loader, l);
                }
                for (Element tw : plugin.toolWindows) {
                    ToolWindowFactory factory = (ToolWindowFactory) PluginLoader.newInstance(
                            Class.forName(tw.getAttribute("factoryClass"), true, plugin.loader));
                    // The factory is not asked whether its window should be available, and the
                    // anchor attribute is never read. Every tool window therefore lands in the one
                    // panel on the east side of the frame, whereas IntelliJ docks each window at
                    // its declared anchor.
                    ToolWindow window = toolWindows.registerToolWindow(tw.getAttribute("id"), factory);
                    if (window.getIcon() == null && tw.hasAttribute("icon")) {
                        window.setIcon(com.intellij.openapi.util.IconLoader.getIcon(tw.getAttribute("icon"), factory.getClass()));
                    }
                }
                for (String name : plugin.widgetFactories) {
                    StatusBarWidgetFactory factory = (StatusBarWidgetFactory) PluginLoader.newInstance(Class.forName(name, true, plugin.loader));
                    // The widget is added without calling the factory's isAvailable(project).
                    // IntelliJ checks that before it shows a status bar widget.
                    statusBar.addWidget(factory.createWidget(project));
                }
            } catch (Exception e) {
                LOG.error("plugin " + plugin + ": cannot open its parts for " + project, e);
            }
        }

        // The project view is a flat, sorted list. It holds at most 5000 files, goes down at most
        // 12 folders, and leaves out dot-files, dot-folders and a top-level target folder.
        // IntelliJ shows a tree of the whole project.
        JList<String> files = new JList<>(listFiles(Path.of(project.getBasePath())).toArray(new String[0]));
        files.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && files.getSelectedValue() != null) {
                    openFile(files.getSelectedValue());
                }
            }
        });
        JScrollPane fileScroll = new JScrollPane(files);
        fileScroll.setPreferredSize(new Dimension(220, 400));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, fileScroll, FileEditorManager.getInstance(project).getComponent());
        JPanel content = new JPanel(new BorderLayout());
        content.add(split, BorderLayout.CENTER);
        content.add(toolWindows.getComponent(), BorderLayout.EAST);
        content.add(statusBar.getComponent(), BorderLayout.SOUTH);
        frame.setContentPane(content);
        frame.setJMenuBar(menuBar());
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setSize(1280, 800);
        frame.setLocationRelativeTo(null);
        balloons = new Balloons(frame);
        frame.setVisible(true);
    }

    /** Opens a file of the project (relative path) in the editor. */
    public void openFile(String relativePath) {
        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(Path.of(project.getBasePath(), relativePath).toString());
        if (file != null) {
            FileEditorManager.getInstance(project).openFile(file, true);
        }
    }

    /** postStartupActivity: after the project opens, off the Swing thread. */
    private void runStartupActivities() {
        for (PluginLoader.LoadedPlugin plugin : plugins) {
            for (String name : plugin.startupActivities) {
                app.executeOnPooledThread(() -> {
                    try {
                        ((StartupActivity) PluginLoader.newInstance(Class.forName(name, true, plugin.loader))).runActivity(project);
                    } catch (ReflectiveOperationException e) {
                        LOG.error("startup activity " + name, e);
                    }
                });
            }
        }
    }

    private void closeProject() {
        if (closed) {
            return;
        }
        closed = true;
        app.getMessageBus().syncPublisher(ProjectManager.TOPIC).projectClosing(project);
        balloons.dispose();
        project.dispose();
        app.getMessageBus().syncPublisher(ProjectManager.TOPIC).projectClosed(project);
        projectConnections.forEach(MessageBusConnection::disconnect);
    }

    private static List<String> listFiles(Path base) {
        try (Stream<Path> walk = Files.walk(base, 12)) {
            return walk.filter(Files::isRegularFile)
                    .map(p -> base.relativize(p).toString().replace('\\', '/'))
                    .filter(p -> !p.startsWith(".") && !p.contains("/.") && !p.startsWith("target/"))
                    .sorted(Comparator.naturalOrder())
                    .limit(5000)
                    .toList();
        } catch (IOException e) {
            LOG.warn("cannot list " + base, e);
            return List.of();
        }
    }

    // ---- menus ----

    private JMenuBar menuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(item("Settings...", () -> ShowSettingsUtil.getInstance().showSettingsDialog(project)));
        file.addSeparator();
        file.add(item("Exit", () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))));
        bar.add(file);

        JMenu plugins = new JMenu("Plugins");
        for (PluginLoader.LoadedPlugin plugin : this.plugins) {
            if (plugin.installed) {
                JMenuItem uninstall = new JMenuItem("Uninstall " + plugin.descriptor.getName());
                uninstall.addActionListener(e -> {
                    uninstall(plugin);
                    plugins.remove(uninstall);
                });
                plugins.add(uninstall);
            }
        }
        bar.add(plugins);

        JMenu help = new JMenu("Help");
        help.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                // The Help menu is the only one built from an action group. Actions a plugin adds
                // to other IntelliJ menu groups, such as ToolsMenu, are not shown in this frame
                // unless they sit under HelpMenu.
                fillGroup(help, (ActionGroup) ActionManager.getInstance().getAction("HelpMenu"));
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        bar.add(help);
        return bar;
    }

    private static JMenuItem item(String text, Runnable run) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> run.run());
        return item;
    }

    /** The group's visible actions as menu items, updated now and performed with the frame's data context. */
    private void fillGroup(JMenu menu, ActionGroup group) {
        menu.removeAll();
        DataContext context = DataManager.getInstance().getDataContext(frame.getRootPane());
        for (AnAction action : group.getChildren(null)) {
            if (action instanceof Separator) {
                menu.addSeparator();
                continue;
            }
            Presentation presentation = action.getTemplatePresentation().clone();
            AnActionEvent event = AnActionEvent.createFromDataContext("MainMenu", presentation, context);
            if (action instanceof ActionGroup && ((ActionGroup) action).isPopup()) {
                JMenu sub = new JMenu(presentation.getText());
                fillGroup(sub, (ActionGroup) action);
                menu.add(sub);
                continue;
            }
            action.update(event);
            if (!presentation.isVisible()) {
                continue;
            }
            JMenuItem item = new JMenuItem(presentation.getText(), presentation.getIcon());
            item.setEnabled(presentation.isEnabled());
            item.addActionListener(e -> action.actionPerformed(AnActionEvent.createFromDataContext("MainMenu",
                    action.getTemplatePresentation().clone(), context)));
            menu.add(item);
        }
    }

    /** Plugins > Uninstall: the plugin's state is saved and its services dropped, pluginUnloaded, folder removed. */
    private void uninstall(PluginLoader.LoadedPlugin plugin) {
        app.saveSettings();
        app.removeServices(plugin.loader);
        // Only pluginUnloaded is published here. IntelliJ publishes beforePluginUnload before it.
        app.getMessageBus().syncPublisher(DynamicPluginListener.TOPIC).pluginUnloaded(plugin.descriptor, false);
        plugin.appConnection.disconnect();
        PluginManagerCore.unregisterPlugin(plugin.descriptor);
        // Only the plugin's services and its application listener connection are dropped. Its tool
        // windows, widgets, actions and settings pages stay in place, and its classes stay loaded,
        // until a restart. IntelliJ unloads a dynamic plugin's extensions and actions without a
        // restart.
        try (Stream<Path> walk = Files.walk(plugin.path)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
            System.out.println("uninstalled: " + plugin.descriptor.getPluginId().getIdString() + " (" + plugin.path + "), restart to unload it");
        } catch (IOException e) {
            LOG.error("cannot delete " + plugin.path, e);
        }
    }
}
