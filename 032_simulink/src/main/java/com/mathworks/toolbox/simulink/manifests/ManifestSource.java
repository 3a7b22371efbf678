package com.mathworks.toolbox.simulink.manifests;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.difftool.FileListSource;
import com.mathworks.mde.difftool.FileSource;
import com.mathworks.mde.difftool.LocalFileSource;
import com.mathworks.mwswing.MJFileChooserPerPlatform;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class provides a local-file source for a manifest file.
 * It allows the manifest Compare feature to read the manifest file. 
 */
public class ManifestSource implements FileListSource
{
    private String fManifestName;
    private ArrayList<FileSource> fContents;	// list of files from manifest
    private String fErrorMessage;				// message describing an error	
    private FileListListener fListener;			// a callback after loading

    
    
	/** Resource bundle */
	private static final ResourceBundle sRes = 
	    ResourceBundle.getBundle("com.mathworks.toolbox.simulink.manifests"
	            + ".resources.RES_manifests");

	/**
	 * A relative name is resolved against MATLAB's current folder, not the JVM's working
	 * directory. The not-found message keeps the name as given.
	 */
	public ManifestSource(String name) 
	{
	    fManifestName = name;
		File file = new File(fManifestName);
		if (!file.isAbsolute())
		{
		    // it is *not* absolute, prepend by cwd (absolute)
			file = new File(MatlabPath.getCWD() + File.separator + fManifestName);
			// grab absolute name back from 'file'
			fManifestName = file.getAbsolutePath();
		}

		if (!file.exists())
 			fErrorMessage = formatMessage("manifestSource.notFound", name);
		else
		{
		    // Loading is asynchronous: the constructor returns first, and fContents or
		    // fErrorMessage is set later from a MATLAB callback.
		    startLoad();
		}
	}

    public Collection<FileSource> getFileList() 
    {
        // Callers must wait for isReady or notifyWhenReady. Until then this throws rather than
        // returning null.
        if (!isReady()) throw new IllegalStateException("Not ready");
        return fContents;
    }
    
	private void startLoad() 
	{
		// we're asked to load the manifest file, so
		// run a little Matlab function to get what we need

		Matlab matlabScript = new Matlab();
		
		// Call the loadmanifest function. If it succeeds, 
		// the result will be a String array containing the file names.
		
		// Setup the listener which will receive the information
		// from the Matlab function. It responds to the call to loadmanifest.
		
		matlabScript.feval("dependencies.loadmanifest", 
				new Object[]{fManifestName},
				1,
				new MatlabListener()
				{
					// Status 0 counts as success. On failure with no result, lasterr is queried so
					// an error message is still set before the listener fires.
					public void matlabEvent(MatlabEvent m) 
					{
						// grab the returning array if command was OK
						boolean OK = (Matlab.getExecutionStatus(m.getStatus()) == 0);

						// action depends on whether or not call succeeded
						if (OK) 
						{
							// set the list of files to the list from the manifest
							parseFileList(m.getResult());
							notifyListener();
						} 
						else 
						{
							if (m.getResult() != null)
							{
								// load failed
								fErrorMessage = m.getResult().toString();
								notifyListener();
							}
							else
							{
								// our process failed, but we don't have details. Ask Matlab for them.
								matlabScript.feval("lasterr", 
										new Object[]{},
										1,
										new MatlabListener()
											{
												public void matlabEvent(MatlabEvent m) 
												{
													if (m.getResult() != null)
													{
														// load failed
														fErrorMessage = m.getResult().toString();
													}
													else
														fErrorMessage = "Failed. No error message available."; // no error information available
													// The listener is notified even when lasterr gives
													// nothing, so a waiting caller still hears back.
													notifyListener();
												}
								});
							}
						}
					}
        		});
	}//end startLoad
	
	/**
	 * The listener is cleared after it is called, so it fires at most once. If none is set yet,
	 * notifyWhenReady reports the state when one is added.
	 */
	private synchronized void notifyListener()
	{
		// notify the listener of result
		if (fListener != null)
		{
			fListener.notify(this);
			fListener = null;
		}
	}//end notifyListener

	public String getShortName() 
	{
	    return getType() + " " + (new File(fManifestName)).getName();
	}

