package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.dialog.PathUpdateDialog;
import com.mathworks.mlwidgets.path.PathUtils;
import com.mathworks.util.StringUtils;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Checks whether a file is on the MATLAB path and allows the user
 * to add the file path to the MATLAB path if necessary.
 */
class EditorPathChange
{
     private static String sTitle;
    private static ResourceBundle sRes = null;
    private static Matlab sMatlab;
    // cannot call opeartions in parallel
    private static Vector sPendingVector = null;
    private static boolean sPending = false;

    private Frame fFrame;
    private String fLabel;
    private String fAbsoluteFilename;
    private File fFile;
    private CompletionObserver fObserver = null;

    EditorPathChange(Frame frame, String label, String absName, File inFile,
	CompletionObserver observer)
    {
	try
	{
	    // The queue is created on the first call, with room for 5 entries before it grows.
	    if (sPendingVector == null)
	    {
		sPendingVector = new Vector(5);
	    }
	    // The flag is tested and set under the queue's lock, so only one check runs at a time. A
	    // call that arrives while one is running is queued and returns without setting any fields.
	    synchronized (sPendingVector)
	    {
		if (sPending)
		{
		    // path change dialog already up
		    // save arguments
		    PendingCallArgs newPendingCallArgs = 
			new PendingCallArgs(frame, label, absName, inFile,
			    observer);
		    sPendingVector.addElement(newPendingCallArgs);
		    return;
		}
		else
		{
		    // set flag to true
		    sPending = true;
		}
	    }

	    // The resources, title and engine handle are looked up once, by the first call that is not
	    // queued.
	    if (sRes == null)
	    {
		sRes = EditorApplication.getSRes();
		sTitle = sRes.getString("MATLABEditor");
		sMatlab = EditorApplication.getMatlab();
	    }

	    fFrame = frame;
	    fLabel = label;
	    fAbsoluteFilename = absName;
	    fFile = inFile;

	    fObserver = observer;

	    // The path is passed with its single quotes handled by StringUtils.quoteSingleQuotes, so a
	    // quote inside the filename does not end the MATLAB string literal.
	    sMatlab.eval("mdbfileonpath('" + 
		StringUtils.quoteSingleQuotes(fAbsoluteFilename)
		+ "')", new ExistCallback());
	}
	catch (Error e)
	{
	    // Clearing the flag and the queue here keeps later calls from being queued forever. The
	    // observers of the dropped calls are never notified.
	    handleError(e);
	}
	catch (Exception e)
	{
	    handleError(e);
	}
    }

    /**
     * ResetEvent always runs on the event thread, either directly or posted with invokeLater.
     */
    private void issuePending()
    {
	// (re)issue a pending call, if it exists
	Runnable resetEvent = new ResetEvent();
	if (!SwingUtilities.isEventDispatchThread())
	{
	    SwingUtilities.invokeLater(resetEvent);
	}
	else
	{
	    resetEvent.run();
	}
    }

    private void handleError(Throwable t)
    {
	System.out.println(t);
	Thread.dumpStack();
	sPending = false;
	if (sPendingVector != null)
	{
	    sPendingVector.removeAllElements();
	}
    }

    private class ResetEvent implements Runnable
    {
	/**
	 * This starts only the oldest queued call, and that call sets the flag again. The remaining
	 * calls wait until it finishes. Java monitors are reentrant, so the nested constructor can
	 * take the same lock.
	 */
	public void run()
	{
	    // clear 'pending' flag and re-execute pending call, if it exists
	    synchronized (sPendingVector)
	    {
		sPending = false;

		if (sPendingVector != null)
		{
		    int size = sPendingVector.size();
		    if (size > 0)
		    {
			// pull the oldest pending call off the queue
			PendingCallArgs pendCallArgs = 
			(PendingCallArgs)sPendingVector.elementAt(0);
			sPendingVector.removeElementAt(0);
			
			// 'recall' saved method
			new EditorPathChange(pendCallArgs.getFrame(),
			    pendCallArgs.getLabel(), pendCallArgs.getAbsName(),
			    pendCallArgs.getFile(), pendCallArgs.getObserver());
		    }
		}
	    }
	}
    }

    private class ExistCallback implements CompletionObserver
    {
	public void completed(int fn, Object result)
	{
	    // The result is handled on the event thread because it may open a dialog.
	    SwingUtilities.invokeLater(new Runnable () 
	    {
		public void run()
		{
		    dispatchAction(fn, result);
		}
	    });
	}

