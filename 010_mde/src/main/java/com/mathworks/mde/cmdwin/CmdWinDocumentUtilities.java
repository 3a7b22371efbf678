/*
 * Stateless static helpers that merge per-run formatting data and find line bounds in a Command
 * Window document. The link and underline merges concatenate arrays. The colour merge combines
 * parallel element/style-ID arrays keyed by element, and later entries override earlier styles.
 * The line helpers map an offset to the child of the document's default root element that contains
 * it.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.util.Assert;

import java.util.ArrayList;

import javax.swing.text.Element;

/**
 * Helpful Utilities.
 */
public class CmdWinDocumentUtilities
{
    //--------------------------------------------------------------------------
    public static String[] mergeLinkLocs(String[] oldLinks, String[] newLinks)
    {
        // Plain concatenation with no de-duplication: old [a,b] and new [b] give [a,b,b]. When
        // either side is null, the other array itself is returned, not a copy.
        if (oldLinks == null)
        {
            return newLinks;
        }
        if (newLinks == null)
        {
            return oldLinks;
        }
        else
        {
            String[] ret = new String[oldLinks.length + newLinks.length];
            int ind = 0;
            for (int i = 0; i < oldLinks.length; i++, ind++)
            {
                ret[ind] = oldLinks[i];
            }
            for (int i = 0; i < newLinks.length; i++, ind++)
            {
                ret[ind] = newLinks[i];
            }
            return ret;
        }
    }

    //--------------------------------------------------------------------------
    public static Object[] mergeColors(Object[] oldElementsAndStyleIDs, int[] newElements,  
                                      String[] newStyleIDs)
    {
        // The pair is {int[] elements, String[] styleIDs}, matched by index. With no old pair, the
        // new arrays are wrapped as given, even if they are null.
        if (oldElementsAndStyleIDs == null)
        {
            return new Object[]{newElements, newStyleIDs};
        }
        int[] oldElements = (int[])oldElementsAndStyleIDs[0];
        String[] oldStyleIDs = (String[])oldElementsAndStyleIDs[1];
        // A missing new array keeps the old pair unchanged. A missing old array keeps only the new
        // one.
        if (newElements == null || newStyleIDs == null)
        {
            return oldElementsAndStyleIDs;
        }
        else if (oldElements == null || oldStyleIDs == null)
        {
            return new Object[]{newElements, newStyleIDs};
        }
        else
        {
            ArrayList retElements = new ArrayList(oldElements.length + newElements.length);
            ArrayList retStyleIDs = new ArrayList(oldStyleIDs.length + newStyleIDs.length);
            Integer lastElm = new Integer(1);
            // Old entries go in first, keeping the first occurrence of a repeated element together
            // with its style.
            for (int i = 0; i < oldElements.length; i++)
            {
                //Add, checking if it already includes it
                Integer oldElm = new Integer(oldElements[i]);
                if (!retElements.contains(oldElm))
                {
                    retElements.add(oldElm);
                    retStyleIDs.add(oldStyleIDs[i]);
                }
            }
            // Iterates over newStyleIDs.length, so newElements needs at least that many entries.
            // Example: old [3,5]/[a,b] and new [5,7]/[c,d] give [3,5,7]/[a,c,d].
            for (int i = 0; i < newStyleIDs.length; i++)
            {
                //Add, checking if it already includes it.
                //If it does, then the style may need to be updated.
                Integer newElm = new Integer(newElements[i]);
                if (!retElements.contains(newElm))
                {
                    retElements.add(newElm);
                    retStyleIDs.add(newStyleIDs[i]);
                }
                else
                {
                    Object oldStyleID = retStyleIDs.get(retElements.indexOf(newElm));
                    // The new style replaces the kept one when the kept style is null, or when the
                    // new style is non-null and different. A null new style never overwrites a
                    // non-null one.
                    if (oldStyleID == null || 
                        (newStyleIDs[i] != null && !newStyleIDs[i].equals(oldStyleID)))
                    {
                        //then the new style is not the same in the old set.
                        //Set the old element styleID to the new styleID
                        Integer oldIndexElm = new Integer(newElements[i]);
                        int oldIndx = retElements.indexOf(oldIndexElm);
                        retStyleIDs.set(oldIndx, newStyleIDs[i]);
                    }
                }
            }
            // Unboxes the merged elements in first-insertion order, which stays aligned with
            // retStyleIDs.
            int[] retInts = new int[retElements.size()];
            for (int i = 0; i < retElements.size(); i++)
            {
                retInts[i] = ((Integer)retElements.get(i)).intValue();
            }
            return new Object[]{retInts, (String[])retStyleIDs.toArray(new String[retStyleIDs.size()])};
        }
    }
    
    //--------------------------------------------------------------------------
    public static int[] mergeUnderlines(int[] oldUnderlines, int[] newUnderlines)
    {
        // Same concatenation as mergeLinkLocs: old [1,2] and new [2] give [1,2,2].
        if (oldUnderlines == null)
        {
            return newUnderlines;
        }
        if (newUnderlines == null)
        {
            return oldUnderlines;
        }
        else
        {
            int[] ret = new int[oldUnderlines.length + newUnderlines.length];
            int ind = 0;
            for (int i = 0; i < oldUnderlines.length; i++, ind++)
            {
                ret[ind] = oldUnderlines[i];
            }
            for (int i = 0; i < newUnderlines.length; i++, ind++)
            {
                ret[ind] = newUnderlines[i];
            }
            return ret;
        }
    }

    //--------------------------------------------------------------------------
    public static int getLineStart(CmdWinDocument doc, int pos)
    {
        Element rootElement = doc.getDefaultRootElement();
        Assert._assert(rootElement != null);
        // getElementIndex picks the root child containing pos; in a plain Swing document that
        // child is the line.
        Element lineElm = rootElement.getElement(rootElement.getElementIndex(pos));
        return lineElm.getStartOffset();
    }

    //--------------------------------------------------------------------------
    public static int getLineEnd(CmdWinDocument doc, int pos)
    {
        Element rootElement = doc.getDefaultRootElement();
        Assert._assert(rootElement != null);
        Element lineElm = rootElement.getElement(rootElement.getElementIndex(pos));
        // A Swing element's end offset is one past its last character, which includes the line's
        // newline. For line "ab\n" at offset 0 the end offset is 3, and this returns 2.
        return lineElm.getEndOffset() - 1;
    }
}
/* end CmdWinDocumentUtilities */
