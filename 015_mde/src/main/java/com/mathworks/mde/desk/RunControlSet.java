/*
 * Drives an editable combo box where the user types code, plus Run and Profile actions that
 * execute that code through MLExecuteServices. Profile wraps the run by turning the profiler on
 * and then asking for the viewer. Executed entries are kept in one static combo model that every
 * instance shares. That model is loaded from a file in the preferences directory when the class
 * initializes, and the whole file is rewritten after each run. Focus handling remembers the
 * component that had focus before the editor took it, and hands focus back after a run, on Escape,
 * or when the popup closes.
 */
package com.mathworks.mde.desk;

import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.components.TSComboBox;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

/**
 * <b>RunControlSet</b> is a controller for a set of Swing components that
 * provides the ability to run code that is specified by the user.
 */

public class RunControlSet
{
    private final JComboBox fCodeComboBox;
    private final MJAbstractAction fRunAction, fProfileAction;
    private Component fPreviousFocusOwner;

    /**
     * Shared by all instances, so each combo box shows the same history. The newest entry sits at
     * index 0, and one entry is dropped per add once the size passes CODE_HISTORY_LIMIT.
     */
    private static DefaultComboBoxModel sCodeComboModel = new DefaultComboBoxModel();
    private static final String HISTORY_FILE_NAME = "runhistory.m";
    private static final int CODE_HISTORY_LIMIT = 8;

    static {
        // Runs at class load, so the saved history is already in the model when the constructor's
        // actions set their initial enabled state.
        loadHistory();
    }

