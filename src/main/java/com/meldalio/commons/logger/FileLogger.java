package com.meldalio.commons.logger;

import android.util.Log;

import com.meldalio.tolino.util.BuildConfigHolder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Logger, which logs all messages into Tolino.log in the temporary folder (the app's cache folder)
 *
 */
public class FileLogger extends AbstractLogger {

    /** Tag for the logcat messages of this class. */
    private static final String TAG = "FileLogger";

    /** File pattern for the tolino log file, in the temporary folder (%t), which the app can write. */
    private static final String FILE_PATTERN = "%t/Tolino.log";

    /** Separator for the logging format. */
    private static final String SEPARATOR = " ";

    /** FileHandler, which can write all log records into the log file. */
    private static FileHandler fileHandler;

    /** ThreadLocal Variable for the SimpleDateFormat, thread-safe formatting of Date strings. */
    private static final ThreadLocal<SimpleDateFormat> threadLocalDateFormat =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
        };

    /**
     * Static constructor, which calls the {@link FileLogger#configureFileLogger()} method.
     */
    static {
        // This runs once when the class loads, so every FileLogger instance shares the same
        // handler and file.
        configureFileLogger();
    }

    /**
     * The file logger has to be configured. Current log messages are appended to the existing log file.
     */
    private static void configureFileLogger() {
        // On any of the caught failures fileHandler stays null, and every later file log call is
        // silently dropped. Only logcat shows the reason.
        try {
            fileHandler = new FileHandler(FILE_PATTERN, true);
            Formatter logRecordsFormatter = new Formatter() {
                @Override
                public String format(LogRecord record) {
                    return createLoggingFormat(record);
                }

                private String createLoggingFormat(LogRecord record) {
                        // Produces one line per record: date, thread id, level, logger name,
                        // message and stack trace, separated by spaces. The date is taken at
                        // formatting time, not from the record. Without a throwable the line ends
                        // with a space before the newline, e.g. "<date> 7 WARNING <name> low
                        // memory \n".
                        SimpleDateFormat formatter = threadLocalDateFormat.get();
                        String format = "";
                        //date
                        format += formatter.format(new Date()) + SEPARATOR;
                        //thread id
                        format += record.getThreadID() + SEPARATOR;
                        //log level
                        format += record.getLevel() + SEPARATOR;
                        //class name
                        format += record.getLoggerName() + SEPARATOR;
                        //message
                        format += record.getMessage() + SEPARATOR;
                        //thrown
                        format += getStackTraceString(record.getThrown()) + "\n";
                        return format;
                }
            };

            fileHandler.setFormatter(logRecordsFormatter);

        } catch (final IllegalArgumentException e) {
            Log.e(TAG, "No space on disk.", e);
        } catch (final SecurityException e) {
            Log.e(TAG, "The file handler for logging could not be created.", e);
        } catch (final IOException e) {
            Log.e(TAG, "The file handler for logging could not be created.", e);
        }
    }

    /**
     * Debug messages, only enabled in DEBUG Builds.
     *
     * @param message The message that should be logged.
     */
    @Override
    public void d(final String message) {
        // Debug output is dropped in release builds even when Logger's minimum level allows it.
        if (BuildConfigHolder.DEBUG) {
            logMessage(Level.FINE, message);
        }
    }

    /**
     * Error messages. Important to log critical errors which occur in the application.
     *
     * @param message The message that should be logged.
     */
    @Override
    public void e(final String message) {
        logMessage(Level.SEVERE, message);
    }

    /**
     * Info messages.
     *
     * @param message The message that should be logged.
     */
    @Override
    public void i(final String message) {
        logMessage(Level.INFO, message);
    }

    /**
     * Warning messages.
     *
     * @param message The message that should be logged.
     */
    @Override
    public void w(final String message) {
        logMessage(Level.WARNING, message);
    }

    /**
     * Verbose messages.
     *
     * @param message The message that should be logged.
     */
    @Override
    public void v(final String message) {
        // Verbose maps to FINEST and debug to FINE; info, warning and error map to INFO, WARNING
        // and SEVERE.
        logMessage(Level.FINEST, message);
    }

    /**
     * Debug messages, only enabled in DEBUG Builds.
     *
     * @param message The message that should be logged.
     * @param throwable The Throwable or Exception that should be logged.
     */
    @Override
    public void d(final String message, final Throwable throwable) {
        if (BuildConfigHolder.DEBUG) {
            logMessageAndError(Level.FINE, message, throwable);
        }
    }

    @Override
    public void e(final String message, final Throwable throwable) {
        logMessageAndError(Level.SEVERE, message, throwable);
    }

    /**
     * A no-op, so the drawing never reaches the log file.
     */
    @Override
    public void drawTolino() {
    }

    /**
     * Returns an empty string for null, so callers can always concatenate the result.
     */
    private static String getStackTraceString(final Throwable thrown) {
        String stackTraceAsString = "";
        if (thrown != null) {
            final StringWriter stringWriter = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(stringWriter);
            thrown.printStackTrace(printWriter);
            // Closing the PrintWriter flushes it into the StringWriter before toString reads it.
            printWriter.close();

            stackTraceAsString = stringWriter.toString();

            try {
                // StringWriter.close has no effect, but it declares IOException, so the catch is
                // required to compile.
                stringWriter.close();
            } catch (final IOException e) {
                Log.e(TAG, "The StringWriter could not be closed!");
            }
        }
        return stackTraceAsString;
    }

    private void logMessage(final Level logLevel, final String message) {
        // fileHandler is null when configuration failed; the message is then dropped.
        if (fileHandler != null) {
            LogRecord logRecord = createLogRecord(logLevel, message);
            fileHandler.publish(logRecord);
        }
    }

    private LogRecord createLogRecord(final Level logLevel, final String message) {
        final LogRecord logRecord = new LogRecord(logLevel, message);
        logRecord.setLoggerName(className);
        // LogRecord stores an int, so the long thread id is narrowed and very large ids wrap.
        logRecord.setThreadID((int) Thread.currentThread().getId());
        return logRecord;
    }

    private void logMessageAndError(final Level logLevel, final String message, final Throwable thrown) {
        final LogRecord logRecord = createLogRecord(logLevel, message);
        logRecord.setThrown(thrown);
        if (fileHandler != null) {
            fileHandler.publish(logRecord);
        }
    }

}
