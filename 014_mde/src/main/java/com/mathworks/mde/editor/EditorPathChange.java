/*
 * Checks through MATLAB's mdbfileonpath whether a file would run from the path, and shows a
 * path-update dialog offering to change directory or prepend the file's folder when it is missing
 * or shadowed. Construction starts the check at once, but only one request runs at a time: while
 * sPending is set, new requests go into a static queue. Each branch that ends a request calls
 * issuePending, which clears the flag on the Swing event thread and replays the oldest queued
 * request. The caller's observer gets MATLAB's result when the file will run or a path change
 * succeeds, and a cancel marker when custom cancel text was given and the dialog was declined.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.dialog.PathUpdateDialog;
import com.mathworks.mlwidgets.path.PathUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.FileUtils;
import com.mathworks.util.StringUtils;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * This class filters those instances where, if a command/function is
 * called and the filename does not exist in the path or the file that is
 * in the path is a shadowed version of another file that is higher in the path
 * then an Editor alert dialog is shown (if the file is not on the path)
 * or an More Info alert (if the file is a shadowed version of another file).
 */
public class EditorPathChange
{    
    private Frame fFrame;
    private String fLabel;
    private String fAbsoluteFilename;
    private File fFile;
    private CompletionObserver fObserver;
    private String fHelpTopicPrefix;
    private String fCustomCancel;
    /**
     * Sent to the observer with status 4 when a dialog showing custom cancel text is declined.
     */
    public static final String DIALOG_CANCELED = "DialogCancel";  // NON-NLS
    private static final String HELP_SUFFIX_NOT_ON_PATH = "_notonpath";  // NON-NLS
    private static final String HELP_SUFFIX_SHADOWED = "_shadowed";  // NON-NLS
    /**
     * Shared by all instances and used as the lock for sPending; holds PendingCallArgs in arrival
     * order.
     */
    private static Vector sPendingVector = new Vector(5);
    /**
     * Set while a request is in progress and cleared by ResetEvent or handleError.
     */
    private static boolean sPending = false;
    public EditorPathChange(Frame frame, String label, String absoluteFileName,
        File file, CompletionObserver observer, String helpTopicPrefix)
    {
        // A null custom cancel means the standard dialog is shown and a cancel is not reported to
        // the observer.
        this(frame, label, absoluteFileName, file, null, observer, helpTopicPrefix);
    }
    public EditorPathChange(Frame frame, String label, String absoluteFileName,
        File file, String customCancel, CompletionObserver observer, String helpTopicPrefix)
    {
        try {
            // Testing and setting sPending inside one synchronized block stops two callers from
            // both starting. A queued call returns early, leaving this instance's fields unset and
            // the object otherwise unused.
            synchronized(sPendingVector) {
                if (sPending)
                {
                    // A dialog is already being processed, so keep these arguments
                    // until the dialog is resolved.
                    sPendingVector.addElement( new PendingCallArgs(frame, label, absoluteFileName,
                        file, customCancel, observer, helpTopicPrefix));
                    return;
                }
                sPending = true;
            }
            fFrame = frame;
            fLabel = label;
            // The normalized name is what MATLAB checks and what the not-on-path alert shows.
            fAbsoluteFilename = FileUtils.absolutePathname(absoluteFileName);
            fFile = file;
            fCustomCancel = customCancel;
            fObserver = observer;
            fHelpTopicPrefix = helpTopicPrefix;
            
            checkIfFileOnPath(fAbsoluteFilename, new ExistCallback());
        }
        catch (java.lang.Error e)
        {
            // Both errors and exceptions clear the pending flag and discard every queued request.
            handleError(e);
        }
        catch (Exception e)
        {
            handleError(e);
        }
    }
    /**
     * quoteSingleQuotes escapes quotes in the path so it stays one MATLAB string literal; the
     * observer receives MATLAB's text output.
     */
    static void checkIfFileOnPath(String absoluteFilename, CompletionObserver observer)
    {
        EditorUtils.getMatlab().eval("mdbfileonpath('" +   // NON-NLS
            StringUtils.quoteSingleQuotes(absoluteFilename) + "')", observer);  // NON-NLS
    }

    /**
     * True only for a zero execution status, a String result and a status line of 1; a one-line
     * result counts as status 0 here.
     */
    static boolean willFileRun(int status, Object result)
    {
        boolean exists = false;
        if (Matlab.getExecutionStatus(status) == 0 && result instanceof String) {
            int fileStatus = getFileStatus((String)result, 0);
            if (fileStatus == 1) exists = true;
        }
        return exists;
    }

