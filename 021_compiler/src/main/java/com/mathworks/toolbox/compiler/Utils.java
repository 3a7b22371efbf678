package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;

/**
 * <B>Class description: </B>
 * Utility class - contains static methods used throughout building UI.
 */

public class Utils 
{
	/**
	 * Loaded when the class initialises; a missing bundle makes the class fail to load.
	 */
	public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.compiler.resources.messages");

	/**
	 * Returns the help button on a Help-Ok-Cancel style panel by searching
	 * the component tree for a button labelled with the help text.
	 *
	 * @param c The container holding the Help-Ok-Cancel button panel.
	 * @return The help button on the panel if its present.
	 * @return <code>null</code> If <code>c</code> is "null" or if 
	 *         the container does not contain a help button.
	 */
	public static Component findHelpButton(Container c)
	{
		// Note that most of possibly irritating checks for null
		// are made via short circuit.
		// Check container
		if (c == null)
		{
			return null;
		}
		// Check current component - base case of recursion.
		else if (
			c instanceof JButton && 
			((JButton)c).getText() != null && 
			((JButton)c).getText().equals(sRes.getString("Help")))
		{
			return c;
		}
		// Recursive case.
		for (Component child : c.getComponents())
		{
			// Check if current component is a container.
			if (!(child instanceof Container))
			{
				return null;
			}
			Component r = findHelpButton((Container)child);
			// If the recursive case found the help button, bubble
			// it back up the recursion tree...
			if (
				r != null && 
				r instanceof JButton && 
				((JButton)r).getText() != null && 
				((JButton)r).getText().equals(sRes.getString("Help")))
			{
				return r;
			}
		}
		return null;
	}

    /**
     * 
     * Description of the browseFor method.
     * 
     * @param title an String.
     * @param dir The directory to browse from.
     * @param selectionMode an int.
     * @param filter                Used to filter on files visible in chooser.
     * @param checkExistenceOfFile  True to check that file being browsed for exists.
     * @return the String that was browsed for.
     * @return <code>null</code> If no selection is made.
     */
	public static String browseFor(String title,
                                   String dir,
                                   int    selectionMode,
                                   FileFilter filter,
                                   boolean checkExistenceOfFile)
	{
		MJFrame owner = new MJFrame(title);
		MJFileChooser fc = new MJFileChooser(dir);

        if (filter != null)
        {
            fc.setFileFilter(filter);
        }
		fc.setFileSelectionMode(selectionMode);
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle(title);

		// remove help button - no help is provided
		Component helpButton = Utils.findHelpButton(fc);
		if (helpButton != null)
		{
			Container hbp = helpButton.getParent();
			hbp.remove(helpButton);
		}

		String chosenFile  = null;

		// Reopens the chooser after an empty selection or, when existence is checked, a missing
		// file. Only Cancel leaves the loop and returns null.
		while (true) 
		{
			int rval = fc.showDialog(owner, Utils.sRes.getString("Select"));

			if (rval == JFileChooser.CANCEL_OPTION) 
			{
				owner.dispose();
				break;
			}
			
			File selFile = fc.getSelectedFile();

			// nothing selected - show the dialog again
			if (selFile == null) 
			{
				continue;
			}

			if (checkExistenceOfFile && !selFile.exists()) 
			{
				MJOptionPane.showMessageDialog(null,
					new MJLabel(selFile.getAbsoluteFile() + " does not exist.\n"),
						"Error",
					MJOptionPane.ERROR_MESSAGE);
				continue;
			} 
			else 
			{
				chosenFile = fc.getSelectedFile().getAbsolutePath();
				owner.dispose();
				return chosenFile;
			}
		}
		return null;
	}


    /**
     * 
     * Description of the browseFor method.
     *
     * @param title an String.
     * @param selectionMode One of JFileChooser.FILES_ONLY, JFileChooser.DIRECTORIES_ONLY & JFileChooser.FILES_AND_DIRECTORIES
     */
	public static String browseFor(String title, 
                                   int selectionMode)
	{
		return browseFor(title, MatlabPath.getCWD(), selectionMode, null, false);
	}


