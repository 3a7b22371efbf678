/*
 * Keeps a toolstrip tool set plus a list of (action, listener) pairs so that dispose can detach
 * every property-change listener registered through addPropertyChangeListener and then dispose the
 * tool set. Two static factories build child actions that follow their parent action and also copy
 * the parent's non-empty tooltip, or its tooltip and name, when these change.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Pair;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.Action;

public class AbstractLiveEditorToolSet
{
    protected TSToolSet fToolSet;

    /**
     * Every listener attached via addPropertyChangeListener is recorded here so dispose can remove
     * it; dispose sets the list to null.
     */
    private ArrayList<Pair<MJAbstractAction, PropertyChangeListener>> fActionPropertyListeners = new ArrayList<Pair<MJAbstractAction, PropertyChangeListener>>();

    protected void dispose()
    {
        if (fActionPropertyListeners != null) {
            for (Pair<MJAbstractAction, PropertyChangeListener> listener : fActionPropertyListeners) {
                listener.getFirst().removePropertyChangeListener(listener.getSecond());
            }
            fActionPropertyListeners.clear();
            // Nulling the list makes a second dispose call skip this block;
            // addPropertyChangeListener is only valid before dispose.
            fActionPropertyListeners = null;
        }
        if (fToolSet != null) {
            fToolSet.dispose();
            fToolSet = null;
        }
    }

    protected void addPropertyChangeListener(MJAbstractAction action, PropertyChangeListener listener)
    {
        // The pair is recorded before the listener is attached, so dispose can detach it later.
        fActionPropertyListeners.add(new Pair<MJAbstractAction, PropertyChangeListener>(action, listener));
        action.addPropertyChangeListener(listener);
    }

    /* Child action that also takes over non-empty tooltip changes of the parent action. */
    protected static ChildAction getChildJSAction(MJAbstractAction action)
    {
        return new ChildAction(action) {
            public void propertyChange(PropertyChangeEvent e) {
                // The usual child-action handling runs first; the tooltip copy below is applied on
                // top of it.
                super.propertyChange(e);
                Object newValue = e.getNewValue();
                // A null or empty tooltip is ignored, so the child keeps its previous tip; the new
                // value is cast to String for this property.
                if (e.getPropertyName().equals(Action.SHORT_DESCRIPTION) &&
                    newValue != null &&
                    !((String)newValue).isEmpty()) {
                    setTip((String)newValue);
                }
            }
        };
    }

    /* Child action that takes over non-empty tooltip and name changes of the parent action. */
    protected static ChildAction getChildNameChangingJSAction(MJAbstractAction action)
    {
        return new ChildAction(action) {
            public void propertyChange(PropertyChangeEvent e) {
                super.propertyChange(e);
                Object newValue = e.getNewValue();
                if (e.getPropertyName().equals(Action.SHORT_DESCRIPTION) &&
                    newValue != null &&
                    !((String)newValue).isEmpty()) {
                    setTip((String)newValue);
                } else if (e.getPropertyName().equals(Action.NAME) &&
                           newValue != null &&
                           !((String)newValue).isEmpty()) {
                    setName((String)newValue);
                }
            }

        };
    }
}
