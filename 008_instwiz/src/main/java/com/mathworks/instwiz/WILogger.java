package com.mathworks.instwiz;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This Class is a subclass of java.util.Logger. it is responsible for logging
 * information to a log file.
 */

public class WILogger extends Logger {
    /** The directory to write the logrecords to * */
    private String logDir;

    /** The filename to write the logrecords to * */
    private String fileName;

    /** The file output handler */
    private FileHandler fHandler;

    /** List of logrecords queued if this logger is not started * */
    private ArrayList<LogRecord> logRecordQueue;

    /**
     * Default constructor
     */
    public WILogger() {
        // A null resource bundle name means messages are written as given, with no bundle lookup.
        super("com.mathworks.instwiz.InstWizard", null); //$NON-NLS-1$
        // setup default values
        logDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
        fileName = "mathworks.log"; //$NON-NLS-1$

        // init our output handler
        fHandler = null;

        // init the logrecord queue
        logRecordQueue = new ArrayList<>(10);

        // FINE and lower records are dropped until the level is lowered, including queued ones
        // when they are replayed.
        setLevel(Level.INFO);
    }

    /**
     * Constructor with arguments
     * 
     * @param loggerName The name of the Logger
     * @param pathName The file name for the logfile
     */
    public WILogger(String loggerName, String pathName) {
        super(loggerName, null);
        // setup default values
        logDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
        fileName = pathName;

        // init our output handler
        fHandler = null;

        // init the logrecord queue
        logRecordQueue = new ArrayList<>(10);

        setLevel(Level.INFO);
    }

    /**
     * Starts the logger
     * 
     * @param message An initial message for the log file
     */
    public void start(String message) {
        // Calling start again swaps the handler, so records are not written twice through an old
        // one.
        if (fHandler != null) {
            // close old handler if we have one
            fHandler.close();
            removeHandler(fHandler);
            fHandler = null;
        }
        try {
            // The file is opened in append mode, so a restart adds to the existing log. If it
            // cannot be opened, fHandler stays null, so later
            // messages keep being queued.
            fHandler = new FileHandler(getLogPath(), true);
            fHandler.setFormatter(new WizardLogFormatter());
            addHandler(fHandler);
        } catch (IOException ioe) {
            /* ignore this exception */
        }

        // output the records that have been queued
        while (!logRecordQueue.isEmpty()) {
            // Queued records are replayed oldest first, and the level filter is applied now, not
            // when they were queued.
            super.log(logRecordQueue.remove(0));
        }

        // The start message follows the replayed records in the file.
        info(message);
    }

    /**
     * Determines whether this logger has been started
     * 
     * @return true if the logger has been started
     */
    public boolean isStarted() {
        return (this.fHandler != null) ? true : false;
    }

    /**
     * Sets the logger's log path
     * 
     * @param pathName The log file pathname
     */
    public void setLogPath(String pathName) {
        File logPath = new File(pathName);

        // A bare name such as "x.log" has no parent, and the whole call is then ignored, keeping
        // the old directory and name.
        String parent = logPath.getParent();

        String name = logPath.getName();

        // make sure we got a good split
        if (parent != null) {
            logDir = parent;
            fileName = name;
        }
    }

    /**
     * Gets the loggers's log path
     * 
     * @return The absolute log file pathname
     */
    public String getLogPath() {
        // For example, directory "/tmp" and name "mathworks.log" give "/tmp/mathworks.log".
        File outputfile = new File(this.logDir, this.fileName);

        return outputfile.getAbsolutePath();
    }

    /**
     * Set the log level
     * 
     * @param levelString A string version of a log level
     */
    public void setLevel(String levelString) throws SecurityException {
        // Input that is neither a number nor a level name keeps this level.
        Level tempLevel = this.getLevel();

        if (levelString == null) {
            // A null level makes the logger inherit its parent's level.
            tempLevel = null;
        } else {
            // check integer versions
            try {
                // Numeric strings map 0 to INFO, 1 to FINE, and 2 or more to FINER. Negative
                // numbers keep the current level.
                int val = new Integer(levelString);

                // check the values
                switch (val) {
                case 0:
                    tempLevel = Level.INFO;
                    break;

                case 1:
                    tempLevel = Level.FINE;
                    break;

                default:
                    if (val >= 2) {
                        tempLevel = Level.FINER;
                    }
                    break;
                }
            } catch (NumberFormatException e) {
                // try level strings
                try {
                    // Level.parse is case-sensitive for names, so "warning" is upper-cased first.
                    tempLevel = Level.parse(levelString.toUpperCase());
                } catch (IllegalArgumentException iae) {
                    // just use current level going to default
                }
            }
        }

        // tempLevel is a Level, so this calls Logger.setLevel(Level), not this String overload.
        if (this.getLevel() != tempLevel) {
            this.setLevel(tempLevel);
        }
    }