    /**
     * 
     * Description of the browseFor method.
     *
     * @param title an String.
     * @param selectionMode One of JFileChooser.FILES_ONLY, JFileChooser.DIRECTORIES_ONLY & JFileChooser.FILES_AND_DIRECTORIES
     * @param checkExistenceOfFile  True to check that file being browsed for exists.
     */
	public static String browseFor(String title, 
                                   int selectionMode, 
                                   boolean checkExistenceOfFile)
	{
		return browseFor(title, MatlabPath.getCWD(), selectionMode, null, checkExistenceOfFile);
	}

    
	/**
	 * Pops-up a dialog that will allow the user to browse for a directory. 
	 * Note that this only shows directories so there is no need to set 
	 * the file / directory mode for the file chooser.
	 * 
	 * @param title                 the dialog title
     * @param startingDir The directory to start from.
     * @param checkExistenceOfDir         True to check that file being browsed for exists.
	 *
     *@return the directory browsed for
     *@return NULL if cancel button was used
	 */

	public static String browseForDirs(String title,
	                                   String startingDir,
	                                   boolean checkExistenceOfDir, 
                                       ActionListener helpListener)
	{
		MJFileChooser fc = new MJFileChooser(startingDir);
		int rval = -1;

		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle(title);

		// remove the help button - no help is provided
		Component helpButton = Utils.findHelpButton(fc);
		if (helpButton != null)
		{
			Container hbp = helpButton.getParent();
			hbp.remove(helpButton);
		}

		rval = fc.showDialog(null, "Select");

		if (rval ==  JFileChooser.CANCEL_OPTION) 
		{
			return null;
		}

		File selFile = fc.getSelectedFile();

		if (selFile == null) 
		{
			return null;
		}
		
		// Unlike browseFor, a missing directory shows the error once and returns null instead of
		// reopening.
		if (checkExistenceOfDir && !selFile.exists()) 
		{
			MJOptionPane.showMessageDialog(null,
				new MJLabel(selFile.getAbsolutePath() + " does not exists."),
					"Error",
				MJOptionPane.ERROR_MESSAGE);

			return null;
		} 
		else 
		{
			return fc.getSelectedFile().getAbsolutePath();
		}
	}


	/**
	   A function that performs a strcmp like capability.
	   @param str1 First string.
	   @param str2 Second string.
	   @return -1 when str1 < str2 
	   @return 0 when str1 == str2 
	   @return 1 when str1 > str2 
	   Caution: UNIX - platform specific code ahead.
	   On UNIX:  Always searches in ASCII order (upper case < lower case)
	   On Windows:  Ignores capitalization (upper & lower case are the same).
	   @see String.compareTo()
	   @see String.compareToIgnoreCase
	*/
	public static int StrcmpPerPlatform(String str1, String str2)
	{
		// Two nulls compare equal, and a null sorts before any string.
		if (str1 == str2)     // Or no strings, or the same string - all strictly equal.
			return 0;
		else if (str1 == null)
			return -1;
		else if (str2 == null)
			return 1;

		// Determine which function call to used based on appropriate platform.
		if (PlatformInfo.getPlatform() == 1)
			return str1.compareToIgnoreCase(str2);
		else
			return str1.compareTo(str2);
	}

