package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.search.DemoSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Search field above a tab pane of Contents, Index, Search and, only when MATLAB is available,
 * Demos. All tabs except Contents stay disabled until populateTabPanel finds at least one
 * installed product.
 */
class HelpNavigator extends MJPanel {
    //
    // Fields.
    //
    private static Font sFont;
    /**
     * These static fields are shared by every instance. Each constructor and each preference
     * change overwrites them, and the static getters read them.
     */
    private static Color sBackgroundColor;
    private static Color sTextColor;

    private SearchInputPanel fInputPanel;
    private MJTabbedPane fTabPanel;
    private Contents fContentsTab;
    private Index fIndexTab;
    private Search fSearchTab;
    private Demos fDemosTab;
    
    private boolean fSelectFirstEntry = false;
    private boolean fInitialized = false;
    private boolean fShowing = false;
    private boolean fStaleInfo = false;
    private HelpNavigatorTabItem fCurrentTab;
    private TabChangeListener fTabChangeListener;
    
    /**
     * Tab indices in the order the tabs are added. DEMOS is a valid index only when fDemosTab is
     * non-null.
     */
    private final int CONTENTS = 0;	  
    private final int INDEX = 1;
    private final int SEARCH = 2;
    private final int DEMOS = 3;

    //
    // Constructor.
    //

    public static void main(java.lang.String[] args) {
        // Shows the navigator in its own frame with first-entry selection on.
        HelpUtils.placeComponentInFrame(new HelpNavigator(true));
    }

    /**
     * Builds the components only. Data loading and listeners start in populate.
     */
    HelpNavigator(boolean selectFirstEntry) {
        fSelectFirstEntry = selectFirstEntry;
        
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(3,0,0,0));
        setName("Help Navigator");

        // Set constant things.
        sFont = FontPrefs.getFontForComponent(HelpUtils.getLocalizedString("hb.helpnavigator"));
        sBackgroundColor = ColorPrefs.getBackgroundColor();
        sTextColor = ColorPrefs.getTextColor();

        // Add the search input panel.
        fInputPanel = new SearchInputPanel();
        fInputPanel.addActionListener(new SearchActionListener());
        add(fInputPanel, BorderLayout.NORTH);

        // Add the tabs.
        fTabPanel = new MJTabbedPane();
        fTabPanel.setName("Help Navigator Tab Panel");
        add(fTabPanel, BorderLayout.CENTER);

        // Add the Contents tab.
        fContentsTab = new Contents();
        fContentsTab.setIsShowing(true);
        fTabPanel.add(HelpUtils.getLocalizedString("hb.tab.contents"), fContentsTab);

        // Add the Index tab.
        fIndexTab = new Index();
        fTabPanel.add(HelpUtils.getLocalizedString("hb.tab.index"), fIndexTab);
        // CONTENTS + 1 is the Index tab just added.
        fTabPanel.setEnabledAt(CONTENTS + 1, false);
        
        // Add the Search tab.
        fSearchTab = new Search();
        fTabPanel.add(HelpUtils.getLocalizedString("hb.tab.search"), fSearchTab);
        // INDEX + 1 is the Search tab just added.
        fTabPanel.setEnabledAt(INDEX + 1, false);

