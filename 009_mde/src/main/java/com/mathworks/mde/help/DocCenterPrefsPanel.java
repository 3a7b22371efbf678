package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mlwidgets.help.DocCenterLocalizationPrefs;
import com.mathworks.mlwidgets.help.DocCenterProductPrefs;
import com.mathworks.mlwidgets.help.DocLocaleValidator;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.LocalizationModel;
import com.mathworks.mlwidgets.help.LocalizationModelBuilder;
import com.mathworks.mlwidgets.help.ModifyLocalizationModelBuilder;
import com.mathworks.mlwidgets.help.ProductFilterModel;
import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;

import java.util.Collection;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * Doc Center preferences overall manager class
 */
class DocCenterPrefsPanel implements HelpPrefsComponentPanel {
   private final MJPanel fPanel;
   private final DocCenterLocationPanel fDocCenterLocationPanel;
   private final DocCenterProductsPanel fDocCenterProductsPanel;
   private final HelpOnSelectionPanel fHelpOnSelectionPanel;
   private final LanguagePrefsPanel fLanguagePrefsPanel;
   private final DocCenterSettingListener fDocCenterSettingListener;

   /** Constructor */
   DocCenterPrefsPanel() {
      fPanel = new MJPanel();
      fPanel.putClientProperty("mwjavaguitest.instance", this); //$NON-NLS-1$
      fPanel.setName("DocCenterPrefsPanel"); //$NON-NLS-1$
      fPanel.setLayout(new MGridLayout(0, 1, 4, 4, 0x00020000));

      // Get the current doc location.
      final DocLocation location =
         DocCenterLocalizationPrefs.getDocCenterLocationSilently();

      // Create the panels, which are GUI wrappers for UI controls.
      fDocCenterLocationPanel = new DocCenterLocationPanel(location);
      // Both location-aware panels start from the same location read once here.
      fDocCenterProductsPanel = new DocCenterProductsPanel();
      fLanguagePrefsPanel = new LanguagePrefsPanel();
      fHelpOnSelectionPanel = new HelpOnSelectionPanel();
      // Layout the panel for the current location.
      layoutPanel(location);
      // Register a listener in order to update the display
      fDocCenterSettingListener = new DocCenterSettingListener() {
         @Override
         public void docCenterSettingChanged(final DocCenterSettingChangedEventDispatcher.DocCenterSettingChangedEvent aEvent) {
            switch (aEvent) {
               case LOCATION_WEB:
                  layoutPanel(DocLocation.WEB);
                  break;
               case LOCATION_INSTALLED:
                  layoutPanel(DocLocation.INSTALLED);
                  break;
               default:
                  break;
            }
         }
      };
      DocCenterSettingChangedEventDispatcher.getInstance()
            .addDocCenterSettingListener(fDocCenterSettingListener);
   }

   /**
    * Rebuild the display following a doc location change.
    * 
    * @param aDocLocation - Location of the doc.
    */
   private void layoutPanel(DocLocation aDocLocation) {
      // Get a locale validator for the new location setting, to decide
      // which sections to show.
      DocLocaleValidator localeValidator = new DocLocaleValidator(aDocLocation);
      Collection<LanguageLocale> allowedLocales = localeValidator.getAllowedLanguageLocales();
      
      // The sections depend on how many locales the new location allows.
      layoutPanel(allowedLocales);
   }
   
   
   /**
    * Rebuilds the panel in a fixed order: location when the modern browser is available, then
    * products, then language when more than one locale is allowed, then help on selection.
    */
   private void layoutPanel(Collection<LanguageLocale> aLocales) {
      // Remove all current sections from the panel and rebuild it.
      fPanel.removeAll();
      // Show the location panel only when the modern browser is available.
      if (HelpPrefs.isModernBrowserAvailable()) {
         fPanel.add(fDocCenterLocationPanel.getComponent());
      }
      fPanel.add(fDocCenterProductsPanel.getComponent());
      // Show the language panel only when more than one language is allowed.
      if (aLocales.size() > 1) {
         // With one allowed locale or none, there is nothing to choose, so the language section is
         // left out.
         fPanel.add(fLanguagePrefsPanel.getComponent());
      }
      fPanel.add(fHelpOnSelectionPanel.getComponent());
      // Redraw.
      fPanel.validate();
      // validate comes first after removeAll and add, so the new children are laid out before the
      // repaint.
      fPanel.repaint();
   }

   /**
    * Localization is saved first, then the product selection, then the help-on-selection choice.
    */
   @Override
   public void savePrefs() {
      // Always save the localization settings.
      DocCenterLocalizationPrefs.setLocalizationPreferences(buildLocalizationModel());
      
      // Save prefs for installed or web product selection.
      DocCenterProductPrefs.setSelectedProductPreferences(createProductFilterModel());
      
      HelpPopup.setShowHelpBrowserPreference(fHelpOnSelectionPanel.usingHelpBrowser());
   }

   /**
    * Build the product filter model from the products panel.
    */
   private ProductFilterModel createProductFilterModel() {
      final boolean showUninstalledProducts = fDocCenterProductsPanel.getShowUninstalledProducts();
      return new ProductFilterModel(fDocCenterProductsPanel.getSelectedProducts(), showUninstalledProducts);
   }
   
   private LocalizationModel buildLocalizationModel() {
      DocLocation selectedLocation = fDocCenterLocationPanel.getSelectedLocation();
      // A locale the chosen location does not allow is replaced by English before saving.
      LanguageLocale languageLocaleToSet = getLanguageLocaleToSet(selectedLocation, fLanguagePrefsPanel.getSelectedLocale());
      return ((LocalizationModelBuilder) new ModifyLocalizationModelBuilder(selectedLocation, languageLocaleToSet)).buildModel();
   }

   private static LanguageLocale getLanguageLocaleToSet(DocLocation aSelectedDocLocation,
         Locale aSelectedLanguageLocale) {
      DocLocaleValidator validator = new DocLocaleValidator(aSelectedDocLocation);
      LanguageLocale selectedLanguageLocale = LanguageLocale.fromLocale(aSelectedLanguageLocale);
      // For example, if the chosen location allows only English, any other selected language is
      // saved as English.
      if (validator.isAllowed(selectedLanguageLocale)) {
         return selectedLanguageLocale;
      }
      return LanguageLocale.ENGLISH;
   }

   @Override
   public void resetPrefs() {
      // Only the product selection is reset; location, language and help-on-selection stay as they
      // are.
      fDocCenterProductsPanel.resetSelectedProducts();
   }

   /**
    * Check that at least one product is selected when filtering is enabled.
    * 
    */
   @Override
   public boolean validateOptions() {
      boolean valid = true;
      
      final boolean isFiltering = fDocCenterProductsPanel.isProductFilterEnabled();
      // An empty product selection is an error only while filtering is enabled.
      if (isFiltering) {
         if (fDocCenterProductsPanel.getSelectedProducts().isEmpty()) {
            final String message = HelpUtils.getLocalizedString("filter.selection_error");
            // The message is shown relative to this panel, and false keeps the preferences from
            // being accepted.
            MJOptionPane.showMessageDialog(fPanel, message);
            valid = false;
         }
      }
      
      return valid;
   }

   @Override
   public void dispose() {
      // Removes the listeners registered by this panel and by its location and products panels.
      DocCenterSettingChangedEventDispatcher.getInstance().removeDocCenterSettingListener(fDocCenterSettingListener);
      fDocCenterProductsPanel.removeListeners();
      fDocCenterLocationPanel.removeListeners();
   }

   /** Return the client panel */
   @Override
   public JComponent getComponent() {
      return fPanel;
   }
}
