package com.mathworks.toolbox.nnet.utils;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Vector-backed list model. Listener events are queued on the Swing event thread, so they are not
 * sent during the call that changed the data.
 */
public class NNVectorListModel implements ListModel
{
/**
 * Elements.
 */

private final Vector<Object> elements = new Vector();

/**
 * Data listeners.
 */

private final Vector<ListDataListener> listeners = new Vector();

/**
 * Get the number of elements.
 */

public int getSize()
{
return elements.size();
}

/**
 * Get the element at a given index.
 */

public Object getElementAt(int index)
{
// An index out of range gives null instead of throwing.
if (index < 0) return null;
if (index >= elements.size()) return null;
return elements.elementAt(index);
}

/**
 * Add a listener to the list that's notified each time a change to the data model occurs.
 */

public void addListDataListener(ListDataListener l)
{
listeners.add(l);
}

/**
 * Remove a listener from the list that's notified each time a change to the data model occurs.
 */

public void removeListDataListener(ListDataListener l)
{
listeners.remove(l);
}

/**
 * Get the index of the given element.
 */

public int indexOf(Object obj)
{
return elements.indexOf(obj);
}

/**
 * Insert an element at an index.
 */

public void insertElementAt(Object obj, int index)
{
elements.insertElementAt(obj,index);
notify(ListDataEvent.INTERVAL_ADDED,index,index);
}

/**
 * Remove an element at an index.
 */

public void removeElementAt(int index)
{
elements.removeElementAt( index );
notify(ListDataEvent.INTERVAL_REMOVED,index,index);
}

/**
 * Add an element.
 */

public void addElement(Object obj)
{
// Inserting at the current size appends, so listeners get INTERVAL_ADDED for the new last index.
insertElementAt(obj,elements.size());
}

/**
 * Remove an element.
 */

public void removeElement(Object obj)
{
// If obj is absent, indexOf gives -1 and removeElementAt throws.
removeElementAt(elements.indexOf(obj));
}

/**
 * Remove all elements.
 */

public void removeAllElements()
{
// The last index is taken before clearing. An empty model sends no event, so no interval ever ends
// at -1.
int lastIndex = elements.size()-1;
if (lastIndex < 0) return;
elements.removeAllElements();
notify(ListDataEvent.INTERVAL_REMOVED,0,lastIndex);
}

/**
 * Thread to notify listeners of a change.
 */

private class NotifyThread implements Runnable
{
ListDataEvent e;

NotifyThread(ListDataEvent e)
{
this.e = e;
}

public void run()
{
// Listeners are read when the event runs, not when the change was made.
for (int i=0; i<listeners.size(); ++i)
{
ListDataListener listener = listeners.elementAt(i);
// Any type other than INTERVAL_REMOVED is treated as an addition. notify is only called with ADDED
// or REMOVED.
if (e.getType() == ListDataEvent.INTERVAL_REMOVED) listener.intervalRemoved(e);
else listener.intervalAdded(e);
}
}
}

/**
 * Notify listeners of a change.
 */

private void notify(int type,int index0,int index1)
{
ListDataEvent e = new ListDataEvent(this,type,index0,index1);
// By the time this runs, the elements may have changed again.
SwingUtilities.invokeLater( new NotifyThread(e) );
}

}
