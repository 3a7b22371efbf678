// Stand-in for the maker's HTML renderer actions: back, forward, reload, print, copy, find, save as, page
// source and evaluate selection on one renderer
// (none happens without a renderer).
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

public class HTMLRendererActions {
    public final MJAbstractAction fGoBackAction;
    public final MJAbstractAction fGoForwardAction;
    public final MJAbstractAction fReloadAction;
    public final MJAbstractAction fPrintAction;
    public final MJAbstractAction fCopyAction;
    public final MJAbstractAction fFindAction;
    public final MJAbstractAction fSaveAsAction;
    public final MJAbstractAction fViewSourceAction;
    public final MJAbstractAction fEvalSelectionAction;

    /** The flag (given true by every caller) is kept for the callers' form; it changes nothing here. */
    public HTMLRendererActions(HTMLRenderer renderer, boolean flag) {
        fGoBackAction = action("Back", renderer, HTMLRenderer::goBack);
        fGoForwardAction = action("Forward", renderer, HTMLRenderer::goForward);
        fReloadAction = action("Refresh", renderer, HTMLRenderer::reload);
        fPrintAction = action("Print...", renderer, HTMLRenderer::print);
        fCopyAction = action("Copy", renderer, HTMLRenderer::copy);
        fFindAction = action("Find...", renderer, HTMLRenderer::find);
        fSaveAsAction = action("Save As...", renderer, HTMLRenderer::saveAs);
        fViewSourceAction = action("Page Source", renderer, HTMLRenderer::viewSource);
        fEvalSelectionAction = action("Evaluate Selection", renderer, HTMLRenderer::evalSelection);
    }

    private static MJAbstractAction action(String name, HTMLRenderer renderer, Consumer<HTMLRenderer> body) {
        MJAbstractAction action = new MJAbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                body.accept(renderer);
            }
        };
        action.setEnabled(renderer != null);
        return action;
    }
}
