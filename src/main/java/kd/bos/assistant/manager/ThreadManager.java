/*
 * Provides one lazily created, process-wide set of executors. These are a single-thread scheduler
 * for delayed and debounced tasks, a single-thread queue for LSP writes and another for
 * chat-progress work, plus helpers that hand work to the IDE dispatch thread or to pooled threads.
 * Each single-thread executor runs its tasks one at a time in submission order. dispose shuts the
 * three executors down.
 */
package kd.bos.assistant.manager;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThreadManager implements Disposable {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ThreadManager singleton = null;

    private ScheduledExecutorService singleScheduleThread = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<Object> singleScheduleThreadFuture;

    private ExecutorService lspSingleWriteExecutor = Executors.newSingleThreadExecutor();

    private ExecutorService chatProgressSingleExecutor = Executors.newSingleThreadExecutor();

    public static ThreadManager getInstance() {
        if (singleton == null) {
            synchronized (ThreadManager.class) {
                if (singleton == null) {
                    singleton = new ThreadManager();
                }
            }
        }
        return singleton;
    }


    /**
     * 延迟一次请求
     *
     * @param delayMil 单位毫秒
     * @param callable 回调
     */
    public void executeOnceShortTime(int delayMil, Callable<Object> callable) {
        // Debounces the task. A pending earlier task is cancelled, and interrupted if already
        // running, before the new one is scheduled. For example, calls at 0 ms and 100 ms with a
        // 300 ms delay run only the second task, at 400 ms.
        if (singleScheduleThreadFuture != null) {
            singleScheduleThreadFuture.cancel(true);
        }
        singleScheduleThreadFuture = singleScheduleThread.schedule(callable, delayMil, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture<Object> executeDelay(int delayMil, Callable<Object> callable) {
        // Shares the one scheduler thread with executeOnceShortTime, so a long-running task here
        // also holds back those tasks.
        return singleScheduleThread.schedule(callable, delayMil, TimeUnit.MILLISECONDS);
    }

    /**
     * 执行Lsp写请求
     *
     * @param runnable 回调
     */
    public void executeLspWrite(Runnable runnable) {
        if (lspSingleWriteExecutor != null) {
            lspSingleWriteExecutor.execute(runnable);
        }
    }

    /**
     * 执行与问答进度有关的操作
     *
     * @param runnable 回调
     */
    public void executeChatProgress(Runnable runnable) {
        if (chatProgressSingleExecutor != null) {
            chatProgressSingleExecutor.execute(runnable);
        }
    }

    public void runUiThread(Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable);
    }

    public void runUiThreadSave(Runnable runnable) {
        try {
            // On the dispatch thread the runnable runs immediately and synchronously; on any other
            // thread it is queued with invokeLater.
            if (ApplicationManager.getApplication().isDispatchThread()) {
                runnable.run();
            } else {
                runUiThread(runnable);
            }
        } catch (Exception ex) {
            LogManager.info(ThreadManager.class, "runUiThreadSave:" + ex);
        }
    }

    public void runDelayUiThreadSave(int delayMil, Runnable runnable) {
        // The delay passes on the scheduler thread, and the runnable then runs on the dispatch
        // thread.
        executeDelay(delayMil, () -> {
            runUiThreadSave(runnable);
            return null;
        });
    }

    public void runThread(Runnable runnable) {
        ApplicationManager.getApplication().executeOnPooledThread(runnable);
    }


    @Override
    public void dispose() {
        // shutdown lets tasks already queued finish but rejects any submitted later.
        if (lspSingleWriteExecutor != null) {
            lspSingleWriteExecutor.shutdown();
        }
        if (singleScheduleThread != null) {
            singleScheduleThread.shutdown();
        }

        if (chatProgressSingleExecutor != null) {
            chatProgressSingleExecutor.shutdown();
        }
    }
}
