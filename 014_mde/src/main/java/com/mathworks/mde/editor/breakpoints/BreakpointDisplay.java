package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorPathChange;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.MFilePathUtil;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWEditorUIUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;
import com.mathworks.widgets.text.mcode.CmdManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * This class handles the breakpoints plugin for a particular file in the editor.
 */
public class BreakpointDisplay implements CmdManager.CmdLineListener, SyntaxTextPaneMultiView.ViewProvider {

    private static final int BREAKPOINTS_REPLY = 1;
    private static final int INTEREST_MESSAGE = 5;
    private static final int BREAKPOINTS_RESET = 7;
    private static final int SET_BREAKPOINT = 8;

    private File fFile;
    private STPInterface fSyntaxPane;
    private BreakpointMouser fMouser;
    private BreakpointPopupListener fPopupListener;
    private BreakpointCallback fInterestCallback;
    private CmdManager fCmdManager;
    private String fAbsoluteFilename;
    private String fLastMessage = null;
    private boolean fSaveAsUnderway = false;
    private static final char ZERO_CHAR = '\u0001';

    private MJPopupMenu fBreakpointContextMenu;
    private LineAwareAction[] fBreakpointContextActions;
    private Breakpoint fCopyBreakpoint = null;
    private DebugActions.ClearBkptListener fClearBkptListener;

    private static final int LINE_BREAKPOINT = 0;

    private static final String PATH_DIALOG_HELP_PREFIX = "ml_env_brkpnt";

    private static final Matlab sMatlab = new Matlab();

    private static Vector sInterests = null;
    private static Object[] sInterestCookies;
    private static int sNumRegisterInterestsCompleted = 0;
    private final static EditorBreakpoints sEditorBreakpoints = EditorBreakpoints.getInstance();
    private final Map fBreakpointPanels = new HashMap();
    private final ActionListener fBreakpointListener = new BreakpointChangedListener();

    private ViewHierarchyChangeListener viewHierarchyChangeListener;

    //
    // Constructor/initializers
    //

    private static Boolean sRegistrationDone = new Boolean(false);
    private static final int MATLAB_REGISTER_EVENT_REPLY = -8;
    private static Vector sDeferInitList = new Vector(10);

    static {
        assert sMatlab != null;
        if (Matlab.isMatlabAvailable()) {
            sInterests = new Vector();
            sInterestCookies = new Object[4];
            BreakpointDispatch dispatch = new BreakpointDispatch();
            // breakpoints set
            sInterestCookies[0] = sMatlab.registerInterest(1, Integer.MIN_VALUE, dispatch);
            // all breakpoints cleared
            sInterestCookies[1] = sMatlab.registerInterest(1, 1073741824, dispatch);
            // single breakpoints cleared
            sInterestCookies[2] = sMatlab.registerInterest(1, 536870912, dispatch);
            // breakpoint condition warning
            sInterestCookies[3] = sMatlab.registerInterest(1, 67108864, dispatch);
        } else {
            sInterests = null;
        }
    }

    /**
     * Constructor
     */
    public BreakpointDisplay(STPInterface stpi,
                             CmdManager cmdManager,
                             File file) {
        synchronized (sRegistrationDone) {
            initializeNow(stpi, cmdManager, file);
            if (sRegistrationDone.booleanValue()) {
                initializeAfter();
            } else {
                sDeferInitList.add(this);
            }
        }
    }

    /**
     * Do main initialization
     */
    private void initializeNow(STPInterface stpi, CmdManager cmdManager, File file) {
        fSyntaxPane = stpi;
        fCmdManager = cmdManager;
        assert fCmdManager != null;
        fFile = file;
        assert fFile != null;
        sEditorBreakpoints.fileOpened(fFile);
        sEditorBreakpoints.addListener(fBreakpointListener);
        setupMatlabAndInterests();
        fCmdManager.addListener(this);
        fClearBkptListener = new DebugActions.ClearBkptListener() {
            public void clearBkpts() {
                if (!isListeningToMatlab()) {
                    interestClearAllBreakpoints();
                }
            }
        };
        DebugActions.addClearBkptsListener(fClearBkptListener);
        registerViewHierarchyListener();
    }

    private void registerViewHierarchyListener() {
        if (viewHierarchyChangeListener == null) {
            viewHierarchyChangeListener = new ViewHierarchyChangeListener() {
                public void viewHierarchyChanged(ViewHierarchyChangeEvent event) {
                    final Object source = event.getSource();
                    Component component = (Component) fBreakpointPanels.get(source);
                    if (component != null) {
                        component.repaint(5);
                    }
                }
            };
        }
        fSyntaxPane.addViewHierarchyChangeListener(viewHierarchyChangeListener);
    }

    private void cleanUpViewHierarchyListener() {
        if (fSyntaxPane != null) {
            fSyntaxPane.removeViewHierarchyChangeListener(viewHierarchyChangeListener);
            viewHierarchyChangeListener = null;
        }
    }