	/**
	 * Breaks a file path into <code>File.getParent</code> and 
	 * <code>File.getName</code>. If the file does not have 
	 * an extension, returns the whole filename as the basename.
	 *
	 * @param path  The fully qualified file path.
	 *
	 * @return A 3-element array such that Return[0] = Path, Return[1] = Basename,	and Return[2] = Extension
	 */
	public static String[] FileParts(String path)
	{
		String[] rc = new String[3];
		// For example, "/a/b/model.v2.m" gives {"/a/b", "model.v2", "m"}. Only the last dot
		// splits, so ".bashrc" gives basename "" and "a." gives extension "". A bare name gives a
		// null path.
		String fname = new File(path).getName();
		rc[0] = new File(path).getParent();
		int i = fname.lastIndexOf('.');
		if (i < 0) 
		{
			rc[1] = fname;
			rc[2] = "";
		}
		else
		{
			rc[1] = fname.substring(0, i);
			rc[2] = fname.substring(i+1);
		}
		return rc;
	}

	/**
	 * Returns the formatted string representation of the XML tree
	 *
	 * @param xmlNode  The XML tree structure.
	 *
	 * @return A <code>String</code> containing the XML
	 *
	 * @throws DeploymentProjectManagerException  if the serialization fails.
	 */
	public static String XMLNode2String(Document xmlNode)
		throws DeploymentProjectManagerException
	{
		StringWriter sw;

		sw = new StringWriter();

		try
		{
			XMLUtils.serializeXML(xmlNode, sw);
		}
		catch (Exception e)
		{
			throw new DeploymentProjectManagerException(Utils.sRes.getString("Utils.couldNotSerialize"));
		}

		return sw.toString();
	}

