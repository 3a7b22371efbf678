package com.mathworks.mde.cmdhist;

import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The commands of the history pop-up, oldest first, with the time stamps that start the sessions. A command
 * records how long it ran, whether it caused an error, and whether it continues the one before (the lines of
 * one entry form a batch). The collection is kept in History.xml in the preference folder: a history element
 * holding one command element a record, its text the command, with the attributes time_stamp, batch, error
 * and execution_time where they apply. At most the number of commands the preferences keep is kept.
 */
class AltHistoryCollection extends AbstractTableModel
{
    /** One record of the history: a command, or the time stamp that starts a session. */
    static final class CommandRecord
    {
        private final String fCommand;
        private final boolean fTimeStamp;
        private boolean fContinuesBatch;
        private boolean fCausedError;
        private long fExecutionTime = -1;
        private long fStartTime;

        CommandRecord(String command, boolean timeStamp)
        {
            fCommand = command;
            fTimeStamp = timeStamp;
        }

        String getCommand()
        {
            return fCommand;
        }

        boolean isTimeStamp()
        {
            return fTimeStamp;
        }

        boolean causedError()
        {
            return fCausedError;
        }

        void setCausedError(boolean causedError)
        {
            fCausedError = causedError;
        }

        /** How long the command ran, in milliseconds; -1 where that is not known. */
        long getExecutionTime()
        {
            return fExecutionTime;
        }
    }

    private final List<CommandRecord> fRecords = new ArrayList<CommandRecord>();
    private int fSessionStart;
    private boolean fNextContinuesBatch;

    private static File getHistoryFile()
    {
        return new File(FileUtils.getPreferencesDirectory(), "History.xml");
    }

    public int getRowCount()
    {
        return fRecords.size();
    }

    public int getColumnCount()
    {
        return 2;
    }

    public Object getValueAt(int row, int column)
    {
        CommandRecord record = fRecords.get(row);
        return column == 0 ? record.getCommand() : record.getExecutionTime() < 0 ? "" : String.format("%.2f s", record.getExecutionTime() / 1000.0);
    }

    CommandRecord getRecord(int row)
    {
        return fRecords.get(row);
    }

    boolean isEmpty()
    {
        for (CommandRecord record : fRecords) {
            if (!record.isTimeStamp()) {
                return false;
            }
        }
        return true;
    }

    /** Whether the collection holds as many records as the preferences keep (none are dropped when they keep all). */
    boolean isFull()
    {
        int keep = CmdHistoryPrefs.getNumCommandsToSave();
        return keep > 0 && fRecords.size() >= keep;
    }

    private void dropOldest()
    {
        int keep = CmdHistoryPrefs.getNumCommandsToSave();
        if (keep > 0 && fRecords.size() > keep) {
            int drop = fRecords.size() - keep;
            fRecords.subList(0, drop).clear();
            fSessionStart = Math.max(0, fSessionStart - drop);
            fireTableRowsDeleted(0, drop - 1);
        }
    }

    void addTimeStamp()
    {
        fSessionStart = fRecords.size();
        add(new CommandRecord("%-- " + new SimpleDateFormat("M/d/yy h:mm a").format(new Date()) + " --%", true));
    }

    void addCommands(List<String> commands)
    {
        for (String command : commands) {
            CommandRecord record = new CommandRecord(command, false);
            record.fContinuesBatch = fNextContinuesBatch;
            record.fStartTime = System.currentTimeMillis();
            fNextContinuesBatch = true;
            add(record);
        }
        fNextContinuesBatch = false;
    }

    private void add(CommandRecord record)
    {
        fRecords.add(record);
        fireTableRowsInserted(fRecords.size() - 1, fRecords.size() - 1);
        dropOldest();
        initiateSaveAll();
    }

    private CommandRecord lastCommand()
    {
        for (int i = fRecords.size() - 1; i >= 0; i--) {
            if (!fRecords.get(i).isTimeStamp()) {
                return fRecords.get(i);
            }
        }
        return null;
    }

