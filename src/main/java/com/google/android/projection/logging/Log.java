/*
 * Provides static v, d, i, w and e calls that stamp each message with time and thread, forward it
 * to Android logcat and keep it in memory. Two bounded queues share one lock: the last 100 entries
 * of any severity and the last 10 warnings and errors. dumpRecentLogs snapshots both and prints
 * the warnings and errors first, then the full list.
 */
package com.google.android.projection.logging;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Log {
    private static final int MAX_ERROR_LOGS_ENTRIES = 10;
    public static final int MAX_LOGS_ENTRIES = 100;
    private static final Log INSTANCE = new Log();
    private final Object lock = new Object();
    private final ArrayDeque<LogEntry> stdLogBuffer = new ArrayDeque();
    private final ArrayDeque<LogEntry> errLogBuffer = new ArrayDeque();

    /**
     * Immutable record of one call; severity uses android.util.Log level constants and timestamp
     * is milliseconds since the epoch.
     */
    public static class LogEntry {
        public final int severity;
        public final String tag;
        public final String message;
        public final long timestamp;
        public final long threadId;
        public final boolean mainThread;
        public final Throwable exception;

        public LogEntry(long timestamp, int severity, String tag, String message, long threadId, boolean mainThread, Throwable exception) {
            this.timestamp = timestamp;
            this.severity = severity;
            this.tag = tag;
            this.message = message;
            this.threadId = threadId;
            this.mainThread = mainThread;
            this.exception = exception;
        }

        /**
         * The thread id is the kernel thread id from Process.myTid, not the Java Thread id.
         */
        public static LogEntry create(int severity, String tag, String message, Throwable exception) {
            int myThreadId = android.os.Process.myTid();
            // On Android the main thread's id equals the process id
            return new LogEntry(new Date().getTime(), severity, tag, message, myThreadId, myThreadId == android.os.Process.myPid(), exception);
        }
    }

    private Log() {
    }

    private static void addLog(int severity, String tag, String message) {
        addLog(severity, tag, message, null);
    }

    private static void addLog(int severity, String tag, String message, Throwable exception) {
        getInstance().addLogEntry(LogEntry.create(severity, tag, message, exception));
    }

    /**
     * Logcat is written before taking the lock, so only the in-memory queues are serialized; an
     * unknown severity throws in toLogcat and is never buffered.
     */
    private void addLogEntry(LogEntry logEntry) {
        toLogcat(logEntry);
        synchronized (this.lock) {
            addLogEntryToRingBuffer(logEntry, this.stdLogBuffer, MAX_LOGS_ENTRIES);
            // Only w and e produce entries at WARN or above, so those entries land in both queues.
            if (logEntry.severity >= android.util.Log.WARN) {
                addLogEntryToRingBuffer(logEntry, this.errLogBuffer, MAX_ERROR_LOGS_ENTRIES);
            }
        }
    }

    /**
     * Drops the oldest entries until there is room, then appends; a queue holding 100 loses one
     * entry and stays at 100.
     */
    private static void addLogEntryToRingBuffer(LogEntry logEntry, ArrayDeque<LogEntry> buffer, int maxEntries) {
        while (buffer.size() >= maxEntries) {
            buffer.removeFirst();
        }
        buffer.addLast(logEntry);
    }

    public static void d(String tag, String message) {
        addLog(android.util.Log.DEBUG, tag, message);
    }

    public static void dumpRecentLogs(PrintWriter writer) {
        getInstance().internalDumpRecentLogs(writer);
    }

    public static void e(String tag, String message) {
        addLog(android.util.Log.ERROR, tag, message);
    }

    public static void e(String tag, String message, Throwable exception) {
        addLog(android.util.Log.ERROR, tag, message, exception);
    }

    private static Log getInstance() {
        return INSTANCE;
    }

    public static void i(String tag, String message) {
        addLog(android.util.Log.INFO, tag, message);
    }

    /**
     * Both queues are copied under the lock so that printing, which may be slow, runs without
     * blocking new log calls.
     */
    private void internalDumpRecentLogs(PrintWriter writer) {
        List<LogEntry> logs;
        List<LogEntry> errorLogs;
        synchronized (this.lock) {
            logs = new ArrayList(this.stdLogBuffer);
            errorLogs = new ArrayList(this.errLogBuffer);
        }
        writer.println();
        writer.println("*** Recent Logs: warnings and errors ***");
        internalDumpRecentLogs(writer, errorLogs);
        writer.println();
        writer.println("*** Recent Logs: all ***");
        internalDumpRecentLogs(writer, logs);
    }

    private static void internalDumpRecentLogs(PrintWriter writer, List<LogEntry> logs) {
        for (LogEntry log : logs) {
            // A formatter is built for each entry; the pattern gives month:day, then 24-hour time
            // with milliseconds, and no year.
            String formatedDate = new SimpleDateFormat("MM:dd HH:mm:ss.SSS", Locale.US).format(new Date(log.timestamp));
            // Entries from the main thread print main, others their numeric thread id; a stack
            // trace, if any, follows the message on new lines.
            String formatedThread = log.mainThread ? " main" : " " + log.threadId;
            String severity = severityToString(log.severity);
            writer.println(formatedDate + formatedThread + " " + severity + " " + log.tag + ": " + (log.exception == null ? log.message : log.message + "\n" + android.util.Log.getStackTraceString(log.exception)));
        }
    }

    /**
     * Covers the five levels the public calls use; any other value throws.
     */
    private static String severityToString(int severity) {
        switch (severity) {
            case android.util.Log.VERBOSE: return "V";
            case android.util.Log.DEBUG: return "D";
            case android.util.Log.INFO: return "I";
            case android.util.Log.WARN: return "W";
            case android.util.Log.ERROR: return "E";
            default: throw new IllegalArgumentException("Unexpected severity: " + severity);
        }
    }

    private static void toLogcat(LogEntry logEntry) {
        switch (logEntry.severity) {
            case android.util.Log.VERBOSE:
                android.util.Log.v(logEntry.tag, logEntry.message);
                return;
            case android.util.Log.DEBUG:
                android.util.Log.d(logEntry.tag, logEntry.message);
                return;
            case android.util.Log.INFO:
                android.util.Log.i(logEntry.tag, logEntry.message);
                return;
            case android.util.Log.WARN:
                // Only warnings and errors can carry an exception, so only they pass it on to
                // logcat.
                if (logEntry.exception == null) {
                    android.util.Log.w(logEntry.tag, logEntry.message);
                    return;
                } else {
                    android.util.Log.w(logEntry.tag, logEntry.message, logEntry.exception);
                    return;
                }
            case android.util.Log.ERROR:
                if (logEntry.exception == null) {
                    android.util.Log.e(logEntry.tag, logEntry.message);
                    return;
                } else {
                    android.util.Log.e(logEntry.tag, logEntry.message, logEntry.exception);
                    return;
                }
            default:
                throw new IllegalArgumentException("Unexpected severity: " + logEntry.severity);
        }
    }

    public static void v(String tag, String message) {
        addLog(android.util.Log.VERBOSE, tag, message);
    }

    public static void w(String tag, String message) {
        addLog(android.util.Log.WARN, tag, message);
    }

    public static void w(String tag, String message, Throwable exception) {
        addLog(android.util.Log.WARN, tag, message, exception);
    }
}
