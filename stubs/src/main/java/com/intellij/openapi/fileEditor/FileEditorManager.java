// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The project's editor area (a project service): one tab per opened file, each a text editor holding the
 * file's text (edits are not saved back). Right-click in an editor shows the "EditorPopupMenu" group.
 */
public class FileEditorManager implements Disposable {
    private final Project project;
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    private final Map<VirtualFile, EditorImpl> editors = new LinkedHashMap<>();

    public FileEditorManager(Project project) {
        this.project = project;
    }

    public static FileEditorManager getInstance(Project project) {
        return project.getService(FileEditorManager.class);
    }

    /** Stand-in: the editor area, for the host frame. */
    public JComponent getComponent() {
        return tabs;
    }

    /** Opens the file in a tab (or selects its tab) and returns its editor; null for a folder or unreadable file. */
    public Editor openFile(VirtualFile file, boolean focusEditor) {
        // IntelliJ's openFile returns the file's FileEditor array; this stub returns the single
        // text editor, or null.
        return onSwingThread(() -> {
            EditorImpl editor;
            synchronized (editors) {
                editor = editors.get(file);
            }
            if (editor == null) {
                if (file.isDirectory()) {
                    return null;
                }
                String text;
                try {
                    text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    return null;
                }
                editor = new EditorImpl(new DocumentImpl(text, file), project, false);
                editor.getContentComponent().putClientProperty(CommonDataKeys.VIRTUAL_FILE.getName(), file);
                editor.getContentComponent().addMouseListener(new PopupHandler());
                editor.getCaretModel().moveToOffset(0);
                synchronized (editors) {
                    editors.put(file, editor);
                }
                tabs.addTab(file.getName(), null, editor.getComponent(), file.getPath());
            }
            tabs.setSelectedComponent(editor.getComponent());
            if (focusEditor) {
                editor.getContentComponent().requestFocusInWindow();
            }
            return editor;
        });
    }

    /** Stand-in: shows a component (e.g. an HTML page) in a tab of its own. */
    public void openComponent(String title, JComponent component) {
        onSwingThread(() -> {
            tabs.addTab(title, component);
            tabs.setSelectedComponent(component);
            return null;
        });
    }

    /** The text editor of the selected tab, or null. */
    public Editor getSelectedTextEditor() {
        Component selected = tabs.getSelectedComponent();
        synchronized (editors) {
            for (EditorImpl editor : editors.values()) {
                if (editor.getComponent() == selected) {
                    return editor;
                }
            }
        }
        return null;
    }

    /** The file of the selected tab (one or none). */
    public VirtualFile[] getSelectedFiles() {
        Component selected = tabs.getSelectedComponent();
        synchronized (editors) {
            for (Map.Entry<VirtualFile, EditorImpl> entry : editors.entrySet()) {
                if (entry.getValue().getComponent() == selected) {
                    return new VirtualFile[]{entry.getKey()};
                }
            }
        }
        return new VirtualFile[0];
    }

    @Override
    public void dispose() {
        synchronized (editors) {
            editors.values().forEach(EditorImpl::release);
            editors.clear();
        }
    }

    private static <T> T onSwingThread(Supplier<T> action) {
        if (SwingUtilities.isEventDispatchThread()) {
            return action.get();
        }
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> result.set(action.get()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
        return result.get();
    }

    /** Right-click: the "EditorPopupMenu" action group as a popup menu over the editor. */
    private static final class PopupHandler extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            maybeShow(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShow(e);
        }

        private void maybeShow(MouseEvent e) {
            if (!e.isPopupTrigger()) {
                return;
            }
            AnAction group = ActionManager.getInstance().getAction("EditorPopupMenu");
            if (group instanceof ActionGroup) {
                ActionManager.getInstance().createActionPopupMenu("EditorPopup", (ActionGroup) group)
                        .getComponent().show(e.getComponent(), e.getX(), e.getY());
                e.consume();
            }
        }
    }
}