    /**
     * Example: for "X\n3\n", firstEOL is 2, the next newline is at 3, and the status is 3. With no
     * second newline, indexOf returns -1 and substring throws, so firstLineStatus is used. An
     * empty result gives 0.
     */
    private static int getFileStatus(String result, int firstLineStatus) {
        int fileStatus = 0;
        if (result.length() > 0) {
            try {
                // mdbfileonpath is 2 lines; the 2nd line has the status
                int firstEOL = result.indexOf('\n') + 1;
                String statusText = result.substring(firstEOL, result.indexOf('\n', firstEOL));
                fileStatus = Integer.valueOf(statusText.trim()).intValue();
            } catch (Exception e) {
                // mdbfileonpath is 1 line; only get status from the first line
                fileStatus = firstLineStatus;
            }
        }
        return fileStatus;
    }

    // Process pending EditorPathChanged calls.
    private void issuePending()
    {
        // The reset and the next request run on the event thread; from another thread the work is
        // deferred with invokeLater.
        ResetEvent event = new ResetEvent();
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(event);
        } else {
            event.run();
        }
    }
    /**
     * Clearing both the flag and the queue keeps later requests from being blocked behind the
     * failed one.
     */
    private void handleError(Throwable e)
    {
        System.out.println(e);
        Thread.dumpStack();
        sPending = false;
        if (sPendingVector != null) sPendingVector.removeAllElements();
    }
    private class ResetEvent implements Runnable
    {
        public void run()
        {
            // Only one queued request is replayed; its constructor sets sPending again. Its nested
            // lock on the same vector succeeds because Java monitors are reentrant.
            synchronized(sPendingVector) {
                sPending = false;
                if (sPendingVector != null && sPendingVector.size() > 0)
                {
                    PendingCallArgs pendingCallArgs = (PendingCallArgs) sPendingVector.elementAt(0);
                    sPendingVector.removeElementAt(0);
                    new EditorPathChange(pendingCallArgs.getFrame(),
                        pendingCallArgs.getLabel(), pendingCallArgs.getAbsName(),
                        pendingCallArgs.getFile(),
                        pendingCallArgs.getCustomCancelText(),
                        pendingCallArgs.getObserver(), pendingCallArgs.getHelpTopicPrefix());
                }
            }
        }
    }
    private class ExistCallback implements CompletionObserver
    {
        public void completed(int status, final Object result)
        {
            // Handling moves to the event thread because it may open dialogs.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { dispatchAction(status,result); }
            });
        }
        
        // The first line of the mdbfileonpath result is the file to run.
        private String getFileToRun(String result)
        {
            // With no newline the whole result is the file; an empty result gives "".
            String ret = "";
            if (result.length() > 0) {
                int end = result.indexOf('\n');
                ret = (end < 0) ? result : result.substring(0, end);
            }
            return ret;
        }
        
        private void dispatchAction(int status, Object result)
        {
            try {
                // Without a frame no dialog is possible, so the queue simply advances and the
                // observer is not called.
                if (Matlab.getExecutionStatus(status) == 0 &&
                    result instanceof String) {
                    String truncatedFilename;
                    
                    if (fFrame != null) {
                        String fileToRun = getFileToRun( (String) result );
                        // Unlike willFileRun, a one-line result defaults to status 1 here, so it
                        // is treated as runnable.
                        int fileReturnType = getFileStatus( (String) result, 1 );
                        
                        truncatedFilename = MFilePathUtil.getTruncatedFilename(fileToRun);
                        switch (fileReturnType) {
                            case 0:  // File is not on path
                                EditorAlert(fileToRun, fileReturnType);
                                break;
                            case 1:  // File is on path and will run
                                fObserver.completed(status, result);  //open callback
                                issuePending();
                                break;
                            // Status 2 also gets the path-update alert, and it uses the shadowed
                            // wording because only 0 selects the not-on-path case.
                            case 2:
                                EditorAlert(fileToRun, fileReturnType);
                                break;
                            case 3:  // File is on path and shadowed
                                EditorAlert(fileToRun, fileReturnType);
                                break;
                            case 4:  // The other m-file is shadowed by a P-file.  Simple message
                                // These cases only inform the user; the observer is not called.
                                String pfileMsg = MessageFormat.format(EditorUtils.lookup("msg.ShadowerPcode"), new Object[] {truncatedFilename});
                                MJOptionPane.showMessageDialog(fFrame, pfileMsg);
                                issuePending();
                                break;
                            case 5:  // The other m-file is shadowed by a mex-file.  Simple message
                                String mFileShadowedmsg = MessageFormat.format(EditorUtils.lookup("msg.ShadowerMex"), new Object[] {truncatedFilename});
                                MJOptionPane.showMessageDialog(fFrame, mFileShadowedmsg);
                                issuePending();
                                break;
                            default:
                                issuePending();
                                break;
                        }
                    }
                    else
                        issuePending();
                } else  // Nongeneric error
                    issuePending();
            }
            catch (java.lang.Error e)
            {
                handleError(e);
            }
        }
    }
    // Alert dialog.
    private void EditorAlert(String fileShadowedPath, int status)
    {
        try {
            
            String fileName;
            String helpSuffix;

            // The help topic is fHelpTopicPrefix plus the chosen suffix. Only status 0 shows the
            // caller's own file; other statuses show the file MATLAB reported.
            if (status == 0)  // Case of File not on path
            {
                fileName = fAbsoluteFilename;
                helpSuffix = HELP_SUFFIX_NOT_ON_PATH;
            }
            else   // Case of File on path, but shadowed
            {
                fileName = fileShadowedPath;
                helpSuffix = HELP_SUFFIX_SHADOWED;
            }
            
            PathUpdateDialog dialog = new PathUpdateDialog(fFrame, EditorUtils.EDITOR_TITLE,
                    fileName, fLabel, fHelpTopicPrefix + helpSuffix, status);
            
            int reply;
            // The custom cancel variant is used only when custom cancel text was supplied.
            if (fCustomCancel != null) {
                reply = dialog.showDialogCustomCancel(fCustomCancel);
            } else {
                reply = dialog.showDialog();
            }
            handleReply(reply);
        }
        catch (java.lang.Error e)
        {
            handleError(e);
        }
    }
    private void handleReply(int reply)
    {
        try {
            // Reply 4 is the cancel path; reply 1 changes the working directory and reply 2
            // prepends to the path, each to the file's parent folder.
            if (reply != 4)
            {
                String parentDirName = fFile.getParent();
                // A null validated parent means no path change can be made, so the queue just
                // advances.
                String validatedName = MatlabPath.getValidPathEntryParent(parentDirName);
                if (validatedName != null)
                {
                    if (reply == 1)
                    {
                        MatlabPath.setCWD(validatedName,
                            new RunCallback(1));
                    }
                    else if (reply == 2)
                    {
                        MatlabPath.prepend(validatedName,
                            new RunCallback(2));
                    }
                }
                else
                    issuePending();
            }
            else
            {
                // The cancel is reported only when custom cancel text was used.
                if (fCustomCancel != null )
                    fObserver.completed(4, DIALOG_CANCELED);
                issuePending();
            }
        }
        catch (java.lang.Error e)
        {
            handleError(e);
        }
    }
    private class RunCallback implements CompletionObserver
    {
        /**
         * 1 for a directory change and 2 for a prepend, passed on to the change-notification
         * dialog.
         */
        private final int fReason;
        RunCallback(int reason) {fReason = reason;}
        public void completed(int status, Object result)
        {
            try {
                // On success the notification dialog is shown if the path change raised that
                // warning, and then the observer runs. On failure the observer is skipped, but the
                // queue advances either way.
                if (Matlab.getExecutionStatus(status) == 0)
                {
                    if (PathUtils.changeNotificationWarningThrown(result))
                        PathUtils.showChangeNotificationDialog(fFrame, fReason);
                    fObserver.completed(status, result);
                }
                issuePending();
            }
            catch (java.lang.Error e)
            {
                handleError(e);
            }
        }
    }
    /**
     * Holds a queued call's constructor arguments; the absolute name is stored as given and
     * normalized when the call is replayed.
     */
    private static class PendingCallArgs
    {
        private Frame fFrame;
        private String fLabel;
        private String fAbsoluteFilename;
        private File fFile;
        private String fCustomCancel;
        private CompletionObserver fObserver;
        private String fHelpTopicPrefix;
        PendingCallArgs(Frame frame, String label,
            String absName, File file, String customCancel, CompletionObserver observer,
            String helpTopicPrefix)
        {
            fFrame = frame;
            fLabel = label;
            fAbsoluteFilename = absName;
            fFile = file;
            fCustomCancel = customCancel;
            fObserver = observer;
            fHelpTopicPrefix = helpTopicPrefix;
        }
        Frame getFrame() { return fFrame; }
        String getLabel() { return fLabel; }
        String getAbsName() { return fAbsoluteFilename; }
        File getFile() { return fFile; }
        String getCustomCancelText() { return fCustomCancel; }
        CompletionObserver getObserver() { return fObserver; }
        String getHelpTopicPrefix() { return fHelpTopicPrefix; }
    }
}
