/*
 * Holds the fixture shared by the plugin UI tests: one in-process IDE and one QaServer per test
 * JVM, kept in static fields and created by the first @BeforeAll. Tests change login state through
 * the CosmicAIState map and then refresh the tool window. They sync with the UI through edt, which
 * runs code on the Swing event thread, and waitFor, which polls a condition there. Notifications
 * from the message bus collect in notes, and stdout and stderr are copied into a buffer that
 * console() reads. findAll and find search the Swing component tree.
 */
package kd.bos.assistant;

import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.swing.SwingUtilities;

import kd.bos.assistant.state.CosmicAIState;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;

import org.junit.jupiter.api.BeforeAll;
import standin.ide.StandInIde;
import standin.qa.QaServer;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * 测试夹具：进程内的替身 IDE（插件从测试类路径加载）和替身问答服务，整个测试 JVM 共用一份
 */
public abstract class IdeTestBase {
    protected static QaServer server;
    protected static StandInIde ide;
    protected static Project project;
    protected static Path projectDir;
    /**
     * Written by the message-bus listener and read and removed by test code, so a copy-on-write
     * list lets note() stream it without locking.
     */
    protected static final List<Notification> notes = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void openIde() throws Exception {
        // JUnit runs @BeforeAll once per test class; this early return keeps every later class on
        // the same IDE, server and temp directory.
        if (ide != null) {
            return;
        }
        Path home = Files.createTempDirectory("cosmic-test");
        // The IDE's config, plugin and system paths go under a fresh temp directory before the IDE
        // is opened.
        System.setProperty("idea.config.path", home.resolve("config").toString());
        System.setProperty("idea.plugins.path", home.resolve("plugins").toString());
        System.setProperty("idea.system.path", home.resolve("system").toString());
        projectDir = home.resolve("project");
        Path source = projectDir.resolve("src/main/java/demo/Hello.java");
        Files.createDirectories(source.getParent());
        // Tests find text in this source by "    public int add" and "return a + b;"; the return
        // line keeps three trailing spaces.
        Files.writeString(source, "package demo;\n\npublic class Hello {\n    public int add(int a, int b) {\n        return a + b;   \n    }\n}\n");
        // Port 0 lets the system pick a free port; server.url() is used wherever the address is
        // needed.
        server = QaServer.start(0);
        reopenIde();
    }

    /** 打开（或重启后再打开）替身 IDE，问答服务地址指向本机的替身服务 */
    protected static void reopenIde() throws Exception {
        // Callers close the previous ide first; every open rewrites qaServiceUrl and subscribes
        // notes to the new application's bus.
        ide = StandInIde.open(projectDir);
        project = ide.project();
        state().put("qaServiceUrl", server.url());
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(Notifications.TOPIC, notes::add);
    }

    protected static CosmicAIState.DataMapState state() {
        return CosmicAIState.getInstance().getState();
    }

    /** 以替身服务签发的 token 登录，并刷新工具窗口页 */
    protected static void signIn() throws Exception {
        // System.nanoTime makes each sign-in use a different user id with the server.
        state().put("token", server.signIn("test-" + System.nanoTime()));
        state().put("userName", "tester");
        refreshToolWindow();
    }

    protected static void signOut() throws Exception {
        // Putting null clears the values; tests then expect getValue("token") to be null.
        state().put("token", null);
        state().put("userName", null);
        refreshToolWindow();
    }

    protected static ToolWindow toolWindow() throws Exception {
        // The lookup runs on the event thread and the window is shown before it is returned, so
        // callers get a visible window.
        ToolWindow window = edt(() -> ToolWindowManager.getInstance(project).getToolWindow(CosmicAIToolWindowFactory.WINDOW_ID));
        edt(() -> {
            window.show();
            return null;
        });
        return window;
    }

    private static void refreshToolWindow() throws Exception {
        toolWindow();
        edt(() -> {
            // Runs after the state change, so the tab helper sees the new token and user name.
            CosmicAIToolWindowFactory.getToolWindowTabHelper(project).onPluginStatusChange(true);
            return null;
        });
    }

    protected static <T> T edt(Callable<T> call) throws Exception {
        // On the event thread the call runs directly, since invokeAndWait cannot be used from that
        // thread.
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // Exceptions from the call, runtime ones included, are held and rethrown on the calling
        // thread after invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Waits up to 15 seconds, checking every 50 ms; the condition runs on the event thread, so
        // it may read Swing components, and fail ends the loop by throwing.
        long end = System.currentTimeMillis() + 15000;
        while (!edt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** 等待一条内容包含 text 的通知 */
    protected static Notification note(String text) throws Exception {
        AtomicReference<Notification> found = new AtomicReference<>();
        waitFor("notification '" + text + "'", () -> {
            // The first matching notification is taken and then removed, so a later note() for the
            // same text needs a new notification.
            notes.stream().filter(n -> n.getContent().contains(text)).findFirst().ifPresent(found::set);
            return found.get() != null;
        });
        notes.remove(found.get());
        return found.get();
    }

    protected static <T extends Component> List<T> findAll(Component root, Class<T> type, Predicate<T> filter) {
        List<T> found = new ArrayList<>();
        // The root is tested before its children, giving depth-first order: find returns the first
        // match in that order.
        if (type.isInstance(root) && filter.test(type.cast(root))) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(findAll(child, type, filter));
            }
        }
        return found;
    }

    protected static <T extends Component> T find(Component root, Class<T> type, Predicate<T> filter) {
        List<T> all = findAll(root, type, filter);
        if (all.isEmpty()) {
            // fail throws, so get(0) is reached only when a match exists.
            fail("no " + type.getSimpleName() + " found");
        }
        return all.get(0);
    }

    /** 控制台（stdout 和 stderr）的副本：读插件请浏览器打开的地址（browse）和打印的结果 */
    private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();

    static {
        // The static initializer runs before @BeforeAll, so output from the IDE and the plugin is
        // copied from the start; each tee still writes to the stream it wraps.
        System.setOut(tee(System.out));
        System.setErr(tee(System.err));
    }

    private static PrintStream tee(PrintStream target) {
        return new PrintStream(new OutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                target.write(b, off, len);
                // stdout and stderr can be written from several threads, so both the writes and
                // console() lock CONSOLE.
                synchronized (CONSOLE) {
                    CONSOLE.write(b, off, len);
                }
            }

            @Override
            public void write(int b) {
                // Single bytes go through the array overload, so they are copied under the same
                // lock.
                write(new byte[] {(byte) b}, 0, 1);
            }
        }, true, StandardCharsets.UTF_8);
    }

    protected static String console() {
        synchronized (CONSOLE) {
            // Returns the whole buffer, which is never cleared; tests store a length as a mark to
            // look only at later output.
            return CONSOLE.toString(StandardCharsets.UTF_8);
        }
    }
}
