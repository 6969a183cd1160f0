// Stand-in for IntelliJ IDEA's platform API (not the real product): logs to stderr and <log path>/idea.log, never throws.
package com.intellij.openapi.diagnostic;

import com.intellij.openapi.application.PathManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

public class Logger {
    private final String category;

    private Logger(String category) {
        this.category = category;
    }

    public static Logger getInstance(Class<?> cls) {
        return new Logger(cls.getName());
    }

    /**
     * Debug lines are always written here, unlike IntelliJ, where debug output for a category is
     * dropped unless debug is enabled for it.
     */
    public void debug(String message) {
        log("DEBUG", message, null);
    }

    public void info(String message) {
        log("INFO", message, null);
    }

    public void warn(String message) {
        log("WARN", message, null);
    }

    public void warn(String message, Throwable t) {
        log("WARN", message, t);
    }

    public void error(String message) {
        log("ERROR", message, null);
    }

    public void error(String message, Throwable t) {
        log("ERROR", message, t);
    }

    private void log(String level, String message, Throwable t) {
        try {
            StringBuilder line = new StringBuilder().append(LocalDateTime.now()).append(' ').append(level)
                    .append(" - ").append(category).append(" - ").append(message).append(System.lineSeparator());
            if (t != null) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                line.append(trace);
            }
            System.err.print(line);
            Path log = Path.of(PathManager.getLogPath());
            Files.createDirectories(log);
            Files.writeString(log.resolve("idea.log"), line, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Throwable ignored) {
            // 日志不抛异常
        }
    }
}
