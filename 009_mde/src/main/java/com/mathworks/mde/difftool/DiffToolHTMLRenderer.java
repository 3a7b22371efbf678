/*
 * Renders HTML for the diff tool and gives its right-click menu a swap-sides entry placed between
 * reload and the copy and print actions. The swap-sides action registers its key binding under the
 * diff tool context when it is created. It is enabled only when a listener was passed to the
 * constructor. When run, it forwards to that listener with a fresh event whose source is the
 * action.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mlwidgets.html.HTMLPopupMenu;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

@SuppressWarnings("serial")
class DiffToolHTMLRenderer extends HTMLRenderer {
	final Action fSwapSidesAction = new SwapSidesAction();
	private final ActionListener fSwapSidesActionListener;

	/**
	 * Key-binding context shared with the new-diff actions in DiffReportGroup, so all of them bind
	 * under one name.
	 */
	static final String DIFFTOOL_CONTEXT = "Difftool";

    DiffToolHTMLRenderer(ActionListener swapSidesActionListener) {
        super(true);
        setName("HTMLRenderer");
        fSwapSidesActionListener = swapSidesActionListener;
    }

    class SwapSidesAction extends MJAbstractAction {
    	@SuppressWarnings("synthetic-access")
		public SwapSidesAction() {
    		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(DIFFTOOL_CONTEXT, "swap-sides", this);
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public boolean isEnabled() {
			// Read on each call rather than cached, because the field initializer that builds this
			// action runs before the constructor has assigned the listener.
			return fSwapSidesActionListener != null;
		}

		@SuppressWarnings("synthetic-access")
		public void actionPerformed(ActionEvent e) {
    		fSwapSidesActionListener.actionPerformed(new ActionEvent(this, 0, ""));
    	}
    }

    @Override
    protected HTMLPopupMenu createPopupMenu() {
        HTMLPopupMenu popupMenu = new HTMLPopupMenu(fBrowser);
        popupMenu.add(getActions().fReloadAction);
        popupMenu.add(fSwapSidesAction);
        popupMenu.addSeparator();
        popupMenu.add(getActions().fCopyAction);
        popupMenu.add(getActions().fPrintAction);
        popupMenu.setLightWeightPopupEnabled(false);
        return popupMenu;
    }
}
