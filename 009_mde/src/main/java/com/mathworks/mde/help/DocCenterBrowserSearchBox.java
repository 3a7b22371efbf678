package com.mathworks.mde.help;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.helpsearch.suggestion.SearchEngineSuggestionProvider;
import com.mathworks.mde.help.suggestion.FullSuggestionRequest;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.search.SearchEngine;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.SearchTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The search box of the Doc Center browser, with a suggestion popup.
 * 
 */
public class DocCenterBrowserSearchBox implements ComponentBuilder {
   /** Popup width for suggestions */
   private final static int SUGGESTION_POPUP_WIDTH = ResolutionUtils.scaleSize(450);
   /** Minimum search field width */
   private final static int MINIMUM_FIELD_WIDTH = ResolutionUtils.scaleSize(198);
   /** Most suggestions allowed per group */
   private static final int MAX_PER_GROUP = 5;
   /** Holds the component for display */
   private final JComponent fComponent;
   /** Holds the actual search field. */
   private final SearchTextField fSearchTextField;
   /** List of suggestions */
   private PopupList fPopupList;

   /**
    * Create and configure the search box component.
    */
   public DocCenterBrowserSearchBox() {
      // Manually create the search field.
      final String promptText = HelpUtils.getLocalizedString("doccenter.web.search");
      // The prompt text passed here is also measured below to size the panel, so both must use the
      // same string.
      fSearchTextField = new SearchTextField(promptText);
      Font theFont = fSearchTextField.getComponent().getFont();
      final FontMetrics fontMetrics = fSearchTextField.getComponent().getFontMetrics(theFont);
      fSearchTextField.addSearchTextFieldListener(new SearchActionListener());
      fSearchTextField.getComponent().setName("SearchField");
      // Lets the field hand focus onward rather than keeping it.
      fSearchTextField.enableFocusRelinquishing();
      
      // Create the textfield panel.
      final int widthForPanel = computePanelWidth(promptText, fontMetrics);
      // The panel's width is fixed at construction, so a later change of font or prompt text does
      // not resize it.
      fComponent = new SearchPanel(widthForPanel);
      fComponent.putClientProperty("mwjavaguitest.instance", this);
      fComponent.setName("SearchComponent");
      fComponent.setLayout(new BorderLayout());
      fComponent.setOpaque(false); // Allow ToolStrip background to shine thru
      
      // Suggestion popup list
      fPopupList = new PopupList(new DefaultListModel()) {
         // Caps the list at its preferred size, so the popup is never stretched past the size set
         // in resetSuggestionPopupSize.
         @Override
         public Dimension getMaximumSize() {
            return getPreferredSize();
         }
      }; 
      fPopupList.setName("SuggestionPopupList");
      fPopupList.addListActionListener(new ListActionListener() {
         @Override
         public void listItemSelected(ListActionEvent leAction) {
            // Get the action, hide the popup, then fire the action.
            Action plAction = (Action) leAction.getListItem().getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
            // Items without an action attribute are ignored and leave the popup open.
            if (plAction != null) {
               // The popup is hidden before the action fires, so the action runs with no popup
               // still on screen.
               hideSuggestionPopup();
               plAction.actionPerformed(leAction);
            }
         }
      });      
      // Action to pop up the links list - bound to "down" arrow
      AbstractAction leAction = new AbstractAction() {
         public void actionPerformed(ActionEvent aLAE) {
            // This returns true when no popup is shown. In that case, pressing down reloads the
            // suggestions for the current text, which opens the popup if there are any.
            if (isSuggestionPopupVisible()) {
               updateModel(DocCenterBrowserSearchBox.this.fSearchTextField.getSearchText());
            } else {
               // Make the popup's window focusable so the list can be
               // navigated with the keyboard.
               final Window parent = SwingUtilities.windowForComponent(fPopupList);
               // Only a JWindow parent is made focusable; any other parent window is left as it
               // is.
               if (parent instanceof JWindow) {
                  parent.setFocusableWindowState(true);
               }
               fPopupList.setFocusable(true);
               fPopupList.requestFocus();
               // Selects index 1, the second row, as the first keyboard position.
               fPopupList.setSelectedIndex(1);
               fPopupList.repaint();
            }
         }
      };
      // Bind the action to the "down" arrow key
      String downArrowKey = "DOWN";
      // The string "DOWN" is both the key name and the action-map key, so the two maps stay linked
      // through it.
      KeyStroke boundKey = KeyStroke.getKeyStroke(downArrowKey);
      // Swallow the key in the search field so nothing special happens
      fSearchTextField.getComponent().getInputMap().put(boundKey, "none");
      // ...but handle it in the parent component.
      fComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(boundKey, downArrowKey);
      // The field maps the key to "none", so the ancestor binding on the panel is what handles it
      // while the field has focus.
      fComponent.getActionMap().put(downArrowKey, leAction);
      
      // Set the parent panel's layout and add the component.
      fComponent.setLayout(new BorderLayout());
      // Added at CENTER, so the field fills whatever width SearchPanel reports.
      fComponent.add(fSearchTextField.getComponent(), BorderLayout.CENTER);
      
      // Add a bit of horizontal space between the panel and the search box.
      fComponent.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
   }

