/*
 * Presents a zip archive as a list of comparable file entries for the difference tool. The
 * constructor resolves a relative name against the MATLAB current folder, then either records a
 * not-found message or reads the archive's table of contents at once, keeping one entry source per
 * non-directory entry. Because loading finishes inside the constructor, the source reports itself
 * ready and notifies each listener immediately, and browsing or typing a name builds a fresh
 * source. Each entry source copies its bytes to a temporary file only when a readable location is
 * first requested, and reuses that file until it is released.
 */
package com.mathworks.toolbox.simulink.manifests;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.difftool.FileListSource;
import com.mathworks.mde.difftool.FileSource;
import com.mathworks.mwswing.MJFileChooserPerPlatform;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZipFileSource implements FileListSource
{
    /**
     * Holds the name as given when it was already absolute, otherwise the absolute path built from
     * the current folder.
     */
    private String fZipFileName;
    /**
     * Stays null when the archive is missing or cannot be opened, because it is assigned only
     * after a successful open.
     */
    private ArrayList<FileSource> fContents;	// list of entries in the zip file
    private String fErrorMessage;				// message describing an error	

    
	/** Resource bundle */
	private static final ResourceBundle sRes = 
	    ResourceBundle.getBundle("com.mathworks.toolbox.simulink.manifests"
	            + ".resources.RES_manifests");

	public ZipFileSource(final String name) 
	{
	    fZipFileName = name;
		File zipFile = new File(fZipFileName);
		if (!zipFile.isAbsolute())
		{
		    // it is *not* absolute, prepend by cwd (absolute)
		    zipFile = new File(MatlabPath.getCWD() + File.separator + fZipFileName);
			// grab absolute name back from 'file'
			fZipFileName = zipFile.getAbsolutePath();
		}

		// The not-found message uses the name exactly as passed in, not the resolved absolute
		// path.
		if (!zipFile.exists())
 			fErrorMessage = formatMessage("manifestSource.notFound", name);
		else
		{
		    doLoad();
		}
	}//end constructor

    /**
     * Returns null in the missing or unopenable cases; there is no readiness check here because
     * loading already happened in the constructor.
     */
    public Collection<FileSource> getFileList() 
    {
        return fContents;
    }
    
	/**
	 * The archive is opened here only to list its entries and is then closed; each entry source
	 * reopens it by path when its content is needed.
	 */
	private void doLoad() 
	{
	    ZipFile zipFile;
        try {
            // A file that exists but is not a readable archive ends here, with the exception's
            // message as the error.
            zipFile = new ZipFile(fZipFileName);
        } catch (IOException e) {
            fErrorMessage = e.getMessage();
            return;
        }
        Enumeration entries = zipFile.entries();
        // size() also counts directory entries, so this capacity can exceed the number of entries
        // kept.
        fContents = new ArrayList<FileSource>(zipFile.size());
	    while (entries.hasMoreElements())
	    {
	        ZipEntry aEntry = (ZipEntry) entries.nextElement();
	        // skip directory entries
	        if (!aEntry.isDirectory()) {
	            // Only non-directory entries are added, which keeps the assertion in the
	            // ZipEntrySource constructor true.
	            fContents.add(new ZipEntrySource(fZipFileName, aEntry));
	        }
	    }
        try {
            zipFile.close();
        } catch (IOException ignoreMe) {}
	}//end doLoad

    public String getShortName() 
	{
	    return getType() + " " + (new File(fZipFileName)).getName();
	}
	public String getType() 
	{
		return formatMessage("zipSource.type");
	}

	public String getLocationName() 
	{
		return fZipFileName;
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
	 * Browse for zip file using a standard file chooser
	 */
	public void doBrowse(Component parent, final BrowseListener listener) 
	{
		final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(); // we'll use this to browse
		fileChooser.setSelectedFile(new File(fZipFileName));	
		fileChooser.setDialogTitle(formatMessage("zipSource.browse")); // explicitly set title
		fileChooser.showOpenDialog(parent, 
				new ChangeListener() // create listener for user action on browse dialog
					{
						public void stateChanged(ChangeEvent e) 
						{
							// the user picked a file, so load the selected zip file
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

	public void fromString(String input, final BrowseListener listener) 
	{
		if (input == null)
			listener.browseCompleted(null);
		else 
		{
			ZipFileSource newSource = new ZipFileSource(input.toString());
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
	 * Returns true even when loading failed; hasError is what tells a failed source apart.
	 */
	public synchronized boolean isReady() 
	{
		return true;
	}

	public synchronized void notifyWhenReady(FileListListener listener) 
	{
	    // loading is done in the constructor, so just call with a reference to us
	    listener.notify(this);
	}//end notifyWhenReady

	public boolean hasError() 
	{
		return (fErrorMessage != null);
	}

	public String getErrorMessage() 
	{
		return fErrorMessage;
	}//end getErrorMessage
	
	@Override
	public String toString() 
	{
		return "ZipFileSource: " + fZipFileName;
	}//end toString
	
	/**
	 * Inner class whose own fZipFileName field shadows the outer one; the outer source passes its
	 * resolved path in.
	 */
	class ZipEntrySource implements FileSource  
	{
	    String fZipFileName;
	    ZipEntry fEntry;
	    File fTempFile;
	    
	    ZipEntrySource(String zipFileName, ZipEntry entry)
	    {
	        assert !entry.isDirectory();
	        fZipFileName = zipFileName;
	        fEntry = entry;
	    }//end constructor
	    
        public String getName() 
        {
            return fEntry.getName();
        }

        public long getSize() 
        {
            return fEntry.getSize();
        }

        public Date getLastModifiedDate() 
        {
            return new Date(fEntry.getTime());
        }

        public boolean isDirectory() 
        {
            return false;
        }

        public FileListSource getDirectoryContents() 
        {
            return null;
        }

        /**
         * The first call extracts the entry to a temporary file and caches it in fTempFile, so
         * later calls return the same path without copying again.
         */
        public String getReadableLocation() 
        {
            if (fTempFile != null)
                return fTempFile.getAbsolutePath();
            ZipFile zipFile = null;
            InputStream input = null;
            FileOutputStream output = null;
            File tempFile = null;
            String tempPrefix = "zip_entry_";
            // Entry names use '/' between folders, so both the platform separator and '/' become
            // '_', turning "dir/sub/a.txt" into the suffix "dir_sub_a.txt" for createTempFile.
            String tempSuffix = fEntry.getName().replace(File.separator, "_");
            if (!File.separator.equals("/"))
                tempSuffix = tempSuffix.replace('/', '_');
            try {
                zipFile = new ZipFile(fZipFileName);
                input = zipFile.getInputStream(fEntry);
                tempFile = File.createTempFile(tempPrefix, tempSuffix);
                output = new FileOutputStream(tempFile);
                // The buffer is sized from the stream's available() estimate and held to at most
                // 100000 bytes.
                int copyBufferSize = input.available();
                // limit the buffer to 100K unless we really need more than that
                if (copyBufferSize > 100000)
                    copyBufferSize = 100000;
                byte[] copyBuffer = new byte[copyBufferSize];
                int nRead;
                // The copy stops at the first read that returns 0 or -1.
                do {
                    nRead = input.read(copyBuffer);
                    if (nRead > 0)
                        output.write(copyBuffer, 0, nRead);
                } while (nRead > 0);
                // fTempFile is set only after the copy has finished, so on any failure the finally
                // block sees it still null and deletes the partly written temporary file.
                fTempFile = tempFile;
                return fTempFile.getAbsolutePath();
            } catch (IOException e) {
                // The IOException is rethrown wrapped in an unchecked RuntimeException.
                throw new RuntimeException(e);
            } finally {
                if (zipFile != null)
                    try {zipFile.close();} catch (IOException ignoreMe) {}
                if (input != null)
                    try {input.close();} catch (IOException ignoreMe) {}
                if (output != null)
                    try {output.close();} catch (IOException ignoreMe) {}
                if (fTempFile == null && tempFile != null)
                    tempFile.delete();
            }
        }//end getReadableLocation

        /**
         * Deleting the file and clearing fTempFile means the next getReadableLocation extracts the
         * entry again into a new temporary file.
         */
        public void releaseReadableLocation() 
        {    
            if (fTempFile != null)
            {
                if (!fTempFile.delete()) 
                {
                    System.out.println("Failed to delete temporary file: " + fTempFile.getAbsolutePath());
                }
                fTempFile = null;
            }
        }//end releaseReadableLocation

        // compare implementation - equal if same name

        public boolean isSameName(FileSource aOther) 
        {
            // Names match only when they are exactly equal, case and folder path included, so
            // "a/x.m" and "b/x.m" count as different entries.
            return aOther.getName().equals(getName());
        }

        public boolean isSameName(String aOtherName)
        {
            return aOtherName.equals(getName());
        }
        
        @Override
        public String toString()
        {
            // A SimpleDateFormat built with no pattern uses the default locale's short date and
            // time style.
            SimpleDateFormat df = new SimpleDateFormat(); // locale specific short format
            String dateStr = df.format(getLastModifiedDate());
            return "ZipEntrySource: " + getName() + " (" + dateStr + ", " + 
                    getSize() + " bytes)";
        }
        
	}//end inner class ZipEntrySource
}//end ZipFileSource
