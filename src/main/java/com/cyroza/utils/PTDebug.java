/*
 * Sends debug, warning and error messages to every Logger in a static array, which holds one
 * LogcatLogger that forwards each call to PTLog.tag(tag). Each public log_* method picks a level.
 * log_operation and log_networkData log at info level only while the static debug flag is true,
 * while log_warning and log_error always log. Every path builds its tag through makeTag, and the
 * Exception overloads first turn the exception into a cause-and-stack-trace message.
 */
package com.cyroza.utils;

import android.util.Log;

public class PTDebug {
    /**
     * Public and mutable, so changing it at runtime switches operation and network logging for all
     * later calls; warnings and errors ignore it.
     */
    public static boolean debug = true;

	/**
	 * The level methods loop over this array, so each logger in it receives every message at those
	 * levels.
	 */
	private static Logger[] loggers = new Logger[] { new LogcatLogger() };

    private interface Logger {
        void i(String tag, String msg);

        void d(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);
    }

	/**
	 * Each method passes the already prefixed tag to PTLog.tag and logs the message on the adapter
	 * returned.
	 */
	private static class LogcatLogger implements Logger {

		public void d(String tag, String msg) {
            PTLog.tag(tag).d(msg);
		}

		public void i(String tag, String msg) {
            PTLog.tag(tag).i(msg);
		}

		public void w(String tag, String msg) {
            PTLog.tag(tag).w(msg);
		}

		public void e(String tag, String msg) {
            PTLog.tag(tag).e(msg);
		}

	}

    public static void log_operation(String msg) {
        if(debug)
            i(msg);
    }

    public static void log_operation(String tag, String msg) {
        if(debug)
            i(tag, msg);
    }

    public static void log_networkData(String msg) {
        if(debug)
            i(msg);
    }

    public static void log_networkData(String tag, String msg) {
        if(debug)
            i(tag, msg);
    }

    public static void log_warning(String msg) {
        w(msg);
    }

    public static void log_warning(String tag, String msg) {
        w(tag, msg);
    }

    public static void log_warning(Exception e) {
        w(e);
    }

    public static void log_warning(String tag, Exception e) {
        w(tag, e);
    }

    public static void log_error(String msg) {
        e(msg);
    }

    public static void log_error(String tag, String msg) {
        e(tag, msg);
    }

    public static void log_error(Exception e) {
        e(e);
    }

    public static void log_error(String tag, Exception e) {
        e(tag, e);
    }

    private static void i(String msg) {
        i(null, msg);
    }

    private static void i(String tag, String msg) {
        for (Logger logger : loggers) {
            logger.i(makeTag(tag), msg);
        }
    }

    private static void d(String msg) {
        d(null, msg);
    }

    private static void d(String tag, String msg) {
        // The debug level checks the flag itself, whereas the info path relies on the check in its
        // public callers.
        if(debug){
            for (Logger logger : loggers) {
                logger.d(makeTag(tag), msg);
            }
        }
    }

    private static void w(String msg) {
        w(null, msg);
    }

    private static void w(String tag, String msg) {
        for (Logger logger : loggers) {
            logger.w(makeTag(tag), msg);
        }
    }

    private static void w(Exception e) {
        w(null, e);
    }

    private static void w(String tag, Exception e) {
        if (e != null) {
            // The message is "Cause:" followed by the cause's localized message, or "Unknown
            // Cause" when getCause() is null, then "\r\nStackInfo:" and the full stack trace from
            // Log.getStackTraceString.
            w(tag, "Cause:"+(e.getCause() == null ? "Unknown Cause" : e.getCause().getLocalizedMessage()) + "\r\nStackInfo:" + Log.getStackTraceString(e) );
        } else
            w(tag, "Null Exception");
    }

    private static void e(String msg) {
        e(null, msg);
    }

    private static void e(String tag, String msg) {
        for (Logger logger : loggers) {
            logger.e(makeTag(tag), msg);
        }
    }

    private static void e(Exception e) {
        e(null, e);
    }

    private static void e(String tag, Exception e) {
        if (e != null) {

            // Same layout as the warning form, logged at error level.
            e(tag, "Cause:"+(e.getCause() == null ? "Unknown Cause" : e.getCause().getLocalizedMessage()) + "\r\nStackInfo:" + Log.getStackTraceString(e));
        } else
            e(tag, "Null Exception");
    }
    private static String makeTag(String tag) {
        // A null or whitespace-only tag gives "PTDebug". Any other tag is appended untrimmed, so
        // "Net" becomes "PTDebug-Net" and " Net" becomes "PTDebug- Net".
        if (tag == null || tag.trim().equals("")) {
            return "PTDebug";
        } else
            return "PTDebug-" + tag;
    }
}
