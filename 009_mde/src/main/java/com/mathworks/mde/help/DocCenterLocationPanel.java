package com.mathworks.mde.help;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Panel for choosing the documentation location.
 * 
 */
class DocCenterLocationPanel implements ComponentBuilder {
   /** Listener for setting changes. */
   private final DocCenterSettingListener fDocCenterSettingListener;

   /**
    * Private button action listener. Sets state and fires event when action
    * occurs.
    * 
    */
   private class ButtonActionListener implements ActionListener {
      
      /**
       * The location this button stands for.
       */
      private final DocLocation iDocLocation;
      
      private ButtonActionListener(DocLocation aDocLocation) {
         iDocLocation = aDocLocation;
      }
      
      /**
       * The local selection is stored before the event is dispatched, so getSelectedLocation is
       * already current when listeners run.
       */
      @Override
      public void actionPerformed(final ActionEvent aActionEvent) {
         // Update the state for the button.
         fSelectedLocation = iDocLocation;
         // Fire a setting changed event.
         DocCenterSettingChangedEventDispatcher.getInstance()
               .docCenterLocationChanged(fSelectedLocation);
      }
      
   }
   
   /** Panel with the location radio buttons. */
   private final MJPanel fPanel;
   /** The button for enabling web docs */
   private final MJRadioButton fWebButton;
   /** The button for enabling installed docs */
   private final MJRadioButton fInstalledButton;
   /** The location of the docs. */
   private DocLocation fSelectedLocation;

   /**
    * Create the panel with the given location selected.
    */
   DocCenterLocationPanel(DocLocation aDocLocation) {
      // Basic setup for GUI test.
      fPanel = new MJPanel();
      fPanel.putClientProperty("mwjavaguitest.instance", this); //$NON-NLS-1$
      fPanel.setName("DocCenterLocationPanel"); //$NON-NLS-1$
      fPanel.setLayout(new BorderLayout());
      // Any location other than WEB selects the Installed button.
      fSelectedLocation = aDocLocation;

      // Create the controls.
      boolean selected = fSelectedLocation == DocLocation.WEB;
      // The group keeps at most one of the two buttons selected.
      final ButtonGroup buttonGroup = new ButtonGroup();
      fInstalledButton = new MJRadioButton(HelpUtils
            .getLocalizedString("prefs.doc_location.installed"));
      fInstalledButton.setName("DocCenterLocationInstalledButton"); //$NON-NLS-1$
      fInstalledButton.setSelected(!selected);
      fInstalledButton.addActionListener(new ButtonActionListener(DocLocation.INSTALLED));
      buttonGroup.add(fInstalledButton);
      fWebButton = new MJRadioButton(HelpUtils
            .getLocalizedString("prefs.doc_location.web"));
      fWebButton.setName("DocCenterLocationWebButton"); //$NON-NLS-1$
      fWebButton.setSelected(selected);
      fWebButton.addActionListener(new ButtonActionListener(DocLocation.WEB));
      buttonGroup.add(fWebButton);

      // Layout the panel.
      final PanelBuilder panelBuilder = new PanelBuilder(new FormLayout("2dlu, pref", "pref, pref")); //$NON-NLS-1$ //$NON-NLS-2$
      // The layout has a 2dlu indent column, and both buttons sit in column 2, one per row.
      final CellConstraints cellConstraints = new CellConstraints();
      panelBuilder.add(fInstalledButton, cellConstraints.xy(2, 1));
      panelBuilder.add(fWebButton, cellConstraints.xy(2, 2));

      // Set the accessible name
      panelBuilder.getPanel().getAccessibleContext().setAccessibleName(
            HelpUtils.getLocalizedString("prefs.doc_location.title"));

      // Panel title.
      panelBuilder.setBorder(BorderFactory.createTitledBorder(HelpUtils
            .getLocalizedString("prefs.doc_location.title")));

      // Add everything to the parent, encompassing, panel.
      fPanel.add(panelBuilder.getPanel());

      // Register a setting listener in order to update the display.
      fDocCenterSettingListener = new DocCenterSettingListener() {
         // Keeps the buttons in step with location events from other sources. It changes only the
         // buttons, not fSelectedLocation.
         @Override
         public void docCenterSettingChanged(final DocCenterSettingChangedEventDispatcher.DocCenterSettingChangedEvent aEvent) {
            switch (aEvent) {
               case LOCATION_WEB:
                  // Each button is set only when its state differs, so no redundant change is
                  // made.
                  if (!fWebButton.isSelected()) {
                     fWebButton.setSelected(true);
                  }
                  if (fInstalledButton.isSelected()) {
                     fInstalledButton.setSelected(false);
                  }
                  break;
               case LOCATION_INSTALLED:
                  if (fWebButton.isSelected()) {
                     fWebButton.setSelected(false);
                  }
                  if (!fInstalledButton.isSelected()) {
                     fInstalledButton.setSelected(true);
                  }
                  break;
               default:
                  break;
            }
         }

      };

      // Each panel keeps its own listener, which its removeListeners unregisters.
      DocCenterSettingChangedEventDispatcher.getInstance().addDocCenterSettingListener(
            fDocCenterSettingListener);
   }

   /**
    * Implement ComponentBuilder.
    * 
    * @return my panel
    */
   @Override
   public JComponent getComponent() {
      return fPanel;
   }

   /**
    * Return the location of the docs.
    * 
    * @return the location of docs.
    */
   DocLocation getSelectedLocation() {
      return fSelectedLocation;
   }

   /**
    * Centralized method for removing listeners. This routine should be called
    * by the parent container prior to closing.
    */
   void removeListeners() {
      // Must be called before the owning container closes, or the listener stays registered with
      // the shared dispatcher.
      DocCenterSettingChangedEventDispatcher.getInstance()
            .removeDocCenterSettingListener(fDocCenterSettingListener);
   }
}