        if (Matlab.isMatlabAvailable()) {
            // Add the Demos tab
            fDemosTab = new Demos();
            fTabPanel.add(HelpUtils.getLocalizedString("hb.tab.demos"), fDemosTab);
            // SEARCH + 1 is the Demos tab just added.
            fTabPanel.setEnabledAt(SEARCH + 1, false);
        }
    }

    //
    // HelpNavigator methods.
    //

    /**
     * Initializes the Help Navigator.
     */
    void populate() {
        // Show wait cursor initially until all of the panels are populated.
        setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        // Add selection listener for the tab panel
        fTabChangeListener = new TabChangeListener();
        // Every call to populate registers another set of these listeners.
        fTabPanel.addChangeListener(fTabChangeListener);
        
        // Add the ActionListener to repopulate from the database.
        HelpInfo.addHelpInfoChangedListener(new HelpInfoListener());

        // Add PrefsListener to repopulate the tabs when
        // one of these preferences is changed
        HelpPrefsListener helpPrefsListener = new HelpPrefsListener();
        Prefs.addListener(helpPrefsListener, "HelpSelectedProducts");
        Prefs.addListener(helpPrefsListener, "HelpFilterEnabled");

        // Add fontListener
        FontPrefs.addFontListener(HelpUtils.getLocalizedString("hb.helpnavigator"),
                helpPrefsListener);

        // Add color listener
        HelpColorListener colorListener = new HelpColorListener();
        ColorPrefs.addColorListener("ColorsText", colorListener);
        ColorPrefs.addColorListener("ColorsBackground", colorListener);

        //Read the Contents data and build the Contents pane later
        //on the event dispatch thread.
        SwingUtilities.invokeLater(new PopulateThread());
    }

    void reset() {
        fTabPanel.setSelectedComponent(fContentsTab);
        fContentsTab.reset();
        fIndexTab.reset();
        fSearchTab.reset();

        if (fDemosTab != null) {
            fDemosTab.reset();
        }
        fInputPanel.setText("");
    }

    void helpBrowserOpened(boolean openInDoc) {
        fContentsTab.helpBrowserOpened(openInDoc);
        requestFocusInWindow();
    }

    /**
     * Runnable for populating the entire tab panel initially.
     */
    private class PopulateThread implements Runnable {
        /**
         * Runs on the event dispatch thread. Focus is requested in a further queued task so that
         * it follows the events raised by population.
         */
        public void run() {
            populateTabPanel(true);
            setCursor(Cursor.getDefaultCursor());
            SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					requestFocusInWindow();
				}
            });
        }
    }

    /**
     * Populates the tab panel. Unless this is the first time, all tabs are
     * cleared and the contents tab is selected first.
     */
    private void populateTabPanel(boolean firstTime) {
        if (!firstTime) {
            fContentsTab.clear();
            fIndexTab.clear();
            fSearchTab.clear();

            if (fDemosTab != null) {
                fDemosTab.clear();
            }

            // reset to default (contents)
            fTabPanel.setSelectedIndex(CONTENTS);
            // setSelectedIndex does not mark the tab as showing, so this is set here.
            fContentsTab.setIsShowing(true);

            // We've select contents tab now, so expand out the tree to current location.
            syncTOC();
        }

        if (HelpInfo.getNumProductsInstalled() > 0) {
            // A first entry is selected on the first successful population when requested, or on
            // any population while this panel has focus.
            boolean selectEntry = (!fInitialized && fSelectFirstEntry) || hasFocus();

            fContentsTab.populate(selectEntry);

            fTabPanel.setEnabledAt(INDEX, true);
            fTabPanel.setEnabledAt(SEARCH, true);
            
            if (fDemosTab != null) {
                fTabPanel.setEnabledAt(DEMOS, true);
                if (!DemoSearchEngine.isInitialized()) {
                	// Each search engine is initialized at most once across repopulations.
                	DemoSearchEngine.initialize();
                }
            }

            if (!DocSearchEngine.isInitialized()) {
            	DocSearchEngine.initialize();
            }

            // The search field is enabled only once products exist to search.
            fInputPanel.setInitialized(true);
            fInitialized = true;
        } else {
            fContentsTab.addLoadingNode();
        }
    }

    /**
     * Listen for help color changes.
     */
    private class HelpColorListener implements PrefListener {
        public void prefChanged(PrefEvent event) {
            if (event.getPrefKey().equals("ColorsText")) {
                setTextColor();
            } else if (event.getPrefKey().equals("ColorsBackground")) {
                setBackgroundColor();
            }
        }
    }

    /**
     * Change background color for the Navigator components.
     */
    private void setBackgroundColor() {
        sBackgroundColor = ColorPrefs.getBackgroundColor();
        fContentsTab.setBackground(sBackgroundColor);
        fIndexTab.setBackground(sBackgroundColor);
        fSearchTab.setBackground(sBackgroundColor);
        if (fDemosTab != null) {
        	fDemosTab.setBackground(sBackgroundColor);
        }
    }

    /**
     * Change text color for the Navigator components.
     */
    private void setTextColor() {
        sTextColor = ColorPrefs.getTextColor();
        fContentsTab.setForeground(sTextColor);
        fIndexTab.setForeground(sTextColor);
        fSearchTab.setForeground(sTextColor);
        if (fDemosTab != null) {
        	fDemosTab.setForeground(sTextColor);
        }
    }

    /**
     * Return the static font.
     *
     * @return the navigator's font
     */
    static Font getNavigatorFont() {
        return(sFont);
    }

    static Color getBackgroundColor() {
        return(sBackgroundColor);
    }

    static Color getTextColor() {
        return(sTextColor);
    }

    /**
     * fShowing tracks membership in a displayable hierarchy. A change that arrived while the panel
     * was detached is applied here.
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

    /**
     * Listen for help preference changes.
     */
    private class HelpPrefsListener implements PrefListener, FontListener {
        /**
         * When the panel is detached, repopulation is deferred by marking the info stale, and
         * addNotify repopulates later.
         */
        public void prefChanged(PrefEvent event) {
            if (fShowing) {
                // Repopulate the tab bar.
                repopulate();
                fStaleInfo = false;
            } else {
                fStaleInfo = true;
            }
        }

        /**
         * Applied at once whether or not the panel is showing.
         */
        public void fontChanged(Font font) {
            sFont = font;

            // Change the font on the navigator components.
            fContentsTab.setFont(sFont);
            fIndexTab.setFont(sFont);
            fSearchTab.setFont(sFont);
            
            if (fDemosTab != null) {
            	fDemosTab.setFont(sFont);
            }
        }
    }

    /**
     * Listen for help product installation and product update changes.
     */
    private class HelpInfoListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (fShowing) {
                // Repopulate the tab bar.
                repopulate();
                fStaleInfo = false;
            } else {
                fStaleInfo = true;
            }
        }
    }

    /**
     * Repopulate the tab bar.
     */
    private void repopulate() {
        // Runs synchronously on the event thread. From any other thread it is queued onto the
        // event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            repopulateTabPanelMethod();
        } else {
            SwingUtilities.invokeLater(new RepopulateTabPanelThread());
        }
    }

    private void repopulateTabPanelMethod() {
        populateTabPanel(false);
    }

    /**
     * Repopulates the tab panel on the Swing event thread.
     */
    private class RepopulateTabPanelThread implements Runnable {
        public void run() {
            repopulateTabPanelMethod();
        }
    }

    /**
     * Used to sync the table of contents current location with the doc browser.
     */
    void syncTOC() {
        fContentsTab.syncTOC();
    }

    /**
     * Show the first product page.
     * If the Help Navigator has not yet initialized,
     * then set a flag to force selection of the first product and populate.
     */
    void showFirstProductPage() {
        // Before initialization, the first-entry flag is set and populate is run unless it has
        // already run. populateTabPanel then selects the first entry once products are found.
        if (!fInitialized) {
            fSelectFirstEntry = true;
            if (fTabChangeListener == null) {
                populate();
            }
        } else {
            fContentsTab.selectFirstProduct();
        }
    }
    
    /**
     * Selects the Demos tab with the given category and product
     * @param category The demos category to select.
     * @param product The product to select.
     */
    void showDemosTab(String category, String product) {
        // Does nothing when there is no Demos tab.
        if (fDemosTab != null) {
            SwingUtilities.invokeLater(new ShowDemosThread(category, product));
        }
    }

    /**
     * Refresh the list of demos.
     */
    void refreshDemosTab() {
        if (fDemosTab != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fDemosTab.refresh();
                }
            });
        }
    }
    
    /**
     * Search with the first result selected.
     */
    void docSearch(String searchString, String[] products) {
        docSearch(searchString, products, 0);    
    }

    void docSearch(String searchString, String[] products, int selectedResult) {
        if (SwingUtilities.isEventDispatchThread()) {
            // The tab listener is detached for this programmatic switch so that tabSelected and
            // its focus request do not run. fCurrentTab is not updated by this switch.
            fTabPanel.removeChangeListener(fTabChangeListener);
            fTabPanel.setSelectedComponent(fSearchTab);
            fSearchTab.doSearch(searchString, products, selectedResult);
            fTabPanel.addChangeListener(fTabChangeListener);
        } else {
            // Same steps as the branch above, moved onto the event thread.
            SwingUtilities.invokeLater(new SearchDocThread(searchString, products, selectedResult));
        }
    }
    
    void clearDocSearch() {
        fSearchTab.clear();
    }

    private class SearchDocThread implements Runnable {
        private String fSearchString;
        private int fSelectedResult;
        private String[] fProducts;
        
        public SearchDocThread(String searchString, String[] products) {
            // Selects the first result.
            this(searchString, products, 0);
        }

        public SearchDocThread(String searchString, String[] products, int selectedResult) {
            fSearchString = searchString;
            fSelectedResult = selectedResult;
            fProducts = products;
        }
        
        public void run() {
            fTabPanel.removeChangeListener(fTabChangeListener);
            fTabPanel.setSelectedComponent(fSearchTab);
            fSearchTab.doSearch(fSearchString, fProducts, fSelectedResult);
            fTabPanel.addChangeListener(fTabChangeListener);
        }
    }

    void bringContentsTabForward() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fTabPanel.setSelectedComponent(fContentsTab);
            }
        });
    }

    void bringDemosTabForward() {
        if (fDemosTab != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fTabPanel.setSelectedComponent(fDemosTab);
                }
            });
        }
    }

    /**
     * Returns -1 when no tab is selected.
     */
    int getForwardTabIndex() {
        return fTabPanel.getSelectedIndex();
    }

    private class ShowDemosThread implements Runnable {
        private String fCategory;
        private String fProduct;

        public ShowDemosThread(String category, String product) {
            fCategory = category;
            fProduct = product;
        }
        
        public void run() {
            // Same listener detach and reattach as in docSearch.
            fTabPanel.removeChangeListener(fTabChangeListener);
            fTabPanel.setSelectedComponent(fDemosTab);
            fDemosTab.populate(fCategory, fProduct);
            fTabPanel.addChangeListener(fTabChangeListener);
        }
    }
    
    /**
     * Respond to tab changes, ensure tab indicated is selected and made available for viewing.
     */
    private class TabChangeListener implements ChangeListener {
        /**
         * The cast assumes every tab implements HelpNavigatorTabItem.
         */
        public void stateChanged(ChangeEvent event) {
            //If the current tab is not null and not the current selected component
            // then it has been de-selected.
            if (fCurrentTab != null && fCurrentTab != fTabPanel.getSelectedComponent()) {
                fCurrentTab.tabUnselected();
            }

            if (fTabPanel.getSelectedComponent() != null) {
                //Set current component and call selected
                fCurrentTab = (HelpNavigatorTabItem) fTabPanel.getSelectedComponent();
                fCurrentTab.tabSelected();
            }

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fTabPanel.getSelectedComponent().requestFocusInWindow();
                }
            });
        }
    }

    public boolean requestFocusInWindow() {
        // Before the constructor assigns fInputPanel, the default focus behaviour applies. After
        // that, focus always goes to the search field.
        if (fInputPanel != null) {
            return(fInputPanel.requestFocusInWindow());
        }
        
        return(super.requestFocusInWindow());
    }

    private class SearchActionListener implements ActionListener {
        /**
         * Runs a search for the text entered in the search field.
         */
        public void actionPerformed(ActionEvent e) {
            // Unlike docSearch, this switch leaves the tab listener attached, so tabSelected runs.
            // The search covers all products, since products is null, and selects the first
            // result.
            fTabPanel.setSelectedIndex(SEARCH);
            fSearchTab.doSearch(e.getActionCommand(), null, 0);
        }
    }

    void setSearchFieldText(String searchString) {
        if (fInputPanel != null) {
            fInputPanel.setText(searchString);
        }
    }
}
