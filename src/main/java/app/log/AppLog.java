/*
 * Sends log messages to Android logcat when debug is set and, when fileEnabled is set, to files
 * under logDir. Ordinary records go through logRecord, which timestamps them and hands them to the
 * shared FileLogger for batched writing on background threads. logError instead starts a thread
 * that appends straight to a per-day text file through the synchronized appendToLog. File output
 * also depends on FileLogger.enabled, and while logDir is empty (its default) the record path
 * writes nothing.
 */
package app.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AppLog {
    public static String logDir = "";
    public static boolean debug = true;
    public static boolean fileEnabled = true;

    public static void reset(String value) {
    }

    public static final void logRecord(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }

        if (fileEnabled) {
            // Records tagged "quit" still reach logcat above but are kept out of the file.
            if (tag.equals("quit")) {
                return;
            }

            // An empty logDir means no file logging, so the record is dropped here.
            if (logDir.length() == 0) {
                return;
            }

            String time = timestamp();
            LogRecord record = new LogRecord(tag, message, time);
            // The directory and name passed here only take effect on the first call, which creates
            // the FileLogger; at this point the record is buffered, not yet written.
            FileLogger.getInstance(logDir, "qmdd_log.txt").enqueue(record);
        }

    }

    public static void logDebug(String tag, String message) {
        logRecord(tag, "d--> " + message);
    }

    public static void logWarning(String tag, Throwable throwable) {
        throwable.printStackTrace();
        // formatCrash returns an empty string for null or host-lookup failures, so such warnings
        // are logged as just the "w--> " prefix.
        String crash = formatCrash(throwable, tag);
        logRecord(tag, "w--> " + crash);
    }

    private static String todayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static void logError(final String tag, final String message) {
        if (debug) {
            Log.e(tag, "--> " + message);
        }

        if (fileEnabled) {
            (new Thread() {
                public void run() {
                    AppLog.appendToLog(AppLog.timestamp() + tag + " --> " + message + "\n");
                }
            }).start();
        }

    }

    public static void printError(String tag, Throwable throwable) {
        throwable.printStackTrace();
    }

    public static String getLogFileName() {
        StringBuffer name = new StringBuffer();
        // logDir is joined without a separator, so it needs a trailing one; the date gives one
        // file per day, named <logDir>yyyy-MM-dd.txt.
        name.append(logDir).append(todayDate()).append(".txt");
        return name.toString();
    }

    private static File ensureLogFile() {
        File dir = new File(logDir);
        if (!dir.exists()) {
            // mkdir creates only the last directory level; if a parent is missing, createNewFile
            // fails, the error is printed and appendToLog's existence check skips the write.
            dir.mkdir();
        }

        File file = new File(getLogFileName());

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    public static String formatCrash(Throwable throwable, String tag) {
        if (throwable == null) {
            return "";
        } else {
            // Network lookup failures are not reported as crashes
            Throwable cause;
            // Walks the whole cause chain, so an UnknownHostException wrapped at any depth also
            // suppresses the report.
            for (cause = throwable; cause != null; cause = cause.getCause()) {
                if (cause instanceof UnknownHostException) {
                    return "";
                }
            }

            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            StringBuilder builder = new StringBuilder();
            String trace = stringWriter.toString();
            // The result is "[yyyy-MM-dd HH:mm:ss] " + tag + " [CRASH] --> " + the full stack
            // trace + a newline, with a null tag left out.
            if (trace.length() > 0) {
                builder.append(timestamp());
                if (tag != null) {
                    builder.append(tag);
                }

                builder.append(" [CRASH] --> ");
                builder.append(stringWriter.toString());
                builder.append("\n");
            }

            return builder.toString();
        }
    }

    private static String timestamp() {
        String time = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = dateFormat.format(new Date(System.currentTimeMillis()));
        // The brackets and trailing space let callers put the tag directly after the time.
        time = "[" + time + "] ";
        return time;
    }

    /**
     * Synchronized on the class so lines from concurrent logError threads are appended whole; the
     * file is reopened in append mode for each call.
     */
    public static synchronized void appendToLog(String text) {
        if (FileLogger.enabled) {
            try {
                File file = ensureLogFile();
                if (!file.exists()) {
                    return;
                }

                FileWriter writer = new FileWriter(file, true);
                writer.write(text);
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
