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

/** The left navigation panel of the help browser.
 */
class HelpNavigator extends MJPanel
{
   /**
    * The tabs are added in this order below, so contents, index, search and demos sit at indices 0
    * to 3. The setEnabledAt calls rely on those indices.
    */
   private Contents fContentsTab;
   private Search fSearchTab;
   private Index fIndexTab;
   private Demos fDemosTab;

   private MJTabbedPane fTabPanel;

   /**
    * Used only for the first population. A repopulation always selects the first entry.
    */
   private boolean fSelectFirstEntry = false;

   /**
    * These are static, so every navigator shares them. Each constructor and each pref change
    * overwrites them, and the static getters return the latest values.
    */
   private static Font sFont;
   private static Color sBackgroundColor;
   private static Color sTextColor;

   /**
    * fShowing follows addNotify/removeNotify. fStaleInfo records a change that arrived while the
    * panel was not displayed, so addNotify can apply it later.
    */
   private boolean fShowing = false;
   private boolean fStaleInfo = false;

   private TabChangeListener fTabChangeListener;

   // Shows the navigator on its own in a frame
   public static void main (String[] args)
   {
      HelpNavigator navigator = new HelpNavigator(true);
      HelpUtils.placeComponentInFrame(navigator);
   } 
   
   /** Creates a new <code>HelpNavigator</code> instance.
    *
    * @param selectFirstEntry	Whether the first entry in the contents should
    * be selected right away.
    */
   HelpNavigator(boolean selectFirstEntry)
   {
      fSelectFirstEntry = selectFirstEntry;

      setLayout(new BorderLayout());
      setName("Help Navigator");

      sFont = FontPrefs.getFontForComponent(HelpUtils.sRes.getString("hb." + "helpnavigator"));
      sBackgroundColor = ColorPrefs.getBackgroundColor();
      sTextColor = ColorPrefs.getTextColor();

      fTabPanel = new MJTabbedPane();
      fTabPanel.setName("Help Navigator Tab Panel");
      add(fTabPanel, BorderLayout.CENTER);

      fContentsTab = new Contents();
      fContentsTab.setIsShowing(true);

      fIndexTab  = new Index();
      fSearchTab = new Search();
      fDemosTab  = new Demos();

      fTabPanel.add(HelpUtils.sRes.getString("hb.tab." + "contents"), fContentsTab);
      fTabPanel.add(HelpUtils.sRes.getString("hb.tab." + "index"),    fIndexTab);
      fTabPanel.add(HelpUtils.sRes.getString("hb.tab." + "search"),   fSearchTab);	
      fTabPanel.add(HelpUtils.sRes.getString("hb.tab." + "demos"),   fDemosTab);	

      // Index, search and demos stay disabled until populateTabPanel has filled the contents tab.
      fTabPanel.setEnabledAt(1, false);
      fTabPanel.setEnabledAt(2, false);
      fTabPanel.setEnabledAt(3, false);
   }

   /** Populates the tab panel with the appropriate data.
    *
    */
   void populate()
   {
      // The wait cursor is reset by PopulateThread once the contents are built.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      fTabChangeListener = new TabChangeListener();
      fTabPanel.addChangeListener(fTabChangeListener);

      // Add listeners for notification of infoset changes
      HelpInfo.addHelpInfoChangedListener(new HelpInfoListener());

      HelpPrefsListener hpl = new HelpPrefsListener();
      // Listen for any changes in the product filtering preferences
      Prefs.addListener(hpl, "HelpSelectedProducts");
      Prefs.addListener(hpl, "HelpFilterEnabled");
      // Listen for font changes
      FontPrefs.addFontListener(HelpUtils.sRes.getString("hb." + "helpnavigator"), hpl);

      HelpColorListener hcl = new HelpColorListener();
      ColorPrefs.addColorListener("ColorsText", hcl);
      ColorPrefs.addColorListener("ColorsBackground", hcl);

      // The tab contents are built later on the event-dispatch thread, so populate returns before
      // they exist.
      SwingUtilities.invokeLater(new PopulateThread());
   }

