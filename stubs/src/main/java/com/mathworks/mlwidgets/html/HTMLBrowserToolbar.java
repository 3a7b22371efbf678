// Stand-in for the maker's HTML browser tool bar: back, forward and refresh buttons for a renderer, and a
// button that goes to the renderer's home page when asked for.
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;

import java.awt.event.ActionEvent;

public class HTMLBrowserToolbar extends MJToolBar {
    private final HTMLRenderer fRenderer;
    private final boolean fShowHome;
    private final String fHomeLabel;

    public HTMLBrowserToolbar(HTMLRenderer renderer, boolean showHome, String homeLabel) {
        fRenderer = renderer;
        fShowHome = showHome;
        fHomeLabel = homeLabel;
        addDefaultItems();
    }

    /** The back, forward and refresh buttons of a renderer; with none (a group's bar), they stay off. */
    public HTMLBrowserToolbar(HTMLRenderer renderer) {
        this(renderer, false, null);
    }

    public HTMLRenderer getHTMLRenderer() {
        return fRenderer;
    }

    protected void addDefaultItems() {
        HTMLRendererActions actions = fRenderer == null ? new HTMLRendererActions(null, true) : fRenderer.getActions();
        add(actions.fGoBackAction);
        add(actions.fGoForwardAction);
        add(actions.fReloadAction);
        if (fShowHome) {
            add(new MJAbstractAction(fHomeLabel) {
                public void actionPerformed(ActionEvent e) {
                    fRenderer.goHome();
                }
            }).setName("Home");
        }
    }
}
