/*
 * Base for document lists that keeps the icon, name and parent given at construction and answers
 * hasChildren by asking the subclass's getChildrenAsynchronously for children. hasChildren blocks
 * the calling thread until either the first child arrives or the receiver is told the listing is
 * finished.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;

import javax.swing.Icon;

abstract class AbstractDocumentList implements DocumentList
{
    private final Icon fIcon;
    private final String fName;
    private final DocumentList fParent;

    protected AbstractDocumentList(Icon argIcon, String argName, DocumentList argParent)
    {   
        fIcon   = argIcon;
        fName   = argName;
        fParent = argParent;
    }

    public Icon getIcon()
    {
        return fIcon;
    }

    public String getName()
    {
        return fName;
    }

    public DocumentList getParent()
    {
        return fParent;
    }

    public boolean hasChildren()
    {
        final Holder<Boolean> result = new Holder<Boolean>();
        final Holder<Boolean> finished = new Holder<Boolean>();
        result.set(false);
        finished.set(false);

        getChildrenAsynchronously(new AsyncReceiver<DocumentList>()
        {
            public boolean receive(DocumentList argChild)
            {
                result.set(true);
                // Returning false asks the producer to stop after the first child, since one child
                // is enough to answer.
                return false;
            }

            public void finished()
            {
                finished.set(true);
            }
        });

        // Polls every 10 ms until a child has been seen or finished was reported; an interrupt
        // while sleeping is rethrown as IllegalStateException.
        while (!finished.get() && !result.get())
        {
            try
            {
                Thread.sleep(10);
            }        
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
        }

        return result.get();
    }
}