    public RunControlSet()
    {
        fRunAction = new RunAction();
        fProfileAction = new ProfileAction();

        fCodeComboBox = new TSComboBox();
        fCodeComboBox.setName("CodeComboBox");
        fCodeComboBox.setEditable(true);
        fCodeComboBox.setModel(sCodeComboModel);
        // Enter runs the code only while the Run action is enabled, that is, while the editor
        // holds text. Escape gives focus back without running anything.
        fCodeComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e)
            {
                int key = e.getKeyCode();
                if (key == KeyEvent.VK_ESCAPE) {
                    relinquishFocus();
                } else if (key == KeyEvent.VK_ENTER && fRunAction.isEnabled()) {
                    runCode();
                }
            }
        });
        fCodeComboBox.getEditor().getEditorComponent().addFocusListener(new FocusHandler());
        ((JTextComponent) fCodeComboBox.getEditor().getEditorComponent()).getDocument().addDocumentListener(
            new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    enableDisableButtons(e);
                }

                public void removeUpdate(DocumentEvent e)
                {
                    enableDisableButtons(e);
                }

                public void changedUpdate(DocumentEvent e)
                {
                }

                // Both actions track the editor text and are enabled only when its length is above
                // zero.
                private void enableDisableButtons(DocumentEvent e)
                {
                    boolean flag = e.getDocument().getLength() > 0;
                    fRunAction.setEnabled(flag);
                    fProfileAction.setEnabled(flag);
                }
            }
        );
        fCodeComboBox.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
            }

            // Fires whether the popup closed by choosing an entry or by dismissal, so both cases
            // return focus.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
                relinquishFocus();
            }

            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });
    }

    public JComboBox getCodeComboBox()
    {
        return fCodeComboBox;
    }

    public Action getRunAction()
    {
        return fRunAction;
    }

    public Action getProfileAction()
    {
        return fProfileAction;
    }

    /**
     * Executes the editor text, then moves that text to the top of the history and saves it, then
     * restores focus.
     */
    private void runCode()
    {
        String code = getCodeToRun();
        MLExecuteServices.executeCommand(code);
        addCodeToComboModel(code);
        relinquishFocus();
    }

    private void profileCode()
    {
        String code = getCodeToRun();
         runProfiler(getCodeToRun());
        addCodeToComboModel(code);
        relinquishFocus();
    }
    
    /**
     * Uses no instance state. The code must run between profile on and the viewer request, because
     * the viewer only shows what was recorded in that window.
     */
    public static void runProfiler(String code){
        final Matlab matlab = new Matlab();
        matlab.evalConsoleOutput("profile on");
        MLExecuteServices.executeCommand(code);
        matlab.eval("profile viewer", new MatlabListener()
        {
            public void matlabEvent(MatlabEvent matlabevent)
            {
                // turn the profiler off again if opening the viewer did not succeed
                if (Matlab.getExecutionStatus(matlabevent.getStatus()) != 0){
                    matlab.evalConsoleOutput("profile off");
                }
            }
        });
    }

    private String getCodeToRun()
    {
        return (String)fCodeComboBox.getEditor().getItem();
    }

    /**
     * Removing the code first keeps entries unique and moves a repeat to the top: with [a, b, c]
     * and code b, the model becomes [b, a, c]. With eight entries and a new one, the insert makes
     * nine and the last entry is dropped, leaving eight.
     */
    private void addCodeToComboModel(String code)
    {
        sCodeComboModel.removeElement(code);
        sCodeComboModel.insertElementAt(code, 0);
        fCodeComboBox.setSelectedItem(code);
        if (sCodeComboModel.getSize() > CODE_HISTORY_LIMIT) {
            sCodeComboModel.removeElementAt(sCodeComboModel.getSize() - 1);
        }
        saveHistory();
    }

    /**
     * Clearing the field makes this act once per remembered owner. A later Escape or popup close
     * does nothing until focus is gained again.
     */
    private void relinquishFocus()
    {
        if (fPreviousFocusOwner != null) {
            fPreviousFocusOwner.requestFocus();
            fPreviousFocusOwner = null;
        }
    }

    private static File getHistoryFile()
    {
        return new File(Prefs.getPropertyDirectory(), HISTORY_FILE_NAME);
    }

    /**
     * Reads one entry per line, trimming each line and skipping blank ones. A missing file leaves
     * the model empty. A read error is only logged, and the lines read before it are kept.
     */
    private static void loadHistory()
    {
        File historyFile = getHistoryFile();
        if (historyFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(historyFile));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    line = line.trim();
                    if (line.length() > 0) {
                        sCodeComboModel.addElement(line);
                    }
                }
            } catch (IOException e) {
                Log.logException(e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Deletes and then rewrites the whole file with one entry per line, in model order. Errors are
     * logged, not thrown.
     */
    private static void saveHistory()
    {
        File historyFile = getHistoryFile();
        BufferedWriter writer = null;
        try {
            historyFile.delete();
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(historyFile)));
            for (int i = 0; i < sCodeComboModel.getSize(); ++i) {
                writer.write((String)sCodeComboModel.getElementAt(i));
                writer.newLine();
            }
        } catch (IOException e) {
            Log.logException(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.logException(e);
                }
            }
        }
    }

    private class RunAction extends MJAbstractAction
    {
        RunAction()
        {
            super("Run", ProvisionalIcon.RUN_24.getIcon());
            // Starts enabled only when saved history exists. After that, the document listener
            // decides.
            this.setEnabled(sCodeComboModel.getSize() > 0);
        }

        public void actionPerformed(ActionEvent ae)
        {
            runCode();
        }
    }

    private class ProfileAction extends MJAbstractAction
    {
        ProfileAction()
        {
            super("Profile", ProvisionalIcon.PROFILE.getIcon());
            this.setEnabled(sCodeComboModel.getSize() > 0);
        }

        public void actionPerformed(ActionEvent ae)
        {
            profileCode();
        }
    }

    private class FocusHandler extends FocusAdapter
    {
        /**
         * Records where focus came from only if nothing is recorded yet, the source is not a root
         * pane, and it sits in the same window as the editor. This keeps focus from being returned
         * across windows.
         */
        public void focusGained(FocusEvent fe)
        {
            Component comp = fe.getOppositeComponent();
            if (comp != null && fPreviousFocusOwner == null
                    && !(comp instanceof JRootPane) && SwingUtilities.windowForComponent(comp) == SwingUtilities.windowForComponent(fe.getComponent())) {
                fPreviousFocusOwner = comp;
            }
        }

        public void focusLost(FocusEvent fe)
        {
            // A permanent loss forgets the owner. A temporary loss keeps it, so focus can still be
            // handed back.
            if (!fe.isTemporary()) {
                fPreviousFocusOwner = null;
            }
        }
    }
}