    /**
     * Logs a config message
     * 
     * @param message the message
     */
    @Override
    public void config(String message) {
        if (isStarted()) {
            super.config(message);
        } else {
            // Before start, records are queued whatever their level, and they are filtered only
            // when replayed.
            logRecordQueue.add(new LogRecord(Level.CONFIG, message));
        }
    }

    /**
     * Logs a fine message
     * 
     * @param message the message
     */
    @Override
    public void fine(String message) {
        if (isStarted()) {
            super.fine(message);
        } else {
            logRecordQueue.add(new LogRecord(Level.FINE, message));
        }
    }

    /**
     * Logs a finer message
     * 
     * @param message the message
     */
    @Override
    public void finer(String message) {
        if (isStarted()) {
            super.finer(message);
        } else {
            logRecordQueue.add(new LogRecord(Level.FINER, message));
        }
    }

    /**
     * Logs a finest message
     * 
     * @param message the message
     */
    @Override
    public void finest(String message) {
        if (isStarted()) {
            super.finest(message);
        } else {
            logRecordQueue.add(new LogRecord(Level.FINEST, message));
        }
    }

    /**
     * Logs an info message
     * 
     * @param message the message
     */
    @Override
    public void info(String message) {
        if (isStarted()) {
            super.info(message);
        } else {
            logRecordQueue.add(new LogRecord(Level.INFO, message));
        }
    }

    /**
     * Logs the message with the given level
     * 
     * @param level the level
     * @param message the message
     */
    @Override
    public void log(Level level, String message) {
        // Only this method turns "<br>" into line breaks and strips other tags: "a<br><b>b</b>"
        // becomes "a", a line separator, then "b". A null message throws NullPointerException.
        String newMessage = message.replaceAll("<br>", System //$NON-NLS-1$
                .getProperty("line.separator")); //$NON-NLS-1$
        newMessage = newMessage.replaceAll("<[^<>]*>", ""); //$NON-NLS-1$ //$NON-NLS-2$

        if (isStarted()) {
            super.log(level, newMessage);
        } else {
            logRecordQueue.add(new LogRecord(level, newMessage));
        }
    }

    /**
     * Logs a severe message
     * 
     * @param message the message
     */
    @Override
    public void severe(String message) {
        if (isStarted()) {
            super.severe(message);
        } else {
            logRecordQueue.add(new LogRecord(Level.SEVERE, message));
        }
    }

    /**
     * Logs a warning message
     * 
     * @param message the message
     */
    @Override
    public void warning(String message) {
        if (isStarted()) {
            super.warning(message);
        } else {
            logRecordQueue.add(new LogRecord(Level.WARNING, message));
        }
    }

    /**
     * fHandler is left set, so isStarted still returns true afterwards and messages are not
     * queued.
     */
    public void exit() {
        for (final Handler oldHandler : getHandlers()) {
            oldHandler.close();
            removeHandler(oldHandler);
        }
    }

    /**
     * A formatter for the wizard log file
     */
    private static final class WizardLogFormatter extends Formatter {
        /**
         * Constructor
         */
        public WizardLogFormatter() {
            super();
        }

        /**
         * Formats the log record with a timestamp prefix
         * 
         * @param logRecord The Java logrecord to format
         * @return The formatted string
         */
        @Override
        public String format(LogRecord logRecord) {
            String msg = logRecord.getMessage();
            // replace message tokens if needed
            try {
                MessageFormat mf = new MessageFormat(msg);
                // The message is parsed as a MessageFormat pattern: "{0}" takes the first parameter,
                // and a lone apostrophe is dropped, so "can't" prints as "cant".
                msg = mf.format(logRecord.getParameters());
            } catch (IllegalArgumentException iae) {
                // not a valid pattern, so the message is written as given
            }
            // prepend the date/timestamp
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "(MMM dd, yyyy HH:mm:ss)"); //$NON-NLS-1$
            // The stamp is the time of formatting, which for queued records is the replay time. No
            // space separates it from the message.
            msg = sdf.format(new Date()).concat(msg);
            // and the new-line
            String newline = System.getProperty("line.separator"); //$NON-NLS-1$
            msg = msg + newline;
            return msg;
        }
    }
}
