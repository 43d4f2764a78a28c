package com.meldalio.commons.logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A mixed logger, which forwards all messages to each of its loggers.
 *
 */
public class MixedLogger extends AbstractLogger {

    /**
     * The constructor replaces this initial list with the caller's list itself, not a copy, so
     * later changes to that list change where messages go.
     */
    private List<AbstractLogger> loggers = new ArrayList<AbstractLogger>();
    
    /**
     * Constructor, which sets the loggers list. 
     *
     * @param loggers The list of loggers.
     */
    public MixedLogger(final List<AbstractLogger> loggers) {
        // A null list makes every forwarding call throw NullPointerException.
        this.loggers = loggers;
    }

    /**
     * Debug messages.
     *
     * @param message The message that should be logged.
     */
    public void d(final String message) {
        // Forwards in list order. An exception from one logger stops the loggers after it, and the
        // same holds for every method below.
        for (AbstractLogger logger : loggers) {
            logger.d(message);
        }
    };
    
    /**
     * Verbose messages.
     *
     * @param message The message that should be logged.
     */
    public void v(final String message) {
        for (AbstractLogger logger : loggers) {
            logger.v(message);
        }
    };
    
    /**
     * Info messages.
     *
     * @param message The message that should be logged.
     */
    public void i(final String message) {
        for (AbstractLogger logger : loggers) {
            logger.i(message);
        }
    };
    
    /**
     * Warning messages.
     *
     * @param message The message that should be logged.
     */
    public void w(final String message) {
        for (AbstractLogger logger : loggers) {
            logger.w(message);
        }
    };
    
    /**
     * Error messages. Important to log critical errors which occur in the application.
     *
     * @param message The message that should be logged.
     */
    public void e(final String message) {
        for (AbstractLogger logger : loggers) {
            logger.e(message);
        }
    };
    
    /**
     * Debug messages with a Throwable.
     *
     * @param message The message that should be logged.
     * @param throwable The Throwable or Exception that should be logged.
     */
    public void d(final String message, final Throwable throwable) {
        for (AbstractLogger logger : loggers) {
            logger.d(message, throwable);
        }
    };
    
    /**
     * Error messages. Important to log critical errors which occur in the application.
     *
     * @param message The message that should be logged.
     * @param throwable The Throwable or Exception that should be logged.
     */
    public void e(final String message, final Throwable throwable) {
        for (AbstractLogger logger : loggers) {
            logger.e(message, throwable);
        }
    };

    /**
     * A special log message, where we want to draw a Tolino in the logcat.
     */
    @Override
    public void drawTolino() {
        for (AbstractLogger logger : loggers) {
            logger.drawTolino();
        }
    }
    
}
