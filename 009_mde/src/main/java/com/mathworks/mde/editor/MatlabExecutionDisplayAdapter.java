package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.mcode.MExecutionDisplayAdapter;

import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.commons.io.IOCase;

public class MatlabExecutionDisplayAdapter extends MExecutionDisplayAdapter
{
    /** The file whose execution state is displayed. */
    private File fFile;

    /** used to register debug observers. */
    private DebugInterests fDebugObserver;

    /**
     * A MATLAB specific adapter for a MParseTextPane that draws MATLAB execution related things
     * like the current line and the arrows bars.
     * @param editor a MATLAB editor
     */
    public MatlabExecutionDisplayAdapter(Editor editor)
    {
        // Editors not backed by a file get a null file, which leaves the adapter unbound: no
        // listeners are registered and debug stops are ignored.
        this(editor.getStorageLocation() instanceof FileStorageLocation ?
                        ((FileStorageLocation) editor.getStorageLocation()).getFile()
                        : null);
    }

    /**
     * A MATLAB specific adapter for a MParseTextPane that draws MATLAB execution related things
     * like the current line and the arrows bars.
     * @param file the file to display debug information for
     */
    public MatlabExecutionDisplayAdapter(File file)
    {
        super();

        doBackingstoreInit(file);
    }

    private void doBackingstoreInit(File file)
    {
        // A null file leaves fFile null and registers no MATLAB listeners.
        if (file != null) {
            setFile(file);
            registerMatlabListeners();
        }
    }

    /**
     * Set the file for the execution display.
     * @param file the new file
     */
    void setFile(File file)
    {
        fFile = file;
        // -1 means no current line. It is cleared before the stack is re-read so a line from the
        // previous file is not drawn. stackReply sets it again only if the current stack entry is
        // in this file.
        setCurrentLine(-1);     // reset state when we switch files
        stackReply(StackInfoRegistry.getLastStackInfo());
        firePaintNeededEvent();
    }

    private class DebugInterests extends MatlabDebugAdapter
        implements StackInfoRegistry.StackInfoChange
    {
        @Override
        public void doDBStop(final String fileName, final int lineNo)
        {
            // Cleared right away on the calling thread. The real line is set later on the event
            // thread.
            setCurrentLine(-1);     // so we don't get changes if something
            // happens above us.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    interestDebugStop(fileName, lineNo);
                }
            });
        }

        @Override
        public void doDBCont()
        {
            // change state on the event thread, so no out of order events
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Clears both the current-line marker and the call-stack arrows.
                    setCurrentLine(-1); // reset our current line state
                    getStackLines().clear();
                    firePaintNeededEvent();
                }
            });
        }

        @Override
        public void doDebugMode(boolean isDebug)
        {
            if (!isDebug) {
                // if we get out of debug mode, we need to also reset state;
                setIsAfterLine(false);
                // Reuses the continue handling, which posts the reset to the event thread.
                doDBCont();
            }
        }

        @Override
        public void doDbupDbdownChange(String fileName, int lineNo)
        {
            // only reset, rely on the subsequent stopping in debug state that we'll get
            setCurrentLine(-1);
        }


        /**
         * Called when the stack call changes.
         * @param info the stack info
         */
        public void stackChanged(MatlabDebugServices.StackInfo info)
        {
            stackReply(info);
        }
    }

    /**
     * Called when MATLAB indicates that we've stopped on a breakpoint.
     * @param fileName name of the file
     * @param lineNo line number we stopped on
     */
    private void interestDebugStop(String fileName, int lineNo)
    {
        if (fFile == null) {
            return;         // unbound display
        }

        String filePath = MFilePathUtil.mFileToSystemPathWithPFileMapping(fileName);

        // IOCase.SYSTEM compares without case on Windows and with case elsewhere, matching the
        // file system.
        if (IOCase.SYSTEM.checkEquals(filePath, fFile.getPath())) {
            // if we're dealing with us, set the current line.
            setCurrentLine(lineNo);
            // A negative line means execution stopped after the line. For example, -12 becomes
            // line 12 with isAfterLine set.
            if (getCurrentLine() < 0) {
                setCurrentLine(-getCurrentLine());
                setIsAfterLine(true); // we've stopped on the other side
            } else {
                setIsAfterLine(false);
            }
        } else {
            // since we're not the current file, reset things to not be in the way
            setCurrentLine(-1);
        }

        // fire a paint
        firePaintNeededEvent();
    }

    private void stackReply(MatlabDebugServices.StackInfo info)
    {
        if (info == null || fFile == null) {
            return;
        }

        // Rebuilt from scratch on every call. For entries [a.m:5, b.m:10, a.m:20] with current
        // entry 0, a.m gets current line 5 and stack lines {20}. The current line is left
        // unchanged when the current entry is another file.
        getStackLines().clear();
        // P-file mapping is applied to both sides so a stack entry for a P-file matches the M-file
        // shown here.
        String ourFile = MFilePathUtil.mapPFilesToMFilesAndGetFullPathname(fFile.getPath());
        File ourFileFile = new File(ourFile);

        int currentEntry = info.getCurrentEntryIndex();
        String[] allNames = info.getFullFilenames();
        int[] allLines = info.getLineNumbers();
        for (int c = 0; c < allNames.length; c++) {
            String filePath = MFilePathUtil.mFileToSystemPathWithPFileMapping(allNames[c]);
            // allLines is indexed in step with allNames, so it must be at least as long.
            if (ourFileFile.equals(new File(filePath))) {
                if (currentEntry == c) {
                    setCurrentLine(allLines[c]);
                } else {
                    getStackLines().add(allLines[c]);
                }
            }
        }
        firePaintNeededEvent();
    }

    /**
     * Unregister the debug and stack listeners.
     */
    private static synchronized void removeMatlabListeners(DebugInterests debugObserver)
    {
        // A null observer, left by an unbound adapter, is ignored.
        if (debugObserver != null) {
            EditorStartup.removeDebugObserver(debugObserver);
            StackInfoRegistry.removeListener(debugObserver);
        }
    }

    /**
     * Register listeners for state updates
     */
    private void registerMatlabListeners()
    {
        // Registers at most once per adapter, and only when MATLAB is running. The last stack info
        // is applied at once so a file opened mid-debug shows its arrows.
        if (Matlab.isMatlabAvailable() && fDebugObserver == null) {
            fDebugObserver = new DebugInterests();
            StackInfoRegistry.addListener(fDebugObserver);
            EditorStartup.addDebugObserver(fDebugObserver);
            stackReply(StackInfoRegistry.getLastStackInfo());
        }
    }

    /**
     * Dispose the adapter and unregister its listeners.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        // Nulling the observer makes a second dispose do nothing.
        if (fDebugObserver != null) {
            removeMatlabListeners(fDebugObserver);
            fDebugObserver = null;
        }

    }
}
