// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs tasks. run(task) on the Swing thread: task.run(indicator) on a thread of its own behind a modal dialog
 * (title, the indicator's text, a busy bar, Cancel when the task can be cancelled; Cancel or closing the dialog
 * cancels the indicator); run returns when the task has ended and its callbacks have run. Off the Swing thread,
 * or headless, the task runs without a dialog and run still waits for it.
 */
public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every task is waited for here, as Task.Modal is in the real IDE; the real run returns at
     * once for a background task and lets it go on.
     */
    public void run(Task task) {
        ProgressIndicator indicator = new ProgressIndicatorBase();
        AtomicReference<Throwable> error = new AtomicReference<>();
        if (!SwingUtilities.isEventDispatchThread()) {
            runTask(task, indicator, error);
            invokeAndWait(() -> finish(task, indicator, error.get()));
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            // keep the Swing thread pumping events while the task works
            SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            Thread worker = new Thread(() -> {
                try {
                    runTask(task, indicator, error);
                } finally {
                    loop.exit();
                }
            }, "Progress: " + task.getTitle());
            worker.setDaemon(true);
            worker.start();
            loop.enter();
            join(worker);
        } else {
            runWithDialog(task, indicator, error);
        }
        finish(task, indicator, error.get());
    }

    private static void runWithDialog(Task task, ProgressIndicator indicator, AtomicReference<Throwable> error) {
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        JDialog dialog = new JDialog(owner, task.getTitle(), JDialog.ModalityType.APPLICATION_MODAL);
        dialog.setName("progressDialog");
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JLabel text = new JLabel(" ");
        JProgressBar bar = new JProgressBar();
        // The bar is always indeterminate because this stub's indicator has no fraction; the real
        // indicator has setFraction and the real dialog shows it when the indicator is
        // determinate.
        bar.setIndeterminate(true);
        JPanel center = new JPanel(new GridLayout(2, 1, 0, 8));
        center.setBorder(BorderFactory.createEmptyBorder(12, 12, 4, 12));
        center.add(text);
        center.add(bar);
        dialog.getContentPane().add(center, BorderLayout.CENTER);
        if (task.isCancellable()) {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> {
                indicator.cancel();
                cancel.setEnabled(false);
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(cancel);
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    indicator.cancel();
                    cancel.setEnabled(false);
                }
            });
        }
        Timer refresh = new Timer(100, e -> {
            String current = indicator.getText();
            text.setText(current == null || current.isEmpty() ? " " : current);
        });
        refresh.start();
        dialog.pack();
        dialog.setSize(Math.max(dialog.getWidth(), 420), dialog.getHeight());
        dialog.setMinimumSize(new Dimension(420, dialog.getHeight()));
        dialog.setLocationRelativeTo(owner);

        Thread worker = new Thread(() -> {
            try {
                runTask(task, indicator, error);
            } finally {
                SwingUtilities.invokeLater(dialog::dispose);
            }
        }, "Progress: " + task.getTitle());
        worker.setDaemon(true);
        worker.start();
        try {
            dialog.setVisible(true); // returns once the worker has disposed the dialog
        } finally {
            refresh.stop();
            dialog.dispose();
        }
        join(worker);
    }

    private static void runTask(Task task, ProgressIndicator indicator, AtomicReference<Throwable> error) {
        try {
            task.run(indicator);
        } catch (Throwable t) {
            error.set(t);
        }
    }

    private static void finish(Task task, ProgressIndicator indicator, Throwable error) {
        try {
            if (error != null) {
                task.onThrowable(error);
            } else if (indicator.isCanceled()) {
                task.onCancel();
            } else {
                task.onSuccess();
            }
        } finally {
            task.onFinished();
        }
    }

    private static void join(Thread worker) {
        boolean interrupted = false;
        while (worker.isAlive()) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private static void invokeAndWait(Runnable runnable) {
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
