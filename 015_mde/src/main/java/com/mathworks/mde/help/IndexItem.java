package com.mathworks.mde.help;

import java.util.Vector;

//----------------------------------------------------------------------------
class IndexItem
//----------------------------------------------------------------------------
{
    /**
     * One index entry: label, owning product, display flag, and the distinct targets in insertion
     * order. The first target is the primary one.
     */
    private String  fLabel;
    /**
     * Name of the product for this entry; used to decide whether or not to show the
     * product name for cases where the same label has (possibly duplicate) 
     * entries from different products in the hierarchy 
     */
    private String fProductName;
    /**
     * Should we show the product name for this entry?  This could be true,
     * for example, if the label has multiple references in this product, or
     * if the label is referenced by two different products -- or if either
     * of those facts are true for a parent of this label in the hierarchy.
     */
    private boolean fShowProductName = true;
    /**
     * List of filenames associated with this index item.
     */
    private Vector fFilenameVector = new Vector();
    
    //------------------------------------------------------------------------
    IndexItem(String theLabel, String theFilename, String theProductName, boolean showProdName)
    //------------------------------------------------------------------------
    {
        fLabel = theLabel;
        // A null or empty filename is not stored. A heading item therefore holds zero filenames.
        if (theFilename != null && !theFilename.equals(""))
            fFilenameVector.addElement(theFilename);
        fProductName = theProductName;
        fShowProductName = showProdName;
    }
    
    //------------------------------------------------------------------------
    String getLabel()
    //------------------------------------------------------------------------
    {
        return fLabel;
    }
    
    //------------------------------------------------------------------------
    String getFilename()
    //------------------------------------------------------------------------
    {
        // Returns the primary target, or null for an item with no targets.
        if (fFilenameVector.size() > 0)
            return (String)fFilenameVector.elementAt(0);
        return null;
    }
    
    //------------------------------------------------------------------------
    String getFilename(int i)
    //------------------------------------------------------------------------
    {
        // An out-of-range index returns null instead of throwing.
        if (i >= 0 && i < fFilenameVector.size())
            return (String)fFilenameVector.elementAt(i);
        return null;
    }

    //------------------------------------------------------------------------
    String getProductName()
    //------------------------------------------------------------------------
    {
        return fProductName;
    }

    //------------------------------------------------------------------------
    boolean shouldShowProductName()
    //------------------------------------------------------------------------
    {
        return fShowProductName;
    }
    
    //------------------------------------------------------------------------
    public String toString()
    //------------------------------------------------------------------------
    {
        // With zero or one target only the label is shown. Otherwise one numbered marker is added
        // per target, e.g. three targets give "plot [1] [2] [3]".
        String theVal = fLabel;
        
        if (fFilenameVector.size() == 1)
            return theVal;
        else
        {
            for (int i=1; i <= fFilenameVector.size(); i++)
                theVal = theVal + " [" + i + "]";
            return theVal;
        }
    }
    
    //------------------------------------------------------------------------
    void setLabel(String theLabel)
    //------------------------------------------------------------------------
    {
        fLabel = theLabel;
    }
    
    //------------------------------------------------------------------------
    void setProductName(String theProductName)
    //------------------------------------------------------------------------
    {
        fProductName = theProductName;
    }

    //------------------------------------------------------------------------
    void setShowProductName(boolean theVal)
    //------------------------------------------------------------------------
    {
        fShowProductName = theVal;
    }

    //------------------------------------------------------------------------
    void addAdditionalFilename(String fname)
    //------------------------------------------------------------------------
    {
        // Null, empty and exact (case-sensitive) duplicate names are ignored, so the list holds
        // only distinct targets.
        if (fname != null && !fname.equals(""))
        {
            for (int i=0; i < fFilenameVector.size(); i++)
            {
                if (((String)fFilenameVector.elementAt(i)).equals(fname))
                    return;
            }
            fFilenameVector.addElement(fname);
        }
    }
    
    //------------------------------------------------------------------------
    int getNumEntries()
    //------------------------------------------------------------------------
    {
        // Zero for an item with no targets, such as a heading.
        return fFilenameVector.size();
    }

}