   // Populates the tab panel on the event-dispatch thread
   private class PopulateThread implements Runnable
   {   
      public void run() {
         populateTabPanel(true, fSelectFirstEntry);
         setCursor(Cursor.getDefaultCursor());
      }
   }

   /**
    * On a repopulation the contents, index and search tabs are cleared first. The demos tab is not
    * cleared here.
    */
   private void populateTabPanel(boolean isInitialTime, boolean selectFirstEntry)
   {
     if (!isInitialTime) {
          fContentsTab.clear();
	  fIndexTab.clear();
	  fSearchTab.clear();	
          // If the change listener is registered, selecting tab 0 fires it, which marks the
          // contents showing and syncs the TOC.
          fTabPanel.setSelectedIndex(0);
          fContentsTab.setIsShowing(true);
      }

      fContentsTab.populate(selectFirstEntry);
 
      // Enabled only after the contents are populated, so another tab cannot be chosen first.
      fTabPanel.setEnabledAt(1, true);	
      fTabPanel.setEnabledAt(2, true);
      fTabPanel.setEnabledAt(3, true);
   }

   /**
    * Listens for color pref changes.
    */
   private class HelpColorListener implements PrefListener
   {
      /**
       * One listener is registered for both color keys. Any other key is ignored.
       */
      public void prefChanged(PrefEvent event) {
         if (event.getPrefKey().equals("ColorsText")) {
            setTextColor();
         } else if (event.getPrefKey().equals("ColorsBackground")) {
            setBackgroundColor();
         }
      }    
   }

   private void setBackgroundColor()
   {
      sBackgroundColor = ColorPrefs.getBackgroundColor();
      // First set the background color on the tab components
      fContentsTab.setBackground(sBackgroundColor);
      fIndexTab.setBackground(sBackgroundColor);
      fSearchTab.setBackground(sBackgroundColor);
      fDemosTab.setBackground(sBackgroundColor);
   }

   private void setTextColor()
   {
      sTextColor = ColorPrefs.getTextColor();
      // Now set the foreground color on the tab components
      fContentsTab.setForeground(sTextColor);
      fIndexTab.setForeground(sTextColor);
      fSearchTab.setForeground(sTextColor);
      fDemosTab.setForeground(sTextColor);
   }

   /**
    * Triggers a repopulation of the contents of the tab panel
    * when the product filtering preferences change, and applies
    * font changes to the tabs.
    */
   private class HelpPrefsListener implements PrefListener, FontListener
   {
      /**
       * Filter changes are applied only when displayed. Otherwise they are deferred to addNotify.
       */
      public void prefChanged(PrefEvent event) {
         // If we're visible, re-populate
         // Otherwise, lazy evaluate: Set a flag, to indicate stale info, and
         // handle the event when this component is visible again
         if(fShowing) {
            repopulate();
            fStaleInfo = false;
         }
         else {
            fStaleInfo = true;
         }
      }

      /**
       * The font is stored in sFont so getNavigatorFont matches the tabs.
       */
      public void fontChanged(Font newFont) {
         sFont = newFont;
         fContentsTab.setFont(newFont);
         fIndexTab.setFont(newFont);
         fSearchTab.setFont(newFont);
         fDemosTab.setFont(newFont);
      }
   }

   /** Query for the font used in the help navigator
    *
    * @return      	A Font object
    */
   static Font getNavigatorFont()
   {
      return sFont;
   }

   /** Get the background color used in the help navigator
    *
    * @return      	A Color object
    */
   static Color getBackgroundColor()
   {
      return sBackgroundColor;
   }

   /** Get the foreground color used in the help navigator
    *
    * @return      	A Color object
    */
   static Color getTextColor()
   {
      return sTextColor;
   }

   /**
    * Overridden to support lazy-evaluation of changes due to preferences changes.
    */
   public void addNotify()
   {
      // Runs when the panel joins a displayable hierarchy, which is where a deferred repopulation
      // is carried out.
      super.addNotify();
      fShowing = true;
      if (fStaleInfo) {
         repopulate();
         fStaleInfo = false;
      }
   }

   /**
    * Overridden to support lazy-evaluation of changes due to preferences changes.
    */
   public void removeNotify()
   {
      super.removeNotify();
      fShowing = false;
   }

