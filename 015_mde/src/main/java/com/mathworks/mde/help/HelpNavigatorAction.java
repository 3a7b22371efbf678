package com.mathworks.mde.help;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;

/**
 * TOC Expand/Collapse all Swing Action Wrapper
 */
public enum HelpNavigatorAction
{
    /**
     * Expand all nodes.
     */
    EXPAND_ALL,
    /**
     * Collapse all nodes.
     */
    COLLAPSE_ALL;// Expand/Collapse All respectively.


    /**
     * Action wrapper that forwards to the underlying real action.
     */
    private final HelpNavigatorActionWrapper fNavigatorAction = new HelpNavigatorActionWrapper();

    /**
     * The real action referenced by this wrapper.
     */
    private Action fRealAction;

    /**
     * Update the underlying real GUI action.
     * @param action GUI action used when actionPerformed is called on the wrapper action.
     */
    public void updateUnderlyingAction(final Action action)
    {
        // A null action is allowed: the wrapper then reports itself disabled and ignores events.
        // Swapping the action never requires re-registering the wrapper with the key binding
        // manager.
        fNavigatorAction.setRealAction(action);
    }


    /**
     * Return the wrapper action.
     *
     * @return Action
     */
    public ExtendedAction getAction()
    {
        return fNavigatorAction;
    }

    /**
     * Underlying real action is supported and valid to use.
     * @return true if the underlying action exists
     */
    public boolean isSupported() {
        // Reads the same field the wrapper delegates to, so it goes false again after a null
        // update.
        return fRealAction != null;
    }

    /**
     * Hook up the navigator's expand/collapse keybindings.
     * @param navigator The help browser's navigator
     */
    static void setupKeybindings(final HelpNavigator navigator)
    {
        // The existing map becomes the parent, so its bindings still resolve when the new map has
        // no entry. Each call stacks one more map on top of the current one.
        final InputMap inputMap = navigator.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        final MInputMap mMap = new MInputMap();
        mMap.setParent(inputMap); // lastMap

        navigator.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, mMap);

        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HelpBrowser", "collapse-all", COLLAPSE_ALL.getAction());
        MatlabKeyBindings.getManager().addKeyBindings("HelpBrowser", "collapse-all", mMap);
        MatlabKeyBindings.getManager().addToActionMap(COLLAPSE_ALL.getAction(), navigator.getActionMap());

        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HelpBrowser", "expand-all", EXPAND_ALL.getAction());
        MatlabKeyBindings.getManager().addKeyBindings("HelpBrowser", "expand-all", mMap);
        MatlabKeyBindings.getManager().addToActionMap(EXPAND_ALL.getAction(), navigator.getActionMap());
    }

    /**
     * Action wrapper used to reference the real underlying GUI action, so that the UI action can be changed
     * without re-registering the wrapper.
     */
    private class HelpNavigatorActionWrapper extends MJAbstractAction
    {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
            if (fRealAction != null)
            {
                fRealAction.actionPerformed(e);
            }
        }

        @Override
        public boolean isEnabled()
        {
            // Enabled only when both the wrapper and a non-null real action are enabled.
            return super.isEnabled() && fRealAction != null && fRealAction.isEnabled();
        }

        private void setRealAction(final Action action)
        {
            fRealAction = action;
        }
    }
}