   /**
    * Compute the panel width from the width of the prompt text, but never
    * less than the minimum field width.
    *
    * @param aText
    *           Prompt text of the search field
    * @param aFontMetrics
    *           Font metrics
    * @return Width for the panel
    */
   private static int computePanelWidth(String aText,
                                        FontMetrics aFontMetrics) {
      int iPanelWidth = 0;
      if (aText != null && aFontMetrics != null) {
         final String theSearchText = aText;
         final int largeWidth = SwingUtilities.computeStringWidth(aFontMetrics, theSearchText);
         // For example, a 150-pixel prompt gives 182, which is below the minimum, so the minimum
         // is used; a 200-pixel prompt gives 232.
         final int subtraction = 32; // Allow for margins and search icon.
         iPanelWidth = largeWidth + subtraction;
      }
      // Null text or metrics leave the width at 0, so the result is the minimum field width.
      return Math.max(MINIMUM_FIELD_WIDTH, iPanelWidth);
   }

   /**
    * Get the Doc Center DocConfig.
    */
   protected static DocConfig getDocConfig() {
      return DocCenterDocConfig.getInstance();
   }

   /**
    * Implement ComponentBuilder.
    *
    * @return search panel
    */
   @Override
   public JComponent getComponent() {
      return fComponent;
   }

   /**
    * Create the suggestion provider.
    * 
    * @return DocumentationSuggestionProvider used to obtain suggestions
    * 
    * @throws IOException
    */
   public static DocumentationSuggestionProvider createSuggestionProvider() throws IOException {
      final DocConfig docConfig = getDocConfig();
      final SearchConfig searchConfig = docConfig.getSearchConfig();
      final DocumentationSet docSet = docConfig.getDocumentationSet();
  
      // A new search engine is built on every call. The caller owns the returned provider and must
      // close it, as updateModel does with try-with-resources.
      final SearchEngine searchEngine = DocSearchEngineFactory.createSearchEngine(searchConfig, docSet);
      final ProductFilter productFilter = docConfig.getProductFilter();
      DocCenterItemResolver DocCenterItemResolver = new DocCenterItemResolver(docSet);
      // Suggestions are matched against the BODY field and limited by the product filter applied
      // to the PRODUCT field.
      return new SearchEngineSuggestionProvider(searchEngine, DocumentationSearchField.BODY, DocCenterItemResolver, productFilter.getSearchExpressionFilter(DocumentationSearchField.PRODUCT));
   }
   
   /**
    * Return the information types to suggest.
    */
   public static Collection<InformationType> getTypesToSuggest() {
      return EnumSet.of(InformationType.FUNCTIONS, InformationType.SYSTEM_OBJECTS);
   }
   
