package com.mathworks.mde.explorer.control;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * A file-system directory. With a null directory it is the virtual root, whose children are the
 * File.listRoots() entries.
 */
final class DirectoryDocumentList extends AbstractDocumentList
{
    private final File fDirectory;
    
    /**
     * Creates a new DirectoryDocumentList that represents the root file system (though that which
     * is directly under it).
     */
    DirectoryDocumentList ()
    {
        super(CommonIcon.NEW.getIcon(), "", null);
        
        fDirectory = null;
    }

    /**
     * Creates a new DirectoryDocumentList that represents the given file system directory
     * @param argDirectory The file system directory
     */
    DirectoryDocumentList (File argDirectory)
    {
        this(null, argDirectory);
    }
    
    /**
     * Creates a new DirectoryDocumentList that represents the given file system directory
     * @param argDirectory The file system directory
     * @param argParent The parent document list, or null to derive it from the directory
     */
    DirectoryDocumentList (DirectoryDocumentList argParent, File argDirectory)
    {
        // When argParent is null, the parent is derived from the directory itself.
        super(DocumentUtils.getFolderIcon(argDirectory),
              DocumentUtils.getDirectoryName(argDirectory), 
              argParent != null ? argParent : DocumentUtils.getDirectoryParentList(argDirectory));
        
        fDirectory = argDirectory;
    }
    
    public File getFile()
    {
        return fDirectory;
    }
    
    /**
     * Equality and hash depend only on the directory, so icon, name and parent are ignored and any
     * two root lists are equal.
     */
    public boolean equals(Object obj)
    {
        return obj instanceof DirectoryDocumentList && 
               ((((DirectoryDocumentList) obj).getFile() == null && getFile() == null) ||
                 (((DirectoryDocumentList) obj).getFile() != null &&
                  ((DirectoryDocumentList) obj).getFile().equals(getFile())));
    }

    public int hashCode()
    {
        return getFile() == null ? 0: getFile().hashCode();
    }

    @Override
    public List<DocumentList> getChildrenSynchronously()
    {
        // Root children are built here with this list as their parent. Real directories are served
        // by the file-system cache.
        if (fDirectory == null)
        {
            List<DocumentList> result = new Vector<DocumentList>();
            for (File child: File.listRoots())
            {
                result.add(new DirectoryDocumentList(this, child));
            }
            return result;
        }
        else
        {
            return DocumentManager.getFileSystemCache().retrieveSubFolders(fDirectory);
        }
    }

    @Override
    public void getChildrenAsynchronously(final AsyncReceiver<DocumentList> argOutput)
    {
        if (fDirectory == null)
        {
            // Each call starts a new thread. finished() is always called, even when the receiver
            // stops early by returning false.
            new Thread()
            {   
                @Override
                public void run()
                {
                    for (File child: File.listRoots())
                    {
                        if (!argOutput.receive(new DirectoryDocumentList(DirectoryDocumentList.this, child)))
                        {
                            break;
                        }
                    }
                    argOutput.finished();
                }
            }.start();   
        }
        else
        {
            DocumentManager.getFileSystemCache().retrieveSubFolders(fDirectory, argOutput);
        }
    }

    @Override
    public void getDocumentsAsynchronously(AsyncReceiver<Document> argOutput)
    {
        // finished() is called at once on the caller's thread.
        if (fDirectory == null)
        {
            //No documents in the root of the filesystem
            argOutput.finished();
        }
        else
        {
            DocumentManager.getFileSystemCache().retrieveFolderContents(fDirectory, argOutput);
        }
    }

    /**
     * Avoids the blocking poll in the superclass for the root.
     */
    @Override
    public boolean hasChildren()
    {
        // The root always has children: the file system roots.
        return fDirectory == null || super.hasChildren();
    }
}
