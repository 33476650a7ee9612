package com.yf.lib.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * The app's log. Every level goes to the Android log under the caller's tag and is kept in memory
 * to be read back (readLog); the class needs no Android context, so tags can be built in static
 * initialisers.
 */
public final class Logger {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    /**
     * Cap in characters, not bytes: 512 * 1024 = 524288; older text is dropped from the front.
     */
    private static final int LOG_LIMIT = 512 * 1024;
    private static final StringBuilder LOG = new StringBuilder();

    private Logger() {
    }

    /** Joins the parts of a tag, e.g. {"YFBT", "Scanner"} gives "YFBT-Scanner". */
    public static String buildTag(String[] parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // Checks the built length, not the index, so leading empty parts add no dash: {"",
            // "A"} gives "A". An empty array gives "".
            if (builder.length() > 0) {
                builder.append('-');
            }
            builder.append(part);
        }
        return builder.toString();
    }

    public static String createTag(String[] parts) {
        return buildTag(parts);
    }

    /**
     * All the names below only pick one of five Android priorities and share write.
     */
    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void trace(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    /**
     * String.valueOf turns a null or any object into text; the tag is always "App".
     */
    public static void log(Object msg) {
        write(Log.INFO, "App", String.valueOf(msg));
    }

    public static void notice(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void record(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void track(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void important(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void critical(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void logException(Throwable throwable) {
        write(Log.ERROR, "Exception", Log.getStackTraceString(throwable));
    }

    /** The message with the calling thread's name in front. */
    public static String format(String msg) {
        return String.format(Locale.US, "[%s] %s", Thread.currentThread().getName(), msg);
    }

    /** The bytes as upper-case hex pairs separated by spaces. */
    public static String formatBytes(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        // Three characters per byte hold a pair and a separator; e.g. {0x0A, (byte) 0xFF} gives
        // "0A FF".
        StringBuilder builder = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // The mask drops the sign bits that >> copies from a negative byte, so 0xFF gives
            // "FF", not an index below 0.
            builder.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return builder.toString();
    }

    /** The current call stack, after the given message. */
    public static String getStackTrace(String msg) {
        StringWriter writer = new StringWriter();
        // The trace is taken here, so its first frame is getStackTrace itself.
        new Throwable(msg).printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The log since the app started (its last LOG_LIMIT characters), one line per entry. */
    public static synchronized String readLog() {
        return LOG.toString();
    }

    private static void write(int priority, String tag, String msg) {
        // valueOf lets a null msg reach Log.println as "null".
        Log.println(priority, tag, String.valueOf(msg));
        // Same lock as the synchronized readLog, so a read never sees a half-trimmed buffer.
        synchronized (Logger.class) {
            // Log priorities run VERBOSE 2 to ERROR 6, so priority - 1 picks V, D, I, W, E; e.g.
            // WARN 5 gives 'W'. %tT prints hh:mm:ss.
            LOG.append(String.format(Locale.US, "%tT %s/%s: %s%n", System.currentTimeMillis(), "VVDIWE".charAt(priority - 1), tag, msg));
            // Cuts by characters, so the first kept line may start mid-entry.
            if (LOG.length() > LOG_LIMIT) {
                LOG.delete(0, LOG.length() - LOG_LIMIT);
            }
        }
    }
}