	/**
	 * Returns a <code>MJButton</code> object that calls the Matlab 
	 * help utilities when clicked.
     * <br><b>NOTE:</b><br>This uses CSHelp.
	 *
	 * @param filename  The name of the file.
     *
	 * @returns A <code>MJButton</code> help button.
	 */
	public static MJButton getHelpButton(String filename, String anchor)
	{
		MJButton helpButton = new MJButton(Utils.sRes.getString("Help"));

		// The action command holds MATLAB code that opens the help page at anchor. The listener
		// reads it back from the event and evaluates it, so the command string is what runs.
		helpButton.setActionCommand(
			"helpview (fullfile(docroot,'toolbox','" +
			filename +
			"'), '" + anchor + "','CSHelpWindow'" +
			");");

		helpButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				String    s  = e.getActionCommand();
				MatlabMCR matlab = new MatlabMCR();

				matlab.evalConsoleOutput(s);
			}});

		return helpButton;
	}
	
    public static String getArch()
    {
        // Platforms not matched below report "unknown".
        String rv = "unknown";

        if (PlatformInfo.isLinux())
        {
        	rv = PlatformInfo.isLinux64() ? "glnxa64" : "glnx86";
        }
        else if (PlatformInfo.isWindows())
        {
        	rv = PlatformInfo.isWindows64() ? "win64" : "win32";
        }
        else if (PlatformInfo.isMacintosh())
        {
        	rv = (PlatformInfo.isIntelMac64() ? "maci64" : (PlatformInfo.isIntelMac() ? "maci" : "mac"));
        }
        else if (PlatformInfo.isSolaris())
        {
        	rv = PlatformInfo.isSolaris64() ? "sol64" : "sol2";
        }
		
		return rv;
    }	

	/**
	 * Returns the mcr installer name for the current platform.
	 *
	 * @returns The installer name as a <code>String</code>.
	 */
	public static String getMCRInstallerName()
	{
		String rval;

		if (PlatformInfo.isWindows())
		{
			rval = "MCRInstaller.exe";
		}
		else if (PlatformInfo.isMacintosh())
		{
			rval = "MCRInstaller.dmg";
		}
		else
		{
			rval = "MCRInstaller.bin";
		}

		return rval;
	}

	
	/**
	 * Returns Default Mex Options File to use on this system.
	 */
	static public String getDefaultOptsFile()
	{
		return Prefs.getPropertyDirectory() + File.separator +
			(PlatformInfo.isUnix() ? "mbuildopts.sh" : "compopts.bat");
	}
	
	
	public static boolean isDebugEnvVarSet()
	{
		String s;
		
		try
		{
			// Only presence matters; an empty value still counts as set. A SecurityException from
			// getenv is read as unset.
			s = System.getenv("ML_COMPILER_GUI_DEBUG");
		}
		catch (Exception e)
		{
			s = null;
		}
		
		return  (s != null);
	}
	
	
	public static String getCWD()
	{
		String tempCWD = MatlabPath.getCWD();
		
		// Falls back to the JVM's working directory when the MATLAB path reports null or empty.
		return ((tempCWD == null) || (tempCWD.length() == 0)) ?
			System.getProperty("user.dir") : tempCWD;
	}
	
	public static long getTotalFileSize(Vector v)
	{
		File[] f = new File[v.size()];
		
		for (int i = 0; i < v.size(); i++)
		{
			if (v.elementAt(i) instanceof File)
			{
				f[i] = (File) v.elementAt(i);
			}
		}
		
		return getTotalFileSize(f);
	}
	
	public static long getTotalFileSize(File[] list)
	{
		long sz = 0;
		
		if (list != null)
		{
			for (File f : list)
			{
				if (f != null && f.isFile())
				{
					sz += f.length();
				}
				else if (f != null && f.isDirectory())
				{
					// listFiles returns null when the directory cannot be read. That directory is
					// reported and adds nothing to the total.
					File[] ac = f.listFiles();
					if (ac == null)
					{
						MJOptionPane.showMessageDialog(null,
							new MJLabel(f.getAbsolutePath() + ": " +
								Utils.sRes.getString("Project.couldNotAddDir")));
					}
					else
					{
						sz += getTotalFileSize(ac);
					}
				}
			}
		}
		
		return sz;
	}
	
	public static String getTargetExt(String t)
	{
		String rv = "";
		
		// t must not be null. Unrecognised targets give "".
		if ((t.compareToIgnoreCase("main") == 0) ||
			(t.compareToIgnoreCase("WinMain") == 0))
		{
			// main and WinMain get "exe" only on Windows and no extension elsewhere. This relies
			// on the "win" and "mac" prefixes from getArch; "unknown" falls to "so".
			rv = (Utils.getArch().startsWith("win") ? "exe" : "");	
		}	
		else if ((t.compareToIgnoreCase("lib") == 0) ||
				 (t.compareToIgnoreCase("cpplib") == 0))
		{
			rv = (Utils.getArch().startsWith("win") ? "dll" : (Utils.getArch().startsWith("mac") ? "dylib" : "so"));
		}
		else if (t.compareToIgnoreCase("java") == 0)
		{
			rv = "jar";	
		}
		else if ((t.compareToIgnoreCase("com") == 0) ||
				 (t.compareToIgnoreCase("excel") == 0) ||
				 (t.compareToIgnoreCase("dotnet") == 0))
		{
			rv = "dll";
		}
		return rv;
	}
	
	public static String getUnderlinedTextInHTML(String t)
	{
		return "<html><u>" + t + "</u></html>";
	}
	
	public static boolean copyFileWithPermissions(File src, File dest) throws Exception
	{
		// Copies with the platform's copy command, so that file
		// permissions are carried over to the copy.
		
		final boolean isdir = (src.exists() && src.isDirectory());
		String[] args;
		
		if (PlatformInfo.isWindows())
		{
			// The sizes must match the tokens written below: cmd /C copy src dest is 5, cmd /C
			// xcopy /s /i /q /y src dest is 9, cp src dest is 3 and cp -r src dest is 4.
			args = new String[isdir ? 9 : 5];
		}
		else
		{
			args = new String[isdir ? 4 : 3];
		}
		
		int i = 0;
		
		if (PlatformInfo.isWindows())
		{
			args[i++] = "cmd.exe";
			args[i++] = "/C";
			
			if (!isdir)
			{
				args[i++] = "copy";
			}
			else
			{
				args[i++] = "xcopy";
				args[i++] = "/s";
				args[i++] = "/i";
				args[i++] = "/q";
				args[i++] = "/y";
			}
		}
		else
		{
			args[i++] = "cp";
			
			if (isdir)
			{
				args[i++] = "-r";
			}
		}
		
		final String quote = (PlatformInfo.isWindows() ? "\"" : "");
		
		// Windows rebuilds one command line from the array, so paths are wrapped in double quotes
		// to survive spaces. Elsewhere each element reaches cp unchanged, so quotes would become
		// part of the file name.
		args[i++] = quote + src.getAbsolutePath() + quote;
		// This is the last slot, so i is not advanced.
		args[i]   = quote + dest.getAbsolutePath() + quote;
		
		Runtime rt = Runtime.getRuntime();
		// waitFor blocks the calling thread until the copy command finishes.
		Process p = rt.exec(args);
		try
		{
			p.waitFor();
		}
		finally
		{
			p.getInputStream().close();
			p.getOutputStream().close();
			p.getErrorStream().close();
		}
		
		// Success is judged only by dest existing after the copy; the process exit code is not
		// read.
		return dest.exists();
	}
	
	public static String vec2cell(Vector v)
	{
		String rv = "{";
		
		if (v.size() > 0)
		{
			// Every element but the last gets a trailing comma. For example, [a, b] gives
			// {'a','b'}, and an empty vector gives {}.
			for (int i = 0; i < (v.size() - 1); i++)
			{
				rv = rv + "'" + v.elementAt(i) + "',";
			}
			
			rv = rv + "'" + v.elementAt(v.size() - 1) + "'";
		}
		
		rv = rv + "}";
		
		return rv;
	}
	
	public static String getRelativePath(String relative, String root)
	{
		return getRelativePath(new File(relative), new File(root));
	}
	
	
	
	private static String getRelativePath(File relative, File root)
	{
		String rv = "";
		
		// Equal paths yield the empty string.
		if (!root.equals( (relative)))
		{
			final String fr = (PlatformInfo.isWindows() ?
					relative.getPath().toLowerCase() : relative.getPath());
			
			final String td = (PlatformInfo.isWindows() ?
					root.getPath().toLowerCase() : root.getPath());
			
			
			String sTmp;
			
			
			// Appends a separator when root is an existing directory not already ending in one.
			// For example, root "C:\proj" gives "c:\proj\" on Windows, so that prefix is cut from
			// the path.
			final String strTmp = ((td.lastIndexOf(File.separator) != (td.length() - 1)) &&
					             root.isDirectory() ? td + File.separator : td);
			
			// A relative path is returned as given, only with forward slashes.
			if (!relative.isAbsolute())
			{
				sTmp = relative.getPath();
				
				// should use forward slashes as separators:
				
				sTmp = sTmp.replace(File.separatorChar, '/');
				
				rv = sTmp;
			}
			else if (fr.startsWith(strTmp))
			{
				sTmp = relative.getPath();
				// Cuts from the original-case path using the length of the lower-cased prefix,
				// which has the same length. For example, "C:\proj\src\a.m" becomes "src\a.m" and
				// then "src/a.m".
				sTmp = sTmp.substring(strTmp.length());
				rv = rv + sTmp;
			}
			else
			{
				// A path outside root comes back whole, lower-cased on Windows.
				rv = fr;
			}
			
			// should use forward slashes as separators:
			
			rv = rv.replace(File.separatorChar, '/');
		}
		
		return rv;
	}
	
	public static String getProjectDirMacro()
	{
		return "$(PROJECTDIR)";
	}
	
	public static String getMatlabRootPrefix()
	{
		return "$(MATLABROOT)";
	}
	
	public static String getToolboxDir()
	{
		String s = Matlab.matlabRoot();
		// should use forward slashes as separators:
		s = s.replace('\\', '/');
		return s + "/toolbox";
	}
	
	public static String getToolboxDirMacro()
	{
		return getMatlabRootPrefix() + "/toolbox";
	}

	public static String getTimeStamp()
	{
		final Calendar c = Calendar.getInstance(TimeZone.getDefault());
		// 24-hour clock in the default time zone, for example "yyyy-MM-dd HH:mm:ss".
		final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getDefault());
		return f.format(c.getTime());
	}
	
    private static File getCommonParent(File f1, File f2) 
    {
    	// This is the recursive's cases base case:
    	
    	final String sF1AbsoluteFile = f1.getAbsolutePath();
    	final String sF2AbsoluteFile = f2.getAbsolutePath();
    	
    	// On Windows the prefix test ignores case.
    	if (sF1AbsoluteFile.regionMatches(PlatformInfo.isWindows(), 0, sF2AbsoluteFile, 0, sF2AbsoluteFile.length()))
    	{
    		return f2;
    	}
    	else if (sF2AbsoluteFile.regionMatches(PlatformInfo.isWindows(), 0, sF1AbsoluteFile, 0, sF1AbsoluteFile.length()))
    	{
    		return f1;
    	}
    	
    	// This is the recursive case:
    	
    	do
    	{
    		final File f1parent = f1.getParentFile();
    		final File f2parent = f2.getParentFile();
    	
    		File fTmp;
    		
    		fTmp = getCommonParent(f1parent, f2);
    	
    		if (fTmp != null)
    		{
    			return fTmp;
    		}
    	
    		fTmp = getCommonParent(f2parent, f1);
    	
    		if (fTmp != null)
    		{
    			return fTmp;
    		}
    	
    		fTmp = getCommonParent(f1parent, f2parent);
    	
    		if (fTmp != null)
    		{
    			return fTmp;
    		}
    	} while((f1 != null) && (f2 != null));
    	
    	return null;
    }
    
    static boolean isAncestor(File parent, File child)
    {
    	if ((parent == null) || (child == null))
    	{
    		return false;
    	}
    	
    	String p = parent.getAbsolutePath();
    	
    	if (parent.isDirectory() && (p.lastIndexOf(File.separator) != (p.length() - 1)))
		{
    		p = p + File.separator;
		}
    
    	String c = child.getAbsolutePath();

    	// The trailing separator on a directory stops "/a/bc" from counting as under "/a/b". A
    	// directory counts as its own ancestor, and Windows compares without case.
    	if (child.isDirectory() && (c.lastIndexOf(File.separator) != (c.length() - 1)))
		{
    		c = c + File.separator;
		}
    	
    	return (c.regionMatches(PlatformInfo.isWindows(), 0, p, 0, p.length()));
    }
 
    public static boolean validateMCR(String sPath)
    {
    	File f = new File(sPath);
    	
    	// Only an existing regular file longer than 54915200 bytes passes.
    	return f.exists() && f.isFile() && (f.length() > 54915200L); 
    }
    
    /**
     * Process-wide flag shared by every caller of these statics.
     */
    private static boolean sQeTestMode = false;
    
    public static boolean isQeTestMode()
    {
    	return sQeTestMode;
    }
    
    public static void setQeTestMode(boolean b)
    {
    	sQeTestMode = b;
    }
    
    public static File[] getQeTestFiles()
    {
    	String s = MJOptionPane.showInputDialog(null, "Note: Type full path and separated by semi-colons.  ",
    		"QE Test Files To Add", MJOptionPane.INFORMATION_MESSAGE);
    	
    	if ((s != null) && (s.trim().length() != 0))
    	{
    		// No trimming is done, so spaces around names stay in the paths. Trailing empty
    		// entries are dropped by split. Cancel or blank input gives null.
    		String[] filenames = s.split(";");
    		File[] list = new File[filenames.length];
    		
    		for (int i = 0; i < filenames.length; i++)
    		{
    			list[i] = new File(filenames[i]);
    		}
    		
    		return list;
    	}
    	else
    	{
    		return null;
    	}
    }
    
}
