/*
 * Sends plugin messages to the IDE logger for a given class. It maps java.util.logging levels to
 * error, warn, debug or info, and appends the calling thread's name in brackets to each message.
 * Any exception raised while logging is caught and dropped.
 */
package kd.bos.assistant.manager;

import com.intellij.openapi.diagnostic.Logger;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

public class LogManager {


    public static void console(@NotNull Class<?> cl, String msg, Level level) {
        log(true, level, cl, msg);
    }

    public static void info(@NotNull Class<?> cl, String msg) {
        log(false, Level.INFO, cl, msg);
    }

    public static void error(@NotNull Class<?> cl, String msg) {
        log(false, Level.SEVERE, cl, msg);
    }

    public static void warn(@NotNull Class<?> cl, String msg) {
        log(false, Level.WARNING, cl, msg);
    }

    private static void log(boolean showWindow, Level level, @NotNull Class<?> cl, String msg) {
        try {
            String threadName = Thread.currentThread().getName();
            // For example, msg "done" logged on thread "main" becomes "done[main]".
            msg += "[" + threadName + "]";
            if (level == Level.SEVERE) {
                Logger.getInstance(cl).error(msg);
            } else if (level == Level.WARNING) {
                Logger.getInstance(cl).warn(msg);
            } else if (level == Level.FINE) {
                Logger.getInstance(cl).debug(msg);
            } else if (level == Level.INFO) {
                Logger.getInstance(cl).info(msg);
            } else {
                Logger.getInstance(cl).info(msg);
            }

        } catch (Exception ex) {
        }
    }
}