   /**
    * Listener for when the help info changes.
    */

   private class HelpInfoListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e) {
         // If we're visible, re-populate
         // Otherwise, lazy evaluate: Set a flag, to indicate stale info, and
         // handle the event when this component is visible again
         if(fShowing) {
            repopulate();
            fStaleInfo = false;
         }
         else {
            fStaleInfo = true;
         }
      }
   }

   /**
    * Listeners may call this off the event-dispatch thread. The Swing work is always done on that
    * thread, either directly or through invokeLater.
    */
   private void repopulate() {
      // Handle the event
      if(SwingUtilities.isEventDispatchThread()) {
         repopulateTabPanelMethod();
      }
      else {
         SwingUtilities.invokeLater(new RepopulateTabPanelThread());
      }
   }

   private void repopulateTabPanelMethod() {
      populateTabPanel(false, true);
   }

   private class RepopulateTabPanelThread implements Runnable
   {
      public void run() {
         repopulateTabPanelMethod();
      }
   }

   /** Forwards the syncToc request to the contents tab
    *
    */
   void syncTOC()
   {
      fContentsTab.syncTOC(); 
   }

   /** Forwards the info to the demos tab to display data about the 
    * given category and product
    *
    * @param category     The category to display data about.
    * @param product      The product to display data about.
    */
   void showDemosTab(String category, String product)
   {
      SwingUtilities.invokeLater(new ShowDemosThread(category, product));
   }

   /** Forwards the info to the search tab, bringing the search tab forward to
    * display the search results.
    *
    * @param searchString The text to search for.
    */
   void docSearch(String searchString)
   {
      SwingUtilities.invokeLater(new SearchDocThread(searchString));
   }

   private class SearchDocThread implements Runnable 
   {
      private String fSearchString; 

      public SearchDocThread(String searchString) {
         fSearchString = searchString;
      }

      public void run() {
         // The listener is detached so that selecting the tab does not call fSearchTab.populate()
         // or setIsShowing(false) before doSearch runs. It is reattached afterwards.
         fTabPanel.removeChangeListener(fTabChangeListener);
         fTabPanel.setSelectedComponent(fSearchTab);
         fSearchTab.doSearch(fSearchString);
         fTabPanel.addChangeListener(fTabChangeListener);
      }
   }

   // Selects the contents tab on the event-dispatch thread
   void bringContentsTabForward()
   {
      SwingUtilities.invokeLater(new BringContentsTabForwardThread());
   }

   private class BringContentsTabForwardThread implements Runnable {
      public void run() {
         fTabPanel.setSelectedComponent(fContentsTab);
      }
   }

   // Index of the currently selected tab
   int getForwardTabIndex()
   {
      return fTabPanel.getSelectedIndex();
   }

   private class ShowDemosThread implements Runnable 
   {
      private String fCategory, fProduct; 

      public ShowDemosThread(String category, String product) {
         fCategory = category;
         fProduct = product;
      }

      public void run() {
         // Detached so the listener's no-argument populate() does not run. This populates the
         // demos tab with the given category and product instead.
         fTabPanel.removeChangeListener(fTabChangeListener);
         fTabPanel.setSelectedComponent(fDemosTab);
         fDemosTab.populate(fCategory, fProduct);
         fTabPanel.addChangeListener(fTabChangeListener);
      }
   }

   private class TabChangeListener implements ChangeListener
   {
      public void stateChanged(ChangeEvent e) {
         // The contents branch returns early, so setIsShowing(false) is reached only when another
         // tab is selected.
         if (fTabPanel.getSelectedComponent() == fContentsTab) {
            fContentsTab.setIsShowing(true);
            fContentsTab.syncTOC();
            return;
         }
         else if (fTabPanel.getSelectedComponent() == fIndexTab) {
            // The index, search and demos tabs populate each time they are selected, not up front.
            fIndexTab.populate();
         }
         else if (fTabPanel.getSelectedComponent() == fSearchTab) {
            fSearchTab.populate();
         }
		 else if (fTabPanel.getSelectedComponent() == fDemosTab) {
            fDemosTab.populate();
         }
         fContentsTab.setIsShowing(false);
      }
   }
}
