package com.drarivik.export_jar.util2;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging of the PC micro-service: messages go to logcat while enabled, and to
 * ShouJiKong/Log/android.log on external storage while file logging is on (the debug
 * request handler turns it on and reads the file back). Format variants apply
 * String.format only when arguments are given.
 */
public final class AppLog {

    public static void debug(String tag, String format, Object... args) {
        Logger.debug(tag, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Logger.info(tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Logger.warn(tag, format(format, args));
    }

    public static void error(String tag, Object msg) {
        Logger.error(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        Logger.error(tag, msg, tr);
    }

    public static void logFormatted(String tag, String format, Object... args) {
        Logger.error(tag, format(format, args));
    }

    public static String stackTraceOf(Throwable tr) {
        return Logger.getStackTrace(tr);
    }

    public static String formatThrowable(Throwable tr) {
        return Logger.getStackTrace(tr);
    }

    public static String describe(Throwable tr) {
        return String.valueOf(tr);
    }

    static String format(String format, Object... args) {
        return args.length > 0 ? String.format(format, args) : format;
    }

    /** The level methods; the micro-service's classes import this one as Logger. */
    public static class Logger {
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        private static boolean enabled = true;
        private static boolean logToFile = false;

        public static void setEnabled(boolean on) {
            enabled = on;
        }

        public static void setLogEnabled(boolean on) {
            logToFile = on;
        }

        public static void verbose(String tag, Object msg) {
            print(Log.VERBOSE, tag, String.valueOf(msg));
        }

        public static void debug(String tag, Object msg) {
            print(Log.DEBUG, tag, String.valueOf(msg));
        }

        public static void debug(String tag, String format, Object... args) {
            debug(tag, format(format, args));
        }

        public static void d(String tag, Object msg) {
            debug(tag, msg);
        }

        public static void log(String tag, Object msg) {
            debug(tag, msg);
        }

        public static void print(String tag, Object msg) {
            debug(tag, msg);
        }

        public static void logData(String tag, Object msg) {
            debug(tag, msg);
        }

        public static void info(String tag, Object msg) {
            print(Log.INFO, tag, String.valueOf(msg));
        }

        public static void info(String tag, String format, Object... args) {
            info(tag, format(format, args));
        }

        public static void warn(String tag, Object msg) {
            print(Log.WARN, tag, String.valueOf(msg));
        }

        public static void warn(String tag, String format, Object... args) {
            warn(tag, format(format, args));
        }

        /** A Throwable given as the message is logged with its stack trace. */
        public static void error(String tag, Object msg) {
            if (msg instanceof Throwable) {
                logException(tag, (Throwable) msg);
            } else {
                print(Log.ERROR, tag, String.valueOf(msg));
            }
        }

        public static void error(String tag, String msg, Throwable tr) {
            print(Log.ERROR, tag, msg + '\n' + getStackTrace(tr));
        }

        public static void errorFormat(String tag, String format, Object... args) {
            error(tag, format(format, args));
        }

        public static void logException(String tag, Throwable tr) {
            print(Log.ERROR, tag, getStackTrace(tr));
        }

        public static void exception(String tag, Throwable tr) {
            logException(tag, tr);
        }

        public static void printException(String tag, Throwable tr) {
            logException(tag, tr);
        }

        public static String getStackTrace(Throwable tr) {
            StringWriter sw = new StringWriter();
            if (tr != null) {
                tr.printStackTrace(new PrintWriter(sw));
            }
            return sw.toString();
        }

        /** Times of zero or below stand for now. */
        public static String formatTime(long time) {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.format(time > 0 ? new Date(time) : new Date());
            }
        }

        /** The log file's path, or null when its folder is not there and cannot be made. */
        public static String getLogFilePath() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            File dir = new File(Environment.getExternalStorageDirectory(), "ShouJiKong/Log");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            return new File(dir, "android.log").getPath();
        }

        private static void print(int priority, String tag, String msg) {
            if (enabled) {
                Log.println(priority, tag, msg);
            }
            if (logToFile) {
                String path = getLogFilePath();
                if (path == null) {
                    return;
                }
                try {
                    FileWriter out = new FileWriter(path, true);
                    try {
                        out.write(formatTime(0) + " " + "??VDIWEA".charAt(priority) + " " + tag + ":::" + msg + "\r\n");
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    Log.w("AppLog", "cannot write " + path, e);
                }
            }
        }
    }
}
