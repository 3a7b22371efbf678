/*
 * Profiler browser backed by an HTML renderer. The static build method creates a renderer
 * subclass, and the same renderer feeds the component adapter, the toolbar and the field that the
 * home URL, wait cursor and history overrides forward to. The renderer's popup menu and the
 * toolbar each remove the reload action through Profiler.removeProfilerAction, so neither one
 * offers reload.
 */
package com.mathworks.mde.profiler;

import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HtmlComponentAdapter;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.services.Prefs;

class HTMLRendererBrowser extends ProfilerBrowser<HtmlComponentAdapter> {
    private final HTMLRenderer iRenderer;

    private HTMLRendererBrowser(ProfilerHTMLRenderer renderer) {
        // The renderer has to exist before the superclass constructor runs so the adapter and
        // toolbar can share it, which is why instances come only from build.
        super(new HtmlComponentAdapter(renderer), new ProfilerToolbar(renderer));
        iRenderer = renderer;
        // The font is taken from the help browser's proportional font preference.
        iRenderer.setFont(Prefs.getFontPref("HelpHTML_Browser_ProportionalFont_R13"));
    }

    static HTMLRendererBrowser build() {
        ProfilerHTMLRenderer renderer = new ProfilerHTMLRenderer();
        return new HTMLRendererBrowser(renderer);
    }

    @Override
    protected void setHomeUrl(String homeUrl) {
        iRenderer.setHomeUrl(homeUrl);
    }

    @Override
    protected void setWaitCursor(boolean enabled) {
        iRenderer.setWaitCursor(enabled);
    }

    @Override
    protected void clearHistory() {
        iRenderer.clearHistory();
    }

    private static class ProfilerHTMLRenderer extends HTMLRenderer {
        @Override
        protected MJPopupMenu createPopupMenu() {
            MJPopupMenu menu = super.createPopupMenu();
            // The menu is built first by the superclass, then the renderer's reload action is
            // taken out of it.
            Profiler.removeProfilerAction(menu, getActions().fReloadAction);
            return menu;
        }
    }

    private static class ProfilerToolbar extends HTMLBrowserToolbar {
        ProfilerToolbar(HTMLRenderer renderer) {
            super(renderer, true, Profiler.getResourceBundle().getString("toolbar.home"));
            setName(Profiler.getResourceBundle().getString("toolbar.topToolbarName"));
        }

        @Override
        protected void addDefaultItems() {
            super.addDefaultItems();
            // The removal runs after the superclass has added its items, since the reload entry
            // only exists once they are added.
            Profiler.removeProfilerAction(this, getHTMLRenderer().getActions().fReloadAction);
        }
    }
}
