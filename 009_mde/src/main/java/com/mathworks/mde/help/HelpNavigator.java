/*
 * Builds a help side panel with a search field and close button along the top and a two-tab pane
 * below it, one tab for contents and one for search results. The constructor only builds widgets;
 * populate() registers key bindings and listeners, then queues population on the Swing event
 * thread, which initializes the contents panel and the doc search engine only when classic
 * documentation is present. The flags fInitialized and fShowing together decide whether a font or
 * help-info change repopulates at once or is deferred until the panel is next added to a window. A
 * demos-tab request made before initialization is parked in fAfterInitialized and run once
 * population succeeds. Font and colours live in static fields that the listeners refresh and the
 * static getters expose.
 */
package com.mathworks.mde.help;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.DemoInfoUtils;
import com.mathworks.mlwidgets.help.DemoTreeItem;
import com.mathworks.mlwidgets.help.DemosData;
import com.mathworks.mlwidgets.help.DemosDataListener;
import com.mathworks.mlwidgets.help.DocCenterUtils;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpSynchronizer;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class HelpNavigator extends MJPanel
{
    private SearchInputPanel fInputPanel;
    private Contents fContentsPanel;
    private Search fSearchPanel;
    /**
     * Set true only by populateNavigatorPanels when classic documentation exists. Listeners set it
     * back to false when help info changes while hidden, and addNotify repopulates whenever it is
     * false.
     */
    private boolean fInitialized = false;
    /**
     * Tracks whether the panel is attached to a displayable parent: set in addNotify and cleared
     * in removeNotify.
     */
    private boolean fShowing = false;
    /**
     * Holds at most one pending task. A second showDemosTab call made before initialization
     * replaces the first task rather than queuing both.
     */
    private Runnable fAfterInitialized = null;
    private DisplayMode fDisplayMode = null;
    
    /**
     * These static fields are shared by every instance, and each constructor overwrites them, so
     * the most recently built navigator's preferences are the values the getters return.
     */
    private static Font sFont = null;
    private static Color sSubPanelBackgroundColor = null;
    private static Color sTextColor = null;
    
    private MJTabbedPane fTabPanel;
    
    /**
     * fDisplayMode stays null until showContents or showSearch runs, either directly or through
     * TabChangeListener.
     */
    public enum DisplayMode { CONTENTS, SEARCH };

    /**
     * Population is reached here without populate(): addNotify sees fInitialized false and
     * repopulates, but the key bindings and listeners are never registered.
     */
    public static void main(String[] args)
    {
        HelpNavigator helpNavigator = new HelpNavigator();
        HelpUtils.placeComponentInFrame(helpNavigator);
    }
    
    HelpNavigator()
    {
        // Chosen before the sub-panels are built because addSearchTextField copies getBackground()
        // onto the search row and the close button.
        Color tabPanelBackground = chooseTabAreaBackgroundColor();
        
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(5, 2, 2, 2));
        setBackground(tabPanelBackground);
        setName("Help Navigator");
        
        // save font, background color, text color for future use
        sFont = FontPrefs.getFontForComponent(HelpUtils.getLocalizedString("hb.helpnavigator"));
        sSubPanelBackgroundColor = ColorPrefs.getBackgroundColor();
        sTextColor = ColorPrefs.getTextColor();
        
        addSearchTextField();
        
        fContentsPanel = new Contents();
        
        ClearSearchAction.init(this);
        fSearchPanel = new Search();
        
        fTabPanel = new MJTabbedPane();
        fTabPanel.setName("Help Navigator Tab Panel");
        fTabPanel.setBackground(tabPanelBackground);
        // The order of the tabs matters: TabChangeListener treats index 0 as contents and any
        // other index as search.
        fTabPanel.add(HelpUtils.getLocalizedString("hb.tab.contents"), fContentsPanel);
        fTabPanel.add(HelpUtils.getLocalizedString("hb.tab.search"), fSearchPanel);
        
        TabChangeListener changeListener = new TabChangeListener();
        fTabPanel.addChangeListener(changeListener);
        add(fTabPanel, BorderLayout.CENTER);
    }

    /**
     * In high-contrast mode the inherited background is kept; otherwise a fixed RGB colour is used
     * for the tab area.
     */
    private Color chooseTabAreaBackgroundColor()
    {
        if (MJUtilities.isHighContrast()) {
            return super.getBackground();
        } 
            
        return new Color(191, 205, 219);
    }
    
    /**
     * Shows a wait cursor and registers listeners. It then defers the actual population through
     * invokeLater, so the cursor is only restored when PopulateThread finishes on the event
     * thread.
     */
    void populate()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        HelpNavigatorAction.setupKeybindings(this);
        HelpInfo.addHelpInfoChangedListener(new HelpInfoListener());
        addPrefsListeners();
        final PrefListener colorListener = new HelpColorListener();
        ColorPrefs.addColorListener("ColorsText", colorListener);
        ColorPrefs.addColorListener("ColorsBackground", colorListener);

        SwingUtilities.invokeLater(new PopulateThread());
    }
    
    private void addPrefsListeners()
    {
        // fonts
        FontPrefs.addTextFontListener(new HelpPrefsListener());
    }
    
    void reset() {
        // reset both panels and clear the search field
        fContentsPanel.reset();
        fSearchPanel.reset();
        fInputPanel.setText("");
    }
    
    /**
     * Builds the top row with the search input in the centre and a collapse button on the east.
     * The button hides the whole navigator through MLHelpServices rather than just the search row.
     */
    void addSearchTextField() {
        MJPanel searchPanel = new MJPanel();
        searchPanel.setLayout(new BorderLayout());
        searchPanel.setBackground(getBackground());
        
        fInputPanel = new SearchInputPanel(this);
        fInputPanel.configureForHelpNavigator();
        searchPanel.add(fInputPanel, BorderLayout.CENTER);

        MJButton closeButton = new MJButton(MiscellaneousIcon.COLLAPSE_CHEVRON.getIcon());
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                MLHelpServices.hideNavigator();
            }
        });
        closeButton.setName("HelpCloseNavigatorButton");
        MJToolBar.configureButton(closeButton);
        closeButton.setBackground(getBackground());

        searchPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
        searchPanel.add(closeButton, BorderLayout.EAST);
        add(searchPanel, BorderLayout.NORTH);
    }
    
    /**
     * fInputPanel stays referenced after removal, so getSearchFieldText, getSearchHistory and
     * requestFocusInWindow keep delegating to it.
     */
    SearchInputPanel removeSearchTextField() {
        remove(fInputPanel);
        return fInputPanel; 
    }
    
    /**
     * Runs on the event dispatch thread because populate() queues it with invokeLater.
     */
    private class PopulateThread implements Runnable
    {
        public void run()
        {
            populateNavigatorPanels(true);
            setCursor(Cursor.getDefaultCursor());
            // Request focus afterwards so the user can type text.
            SwingUtilities.invokeLater(new Runnable() {
                public void run(){
                    requestFocusInWindow();
                }
            });
        }
    }
    
    /**
     * firstTime is false on every repopulate, which clears old search results first. Without
     * classic documentation nothing is initialized and fInitialized stays false, so each later
     * addNotify retries, and a parked demos task keeps waiting.
     */
    private void populateNavigatorPanels(boolean firstTime)
    {
        if (!firstTime) {
            fSearchPanel.clear();
        }
        
        if (DocCenterUtils.hasClassicDoc())
        {
            fContentsPanel.init();
            
            // Force this to initialize
            if ( !DocSearchEngine.isInitialized() ) {
                DocSearchEngine.initialize();
            }
            
            fInitialized = true;
            
            // The pending task is queued rather than run inline and then cleared, so it runs
            // exactly once.
            if (fAfterInitialized != null) { 
                SwingUtilities.invokeLater(fAfterInitialized);
                fAfterInitialized = null;
            }
        }
    }

    /**
     * Registered under both colour keys, so it tells the two apart by the event's key.
     */
    private class HelpColorListener implements PrefListener {
        public void prefChanged(final PrefEvent event) {
            if (event.getPrefKey().equals("ColorsText")) {
                setTextColor();
            } else if (event.getPrefKey().equals("ColorsBackground")) {
                setBackgroundColor();
            }
        }
    }

    /**
     * Refreshes the shared static first so that getBackgroundColor matches what the panels now
     * show.
     */
    private void setBackgroundColor() {
        sSubPanelBackgroundColor = ColorPrefs.getBackgroundColor();
        fContentsPanel.setBackground(sSubPanelBackgroundColor);
        fSearchPanel.setBackground(sSubPanelBackgroundColor);
    }
    
    private void setTextColor() {
        sTextColor = ColorPrefs.getTextColor();
        fContentsPanel.setForeground(sTextColor);
        fSearchPanel.setForeground(sTextColor);
    }
    
    static Font getNavigatorFont() { return sFont; }
    static Color getBackgroundColor() { return sSubPanelBackgroundColor; }
    static Color getTextColor() { return sTextColor; }

    public void addNotify()
    {
        super.addNotify();

        fShowing = true;
        
        // A navigator whose population was skipped or marked stale while hidden catches up here
        // when it is shown again.
        if (!fInitialized)
            repopulate();
    }

    public void removeNotify()
    {
        super.removeNotify();
        
        fShowing = false;
    }
    
    private class HelpPrefsListener implements PrefListener, FontListener
    {
        public void prefChanged(PrefEvent e)
        {
            if (fShowing)
                repopulate();
            else
                fInitialized = false;
        }

        /**
         * Font changes are applied in place to both panels and the shared static; they do not
         * repopulate.
         */
        public void fontChanged(Font font)
        {
            sFont = font;
            fContentsPanel.setFont(font);
            fSearchPanel.setFont(font);
        }
    }
    
    /**
     * Registered in populate() with HelpInfo. When hidden it only marks the navigator stale, so
     * the rebuild happens on the next addNotify.
     */
    private class HelpInfoListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            if (fShowing)
                repopulate();
            else
                fInitialized = false;
        }
    }
    
    /**
     * Runs synchronously when already on the event thread; otherwise it hands the work to the
     * event thread so Swing components are only touched there.
     */
    private void repopulate()
    {
        if (SwingUtilities.isEventDispatchThread())
            repopulateTabPanelMethod();
        else
            SwingUtilities.invokeLater(new RepopulateTabPanelThread());
    }
    
    private void repopulateTabPanelMethod()
    {
        populateNavigatorPanels(false);
    }
    
    private class RepopulateTabPanelThread implements Runnable
    {
        public void run()
        {
            repopulateTabPanelMethod();
        }
    }
    
    /**
     * If the navigator is not initialized, the request waits in fAfterInitialized, and
     * populateNavigatorPanels later queues it on the event thread.
     */
    void showDemosTab(final String category, final String product)
    {
        Runnable showTab = new Runnable() {
            public void run() {
                doShowDemosTab(category, product);
            }
        };
        if (fInitialized)
            showTab.run();
        else
            fAfterInitialized = showTab;
    }
    
    private void doShowDemosTab(final String category, final String product)
    {
        // The listener removes itself after its first demosPopulated call, so each request selects
        // at most one item.
        DemosData.addDemosDataListener(new DemosDataListener() {
            public void demosCleared() { }    
            public void demosPopulated() {
                // see if valid category/product combination
                DemoTreeItem productItem = DemosData.findProduct(category, product);
                // An unknown category and product combination shows the localized no-demo page
                // under the MATLAB root instead of selecting a tree node.
                if (productItem == null) {
                    HelpBrowser.setCurrentLocation(DemoInfoUtils.getLocalizedDemoFilename(Matlab.matlabRoot() +
                                                                                          "/toolbox/matlab/demos/html/nodemo.html"), false);
                }
                else
                    fContentsPanel.selectDemoItem(productItem);
                DemosData.removeDemosDataListener(this);
            }
        }, true);
    }

    /**
     * The assertion only fires when assertions are enabled. The steps fill the field, select the
     * search tab, make the navigator visible and then run the search with the optional product
     * filter.
     */
    void docSearch(String text, String[] products)
    {
        assert(SwingUtilities.isEventDispatchThread()) : "docSearch must be called on the event dispatch thread";
        
        setSearchFieldText(text);
        
        showSearch();
        MLHelpServices.showNavigator();
        fSearchPanel.doSearch(text, products);
    }
    
    /**
     * Redirects focus to the search input when it exists, so the user can type straight away.
     */
    @Override
    public boolean requestFocusInWindow() {
        if (fInputPanel != null)
            return fInputPanel.requestFocusInWindow();
        else
            return super.requestFocusInWindow();
    }
    
    private void setSearchFieldText(String text)
    {
        if (fInputPanel != null)
            fInputPanel.setText(text);
    }

    String getSearchFieldText() {
        return fInputPanel != null ? fInputPanel.getText() : "";
    }

    /**
     * Returns a fresh empty list when there is no input panel, so callers never get null.
     */
    List<String> getSearchHistory() {
        if (fInputPanel != null) {
            return fInputPanel.getSearchTextFieldHistory();
        } else {
            return new ArrayList<String>();
        }
    }
    
    void setHelpSynchronizer(final HelpSynchronizer synchronizer) {
        assert (fContentsPanel != null) : "ContentsPanel is null. Cannot set the HelpSynchronizer.";
        assert (synchronizer != null) : "setHelpSynchronizer must be called with non-null HelpSynchronizer.";
        fContentsPanel.setHelpSynchronizer(synchronizer);
    }
    
    DisplayMode getDisplayMode() { return fDisplayMode; }
    
    private void setDisplayMode(DisplayMode mode)
    {
        fDisplayMode = mode;
    }

    /**
     * Selecting a different tab fires TabChangeListener, which calls this method again. The nested
     * setSelectedComponent picks the already selected tab and fires no further event, so the
     * recursion stops after one extra pass.
     */
    void showContents() {
        fTabPanel.setSelectedComponent(fContentsPanel);
        setDisplayMode(DisplayMode.CONTENTS);
        fContentsPanel.scrollToSelectedTreeNode();
        fContentsPanel.updateGlobalActions();
    }
    
    void showSearch() {
        fTabPanel.setSelectedComponent(fSearchPanel);
        setDisplayMode(DisplayMode.SEARCH);
        fSearchPanel.updateGlobalActions();
    }
    
    void clearSearch() {
        fSearchPanel.clear();
    }
    
    /**
     * Scrolling is skipped when the contents tab is not on screen, for example while the search
     * tab is selected.
     */
    void scrollToSelectedContentsTreeNode()
    {
        if (fContentsPanel != null && fContentsPanel.isShowing()) {
            fContentsPanel.scrollToSelectedTreeNode();
        }
    }
    
    private class TabChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            // Index 0 is the contents tab because it was added first in the constructor. Any other
            // index is treated as search.
            if (fTabPanel.getSelectedIndex() == 0) {
                showContents();
            } else {
                showSearch();
            }
        }
    }
}