	private void dispatchAction(int fn, Object result)
	{
	    try
	    {
		boolean issuePending = true;
		if (Matlab.getExecutionStatus(fn) == 0 && 
		    (result instanceof String))
		{
		    // A successful eval that returns an empty string means the file was not found on the
		    // path. In that case the observer is notified later, by RunCallback, after the path
		    // change.
		    if (fFrame != null && ((String)result).length() == 0)
		    {
			// file not found, alert user
			EditorAlert();
			issuePending = false;
		    }
		}
		
		// An error status, a non-string result, or a null frame reports the original result
		// straight away and moves on to the next queued call.
		if (issuePending)
		{
		    fObserver.completed(fn, result);
		    issuePending();
		}
	    }
	    catch (Error e)
	    {
		handleError(e);
	    }
	}
    }

    // Display alert dialog.
    private void EditorAlert()
    {
	try
	{	
	    Object[] msgArgs = { BreakpointDisplay.getTruncatedFilename(fAbsoluteFilename)};
	    String msgString1 = sRes.getString("msg.CantFindFile");
	    String msg = MessageFormat.format(msgString1, msgArgs);
	    PathUpdateDialog pathDialog = 
		new PathUpdateDialog(fFrame, sTitle, msg, fLabel);
	    int choice = pathDialog.showDialog();
	    // Handle the user's response.
	    handleReply(choice);
	}
	catch (Error e)
	{
	    handleError(e);
	}
    }
    
    // Handle user's response.
    private void handleReply(int choice)
    {
	try
	{
	    // On cancel the observer is not notified, and the next queued call starts.
	    if (choice == PathUpdateDialog.CHOICE_CANCEL)
	    {
		// User canceled so move on to the next pending call
		issuePending();
	    }
	    else
	    {
		String pathLoc =
		    MatlabPath.getValidPathEntryParent(fFile.getParent());
		
		// Only the three path choices start a change, and each one finishes in RunCallback.
		if (pathLoc != null)
		{
		    if (choice == PathUpdateDialog.CHOICE_CHANGEPATH)
		    {
			// Change MATLAB's Current Working Directory.
			MatlabPath.setCWD(pathLoc, new RunCallback());
		    }
		    else if (choice == PathUpdateDialog.CHOICE_ADDPATHTOP)
		    {
			// Add the directory to the top of the search path.
			MatlabPath.prepend(pathLoc, new RunCallback());
		    }
		    else if (choice == PathUpdateDialog.CHOICE_ADDPATHBOTTOM)
		    {
			// Add the directory to the bottom of the search path.
			MatlabPath.append(pathLoc, new RunCallback());
		    }
		    else
		    {
			// Unknown choice, so move on to the next pending call
			issuePending();
		    }
		}
		else
		{
		    // No valid path entry, so move on to the next pending call
		    issuePending();
		}
	    }
	}
	catch (Error e)
	{
	    handleError(e);
	}
    }
    
    private class RunCallback implements CompletionObserver
    {
	public void completed(int inStatus, Object result)
	{
	    try
	    {
		// The observer is notified only on success. The next queued call starts either way.
		if (Matlab.getExecutionStatus(inStatus) == 0)
		{
		    // Check if MATLAB has warned that the path change
		    // will not persist.  If so, show dialog explaining
		    // how to correct that
		    if (PathUtils.changeNotificationWarningThrown(result))
		    {
			PathUtils.showChangeNotificationDialog(
			    fFrame);
		    }

		    // now notify the observer
		    fObserver.completed(inStatus, result);
		}

		issuePending();
	    }
	    catch (Error e)
	    {
		handleError(e);
	    }
	}
    }

    /**
    * This class is used to store arguments to a
    * pending call that is processed in
    * a FIFO fashion
    */
    private class PendingCallArgs
    {
	private Frame fFrame;
        private String fLabel;
        private String fAbsoluteFilename;
	private File fFile;
	private CompletionObserver fObserver = null;

	PendingCallArgs(Frame frame, String label, String absName, 
	    File inFile, CompletionObserver observer)
	{
	    fFrame = frame;
	    fLabel = label;
	    fAbsoluteFilename = absName;
	    fFile = inFile;
	    fObserver = observer;
	}

	Frame getFrame()
	{
	    return fFrame;
	}

	String getLabel()
	{
	    return fLabel;
	}

	String getAbsName()
	{
	    return fAbsoluteFilename;
	}

	File getFile()
	{
	    return fFile;
	}

	CompletionObserver getObserver()
	{
	    return fObserver;
	}
    }
}
