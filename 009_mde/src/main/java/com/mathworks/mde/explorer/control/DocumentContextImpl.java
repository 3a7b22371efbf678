/*
 * Tracks the document list currently shown, with back and forward history held in two stacks. One
 * internal listener is moved to whichever list is current and relays its structure and document
 * changes to client listeners, so clients need not re-register after navigating. setCurrent
 * records history and notifies navigation listeners. goBack, getLastLocation and getNextLocation
 * drop top history entries that are no longer valid or that equal the current list.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.model.DocumentListListener;
import com.mathworks.mde.explorer.model.DocumentNavigationListener;

import java.io.File;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

final class DocumentContextImpl implements DocumentContext
{
    private DocumentList fCurrent;
    private final Stack<DocumentList> fPastLocations = new Stack<DocumentList>();
    private final Stack<DocumentList> fFutureLocations = new Stack<DocumentList>();
    
    private final List<DocumentListListener> fClientListeners = new Vector<DocumentListListener>();
    private final List<DocumentNavigationListener> fNavigationListeners = new Vector<DocumentNavigationListener>();
    
    /**
     * Registered with DocumentNotifier only for fCurrent, and setCurrent moves it, so clients hear
     * only about the current list.
     */
    private final DocumentListListener fListener =
        new DocumentListListener()
        {

            public void structureChanged(List<DocumentList> argAdded, List<DocumentList> argRemoved, List<DocumentList> argChanged)
            {
                for (DocumentListListener listener : new Vector<DocumentListListener>(fClientListeners))
                {
                    listener.structureChanged(argAdded, argRemoved, argChanged);
                }
            }

            public void documentsChanged(List<Document> argAdded, List<Document> argRemoved, List<Document> argChanged)
            {
                for (DocumentListListener listener : new Vector<DocumentListListener>(fClientListeners))
                {
                    listener.documentsChanged(argAdded, argRemoved, argChanged);
                }
            }
        };
    
    DocumentContextImpl(DocumentList argInitial)
    {
        fCurrent = argInitial;

        DocumentNotifier.addListener(fCurrent, fListener);
    }

    public void addNavigationListener(DocumentNavigationListener argListener)
    {
        fNavigationListeners.add(argListener);
    }
    
    public void removeNavigationListener(DocumentNavigationListener argListener)
    {
        fNavigationListeners.remove(argListener);
    }
    
    public void addChangeListener(DocumentListListener argListener)
    {
        fClientListeners.add(argListener);
    }

    public void removeChangeListener(DocumentListListener argListener)
    {
        fClientListeners.remove(argListener);
    }

    public DocumentList getCurrent()
    {
        return fCurrent;
    }

    public void setCurrent(File argFile)
    {
        setCurrent(DocumentUtils.getDirectory(argFile));
    }

    public String toPathString()
    {
        return DocumentUtils.toPathString(fCurrent);
    }

    public void setByPathString(String argPath)
    {
        DocumentList newCurrent = DocumentUtils.getByRelatedPath(fCurrent, argPath);
        
        if (newCurrent != null)
        {
            setCurrent(newCurrent);
        }
    }
    
    public void setCurrent(DocumentList argCurrent)
    {
        setCurrent(argCurrent, false);
    }

    /**
     * navigationEvent true means the move comes from goBack, which manages the stacks itself. A
     * target equal to the current list returns early, with no history change and no notification.
     */
    private void setCurrent(DocumentList argCurrent, boolean navigationEvent)
    {
        if (fCurrent.equals(argCurrent))
        {
            return;
        }
        
        // Skips the push when the top already equals the current list, so the same location is not
        // stored twice in a row.
        if (!navigationEvent && (fPastLocations.empty() || !fPastLocations.peek().equals(fCurrent)))
        {
            fPastLocations.push(fCurrent);
        }
        
        if (!navigationEvent)
        {
            // A move to the next forward entry consumes it, as going forward would; any other move
            // discards forward history. Example: going back from B to A leaves B on the forward
            // stack; setCurrent(B) then pops it, while setCurrent(C) clears it.
            if (!fFutureLocations.empty() && 
                !fFutureLocations.peek().equals(argCurrent))
            {
                fFutureLocations.clear();
            }
            else if (!fFutureLocations.empty())
            {
                fFutureLocations.pop();
            }
        }
        
        // The listener is detached before fCurrent changes and reattached only after the
        // navigation listeners have run.
        DocumentNotifier.removeListener(fCurrent, fListener);
        
        DocumentList lastLocation = fCurrent;
        
        fCurrent = argCurrent;
        
        for (DocumentNavigationListener listener : new Vector<DocumentNavigationListener>(fNavigationListeners))
        {
            listener.navigationChange(lastLocation, fCurrent);
        }
        
        DocumentNotifier.addListener(fCurrent, fListener);

    }

    public DocumentList getLastLocation()
    {
        popInvalidLocations(fPastLocations);
        
        return fPastLocations.empty() ? null : fPastLocations.peek();
    }

    /**
     * Pushes the current list onto the forward stack, then moves to the last valid past location
     * without popping the back stack. That entry now equals fCurrent, so the next
     * popInvalidLocations discards it.
     */
    public void goBack()
    {
        if (fFutureLocations.empty() || 
            !fFutureLocations.peek().equals(getCurrent()))
        {
            fFutureLocations.push(getCurrent());
        }
        
        setCurrent(getLastLocation(), true);
    }

    public DocumentList getNextLocation()
    {
        popInvalidLocations(fFutureLocations);
        
        return fFutureLocations.empty() ? null : fFutureLocations.peek();
    }

    /**
     * Pops from the top until an entry is both valid per DocumentManager and different from the
     * current list; entries below that one are not checked.
     */
    private void popInvalidLocations(Stack<DocumentList> argStack)
    {
        while (!argStack.empty() && (!DocumentManager.isValid(argStack.peek()) || argStack.peek().equals(fCurrent)))
        {
            argStack.pop();
        }
    }
}