	public String getType() 
	{
		return formatMessage("manifestSource.type");
	}

	public String getLocationName() 
	{
		return fManifestName;
	}

	public boolean canBrowse() 
	{
		return true;
	}

	/**
	 * Private message formatting. Use keys from the resource bundle and format
	 */
	private String formatMessage(String aKey, Object ... args)
	{
	    String maybeFormat = sRes.getString(aKey);
	    if (args.length > 0) 
	    	return MessageFormat.format(maybeFormat, args);
	    else
	    	return maybeFormat;
	}
	/**
	 * Browse for manifest file using a standard file chooser
	 */
	public void doBrowse(Component parent, final BrowseListener listener) 
	{
		final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(); // we'll use this to browse
		fileChooser.setSelectedFile(new File(fManifestName));	
		fileChooser.setDialogTitle(formatMessage("manifestSource.browse")); // explicitly set title
		fileChooser.showOpenDialog(parent, 
				new ChangeListener() // create listener for user action on browse dialog
					{
						public void stateChanged(ChangeEvent e) 
						{
							// the user picked a file, so load the selected manifest
							if (fileChooser.getState() == MJFileChooserPerPlatform.APPROVE_OPTION)
							{
								if (fileChooser.getSelectedFile() != null)
									fromString(fileChooser.getSelectedFile().getAbsolutePath(), listener);
							}
						}
					});
	}//end doBrowse

	public boolean canAcceptUserString() 
	{
		return true;
	}

	/**
	 * The browse completes only once the new source is ready, which for a manifest may be after a
	 * MATLAB callback.
	 */
	public void fromString(String input, final BrowseListener listener) 
	{
		if (input == null)
			listener.browseCompleted(null);
		else 
		{
			ManifestSource newSource = new ManifestSource(input.toString());
			newSource.notifyWhenReady(new FileListListener() 
			{

				public void notify(FileListSource source) 
				{
					listener.browseCompleted(source);
				}
			});
		}
	}//end fromString

	/**
	 * Ready once either a file list or an error is recorded.
	 */
	public synchronized boolean isReady() 
	{
		return (fContents != null || fErrorMessage != null);
	}


	/**
	 * Called right away if the load already finished or failed. Otherwise the listener is stored,
	 * and a second call before then replaces the first.
	 */
	public synchronized void notifyWhenReady(FileListListener listener) 
	{
		// already loaded (or failed): notify right away
		if (isReady())
			listener.notify(this);
		else
			fListener = listener;
	}//end notifyWhenReady

	public boolean hasError() 
	{
		return (fErrorMessage != null);
	}

	public String getErrorMessage() 
	{
		return fErrorMessage;
	}//end getErrorMessage
	
	/**
	 * Converts the returned data from the manifest query to an object list
	 * @param result the result from the query
	 */
	private synchronized void parseFileList(Object result) 
	{
		if (result instanceof String[]) 
		{
			String[] names = (String[]) result;
			// fContents is created only for a String array result. Any other type records an error
			// instead.
			fContents = new ArrayList<FileSource>(names.length); // store list of files

			for(String aName : names)
			{
				addFile(aName);
			}//end for
		} 
		else
			fErrorMessage = "Bad data type: " + result + ", "  + result.getClass();
	}//end parseFileList
	
	/**
	 * Add a file source to the list of files
	 * @param name the name to add
	 */
	private void addFile(String name)
	{
		// f keeps the full path for reading. Only the label passed below is shortened.
		File f = new File(name).getAbsoluteFile();	// name is absolute

		// get the path of manifest and strip it off the front of the file
		File manifestLoc = new File(fManifestName);
		String manifestPath = manifestLoc.getParent();
		// Example: for manifest /work/proj/a.smf, entry /work/proj/sub/m.mdl gets the label
		// "sub/m.mdl". Entries outside the manifest's folder keep their full path.
		if (name.startsWith(manifestPath + File.separator)) 
		{
		    // first +1 is to cover separator we need to skip
			name = name.substring(manifestPath.length() + 1); 
		}

		LocalFileSource entry = new LocalFileSource(f, name);
		fContents.add(entry);
	}//end addFile
	
	@Override
	public String toString() 
	{
		return "ManifestSource: " + fManifestName;
	}//end toString
	
	
	
}//end class
