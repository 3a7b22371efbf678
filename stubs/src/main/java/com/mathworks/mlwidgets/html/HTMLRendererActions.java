// Stand-in for the maker's HTML renderer actions: back, forward, reload, print, copy, find, save as, page
// source and evaluate selection on one renderer
// (none happens without a renderer).
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

public class HTMLRendererActions implements com.mathworks.html.HtmlActions {
    public final MJAbstractAction fGoBackAction;
    public final MJAbstractAction fGoForwardAction;
    public final MJAbstractAction fReloadAction;
    public final MJAbstractAction fPrintAction;
    public final MJAbstractAction fCopyAction;
    public final MJAbstractAction fFindAction;
    public final MJAbstractAction fSaveAsAction;
    public final MJAbstractAction fViewSourceAction;
    public final MJAbstractAction fEvalSelectionAction;
    private final HTMLRenderer fRenderer;

    /** The flag (given true by every caller) is kept for the callers' form; it changes nothing here. */
    public HTMLRendererActions(HTMLRenderer renderer, boolean flag) {
        fRenderer = renderer;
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

    /** The actions by their id, as an HTML component offers them. */
    @Override
    public java.util.Map<com.mathworks.html.StandardHtmlActionId, MJAbstractAction> getBasicActions() {
        java.util.Map<com.mathworks.html.StandardHtmlActionId, MJAbstractAction> actions =
            new java.util.EnumMap<>(com.mathworks.html.StandardHtmlActionId.class);
        actions.put(com.mathworks.html.StandardHtmlActionId.GO_BACK, fGoBackAction);
        actions.put(com.mathworks.html.StandardHtmlActionId.GO_FORWARD, fGoForwardAction);
        actions.put(com.mathworks.html.StandardHtmlActionId.RELOAD, fReloadAction);
        actions.put(com.mathworks.html.StandardHtmlActionId.HOME, action("Home", fRenderer, HTMLRenderer::goHome));
        actions.put(com.mathworks.html.StandardHtmlActionId.PRINT, fPrintAction);
        actions.put(com.mathworks.html.StandardHtmlActionId.SAVE_AS, fSaveAsAction);
        actions.put(com.mathworks.html.StandardHtmlActionId.VIEW_SOURCE, fViewSourceAction);
        actions.put(com.mathworks.html.StandardHtmlActionId.COPY, fCopyAction);
        actions.put(com.mathworks.html.StandardHtmlActionId.FIND, fFindAction);
        return actions;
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