    /**
     * Listen to when breakpoint status changes.
     */
    private class BreakpointChangedListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == fFile) {
                repaintAll();
            }
        }
    }

    private void repaintAll() {
        final Iterator componentIterator = fBreakpointPanels.entrySet().iterator();
        while (componentIterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) componentIterator.next();
            final BreakpointPanel breakpointPanel = (BreakpointPanel) entry.getValue();
            breakpointPanel.repaint(5);
        }
    }

    /**
     * Does initialization that has to wait until the interest registration is done
     */
    private void initializeAfter() {
        fAbsoluteFilename = MFilePathUtil.getFullPathname(fFile.getPath());

        getBreakpointList();

        fMouser = new BreakpointMouser();
        fPopupListener = new BreakpointPopupListener();

        final Iterator componentIterator = fBreakpointPanels.entrySet().iterator();
        while (componentIterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) componentIterator.next();
            final BreakpointPanel breakpointPanel = (BreakpointPanel) entry.getValue();
            breakpointPanel.addMouseListener(fMouser);
            breakpointPanel.addMouseMotionListener(fMouser);
            breakpointPanel.addMouseListener(fPopupListener);
        }
    }

    public Component getView(SyntaxTextPaneMultiView.ViewProviderKey viewKey) {
        if (fBreakpointPanels.containsKey(viewKey)) {
            return (Component) fBreakpointPanels.get(viewKey);
        } else {
            BreakpointPanel component = new BreakpointPanel(viewKey, fBreakpointPanels.size(), fSyntaxPane.getLineNumberForeColor(), fSyntaxPane.getLineNumberBackgroundColor());
            fBreakpointPanels.put(viewKey, component);
            return component;
        }
    }

    public Component clearView(SyntaxTextPaneMultiView.ViewProviderKey view) {
        final Object value = fBreakpointPanels.remove(view);
        if (value instanceof BreakpointPanel) {
            ((BreakpointPanel) value).cleanup();
        }
        return (Component) value;
    }

    private void adjustBreakpoints(final DocumentEvent docEvent, final boolean insertTextEvent) {
        int numBreakpoints = sEditorBreakpoints.getNumBreakpoints(fFile);
        if (numBreakpoints > 0) {
            List breakpoints = getAllBreakpoints();
            final int startLine = fSyntaxPane.getMinLineFromDocEvent(docEvent);
            final int endLine = fSyntaxPane.getMaxLineFromDocEvent(docEvent);
            final int numBpts = breakpoints.size();
            int lineDelta = endLine - startLine;
            if (!insertTextEvent) {
                lineDelta = -lineDelta;
            }
            for (int i = numBpts - 1; i >= 0; i--) {
                final Breakpoint bp = (Breakpoint) breakpoints.get(i);
                final int lineNum = bp.getLineNumber();
                if (lineNum >= startLine) {
                    if (insertTextEvent ||
                        lineNum >= endLine) {
                        if (insertTextEvent &&
                            lineNum == startLine) {
                            // If there isn't anything executable left on this line, we try to
                            // put the breakpoint down at the end of the insertion
                            if (!executableLineAt(lineNum)) {
                                final int movedToLine = lineNum + lineDelta;
                                if (executableLineAt(movedToLine)) {
                                    sEditorBreakpoints.setLineNumber(fFile, bp, movedToLine);
                                }
                            }
                        } else {
                            if (executableLineAt(lineNum + lineDelta)) {
                                sEditorBreakpoints.setLineNumber(fFile, bp, lineNum + lineDelta);
                            } else {
                                sEditorBreakpoints.removeBreakpoint(fFile, bp);
                            }
                        }
                    } else {
                        // Breakpoints inside the deleted range are removed, except one on the
                        // first line that is still executable
                        if (lineNum == startLine && executableLineAt(lineNum)) {
                            continue;
                        }
                        sEditorBreakpoints.removeBreakpoint(fFile, bp);
                    }
                }
            }
        }
    }

    private static void removeBreakpointInterests(CompletionObserver replyObserver) {
        if (sInterests == null) {
            return;
        }
        if (replyObserver != null) {
            sInterests.removeElement(replyObserver);
        }
    }

    private void setupMatlabAndInterests() {
        if (sInterests == null) {
            return;
        }
        if (fInterestCallback == null) {
            fInterestCallback = new BreakpointCallback(INTEREST_MESSAGE);
            sInterests.addElement(fInterestCallback);
        }
    }


    public void cleanup() {
        removeBreakpointInterests(fInterestCallback);
        fInterestCallback = null;
        sEditorBreakpoints.removeListener(fBreakpointListener);
        sEditorBreakpoints.fileClosed(fFile);
        fCmdManager.removeListener(this);
        DebugActions.removeClearBkptsListener(fClearBkptListener);
        fClearBkptListener = null;
        final Iterator componentIterator = fBreakpointPanels.entrySet().iterator();
        while (componentIterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) componentIterator.next();
            final BreakpointPanel breakpointPanel = (BreakpointPanel) entry.getValue();
            breakpointPanel.cleanup();
        }
        fBreakpointPanels.clear();
        fMouser = null;
        fPopupListener = null;
        if (fBreakpointContextMenu != null) {
            fBreakpointContextMenu.dispose();
            fBreakpointContextMenu = null;
        }
        cleanUpViewHierarchyListener();
    }

    private boolean isStillOpen() {
        return sEditorBreakpoints.getFiles().contains(fFile);
    }

    //
    // Access to model
    //
    private Breakpoint getBreakpointAt(int lineNum, int anon) {
        return sEditorBreakpoints.getBreakpointAt(fFile, lineNum, anon);
    }

    private List getBreakpointsAt(int lineNum) {
        return sEditorBreakpoints.getBreakpointsAt(fFile, lineNum);
    }

    private boolean executableLineAt(int lineNum) {
        return fCmdManager.isExecutableLine(lineNum);
    }

    private String gimmeDebugFileName() {
        return fAbsoluteFilename;
    }

    /**
     * Runs until hits line
     */
    public void goUntil(int lineNum) {
        Breakpoint bp = getBreakpointAt(lineNum - 1, 0);

        // If possible, we just do a dbcont instead
        if (bp != null &&
            !bp.isConditional() &&
            bp.isEnabled()) {
            sMatlab.eval("dbcont", (CompletionObserver) null, 1024);
        } else {
            final String dbDebugFileName = gimmeDebugFileName();
            String stopCmd = "dbstop ('" +
                             StringUtils.quoteSingleQuotes(dbDebugFileName) +
                             "', '" +
                             lineNum +
                             "')";
            sMatlab.evalConsoleOutput(stopCmd);

            String continueCommand = "dbcont";

            sMatlab.eval(continueCommand,
                    (CompletionObserver) null,
                    1024);

            if (bp == null) {
                String clearCmd = "dbclear ('" +
                                  StringUtils.quoteSingleQuotes(dbDebugFileName) +
                                  "', '" +
                                  lineNum +
                                  "')";
                sMatlab.evalConsoleOutput(clearCmd);
            } else {
                setBreakpoint(bp.getLineNumber(), bp.isEnabled(), bp.getCondition(), bp.getAnonymousIndex());
            }
        }
    }

    //
    // Interest handler
    //
    private void interestAddBreakpoints(MWMessage[] bps) {
        if (bps == null) {
            return;
        }
        int len = bps.length;

        for (int i = 0; i < len; i++) {
            String sFile = (String) bps[i].findData("string");
            Integer iLine = (Integer) bps[i].findData("lineno");
            if (sFile == null || iLine == null) {
                continue;
            }
            String name = MFilePathUtil.mFileToJavaPath(sFile);

            // Don't do a thing unless we've been told about a breakpoint
            // in this file.
            if ((PlatformInfo.isUnix() &&
                 name.equals(fFile.getPath())) ||
                (!PlatformInfo.isUnix() &&
                 name.equalsIgnoreCase(fFile.getPath()))) {

                // Ok, just add this breakpoint to the display
                final String value = (String) bps[i].findData("value");
                String condition = value;
                boolean disabled = EditorBreakpointUtils.conditionIncludesDisabled(value);
                if (disabled) {
                    condition = EditorBreakpointUtils.stripDisabled(value);
                }
                Integer anon = (Integer) bps[i].findData("anonymous");
                if (anon == null || anon.intValue() <= 0) {
                    // if we're here, then no anonymous parameter in event
                    // assume just main breakpoint with index of 0
                    anon = new Integer(0);
                }
                Breakpoint existingBreakpoint = getBreakpointAt(iLine.intValue() - 1, anon);
                if (existingBreakpoint == null) {
                    sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(iLine.intValue() - 1, !disabled, condition, anon.intValue()));
                } else {
                    // Just update existing breakpoint with state
                    sEditorBreakpoints.setEnabledAndCondition(fFile, existingBreakpoint, !disabled, condition);
                }
            }
        }
    }

    private void interestDeleteBreakpoints(MWMessage[] bps) {
        if (bps == null) {
            return;
        }
        int len = bps.length;

        for (int i = 0; i < len; i++) {
            String sFile = (String) bps[i].findData("string");
            Integer iLine = (Integer) bps[i].findData("lineno");
            if (sFile == null || iLine == null) {
                continue;
            }
            String name = MFilePathUtil.mFileToJavaPath(sFile);
            Integer anon = (Integer) bps[i].findData("anonymous");
            if (anon == null ||
                anon.intValue() <= 0) {
                // if we're here, then no anonymous parameter in event
                // assume just main breakpoint with index of 0
                anon = new Integer(0);
            }

            // Don't do a thing unless we've been told about a breakpoint
            // in this file.
            if ((PlatformInfo.isUnix() &&
                 name.equals(fFile.getPath())) ||
                (!PlatformInfo.isUnix() &&
                 name.equalsIgnoreCase(fFile.getPath()))) {
                // Ok, just remove this from the display
                sEditorBreakpoints.removeBreakpointAt(fFile, iLine.intValue() - 1, anon);
            }
        }
    }

    private void interestClearAllBreakpoints() {
        sEditorBreakpoints.removeAllBreakpoints(fFile);
    }

    private void handleInterest(Object object) {
        // do nothing if save as is underway
        if (fSaveAsUnderway) {
            return;
        }
        MWMessage msg = (MWMessage) object;
        Integer evt = (Integer) msg.findData("eventid");

        // all breakpoints cleared
        if (evt.intValue() == 1073741824) {
            interestClearAllBreakpoints();
        } else {
            if (isListeningToMatlab()) {
                // breakpoints set
                if (evt.intValue() == Integer.MIN_VALUE) {
                    // Returned in MW format
                    MWMessage[] bps = (MWMessage[]) msg.findData("result");
                    interestAddBreakpoints(bps);
                // single breakpoints cleared
                } else if (evt.intValue() == 536870912) {
                    // Returned in MW format
                    MWMessage[] bps = (MWMessage[]) msg.findData("result");
                    interestDeleteBreakpoints(bps);
                // breakpoint condition warning
                } else if (evt.intValue() == 67108864) {
                    // get the filename and the warning text
                    String name = (String) msg.findData("string");
                    String value = (String)msg.findData("value");
                    if (name == null) {
                        return; // bail out, can't do anything
                    }
                    if (value == null) {
                        return; // bail out, can't do anything
                    }
                    name = MFilePathUtil.mFileToJavaPath(name);

                    // Don't do a thing unless we've been told about a breakpoint
                    // in this file.
                    if ((PlatformInfo.isUnix() &&
                         name.equals(fFile.getPath())) ||
                        (!PlatformInfo.isUnix() &&
                         name.equalsIgnoreCase(fFile.getPath()))) {
                        Frame parent = DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog());
                        DialogFactory.showWarningMessage(parent,
                                EditorUtils.lookup("msg.File") +
                                " " +
                                MFilePathUtil.getTruncatedFilename(fAbsoluteFilename) +
                                "\n\n" +
                                value); // the message text
                    }
                }
            }
        }
    }

    private void resetBreakpoints() {
        if (isListeningToMatlab()) {
            setListeningToMatlab(false);
        }
        int numBps = sEditorBreakpoints.getNumBreakpoints(fFile);
        if (numBps > 0) {
            List bps = getAllBreakpoints();
            // Step one.
            // Clean any anonymous breakpoints of not-applicable indeces
            final Iterator breakpointIterator = bps.iterator();
            while (breakpointIterator.hasNext()) {
                Breakpoint b = (Breakpoint) breakpointIterator.next();
                if (b.isAnonymous() &&
                    b.getAnonymousIndex() > numAnonymousFunctions(b.getLineNumber())) {
                    sEditorBreakpoints.removeBreakpoint(fFile, b);
                }
            }

            // Now set breakpoints back down only if there are any left
            numBps = sEditorBreakpoints.getNumBreakpoints(fFile);
            if (numBps > 0) {
                Frame parent = DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog());
                new EditorPathChange(parent,
                                     EditorUtils.lookup("msg.ToSetBP"),
                                     fAbsoluteFilename,
                                     fFile,
                                     EditorUtils.lookup("button.ClearBreakpoints"),
                                     new ResetAllCompletionObserver(getAllBreakpoints()),
                                     PATH_DIALOG_HELP_PREFIX);
            } else {
                setListeningToMatlab(true);
            }
        } else {
            setListeningToMatlab(true);
        }
    }

    public void listenToMatlab(boolean listen) {
        fLastMessage = null;
        if (!listen) {
            setListeningToMatlab(false);
        }
        if (listen && !fSaveAsUnderway) {
            String fn = gimmeDebugFileName();
            if (fn != null) {
                // something to set breakpoints on in MATLAB
                resetBreakpoints();
            }
        }
    }

    private void setListeningToMatlab(boolean b) {
        sEditorBreakpoints.setListeningToMatlab(fFile, b);
    }

    boolean isListeningToMatlab() {
       return sEditorBreakpoints.isListeningToMatlab(fFile);
    }

    public void clearBreakpoint(int lineNum) {
        int anonFunctions = numAnonymousFunctions(lineNum);
        if (anonFunctions < 1) {
            List breakpoints = getBreakpointsAt(lineNum);
            Breakpoint breakpoint = (Breakpoint) breakpoints.get(0);
            clearBreakpoint(lineNum, breakpoint.getAnonymousIndex());
        } else {
            showAllBreakpoints(lineNum, anonFunctions);
        }
    }

    void clearBreakpoint(int lineNum, int anon) {
        if (!isListeningToMatlab()) {
            sEditorBreakpoints.removeBreakpointAt(fFile, lineNum, anon);
        } else {
            final CompletionObserver co =
                    new ClearBPCompletionObserver(lineNum, anon, gimmeDebugFileName(), sMatlab);
            Frame parent = DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog());
            new EditorPathChange(parent,
                                 EditorUtils.lookup("msg.ToClearBP"),
                                 fAbsoluteFilename,
                                 fFile,
                                 co,
                                 PATH_DIALOG_HELP_PREFIX);
        }
    }

    private void setBreakpoint(int lineNum, CompletionObserver o, boolean enabled, String condition, int anon, boolean showPathChangeDialog) {
        CompletionObserver co =
                new SetBPCompletionObserver(lineNum, anon, gimmeDebugFileName(), enabled, condition, o, sMatlab);
        if (showPathChangeDialog) {
            Frame parent = DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog());
            new EditorPathChange(parent,
                                 EditorUtils.lookup("msg.ToSetBP"),
                                 fAbsoluteFilename,
                                 fFile,
                                 co,
                                 PATH_DIALOG_HELP_PREFIX);
        } else {
            co.completed(0, "");
        }
    }

    private class ResetAllCompletionObserver implements CompletionObserver {
        private final List fBreakpoints;

        private ResetAllCompletionObserver(List breakpoints) {
            fBreakpoints = breakpoints;
        }

        public void completed(int status, Object object) {
            if ("DialogCancel".equals(object)) {
                // We canceled the path dialog
                interestClearAllBreakpoints();
                setListeningToMatlab(true);
            } else {
                final Iterator breakpointIterator = fBreakpoints.iterator();
                while (breakpointIterator.hasNext()) {
                    Breakpoint b = (Breakpoint) breakpointIterator.next();
                    final int lineNumber = b.getLineNumber();
                    int anon = b.getAnonymousIndex();
                    setBreakpoint(lineNumber, new BreakpointCallback(BREAKPOINTS_RESET, lineNumber, b.isEnabled(), b.getCondition(), anon), b.isEnabled(), b.getCondition(), anon, false);
                }
            }
        }
    }

    private static void suppressErrorDialog(boolean suppress) {
        sSuppressErrorDialog = suppress;
        sDialogCounter = 0;
    }

    private static int getDialogCounter() {
        int count = sDialogCounter;
        sDialogCounter = 0;
        return count;
    }

    // When set, breakpoint errors are counted instead of shown in a dialog
    private static boolean sSuppressErrorDialog = false;
    private static int sDialogCounter = 0;
    private void showBreakpointError() {
        if (!sSuppressErrorDialog) {
            Frame parent = DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog());
            DialogFactory.showWarningMessage(parent,
                                             EditorUtils.lookup("msg.CannotSetBreakpoint") +
                                             fLastMessage);
        } else {
            sDialogCounter++;
        }
        if (fLastMessage != null) {
            // Open the file at the line given in the error message, if any.
            String lineString = EditorUtils.lookup("msg.error.Line");
            String columnString = EditorUtils.lookup("msg.error.Column");
            int lineIndex = fLastMessage.indexOf(lineString);
            int columnIndex = fLastMessage.indexOf(columnString);
            if (lineIndex == -1 ||
                columnIndex == -1) {
                // Fall back to the English markers
                if (fSyntaxPane.getComponentForDialog().getLocale().equals(Locale.JAPANESE)) {
                    lineString = "Line: ";
                    columnString = "Column:";
                    lineIndex = fLastMessage.indexOf(lineString);
                    columnIndex = fLastMessage.indexOf(columnString);
                }
            }
            if (lineIndex != -1 &&
                columnIndex != -1) {
                try {
                    int line =
                            new Integer(fLastMessage.substring(lineIndex + lineString.length(),
                                                               columnIndex - 1)).intValue();
                    // go to line
                    MLEditorServices.openDocumentToLine(gimmeDebugFileName(),
                                                        line,
                                                        true,
                                                        true);
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    public void setBreakpoint(int lineNum, boolean enabled, String condition) {
        int anonFunctions = numAnonymousFunctions(lineNum);
        if (anonFunctions <= 0) {
            setBreakpoint(lineNum, enabled, condition, 0);
        } else {
            if (!sEditorBreakpoints.breakpointsExistOnLine(fFile, lineNum)) {
                int index = showSetBreakpointDialog(lineNum, anonFunctions, getBreakpointsAt(lineNum));
                if (index != -1) {
                    setBreakpoint(lineNum, true, null, index);
                }
            } else {
                showAllBreakpoints(lineNum, anonFunctions);
            }
        }
    }

    private int showSetBreakpointDialog(int lineNum, int maxIndex, List bps) {
        List availableIndices = new LinkedList();

        for (int i = 0; i != maxIndex; i++) {
            if (EditorBreakpoints.getBreakpointAt(lineNum, i + 1, bps) == null) {
                availableIndices.add(new Integer(i + 1));
            }
        }
        boolean includeMain = EditorBreakpoints.getBreakpointAt(lineNum, 0, bps) == null ? true : false;
        return getAnonymousIndex(EditorUtils.lookup("dialog.anonymousSetBkpt"),
                                 includeMain,
                                 availableIndices,
                                 maxIndex);
    }

    private Breakpoint selectBreakpoint(int lineNum, String dialogTitle) {
        final Frame frame = DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog());
        return (Breakpoint) BreakpointDialogs.showSelectBreakpoint(frame, dialogTitle, getBreakpointsAt(lineNum));
    }

    private void showAllBreakpoints(final int lineNum, final int anonFunctions) {
        List<Breakpoint> fBreakpoints = getBreakpointsAt(lineNum);
        final DefaultListModel model = new DefaultListModel();
        final MJList breakpointsList = new MJList(model) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(300, 100);
            }
        };

        for (int i = 0; i != fBreakpoints.size(); i++) {
            model.addElement(((Breakpoint) fBreakpoints.get(i)).copy());
        }

        final ActionListener addAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = showSetBreakpointDialog(lineNum, anonFunctions, Collections.list(model.elements()));
                if (index != -1) {
                    Breakpoint bp = new Breakpoint(lineNum, true, null, index);
                    model.addElement(bp);
                    breakpointsList.setSelectedValue(bp, true);
                }
            }
        };

        final ActionListener editAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Breakpoint oldBreakpoint = (Breakpoint) breakpointsList.getSelectedValue();
                String newCondition = promptUserForCondition(
                        oldBreakpoint.getLineNumber(), oldBreakpoint.getAnonymousIndex(), oldBreakpoint.getCondition());
                if (newCondition != null) {
                    model.setElementAt(oldBreakpoint.deriveBreakpoint(newCondition), breakpointsList.getSelectedIndex());
                }
            }
        };

        final ActionListener removeAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object[] breakpointsToClear = breakpointsList.getSelectedValues();
                for (int i = 0; i != breakpointsToClear.length; i++) {
                    model.removeElement(breakpointsToClear[i]);
                }
                if (model.getSize() > 0) {
                    breakpointsList.setSelectedIndex(0);
                }
            }
        };

        final ActionListener enableAction = new EnableDisableActionListener(breakpointsList, true);
        final ActionListener disableAction = new EnableDisableActionListener(breakpointsList, false);

        final Frame frame = DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog());

        List newBreakpoints =
                BreakpointDialogs.showAllBreakpoints(frame,
                        lineNum,
                        breakpointsList,
                        addAction,
                        editAction,
                        removeAction,
                enableAction,
                disableAction);

        if (newBreakpoints != null) {
            for (int i = 0; i != fBreakpoints.size(); i++) {
                Breakpoint bp = (Breakpoint) fBreakpoints.get(i);
                clearBreakpoint(bp.getLineNumber(), bp.getAnonymousIndex());
            }
            for (int i = 0; i != newBreakpoints.size(); i++) {
                Breakpoint bp = (Breakpoint) newBreakpoints.get(i);
                setBreakpoint(bp.getLineNumber(), bp.isEnabled(), bp.getCondition(), bp.getAnonymousIndex());
            }
        }
    }

    private static class EnableDisableActionListener implements ActionListener {
        private boolean fIsEnable;
        private MJList fBreakpointsList;

        public EnableDisableActionListener(MJList breakpointsList, boolean isEnable) {
            fIsEnable = isEnable;
            fBreakpointsList = breakpointsList;
        }

        public void actionPerformed(ActionEvent e) {
            Object[] breakpointsToChange = fBreakpointsList.getSelectedValues();
            int[] indicesToReplace = fBreakpointsList.getSelectedIndices();
            for (int i = 0; i != breakpointsToChange.length; i++) {
                Breakpoint newBp = ((Breakpoint) breakpointsToChange[i]).deriveBreakpoint(fIsEnable);

                ((DefaultListModel) fBreakpointsList.getModel()).setElementAt(newBp, indicesToReplace[i]);
            }
        }
    }

    private int getAnonymousIndex(String title, boolean enableMainIndex, List indeces, int max) {
        Frame f = DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog());
        return BreakpointDialogs.showGetAnonymousIndex(f, title, enableMainIndex, indeces, max);
    }

    private int numAnonymousFunctions(int lineNum) {
        return fCmdManager.getNumAnonymousFunctions(lineNum);
    }

    private void setBreakpoint(int lineNum, boolean enabled, String condition, int anon) {
        if (!isListeningToMatlab()) {
            if (fLastMessage != null) {
                showBreakpointError();
            }
            Breakpoint existingBreakpoint = getBreakpointAt(lineNum, anon);
            if (existingBreakpoint == null) {
                sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(lineNum, enabled, condition, anon));
            } else {
                sEditorBreakpoints.setEnabledAndCondition(fFile, existingBreakpoint, enabled, condition);
            }
        } else {
            setBreakpoint(lineNum, new BreakpointCallback(SET_BREAKPOINT, lineNum, enabled, condition, anon), enabled, condition, anon, true);
        }
    }

    public void toggleEnabledState(int lineNum) {
        int numBreakpoints = getBreakpointsAt(lineNum).size();
        if (numBreakpoints == 1) {
            Breakpoint bp = (Breakpoint) getBreakpointsAt(lineNum).get(0);
            toggleEnabledState(lineNum, bp.getAnonymousIndex());
        } else if (numBreakpoints > 1) {
            showAllBreakpoints(lineNum, numAnonymousFunctions(lineNum));
        }
    }

    private void toggleEnabledState(int lineNum, int anon) {
        Breakpoint existingBreakpoint = getBreakpointAt(lineNum, anon);
        if (existingBreakpoint != null) {
            setBreakpoint(lineNum, !existingBreakpoint.isEnabled(), existingBreakpoint.getCondition(), anon);
        }
    }

    public void addCondition(int lineNum) {
        List bps = getBreakpointsAt(lineNum);
        if (bps.size() == 1) {
            Breakpoint bp = (Breakpoint) bps.get(0);
            addCondition(lineNum, bp.getAnonymousIndex());
        } else {
            showAllBreakpoints(lineNum, numAnonymousFunctions(lineNum));
        }
    }

    void addCondition(int lineNum, int anon, Frame parent) {
        String cond;
        Breakpoint existingBreakpoint = getBreakpointAt(lineNum, anon);

        if (existingBreakpoint == null) {
            return;
        }

        if (parent == null) {
            cond = promptUserForCondition(lineNum, anon, existingBreakpoint.getCondition());
        } else {
            cond = promptUserForCondition(parent, lineNum, anon, existingBreakpoint.getCondition());
        }
        if (cond != null) {
            setBreakpoint(lineNum, existingBreakpoint.isEnabled(), cond, anon);
        }
    }

    void addCondition(int lineNum, int anon) {
        addCondition(lineNum, anon, null);
    }

    public void setConditionalBreakpoint(int lineNum) {
        int anonFunctions = numAnonymousFunctions(lineNum);
        if (anonFunctions == 0) {
            setConditionalBreakpoint(lineNum, 0);
        } else {
            showAllBreakpoints(lineNum, anonFunctions);
        }
    }

    private void setConditionalBreakpoint(int lineNum, int anon) {
        String condition = promptUserForCondition(lineNum, anon, "");
        if (condition != null) {
            setBreakpoint(lineNum, true, condition, anon);
        }
    }

    private String promptUserForCondition(Frame parent, int lineNum, int anon, String condition) {
        String name = EditorUtils.lookup("msg.File") + " " + MFilePathUtil.getTruncatedFilename(fAbsoluteFilename);

        return BreakpointDialogs.showConditionalBreakpointDialog(
                parent, name, lineNum, anon, numAnonymousFunctions(lineNum), condition);
    }

    private String promptUserForCondition(int lineNum, int anon, String condition) {
        Frame parent = DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog());
        return promptUserForCondition(parent, lineNum, anon, condition);
    }

    private boolean isErrorReply(String msg) {
        if (msg != null) {
            int threeQuestionMarksStart = msg.indexOf("???");
            if (msg.length() > 3 && threeQuestionMarksStart == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private void initBreakpoints(String msg) {
        // evaluate breakpoints
        sEditorBreakpoints.removeAllBreakpoints(fFile);

        if (isErrorReply(msg)) {
            return;
        }

        int msoff = 0;
        int msLen = msg.length();

        if (msLen <= 0) {
            return;
        }

        char[] array = new char[256];
        int index1, index2, indexSemi;
        int j, num;

        while (msoff < msLen) {
            index1 = msg.indexOf(ZERO_CHAR, msoff);
            if (index1 == -1) {
                return;
            }

            for (j = 0; Character.isDigit(msg.charAt(msoff)) &&
                 msoff < index1; j++, msoff++) {
                array[j] = msg.charAt(msoff);
            }

            Integer i = new Integer(new String(array, 0, j));
            num = i.intValue();

            index2 = msg.indexOf(String.valueOf(ZERO_CHAR), index1 + 1);
            indexSemi = msg.indexOf(String.valueOf(ZERO_CHAR) + ";", index1);

            String condition = "";
            int anon = 0;
            if (index2 == -1 || index2 >= indexSemi) {
                return;
            }

            condition = msg.substring(index1 + 1, index2);
            boolean disabled = EditorBreakpointUtils.conditionIncludesDisabled(condition);
            if (disabled) {
                condition = EditorBreakpointUtils.stripDisabled(condition);
            }

            int index3 = msg.indexOf(String.valueOf(ZERO_CHAR), index2 + 1);

            if (index3 != -1 &&
                index3 <= indexSemi) {
                String anonStr = msg.substring(index2 + 1, index3);
                anon = ((Integer) new Integer(anonStr)).intValue();
            }

            if (indexSemi + 2 > msLen) {
                return;
            }
            msoff = indexSemi + 2;

            sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(num - 1, !disabled, condition, anon));
        }
    }

    private void getBreakpointList() {
        String amb = "mdbstatus ('" + StringUtils.quoteSingleQuotes(gimmeDebugFileName()) + "')";
        sMatlab.eval(amb,
                new BreakpointCallback(BREAKPOINTS_REPLY),
                512);
    }

    /**
     * Marks whether a 'Save as' operation is underway.
     */
    public void saveAsInProgress(boolean inProgress) {
        fSaveAsUnderway = inProgress;
    }

    /**
     * Counts the registration replies and, once all interests are registered,
     * finishes the initialization of the displays created meanwhile.
     */
    private static void processRegReturns() {
        if (sInterests == null) {
            return;
        }
        synchronized (sRegistrationDone) {
            sNumRegisterInterestsCompleted++;
            if (sNumRegisterInterestsCompleted == sInterestCookies.length) {
                sRegistrationDone = new Boolean(true);
                if (sDeferInitList.size() > 0) {
                    final Iterator displayIterator = sDeferInitList.iterator();
                    while (displayIterator.hasNext()) {
                        final BreakpointDisplay display = (BreakpointDisplay) displayIterator.next();
                        display.initializeAfter();
                    }
                    sDeferInitList.clear();
                }
            }
        }
    }

    //
    // Private classes and interfaces
    // 

    /**
     * The thing that handles dispatching of interest actions
     */
    private static class BreakpointDispatch implements CompletionObserver {
        public void completed(final int status, final Object object) {
            final MWMessage msg = (MWMessage) object;
            final Integer evt = (Integer) msg.findData("eventid");

            if (evt == null) {
                return;
            }

            if (evt.intValue() == MATLAB_REGISTER_EVENT_REPLY) {
                processRegReturns();
            } else {
                SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                dispatchAction(status, object);
                            }
                        });
            }
        }

        private void dispatchAction(int status, Object object) {
            if (sInterests == null) {
                return;
            }
            synchronized (sInterests) {
                if (sInterests != null) {
                    CompletionObserver observer;
                    for (int i = 0; i < sInterests.size(); i++) {
                        observer = (CompletionObserver) sInterests.elementAt(i);
                        observer.completed(status, object);
                    }
                }
            }
        }
    }

    private class BreakpointCallback implements CompletionObserver {
        int fReplyType;
        // Breakpoint the reply refers to, used for set and reset replies
        int fLineNumber;
        boolean fEnabled;
        String fCondition;
        int fAnonymousIndex;

        public BreakpointCallback(int replyType) {
            fReplyType = replyType;
        }

        public BreakpointCallback(int replyType, int lineNumber, boolean enabled, String condition, int anon) {
            fReplyType = replyType;
            fLineNumber = lineNumber;
            fEnabled = enabled;
            fCondition = condition;
            fAnonymousIndex = anon;
        }

        public void completed(final int status, final Object object) {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            dispatchAction(status, object);
                        }
                    });
        }

        private void dispatchAction(final int status, final Object object) {
            if (!isStillOpen()) {
                return;
            }
            if ((Matlab.getExecutionStatus(status) != 0) &&
                (fReplyType == BREAKPOINTS_RESET ||
                 fReplyType == SET_BREAKPOINT) &&
                object instanceof String) {
                // Setting the breakpoint failed
                if (fLastMessage == null) {
                    sMatlab.feval("lasterror",
                            new Object[]{},
                            1,
                            new MatlabListener() {
                                public void matlabEvent(MatlabEvent e) {
                                    if (fLastMessage == null) {
                                        final Object obj = e.getResult();
                                        if (obj instanceof Object[]) {
                                            // obj holds the fields of the error struct as its second element
                                            Object[] objArr = (Object[]) obj;
                                            Object[] objArr2 = (Object[]) objArr[1]; // arr[] of fields of struct
                                            Object[] error = (Object[]) objArr2[0]; // message and identifier
                                            String identifier = (String) error[1];
                                            // A line beyond the end of the file means
                                            // we should clear the breakpoint that was there
                                            if (identifier.equals("MATLAB:lineBeyondFileEnd")) {
                                                sEditorBreakpoints.removeBreakpointAt(fFile, fLineNumber, fAnonymousIndex);
                                                if (sEditorBreakpoints.getNumBreakpoints(fFile) == 0) {
                                                    setListeningToMatlab(true);
                                                }
                                                return;
                                            } else {
                                                fLastMessage = (String) ((Object[]) error)[0];
                                                showBreakpointError();
                                                final Breakpoint existingBreakpoint = getBreakpointAt(fLineNumber, fAnonymousIndex);
                                                if (existingBreakpoint == null) {
                                                    sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(fLineNumber, fEnabled, fCondition, fAnonymousIndex));
                                                } else {
                                                    sEditorBreakpoints.setEnabledAndCondition(fFile, existingBreakpoint, fEnabled, fCondition);
                                                }
                                                setListeningToMatlab(false);
                                            }
                                        }
                                    }
                                }
                            });
                }
            } else if (fReplyType == INTEREST_MESSAGE) {
                handleInterest(object);
            } else if (fReplyType == BREAKPOINTS_REPLY) {
                // Reply to the breakpoint status query for this file
                initBreakpoints((String) object);
            } else if (fReplyType == BREAKPOINTS_RESET) {
                if (Matlab.getExecutionStatus(status) == 0) {
                    if (!isListeningToMatlab()) {
                        sEditorBreakpoints.removeAllBreakpoints(fFile);
                        fLastMessage = null;
                        setListeningToMatlab(true);
                    }
                }
            }
        }
    }

    //
    // Mousing code
    //
    private class BreakpointPopupListener extends PopupListener {
        protected void showPopup(MouseEvent e) {
            final BreakpointPanel bp = (BreakpointPanel) e.getSource();

            int lineNo = bp.pointToLineNo(e.getPoint());
            if (lineNo == -1) {
                return;
            }

            if (fBreakpointContextMenu == null) {
                fBreakpointContextMenu = new MJPopupMenu();

                fBreakpointContextActions = new LineAwareAction[7];
                fBreakpointContextActions[LINE_BREAKPOINT] = new LineAwareAction() {
                    public void actionPerformed(ActionEvent e) {
                        if (getBreakpointsAt(fLineNum).size() == 1) {
                            // There is one breakpoint already on this line,
                            // so do not allow indexing
                            addCondition(fLineNum);
                        } else {
                            setConditionalBreakpoint(fLineNum);
                        }
                    }
                };
                fBreakpointContextActions[1] = new LineAwareAction() {
                    public void actionPerformed(ActionEvent e) {
                        toggleEnabledState(fLineNum);
                    }
                };
                fBreakpointContextActions[2] = new LineAwareAction() {
                    public void actionPerformed(ActionEvent e) {
                        int numAnon = numAnonymousFunctions(fLineNum);
                        boolean somethingExistingOnLine = breakpointsExistOnLine(fLineNum);
                        if (numAnon == 0) {
                            if (somethingExistingOnLine) {
                                clearBreakpoint(fLineNum, 0);
                            } else {
                                setBreakpoint(fLineNum, true, null);
                            }
                        } else {
                            if (somethingExistingOnLine) {
                                List bps = getBreakpointsAt(fLineNum);

                                if (bps.size() == 1) {
                                    Breakpoint bp = (Breakpoint) bps.get(0);
                                    clearBreakpoint(fLineNum, bp.getAnonymousIndex());
                                } else {
                                    showAllBreakpoints(fLineNum, numAnon);
                                }
                            } else {
                                int index = showSetBreakpointDialog(fLineNum, numAnon, getBreakpointsAt(fLineNum));
                                if (index != -1) {
                                    setBreakpoint(fLineNum, true, null, index);
                                }
                            }
                        }
                    }
                };
                fBreakpointContextActions[6] = new LineAwareAction() {
                    public void actionPerformed(ActionEvent e) {
                        int numAnon = numAnonymousFunctions(fLineNum);
                        List bps = getBreakpointsAt(fLineNum);
                        int index = showSetBreakpointDialog(fLineNum, numAnon, bps);
                        if (index != -1) {
                            setBreakpoint(fLineNum, true, null, index);
                        }
                    }
                };
                fBreakpointContextActions[6].setName(EditorUtils.lookup("contextmenuitem.SetNewBreakpoint"));
                fBreakpointContextActions[3] = new LineAwareAction() {
                    public void actionPerformed(ActionEvent e) {
                        final List breakpoints = getBreakpointsAt(fLineNum);

                        Breakpoint bp = null;
                        if (breakpoints.size() == 1) {
                            bp = (Breakpoint) breakpoints.get(0);
                        } else if (breakpoints.size() > 1) {
                            bp = selectBreakpoint(fLineNum, EditorUtils.lookup("dialog.cutBreakpoint"));
                        }

                        if (bp != null) {
                            fCopyBreakpoint = bp.copy();
                            clearBreakpoint(fLineNum, bp.getAnonymousIndex());
                        }

                        fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
                    }
                };
                fBreakpointContextActions[4] = new LineAwareAction() {
                    public void actionPerformed(ActionEvent e) {
                        final List breakpoints = getBreakpointsAt(fLineNum);

                        if (breakpoints.size() == 1) {
                            fCopyBreakpoint = ((Breakpoint) breakpoints.get(0)).copy();
                        } else if (breakpoints.size() > 1) {
                            final Breakpoint bp = selectBreakpoint(fLineNum, EditorUtils.lookup("dialog.copyBreakpoint"));
                            if (bp != null) {
                                fCopyBreakpoint = bp.copy();
                            }
                        }
                        fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
                    }
                };
                fBreakpointContextActions[5] = new LineAwareAction() {
                    public void actionPerformed(ActionEvent e) {
                        int numAnon = numAnonymousFunctions(fLineNum);
                        if (fCopyBreakpoint.getAnonymousIndex() > numAnon) {
                            DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()),
                                    MessageFormat.format(EditorUtils.lookup("dialog.errorPastingBkpt"), new Integer(fLineNum + 1)));
                        } else {
                            setBreakpoint(fLineNum, fCopyBreakpoint.isEnabled(), fCopyBreakpoint.getCondition(), fCopyBreakpoint.getAnonymousIndex());
                        }
                    }
                };
                fBreakpointContextActions[5].setName(EditorUtils.lookup("contextmenuitem.Paste"));
                fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
            } else {
                fBreakpointContextMenu.dispose();
                fBreakpointContextMenu = new MJPopupMenu();
            }

            for (int i = 0; i != fBreakpointContextActions.length; i++) {
                fBreakpointContextActions[i].setLineNum(lineNo);
            }

            List breakpoints = getBreakpointsAt(lineNo);
            final int numAnonFunctions = numAnonymousFunctions(lineNo);
            if (numAnonFunctions <= 0) {
                for (int i = 0; i != fBreakpointContextActions.length; i++) {
                    if (i == 6) {
                        continue;
                    }
                    fBreakpointContextMenu.add(fBreakpointContextActions[i]);
                    if (i == 2) {
                        fBreakpointContextMenu.addSeparator();
                    }
                }
            } else {
                for (int i = 0; i <= 1; i++) {
                    fBreakpointContextMenu.add(fBreakpointContextActions[i]);
                }
                if (breakpoints.size() <= 1) {
                    fBreakpointContextMenu.add(fBreakpointContextActions[2]);
                }
                if (breakpoints.size() >= 1) {
                    fBreakpointContextMenu.add(fBreakpointContextActions[6]);
                }
                fBreakpointContextMenu.addSeparator();
                for (int i = 3; i <= 5; i++) {
                    fBreakpointContextMenu.add(fBreakpointContextActions[i]);
                }
            }

            if (breakpoints.size() <= 1) {
                fBreakpointContextActions[3].setName(EditorUtils.lookup("contextmenuitem.Cut"));
                fBreakpointContextActions[4].setName(EditorUtils.lookup("contextmenuitem.Copy"));
            } else {
                fBreakpointContextActions[3].setName(EditorUtils.lookup("contextmenuitem.Cut") + "...");
                fBreakpointContextActions[4].setName(EditorUtils.lookup("contextmenuitem.Copy") + "...");
            }

            if (breakpoints.size() > 0) {
                if (breakpoints.size() == 1) {
                    fBreakpointContextActions[0].setName
                            (EditorUtils.lookup("contextMenu.SetModifyCondition"));
                } else {
                    fBreakpointContextActions[0].setName
                            (EditorUtils.lookup("contextMenu.EditExisting"));
                }
                if (((Breakpoint) breakpoints.get(0)).isEnabled()) {
                    fBreakpointContextActions[1].setName
                            (EditorUtils.lookup("contextMenu.DisableBreakpoint"));
                } else {
                    fBreakpointContextActions[1].setName
                            (EditorUtils.lookup("contextMenu.EnableBreakpoint"));
                }
                if (breakpoints.size() == 1) {
                    fBreakpointContextActions[1].setEnabled(true);
                } else {
                    fBreakpointContextActions[1].setEnabled(false);
                }
                fBreakpointContextActions[3].setEnabled(true);
                fBreakpointContextActions[4].setEnabled(true);
                fBreakpointContextActions[2].setName
                        (EditorUtils.lookup("contextMenu.RemoveBreakpoint"));
            } else {
                fBreakpointContextActions[0].setName
                        (EditorUtils.lookup("contextMenu.SetConditional"));
                fBreakpointContextActions[1].setName
                        (EditorUtils.lookup("contextMenu.DisableBreakpoint"));
                fBreakpointContextActions[1].setEnabled(false);
                fBreakpointContextActions[3].setEnabled(false);
                fBreakpointContextActions[4].setEnabled(false);
                if (numAnonFunctions == 0) {
                    fBreakpointContextActions[2].setName
                            (EditorUtils.lookup("contextMenu.SetBreakpoint"));
                } else {
                    fBreakpointContextActions[2].setName
                            (EditorUtils.lookup("contextMenu.SetBreakpoint") + "...");
                }
            }

            fBreakpointContextMenu.show(bp, e.getX(), e.getY());
        }
    }

    private abstract static class LineAwareAction extends MJAbstractAction {
        protected int fLineNum;

        // line numbers start at zero
        public void setLineNum(int lineNum) {
            fLineNum = lineNum;
        }
    }

    private class BreakpointMouser implements MouseListener, MouseMotionListener {

        private int iClickLine = -1;

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            final BreakpointPanel bp = (BreakpointPanel) e.getSource();
            SyntaxTextPaneMultiView.ViewProviderKey key = bp.getKey();
            key.requestFocusInWindow();
            int lineNo = bp.pointToLineNo(e.getPoint());
            if (lineNo == -1) {
                return;
            }

            if (!SwingUtilities.isLeftMouseButton(e) ||
                e.isShiftDown() ||
                e.isAltDown() ||
                e.isControlDown()) {
                return;
            }

            iClickLine = lineNo;
            drawIntermediateBreakpoint(bp, iClickLine);
        }

        public void mouseReleased(MouseEvent e) {
            final BreakpointPanel bp = (BreakpointPanel) e.getSource();
            if (iClickLine == -1) {
                return;
            }
            int lineNo = bp.pointToLineNo(e.getPoint());
            if (lineNo != iClickLine) {
                // cancel if they move outside of the line
            } else {
                List bps = getBreakpointsAt(lineNo);
                if (bps.size() <= 0) {
                    setBreakpoint(lineNo, true, null);
                } else {
                    int anonFunctions = numAnonymousFunctions(lineNo);
                    if (anonFunctions <= 0) {
                        if (((Breakpoint) bps.get(0)).isConditional() && ((Breakpoint) bps.get(0)).isEnabled()) {
                            toggleEnabledState(lineNo, ((Breakpoint) bps.get(0)).getAnonymousIndex());
                        } else {
                            clearBreakpoint(lineNo, ((Breakpoint) bps.get(0)).getAnonymousIndex());
                        }
                    } else {
                        showAllBreakpoints(lineNo, anonFunctions);
                    }
                }
            }
            repaintAll();
            iClickLine = -1;
        }

        public void mouseDragged(MouseEvent e) {
            if (iClickLine == -1) {
                // cursor needs to have been pushed down first
                return;
            }
            final BreakpointPanel bp = (BreakpointPanel) e.getSource();
            int lineNo = bp.pointToLineNo(e.getPoint());
            if (lineNo != iClickLine) {
                // outside the clicked line, drop the intermediate mark
                bp.repaint(5);
            } else {
                drawIntermediateBreakpoint(bp, lineNo);
            }
        }

        public void mouseMoved(MouseEvent e) {
            final BreakpointPanel bp = (BreakpointPanel) e.getSource();

            int lineNo = bp.pointToLineNo(e.getPoint());
            if (lineNo == -1) {
                return;
            }

            // Might have a different tooltip here
            List bpList = getBreakpointsAt(lineNo);
            if (bpList.size() > 0) {
                String newToolTip = "";
                for (int i = 0; i != bpList.size(); i++) {
                    final int lineNumber = ((Breakpoint) bpList.get(i)).getLineNumber();
                    if (!((Breakpoint) bpList.get(i)).isAnonymous()) {
                        newToolTip +=
                                MessageFormat.format(
                                        EditorUtils.lookup("tooltip.line"),
                                        Integer.toString(lineNumber + 1));

                    } else if (numAnonymousFunctions(lineNumber) <= 1 &&
                               ((Breakpoint) bpList.get(i)).getAnonymousIndex() <= 1) {
                        // A little harsh to show a number when there is only one
                        newToolTip +=
                                MessageFormat.format(
                                        EditorUtils.lookup("tooltip.lineAnonymous"),
                                        Integer.toString(lineNumber + 1));
                    } else {
                        newToolTip +=
                                MessageFormat.format(
                                        EditorUtils.lookup("tooltip.lineAnonymousN"),
                                        Integer.toString(lineNumber + 1),
                                        Integer.toString(((Breakpoint) bpList.get(i)).getAnonymousIndex()));
                    }

                    newToolTip += " ";
                    if (((Breakpoint) bpList.get(i)).isEnabled()) {
                        newToolTip += EditorUtils.lookup("tooltip.statusEnabled") + " ";
                    } else {
                        newToolTip += EditorUtils.lookup("tooltip.statusDisabled") + " ";
                    }
                    if (((Breakpoint) bpList.get(i)).isConditional()) {
                        newToolTip +=
                                MessageFormat.format(EditorUtils.lookup("tooltip.condition") + " ",
                                        new String(" '" + ((Breakpoint) bpList.get(i)).getCondition() + "'"));
                    }
                    if (!isListeningToMatlab()) {
                        newToolTip +=
                                EditorUtils.lookup("tooltip.saveFileSynch") + ".";
                    }
                    if (i < bpList.size() - 1) {
                        newToolTip += "\n";
                    }
                }
                bp.setToolTipText(StringUtils.convertToHTML(newToolTip, true));
            } else {
                bp.setToolTipText(null);
            }
        }

        private void drawIntermediateBreakpoint(BreakpointPanel bp, int atLine) {
            final Color breakpointColor = sEditorBreakpoints.getColor(fFile, atLine);
            bp.drawIntermediateBreakpointAt(atLine, breakpointColor);
        }
    }

    private class BreakpointPanel extends BreakpointDisplayPanel {
        private SyntaxTextPaneMultiView.ViewProviderKey iKey;

        private BreakpointPanel(SyntaxTextPaneMultiView.ViewProviderKey key, int requestKind, Color foreColor, Color backColor) {
            super(requestKind, foreColor, backColor);
            iKey = key;
            if (fMouser != null) {
                addMouseListener(fMouser);
                addMouseMotionListener(fMouser);
            }
            if (fPopupListener != null) {
                addMouseListener(fPopupListener);
            }
        }

        int getCurrentLineHeight() {
            return fSyntaxPane.getLineHeight();
        }

        private SyntaxTextPaneMultiView.ViewProviderKey getKey() {
            return iKey;
        }

        private void cleanup() {
            if (fMouser != null) {
                removeMouseListener(fMouser);
                removeMouseMotionListener(fMouser);
            }
            if (fPopupListener != null) {
                removeMouseListener(fPopupListener);
            }
        }

        private int pointToLineNo(Point point) {
            Rectangle bounds = getBounds();
            int lineNo = -1;
            if (point.x >= 0 &&
                point.x < bounds.width) {
                try {
                    lineNo = MWEditorUIUtils.convertYToLineNbr(point.y, iKey.getEditorUI());
                } catch (BadLocationException e1) {
                    Log.logThrowable(e1);
                }
            }
            return lineNo;
        }

        private void drawIntermediateBreakpointAt(int atLineNo, Color breakpointColor) {
            Graphics g = getGraphics();
            Rectangle bounds = getBounds();
            int bpSize = getBPWidth();

            // horizontally centers the breakpoint
            int w = (bounds.width - bpSize) / 2;
            int y = lineNoToY(atLineNo);
            if (y == -1) {
                return;
            }
            int lineHeight = fSyntaxPane.getLineHeight();
            y += (lineHeight - bpSize / 2) / 2;

            g.setColor(breakpointColor);
            g.fillOval(w, y, bpSize, bpSize / 2);
            g.setColor(fForeColor);
            g.drawOval(w, y, bpSize, bpSize / 2);
        }

        private void drawBreakpoint(Graphics g, int pos, int atY, boolean enabled, boolean conditional, Color breakpointColor) {
            Object reHint = null;
            RenderingHints.Key reKey = RenderingHints.KEY_ANTIALIASING;
            Object reVal = RenderingHints.VALUE_ANTIALIAS_ON;
            final int lineHeight = fSyntaxPane.getLineHeight();
            atY += (lineHeight - getBPWidth()) / 2;
            pos--;

            if (!PlatformInfo.isMacintosh()) {
                reHint = ((Graphics2D) g).getRenderingHint(reKey);
                if (reHint != null) {
                    ((Graphics2D) g).setRenderingHint(reKey, reVal);
                }
            }

            g.setColor(breakpointColor);
            g.fillOval(pos, atY, getBPWidth(), getBPWidth());
            g.setColor(fForeColor);
            if (!enabled && !conditional) {
                g.drawLine(pos, atY + getBPWidth(), pos + getBPWidth(), atY);
                g.drawLine(pos, atY, pos + getBPWidth(), atY + getBPWidth());
            }
            g.drawOval(pos, atY, getBPWidth(), getBPWidth());
            if (!PlatformInfo.isMacintosh()) {
                if (reHint != null) {
                    ((Graphics2D) g).setRenderingHint(reKey, reHint);
                }
            }
        }

        private void drawExecutableMark(Graphics g, int y) {
            int lineHeight = fSyntaxPane.getLineAscent();
            y += (lineHeight / 2 + 2);
            int margin = 4;
            if (PlatformInfo.isMacintosh()) {
                margin = 2;
            }
            int lineLength = getBPWidth() - margin;
            int X_POSITION = getBorderSize() + margin / 2;
            g.setColor(fForeColor);
            g.drawLine(X_POSITION, y, X_POSITION + lineLength, y);
        }

        // Walks the views inside the clip and draws a breakpoint or an executable mark for each line.
        protected void drawBreakpointsAndExecutionMarks(Graphics g, Rectangle clip) {
            if (fSyntaxPane.getLineHeight() <= 1) {
                return;
            }
            int bpSize = getBPWidth();
            int myWidth = getWidth();
            // horizontal position of the breakpoint
            int w = (2 + myWidth - bpSize) / 2;

            final MWEditorUI editorUI = (MWEditorUI) iKey.getEditorUI();
            if (editorUI == null) {
                return;
            }
            final JTextComponent textComponent = editorUI.getComponent();
            if (textComponent == null) {
                return;
            }
            final View rootView = MWEditorUIUtils.getRootView(textComponent);
            if (rootView == null) {
                return;
            }
            final Element root = rootView.getElement();
            final AbstractDocument document = (AbstractDocument) textComponent.getDocument();
            document.readLock();
            try {
                int startView = 0;
                Rectangle visibleRect = null;
                try {
                    startView = MWEditorUIUtils.getViewIndexFromY(clip.y, iKey.getEditorUI());
                    visibleRect = textComponent.getUI().modelToView(textComponent, rootView.getView(startView).getStartOffset());
                } catch (BadLocationException e) {
                    startView = 0;
                }
                int viewCount = rootView.getViewCount();
                int nextY = visibleRect == null ? 0 : visibleRect.y;
                int endY = clip.y + clip.height;

                for (int viewIndex = startView; viewIndex < viewCount; viewIndex++) {
                    int lineNumber = root.getElementIndex(rootView.getView(viewIndex).getStartOffset());
                    List lineBreakpoints = getBreakpointsAt(lineNumber);
                    if (!lineBreakpoints.isEmpty()) {
                        drawBreakpoint(g, w, nextY, ((Breakpoint) lineBreakpoints.get(0)).isEnabled(), lineBreakpoints.size() > 1,
                                sEditorBreakpoints.getColor(fFile, lineNumber));
                    } else if (executableLineAt(lineNumber)) {
                        drawExecutableMark(g, nextY);
                    }
                    nextY += editorUI.getLineHeight();
                    if (nextY >= endY) {
                        break;
                    }
                }
            } finally {
                document.readUnlock();
            }
        }

        private int lineNoToY(int atLine) {
            int y = -1;
            try {
                y = MWEditorUIUtils.convertLineNbrToY(atLine, iKey.getEditorUI());
            } catch (BadLocationException e1) {
                Log.logThrowable(e1);
            }
            return y;
        }
    }

    public void commandLineChanged(int startLine, int endLine, DocumentEvent docEvent, boolean insertTextEvent) {
        if (docEvent != null && !docEvent.getType().equals(DocumentEvent.EventType.CHANGE)) {
            adjustBreakpoints(docEvent, insertTextEvent);
        }
        repaintAll();
    }

    public boolean breakpointsExistOnLine(int lineNum) {
        return sEditorBreakpoints.breakpointsExistOnLine(fFile, lineNum);
    }

    private List getAllBreakpoints() {
        return sEditorBreakpoints.getAllBreakpoints(fFile);
    }
}
