package com.meldalio.commons.logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A customized Logger utility class, which decides, if a message should be logged into the logcat
 * or the tolino.log file.
 *
 */
public class Logger {

    /**
     * The different logger types.
     */
    public enum LoggerType {
        /**
         * MIXED_LOGGER writes to both logcat and the file.
         */
        CONSOLE_LOGGER, FILE_LOGGER, MIXED_LOGGER
    }

    /**
     * The minimum loggerLevel.
     */
    public enum LoggerLevel {
        VERBOSE(0), 
        DEBUG(1), 
        INFO(2), 
        WARNING(3), 
        ERROR(4);
        
        private int weight;
        
        private LoggerLevel(final int level) {
            this.weight = level;             
        }
        
        private int getWeight() {
            return weight;
        }
        
        /**
         * True when this level's weight is at or below rightLevel's, that is, when a message at
         * rightLevel passes a minimum of this level. For example, WARNING(3).isGreater(DEBUG(1))
         * is false and WARNING(3).isGreater(ERROR(4)) is true.
         */
        public boolean isGreater(final LoggerLevel rightLevel) {
            return (getWeight() <= rightLevel.getWeight());
        }
    }
    
    /**
     * Both fields stay null until configureLogger runs with logging enabled; every log method
     * checks mixedLogger first.
     */
    private static LoggerLevel minimumLevel;    
    private static MixedLogger mixedLogger;
    
    /**
     * Configures the logger during the runtime of the application.
     *
     * @param loggingEnabled Is logging enabled?
     * @param loggerType The logger type.
     * @param loggerLevel the minimum logger level (The lower, the more verbose logging).
     */
    public static void configureLogger(final boolean loggingEnabled, final LoggerType loggerType, final LoggerLevel loggerLevel) {
        // Only an enabled configuration sets mixedLogger, so configureLogger may be called again
        // after a disabled call.
        if (mixedLogger != null) {
            throw new IllegalStateException("Logger already initialized! Method 'configureLogger' must be called only once. Settings ignored.");
        }
        if (loggingEnabled) {
            // loggerLevel must not be null when logging is enabled, because every log call
            // dereferences minimumLevel.
            minimumLevel = loggerLevel;
            List<AbstractLogger> loggers = new ArrayList<AbstractLogger>();
            
            // A null loggerType throws NullPointerException here, before mixedLogger is assigned.
            switch (loggerType) {
            case CONSOLE_LOGGER:
                loggers.add(new ConsoleLogger());
                break;
            case FILE_LOGGER:
                loggers.add(new FileLogger());
                break;
            case MIXED_LOGGER:
                loggers.add(new ConsoleLogger());
                loggers.add(new FileLogger());
                break;
            // Covers constants added to LoggerType later; the three current ones never reach it.
            default: 
                loggers.add(new ConsoleLogger());
                break;
            }
            
            // Assigned last, so a failure while building the loggers leaves the logger
            // unconfigured.
            mixedLogger = new MixedLogger(loggers);
        }
    }
    
    /**
     * Logs a debug message, if the minimum level is DEBUG or lower.
     *
     * @param message The message that should be logged.
     */
    public static void d(final String message) {
        if (mixedLogger != null) {
            if (minimumLevel.isGreater(LoggerLevel.DEBUG)) {
                mixedLogger.d(message);
            }
        }
    }
    
    /**
     * Logs a verbose message, if the minimum level is VERBOSE.
     *
     * @param message The message that should be logged.
     */
    public static void v(final String message) {
        if (mixedLogger != null) {
            if (minimumLevel.isGreater(LoggerLevel.VERBOSE)) {
                mixedLogger.v(message);
            }
        }
    }
    
    /**
     * Logs an info message, if the minimum level is INFO or lower.
     *
     * @param message The message that should be logged.
     */
    public static void i(final String message) {
        if (mixedLogger != null) {
            if (minimumLevel.isGreater(LoggerLevel.INFO)) {
                mixedLogger.i(message);
            }
        }
    }
    
    /**
     * Logs an warning message, if the minimum level is WARNING or lower.
     *
     * @param message The message that should be logged.
     */
    public static void w(final String message) {
        if (mixedLogger != null) {
            if (minimumLevel.isGreater(LoggerLevel.WARNING)) {
                mixedLogger.w(message);
            }
        }
    }
    
    /**
     * Logs an error message. Important to log critical errors which occur in the application.
     *
     * @param message The message that should be logged.
     */
    public static void e(final String message) {
        if (mixedLogger != null) {
            // ERROR has the highest weight, so errors pass any minimum level once logging is
            // enabled.
            if (minimumLevel.isGreater(LoggerLevel.ERROR)) {
                mixedLogger.e(message);
            }
        }
    }
    
    /**
     * Logs a debug message and a Throwable, if the minimum level is DEBUG or lower.
     *
     * @param message The message that should be logged.
     * @param throwable The throwable that should be logged.
     */
    public static void d(final String message, final Throwable throwable) {
        if (mixedLogger != null) {
            if (minimumLevel.isGreater(LoggerLevel.DEBUG)) {
                mixedLogger.d(message, throwable);
            }
        }
    }
    
    /**
     * Logs a error message and a Throwable.
     *
     * @param message The message that should be logged.
     * @param throwable The throwable that should be logged.
     */
    public static void e(final String message, final Throwable throwable) {
        if (mixedLogger != null) {
            if (minimumLevel.isGreater(LoggerLevel.ERROR)) {
                mixedLogger.e(message, throwable);
            }
        }
    }
    
    /**
     * Logs only the Throwable. Important to log critical
     * errors which occur in the application.
     *
     * @param throwable The Throwable that should be logged.
     */
    public static void e(final Throwable throwable) {
        if (mixedLogger != null) {
            if (minimumLevel.isGreater(LoggerLevel.ERROR)) {
                // Logs with an empty message, so only the throwable carries content.
                mixedLogger.e("", throwable);
            }
        }
    }

    /**
     * Draw the Tolino in the logcat.
     */
    public static void drawTolino() {
        // Not filtered by minimumLevel; this output is written whenever logging is enabled.
        if (mixedLogger != null) {
            mixedLogger.drawTolino();
        }
    }
    
}
