// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The settings dialog. A modal dialog over the given configurables: each gets createComponent + reset when it opens;
 * OK (and Apply) call apply on those whose isModified is true; on close each gets disposeUIResources
 * (and dispose, when it is a Disposable). A ConfigurationException from apply is shown and keeps the dialog open.
 */
public class ShowSettingsUtil {
    private static final Logger LOG = Logger.getInstance(ShowSettingsUtil.class);
    private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

    private final Set<Class<? extends Configurable>> registered = new LinkedHashSet<>();

    public static ShowSettingsUtil getInstance() {
        return INSTANCE;
    }

    /** Stand-in: the stand-in IDE registers each applicationConfigurable (instance=) from plugin.xml. */
    public synchronized void register(Class<? extends Configurable> configurableClass) {
        registered.add(configurableClass);
    }

    /** The settings dialog with every registered configurable, listed on the left. */
    public void showSettingsDialog(Project project) {
        // Only classes passed to register are listed; the real dialog also holds every settings
        // page of the IDE itself.
        List<Class<? extends Configurable>> classes;
        synchronized (this) {
            classes = new ArrayList<>(registered);
        }
        show(project, classes);
    }

    /** The settings dialog with just this configurable. */
    public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
        // Shows a dialog with only this page; the real method opens the full settings dialog with
        // this page selected.
        show(project, List.of(configurableClass));
    }

    private void show(Project project, List<Class<? extends Configurable>> classes) {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(() -> show(project, classes));
            } catch (Exception e) {
                LOG.error("settings dialog", e);
            }
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            LOG.warn("settings dialog cannot be shown: headless");
            return;
        }
        List<Configurable> configurables = new ArrayList<>();
        for (Class<? extends Configurable> c : classes) {
            Configurable configurable = create(c, project);
            if (configurable != null) {
                configurables.add(configurable);
            }
        }
        if (configurables.isEmpty()) {
            LOG.warn("no settings to show");
            return;
        }
        new SettingsDialog(configurables).open();
    }

    private static Configurable create(Class<? extends Configurable> c, Project project) {
        try {
            try {
                var constructor = c.getDeclaredConstructor(Project.class);
                constructor.setAccessible(true);
                return constructor.newInstance(project);
            } catch (NoSuchMethodException e) {
                var constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
        } catch (ReflectiveOperationException e) {
            LOG.error("cannot create configurable " + c.getName(), e);
            return null;
        }
    }

    private static final class SettingsDialog {
        private final List<Configurable> configurables;
        private final JDialog dialog;

        SettingsDialog(List<Configurable> configurables) {
            this.configurables = configurables;
            Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            dialog = new JDialog(owner, configurables.size() == 1 ? configurables.get(0).getDisplayName() : "Settings",
                    JDialog.ModalityType.APPLICATION_MODAL);
            dialog.setName("settingsDialog");
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            CardLayout cards = new CardLayout();
            JPanel pages = new JPanel(cards);
            for (int i = 0; i < configurables.size(); i++) {
                Configurable configurable = configurables.get(i);
                JComponent component = configurable.createComponent();
                configurable.reset();
                JPanel page = new JPanel(new BorderLayout());
                page.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                JLabel title = new JLabel(configurable.getDisplayName());
                title.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
                page.add(title, BorderLayout.NORTH);
                if (component != null) {
                    page.add(component, BorderLayout.CENTER);
                }
                pages.add(page, String.valueOf(i));
            }

            JComponent center = pages;
            if (configurables.size() > 1) {
                JList<String> names = new JList<>(configurables.stream().map(Configurable::getDisplayName).toArray(String[]::new));
                names.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                names.setSelectedIndex(0);
                names.addListSelectionListener(e -> {
                    if (names.getSelectedIndex() >= 0) {
                        cards.show(pages, String.valueOf(names.getSelectedIndex()));
                    }
                });
                center = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(names), pages);
            }

            JButton ok = new JButton("OK");
            JButton cancel = new JButton("Cancel");
            JButton apply = new JButton("Apply");
            ok.addActionListener(e -> {
                if (applyModified()) {
                    dialog.dispose();
                }
            });
            cancel.addActionListener(e -> dialog.dispose());
            // Apply stays enabled all the time; in the real settings dialog it is enabled only
            // while some page reports isModified.
            apply.addActionListener(e -> applyModified());
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(ok);
            buttons.add(cancel);
            buttons.add(apply);

            dialog.getContentPane().add(center, BorderLayout.CENTER);
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
            dialog.getRootPane().setDefaultButton(ok);
            dialog.pack();
            dialog.setSize(Math.max(dialog.getWidth(), 600), Math.max(dialog.getHeight(), 400));
            dialog.setLocationRelativeTo(owner);
        }

        /** Shows the dialog and returns when it has closed (modal). */
        void open() {
            try {
                dialog.setVisible(true);
            } finally {
                dialog.dispose();
                disposeAll();
            }
        }

        private boolean applyModified() {
            for (Configurable configurable : configurables) {
                try {
                    if (configurable.isModified()) {
                        configurable.apply();
                    }
                } catch (ConfigurationException e) {
                    JOptionPane.showMessageDialog(dialog, e.getMessage(), configurable.getDisplayName(), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            return true;
        }

        private void disposeAll() {
            for (Configurable configurable : configurables) {
                configurable.disposeUIResources();
                if (configurable instanceof Disposable) {
                    ((Disposable) configurable).dispose();
                }
            }
        }
    }
}
