/*
 * A help navigator panel that shows help in four tabs: contents, index, search and demos. The
 * constructor builds the tabs with only contents enabled, and populate() registers preference and
 * help-info listeners and queues the first fill, which enables the other three tabs when products
 * are installed. Later changes refill the tabs at once while the panel is displayable; otherwise
 * they only mark the info stale, and addNotify refills it. Font and colors sit in static fields
 * that every instance overwrites and the static getters expose.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class HelpNavigator extends MJPanel {
    /**
     * Set by each constructor and updated by the listeners, so the getters return the latest value
     * written by any instance.
     */
    private static Font sFont;
    private static Color sBackgroundColor;
    private static Color sTextColor;

    private Contents fContentsTab;
    private Index fIndexTab;
    private Search fSearchTab;
    private Demos fDemosTab;
    private MJTabbedPane fTabPanel;
    private TabChangeListener fTabChangeListener;
    private boolean fSelectFirstEntry = false;
    /**
     * True between addNotify and removeNotify; fStaleInfo records a change that arrived while this
     * was false.
     */
    private boolean fShowing = false;
    private boolean fStaleInfo = false;

    public static void main( String args[] ) {
        // Opens the navigator in its own frame, which exits the JVM when closed, and asks for the
        // first contents entry to be selected.
        HelpUtils.placeComponentInFrame( new HelpNavigator( true ) );
    }

    /**
    * Constructor
    * @param selectFirstEntry whether or not the first entry in the contents list will be selected
    * on startup
    */
    HelpNavigator( boolean selectFirstEntry ) {
        fSelectFirstEntry = selectFirstEntry;
        setLayout(new BorderLayout());
        this.setName("Help Navigator");

        // The same resource key is used in populate() to listen for font changes, so the font read
        // here and later updates come from one preference.
        sFont = FontPrefs.getFontForComponent(HelpUtils.sRes.getString("hb.helpnavigator"));
        sBackgroundColor = ColorPrefs.getBackgroundColor();
        sTextColor = ColorPrefs.getTextColor();

        fTabPanel = new MJTabbedPane();
        fTabPanel.setName("Help Navigator Tab Panel");
        add (fTabPanel, BorderLayout.CENTER);

        /*Contents Panel */
        fContentsTab = new Contents();
        // Contents is added first, so the tabbed pane selects it by default and it starts out as
        // the showing tab.
        fContentsTab.setIsShowing(true);

        /*Index Panel */
        fIndexTab = new Index();

        /*Search Panel */
        fSearchTab = new Search();

        /*Demos Panel */
        fDemosTab = new Demos();

        fTabPanel.add (HelpUtils.sRes.getString("hb.tab.contents"), fContentsTab);
        fTabPanel.add (HelpUtils.sRes.getString("hb.tab.index"),    fIndexTab);
        fTabPanel.add (HelpUtils.sRes.getString("hb.tab.search"),   fSearchTab);
        fTabPanel.add (HelpUtils.sRes.getString("hb.tab.demos"),   fDemosTab);

        // Indices 1 to 3 follow the add order above: index, search and demos. They stay disabled
        // until populateTabPanel finds an installed product.
        fTabPanel.setEnabledAt(1, false);
        fTabPanel.setEnabledAt(2, false);
        fTabPanel.setEnabledAt(3, false);

    }

    void populate () {

        // The wait cursor stays until PopulateThread restores the default after the first fill.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Kept in a field so that ShowDemosThread and SearchDocThread can detach it and attach it
        // again around their tab switches.
        fTabChangeListener = new TabChangeListener();
        fTabPanel.addChangeListener(fTabChangeListener);

        // Each call registers a new set of listeners.
        HelpInfo.addHelpInfoChangedListener (new HelpInfoListener());

        HelpPrefsListener helpPrefsListener = new HelpPrefsListener();
        Prefs.addListener(helpPrefsListener, "HelpSelectedProducts");
        Prefs.addListener(helpPrefsListener, "HelpFilterEnabled");
        FontPrefs.addFontListener(HelpUtils.sRes.getString("hb.helpnavigator"), helpPrefsListener);

        HelpColorListener hcl = new HelpColorListener();
        ColorPrefs.addColorListener("ColorsText",hcl );
        ColorPrefs.addColorListener("ColorsBackground",hcl );

        /*Populate the tabs later on the event queue, after the events
        already pending there have been handled.
        */
        SwingUtilities.invokeLater( new PopulateThread() );

    }

    private class PopulateThread implements Runnable {
        public void run() {
            populateTabPanel (true, fSelectFirstEntry);
            setCursor(Cursor.getDefaultCursor());
        }
    }


    /**
     * A refill clears contents, index and search (demos is not cleared), then goes back to the
     * contents tab before filling contents again.
     */
    private void populateTabPanel (boolean isFirstTime, boolean selectFirstEntry) {
        if (!isFirstTime) {
            fContentsTab.clear();
            fIndexTab.clear();
            fSearchTab.clear();

            fTabPanel.setSelectedIndex(0);

            // Needed because setSelectedIndex(0) fires no change event when contents is already
            // selected, so the tab change listener would not set the flag.
            fContentsTab.setIsShowing(true);
        }


        // The first fill selects the first entry when the constructor asked for it. A refill does
        // so only when asked and when this panel has focus.
        fContentsTab.populate(isFirstTime ? selectFirstEntry : (selectFirstEntry && hasFocus()));

        // Tabs are only enabled here, never disabled, so once enabled they stay usable even if a
        // later count is zero.
        if ( HelpInfo.getNumProductsInstalled() > 0 ) {
            /*Products are installed, so the Index, Search and Demos tabs can be used.*/
            fTabPanel.setEnabledAt(1, true);
            fTabPanel.setEnabledAt(2, true);
            fTabPanel.setEnabledAt(3, true);
        }
    }


    private class HelpColorListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            // One listener is registered for both color keys and uses the event's key to decide
            // what to update.
            if ( e.getPrefKey().equals("ColorsText") ) {
                setTextColor();
            } else if ( e.getPrefKey().equals("ColorsBackground") ) {
                setBackgroundColor();
            }
        }
    }

    private void setBackgroundColor(){
        sBackgroundColor = ColorPrefs.getBackgroundColor();
        fContentsTab.setBackground (sBackgroundColor);
        fIndexTab.setBackground (sBackgroundColor);
        fSearchTab.setBackground (sBackgroundColor);
        fDemosTab.setBackground( sBackgroundColor);
    }

    private void setTextColor(){
        sTextColor = ColorPrefs.getTextColor();
        fContentsTab.setForeground (sTextColor);
        fIndexTab.setForeground (sTextColor);
        fSearchTab.setForeground(sTextColor);
        fDemosTab.setForeground(sTextColor);
    }

    static Font getNavigatorFont() {
        return sFont;
    }

    static Color getBackgroundColor() {
        return sBackgroundColor;
    }

    static Color getTextColor() {
        return sTextColor;
    }

    /**
     * Catches up on changes missed while the panel was not displayable, then clears the stale
     * mark.
     */
    public void addNotify() {
        super.addNotify();
        fShowing = true;
        if (fStaleInfo) {
            repopulate();
            fStaleInfo = false;
        }
    }

    public void removeNotify() {
        super.removeNotify();
        fShowing = false;
    }

    private class HelpPrefsListener implements PrefListener, FontListener {
        public void prefChanged(PrefEvent e) {
            // Changes to selected products, the help filter or help info all lead to a full
            // refill, or only to the stale mark when the panel is not showing.
            if (fShowing) {
                repopulate();
                fStaleInfo = false;
            } else {
                fStaleInfo = true;
            }
        }
        /**
         * A font change updates the tabs directly and needs no refill, so it applies even while
         * the panel is not showing.
         */
        public void fontChanged(Font font) {
            sFont = font;
            fContentsTab.setFont(font);
            fIndexTab.setFont(font);
            fSearchTab.setFont(font);
            fDemosTab.setFont(font);
        }
    }

    private class HelpInfoListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (fShowing) {
                repopulate();
                fStaleInfo = false;
            } else {
                fStaleInfo = true;
            }
        }
    }

    private void repopulate() {
        // Keeps the refill on the event dispatch thread: on that thread it runs at once, from any
        // other thread it is queued.
        if (SwingUtilities.isEventDispatchThread()) {
            repopulateTabPanelMethod();
        } else {
            SwingUtilities.invokeLater(new RepopulateTabPanelThread());
        }
    }

    private void repopulateTabPanelMethod() {
        // Asks for the first entry, but populateTabPanel grants this on a refill only when the
        // panel has focus.
        populateTabPanel (false, true);
    }


    private class RepopulateTabPanelThread implements Runnable {
        public void run() {
            repopulateTabPanelMethod();
        }
    }

    void syncTOC() {
        fContentsTab.syncTOC();
    }

    void showDemosTab(String category, String demofile) {
        // Queued on the event queue, so this may be called from any thread.
        SwingUtilities.invokeLater(new ShowDemosThread(category, demofile));
    }

    private class ShowDemosThread implements Runnable {
        private String fCategory, fProduct;

        public ShowDemosThread(String category, String product) {
            fCategory = category;
            fProduct = product;
        }

        public void run() {
            // Detaching the listener keeps the tab switch from calling the no-argument populate()
            // on demos before the targeted populate(category, ...) below.
            fTabPanel.removeChangeListener(fTabChangeListener);
            fTabPanel.setSelectedComponent( fDemosTab );
            fDemosTab.populate(fCategory, fProduct);
            fTabPanel.addChangeListener(fTabChangeListener);
        }
    }


    void docSearch(String searchString) {
        SwingUtilities.invokeLater(new SearchDocThread(searchString));
    }

    private class SearchDocThread implements Runnable {
        private String fSearchString;

        public SearchDocThread(String searchString) {
            fSearchString=searchString;
        }

        public void run() {
            // Same pattern as the demos switch: the search tab is selected without its plain
            // populate() firing, then searched directly.
            fTabPanel.removeChangeListener(fTabChangeListener);
            fTabPanel.setSelectedComponent( fSearchTab );
            fSearchTab.doSearch(fSearchString);
            fTabPanel.addChangeListener(fTabChangeListener);
        }
    }
    /**
     * Bring the contents tab to the front
     *
     */
    void bringContentsTabForward(){
        SwingUtilities.invokeLater(new BringContentsTabForwardThread());
    }

    /**
     * return the index of the selected tab
     */
    int getForwardTabIndex(){
        // With the four tabs added in the constructor, the result is 0 contents, 1 index, 2 search
        // or 3 demos.
        return fTabPanel.getSelectedIndex();
    }

    private class BringContentsTabForwardThread implements Runnable  {
        public void run() {
            fTabPanel.setSelectedComponent( fContentsTab );
        }
    }

    private class TabChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            // Contents returns early so that it stays marked as showing and its tree is synced.
            // The other tabs are filled each time they are selected, and then contents is marked
            // as not showing.
            if (fTabPanel.getSelectedComponent()==fContentsTab) {
                fContentsTab.setIsShowing(true);
                fContentsTab.syncTOC();
                return;
            } else if (fTabPanel.getSelectedComponent()==fIndexTab) {
                fIndexTab.populate();
            } else if (fTabPanel.getSelectedComponent()==fSearchTab) {
                fSearchTab.populate();
            } else if (fTabPanel.getSelectedComponent()==fDemosTab) {
                fDemosTab.populate();
            }
            fContentsTab.setIsShowing(false);
        }
    }

}
