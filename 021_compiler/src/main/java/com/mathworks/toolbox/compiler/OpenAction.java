/*
 * Lets the user pick a .prj project file and loads it into the project manager. actionPerformed
 * shows a file chooser and, once a file is approved, calls openProject on the event thread.
 * openProject checks that the file exists and parses its XML into a Project through XML2Project.
 * The result then goes to the project manager client that is already on the desktop, or to one
 * obtained from ProjectMgr.getInstance(false). Project definitions are set up once, when the class
 * loads.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.SynchronousInvokeUtility.SynchronousEventAdapter;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.action.AbstractOpenAction;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xml.sax.SAXException;

public class OpenAction extends AbstractOpenAction
{
    /**
     * Read from the resource bundle for each instance, because the field is not static.
     */
    public final String TITLE = Utils.sRes.getString("OpenAction.title");
    static boolean            m_startedFromMain = false;

    /**
     * Runs once, when the class is first loaded; any exception is logged rather than rethrown, so
     * the class still loads even if initialization failed.
     */
    static
    {
        try
        {
            // Initialize all the static data
            ProjectDefinitions.initialize();
        }
        catch(Exception e)
        {
            Log.printLn("Could not initialize DEPLOYTOOL. Please restart MATLAB.");
            Log.printLn("If the problem persists, please contact the technical support and provide the following information: ");
            Log.printLn("=====BEGIN HERE=====");
            Log.printLn(e.getMessage());
            Log.printLn("=====END HERE=====");
        }
    }

    /**
     * The tooltip and the menu label both come from the localized resource bundle.
     */
    public OpenAction()
    {
        setTip(Utils.sRes.getString("OpenAction.tooltip"));
        setName(Utils.sRes.getString("OpenAction.menuItem"));
    }

    public void actionPerformed(ActionEvent ae)
    {
        FileExtensionFilter fFilter;
        MJFileChooserPerPlatform projectChooser;

        // Only files ending in prj are offered, and setAcceptAllFileFilterUsed(false) below
        // removes the all-files choice, so this filter is the only one.
        fFilter = new FileExtensionFilter(Utils.sRes.getString("OpenPrj.prjFiles"), "prj", true);

        // If MATLAB reports no working directory (null or empty), the chooser starts in the JVM's
        // user.dir instead.
        String cwd = MatlabPath.getCWD();
        if (cwd == null || cwd.length() == 0)
        	cwd=System.getProperty("user.dir");
        projectChooser = new MJFileChooserPerPlatform(cwd);

        projectChooser.addChoosableFileFilter(fFilter);
        projectChooser.setFileMustExist(true);
        projectChooser.setAcceptAllFileFilterUsed(false);
        projectChooser.setMultiSelectionEnabled(false);
        // The chosen file is not returned by this call; it is handled in the ChangeListener, which
        // reads the chooser's state.
        projectChooser.showOpenDialog(null, new ChangeListener()
        {
			public void stateChanged(ChangeEvent e)
			{
				final MJFileChooserPerPlatform chooser = (MJFileChooserPerPlatform)e.getSource();
				// Cancelling, or approving with no file selected, does nothing; otherwise
				// openProject is queued on the event thread rather than run inside the listener.
				if (chooser.getState() == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile()!=null)
					SwingUtilities.invokeLater(new Runnable()
				    {
						public void run()
						{
							openProject(chooser.getSelectedFile());
						}
		    		});
	
			}}
        );
    }

    /**
     * Turns a possibly relative pathname into an absolute File and passes it to the File overload.
     */
    public static void openProject(String pathname)
    {
        File f = new File(FileUtils.absolutePathname(pathname));

        openProject(f);
    }

    /**
     * Every failure path returns without opening anything: a missing file shows its error dialog
     * at once on the calling thread, and a parse error is reported or logged.
     */
    public static void openProject(final File file)
    {
        Project prj;

        if (!file.exists())
        {
            MJOptionPane.showMessageDialog(null, new MJLabel(file.getAbsoluteFile()+ ": " + Utils.sRes.getString("OpenPrj.notExist")),
            Utils.sRes.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        try
        {
            prj = new XML2Project().convert(file.getAbsolutePath());
        }
        catch (SAXException sax)
        {
            // The malformed-project dialog is queued on the event thread, and this method returns
            // without waiting for it to be shown or dismissed.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {                    
                    MJMultilineLabel label = new MJMultilineLabel(file.getAbsoluteFile() + ":\n" +Utils.sRes.getString("OpenPrj.errorInPrj"));
                    label.setBackground(UIManager.getColor("control"));
                    label.setHorizontalAlignment(SwingConstants.CENTER);
                    MJOptionPane.showMessageDialog(null, label,
    	                    Utils.sRes.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }
            });
            return;
        }
        catch (IOException ioe)
        {
            // I/O and project-parse failures are only logged, so the user sees no dialog for them.
            Log.logException(ioe);
            return;
        }
        catch (ProjectParseException ppe)
        {
            Log.logException(ppe);
            return;
        }

        // A final copy is needed because the anonymous Runnable below can capture only final
        // locals.
        final Project ffprj = prj;

        // The open step runs through SynchronousInvokeUtility; the assertion in the first branch
        // expects that step to run on the event dispatch thread.
        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(new Runnable()
            {
                public void run()
                {
                    // When MATLAB is not available, the parsed project is dropped and nothing is
                    // opened.
                    if (Matlab.isMatlabAvailable())
                    {
                    	// The desktop client is looked up by the localized project manager title:
                    	// if none is registered, ProjectMgr.getInstance(false) supplies the
                    	// manager; otherwise the existing client is cast to ProjectMgr and reused.
                    	if (!MatlabDesktopServices.getDesktop().hasClient(Utils.sRes.getString("ProjectMgr.title")))
                      	{
                      		assert(SwingUtilities.isEventDispatchThread());
                      		ProjectMgr.getInstance(false).open(ffprj);
                      	}
                      	else
       					{
                      		ProjectMgr projMgr=(ProjectMgr)MatlabDesktopServices.getDesktop().getClient(Utils.sRes.getString("ProjectMgr.title"));
                      		projMgr.open(ffprj);
                      	}
                    }
                }
            }), false);
    }
}