   /**
    * Update the model. This is necessary when the search text changes.
    * 
    * @param searchText New search text
    */
   public void updateModel(final String searchText) {
      try {
         final DefaultListModel model;
         // Text of zero or one character yields an empty model, which hides the popup. A null text
         // throws here, and the exception is reported by the catch below.
         if (searchText.length() > 1) {
            // One provider is opened and closed for each request.
            try (final DocumentationSuggestionProvider dcSuggestionProvider = createSuggestionProvider()) {
               model = new FullSuggestionRequest(dcSuggestionProvider, getTypesToSuggest(), searchText, 5).getModel();
            }
         }
         else {
            model = new DefaultListModel();
         }
         // This method runs on a worker thread, so the model is applied on the event dispatch
         // thread.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               // The results are dropped if the text changed meanwhile, so a slower earlier
               // request cannot overwrite the suggestions for newer text.
               if (fSearchTextField.getSearchText().equals(searchText)) {
                  fPopupList.setModel(model);
                  if (model.isEmpty()) {
                     hideSuggestionPopup();
                  } else {
                     showSuggestionPopup();
                  }
               }
            }
         });
      } catch (Exception e) {
         // Report the error and hide suggestions that may no longer match the text.
         e.printStackTrace();
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               if (fSearchTextField.getSearchText().equals(searchText)) {
                  hideSuggestionPopup();
               }
            }
         });
      }
   }
   
   /**
    * Hide the suggestion popup.
    * 
    */
   private void hideSuggestionPopup() {
      // This is true only when a popup overlay is stored; with no popup, the call does nothing.
      if (!isSuggestionPopupVisible()) {
         final Disposable popupComponent = (Disposable) fComponent.getClientProperty("PopupComponent");
         // The overlay is disposed before the property is cleared, and focus goes back to the
         // field.
         popupComponent.dispose();
         fSearchTextField.requestFocus();
         fComponent.putClientProperty("PopupComponent", null);
      }
   }
   
   /**
    * Show/reveal the suggestion popup. 
    * 
    */
   private void showSuggestionPopup() {
      // Keep the list unfocusable while the popup is shown or packed.
      fPopupList.setFocusable(false);
      // The size is reset before showing or repacking, so the overlay picks up the new row count.
      resetSuggestionPopupSize();
      // If no overlay is stored yet, a new popup is opened and remembered. Otherwise the existing
      // one is repacked to the new size.
      if (isSuggestionPopupVisible()) {
         final Overlay popupComponent;
         popupComponent = ToolstripSections.showPopup(fComponent, fPopupList);
         fComponent.putClientProperty("PopupComponent", popupComponent);
      } else { 
         OverlayManagers.get(fPopupList).packOverlay(fPopupList);
      }
      // The list becomes focusable again only after the popup is placed.
      fPopupList.setFocusable(true);
   }

   /**
    * Returns true when no suggestion popup is currently shown, the opposite
    * of what the name suggests.
    */
   public boolean isSuggestionPopupVisible() {
	  final Overlay popupComponent = ((Overlay) fComponent.getClientProperty("PopupComponent"));
      // The client property "PopupComponent" is the only state that tracks the popup. A null value
      // means none is shown.
      return popupComponent == null;
   }
   
   /**
    * Reset the suggestion popup size to the fixed popup width.
    * 
    */
   private void resetSuggestionPopupSize() {
      // Clearing the preferred size first makes Swing recompute the height from the current model.
      fPopupList.setPreferredSize(null);
      Dimension preferredSize = fPopupList.getPreferredSize();
      // Only the width is fixed, while the height follows the number of rows.
      preferredSize.width = SUGGESTION_POPUP_WIDTH;
      fPopupList.setPreferredSize(preferredSize);
   }
      
   /**
    * Listen for/respond to search actions generated by the search field.
    * 
    * - Navigate to the search results page.
    * - Update the search list.
    * 
    */
   private class SearchActionListener implements SearchTextField.Listener {
      @Override
      public void search(final String srs) {
         // Navigate to the specified location.
         if ((srs != null) && !srs.isEmpty()) {
            // Null or empty text never navigates.
            String locationToNavigateTo = DocCenterUtils.buildDocCenterSearchUrl(srs);
            // The popup is closed before the browser moves to the results page.
            hideSuggestionPopup();
            MLHelpServices.setCurrentLocation(locationToNavigateTo);
         }
      }

      @Override
      public void searchCleared() {
         // Not used.
      }

      /**
       * Every text change starts its own thread. Overlapping requests are settled by the text
       * check in updateModel.
       */
      @Override
      public void searchTextChanged(final String newText) {
         // Update the search suggestion list.
         new Thread("DocCenterBrowserSearchBox") {
            public void run() {
               updateModel(newText);
            }
         }.start();
      }
   }

   /**
    * Panel wrapping the search field.
    *
    */
   private class SearchPanel extends MJPanel {
      /** The preferred width. */
      private final int iPreferredWidth;

      /**
       * Construct a panel wrapping the search field.
       * 
       * @param aPreferredWidth Preferred width of the panel.
       */
      private SearchPanel(int aPreferredWidth) {
         iPreferredWidth = aPreferredWidth;
      }

      /** @see javax.swing.JPanel#getPreferredSize() */
      @Override
      public Dimension getPreferredSize() {
         Dimension stfSize = fSearchTextField.getComponent().getPreferredSize();
         // The width comes from the constructor, while the height follows the field.
         final Dimension preferredSize = new Dimension(iPreferredWidth, (int) stfSize.getHeight());
         return preferredSize;
      }
      
      /** @see javax.swing.JComponent#getMaximumSize() */
      @Override
      public Dimension getMaximumSize() {
         // Maximum equals preferred, so layouts never widen the panel past the computed width.
         return getPreferredSize();
      }
      
      /** @see javax.swing.JComponent#requestFocusInWindow() */
      @Override
      public boolean requestFocusInWindow() {
         // Focus requests are forwarded to the search field, and the call always reports success.
         fSearchTextField.requestFocus();
         return true;
      }
      
      /** @see javax.swing.JComponent#isFocusOwner() */
      @Override
      public boolean isFocusOwner() {
         // Always reports true, whichever component really holds focus.
         return true;
      }
   }
   
   /**
    * Convenience routine to set the field text.
    * 
    * @param newText
    */
   public void setText(final String newText) {
      // Null is stored as an empty string.
      String textToSet = (newText == null) ? "" : newText; 
      // An equal value is not set again, so an unchanged text causes no update in the field.
      if (!textToSet.equals(getText())) {
         fSearchTextField.setSearchText(textToSet);
      }
   }
   
   /**
    * Get the field text.
    * 
    * @return search text
    */
   public String getText() {
      return fSearchTextField.getSearchText();
   }

}