    /** The last command finished at that time. */
    void recordCompletion(long time)
    {
        CommandRecord last = lastCommand();
        if (last != null && last.fExecutionTime < 0) {
            last.fExecutionTime = time - last.fStartTime;
            fireTableRowsUpdated(fRecords.indexOf(last), fRecords.indexOf(last));
            initiateSaveAll();
        }
    }

    /** The last command is not complete: the next one continues its entry. */
    void recordContinuation()
    {
        fNextContinuesBatch = true;
    }

    void recordError(String errorMessage)
    {
        CommandRecord last = lastCommand();
        if (last != null) {
            last.setCausedError(true);
            fireTableRowsUpdated(fRecords.indexOf(last), fRecords.indexOf(last));
            initiateSaveAll();
        }
    }

    boolean isInBatch(int row)
    {
        return fRecords.get(row).fContinuesBatch || (row + 1 < fRecords.size() && fRecords.get(row + 1).fContinuesBatch);
    }

    /** The first row of the batch the row is in. */
    int getBatchStart(int row)
    {
        while (row > 0 && fRecords.get(row).fContinuesBatch) {
            row--;
        }
        return row;
    }

    String[] getAllCommands()
    {
        return commands(0);
    }

    String[] getSessionCommands()
    {
        return commands(fSessionStart);
    }

    private String[] commands(int from)
    {
        List<String> commands = new ArrayList<String>();
        for (CommandRecord record : fRecords.subList(Math.min(from, fRecords.size()), fRecords.size())) {
            commands.add(record.getCommand());
        }
        return commands.toArray(new String[0]);
    }

    void remove(int[] rows)
    {
        for (int i = rows.length - 1; i >= 0; i--) {
            fRecords.remove(rows[i]);
            if (rows[i] < fSessionStart) {
                fSessionStart--;
            }
        }
        fireTableDataChanged();
        initiateSaveAll();
    }

    void insert(int row, CommandRecord record)
    {
        fRecords.add(row, record);
        if (row <= fSessionStart && !record.isTimeStamp()) {
            fSessionStart++;
        }
        fireTableRowsInserted(row, row);
        initiateSaveAll();
    }

    void clear()
    {
        fRecords.clear();
        fSessionStart = 0;
        fireTableDataChanged();
        initiateSaveAll();
    }

    /** Writes the whole collection to History.xml. */
    void initiateSaveAll()
    {
        saveCommands(getHistoryFile());
    }

    /** Writes what is not written yet; every change is written as it happens, so nothing is left. */
    void flushSave()
    {
    }

    void saveCommands(File file)
    {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<history>\n");
            for (CommandRecord record : fRecords) {
                out.write("<command" + (record.isTimeStamp() ? " time_stamp=\"true\"" : "")
                    + (record.fContinuesBatch ? " batch=\"true\"" : "") + (record.causedError() ? " error=\"true\"" : "")
                    + (record.getExecutionTime() >= 0 ? " execution_time=\"" + record.getExecutionTime() + "\"" : "") + ">"
                    + record.getCommand().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</command>\n");
            }
            out.write("</history>\n");
        } catch (IOException e) {
            System.err.println("Cannot write the command history " + file + ": " + e.getMessage());
        }
    }

    /** Reads the commands of a history file, after those there are (append) or in their place; false where it cannot be read. */
    boolean recallCommands(File file, boolean append)
    {
        List<CommandRecord> read = new ArrayList<CommandRecord>();
        try {
            NodeList commands = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("command");
            for (int i = 0; i < commands.getLength(); i++) {
                Element element = (Element) commands.item(i);
                CommandRecord record = new CommandRecord(element.getTextContent(), "true".equals(element.getAttribute("time_stamp")));
                record.fContinuesBatch = "true".equals(element.getAttribute("batch"));
                record.setCausedError("true".equals(element.getAttribute("error")));
                if (element.hasAttribute("execution_time")) {
                    record.fExecutionTime = Long.parseLong(element.getAttribute("execution_time"));
                }
                read.add(record);
            }
        } catch (Exception e) {
            return false;
        }
        if (!append) {
            fRecords.clear();
        }
        fRecords.addAll(read);
        fSessionStart = fRecords.size();
        fireTableDataChanged();
        return true;
    }
}
