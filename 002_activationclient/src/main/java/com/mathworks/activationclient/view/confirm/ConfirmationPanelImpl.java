/*
 * Builds the confirmation step of the activation wizard: a bold heading over a scrollable editor
 * pane showing confirmation text, with Back, Activate, Cancel and Help buttons. Back, Activate and
 * Help forward to the ConfirmationPanelController given to the constructor; the text is supplied
 * afterwards through setConfirmationText.
 */
package com.mathworks.activationclient.view.confirm;

import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.PrintableEditorPane;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class ConfirmationPanelImpl extends CommercialActivationPanel implements ConfirmationPanel {

   private final JEditorPane fEditorPane;
   private final WIButton fNextButton;
   private final WIButton fBackButton;

   /**
    * Constructor; creates the components
    * 
    * @param wizard the containing InstWizard
    * @param controller the controller to notify of button events
    */
   ConfirmationPanelImpl(final InstWizard wizard,
                         final ConfirmationPanelController controller) {

      super(wizard, wizard.getResources().getString("confirm.title"));

      // Create the buttons
      WIButtonFactory bf = wizard.getButtonFactory();

      fBackButton = bf.createBackButton(new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            controller.backButton();
         }
      });

      WIResourceBundle resources = getResources();
      // The Activate button acts as this panel's next button and reports to controller.nextButton;
      // its label uses the same button.activate key that CommercialActivationPanel adds.
      fNextButton = bf.createButton(resources.getString("button.activate"), KeyEvent.VK_A, new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            controller.nextButton();
         }
      });

      // The cancel button is created without an action here, so its behaviour comes from the
      // button factory.
      WIButton cancelButton = bf.createCancelButton();

      WIButton helpButton = bf.createHelpButton(new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            controller.helpButton();
         }
      });

      // Create the components and add to this
      String key = "confirm.bold";
      String info = resources.getString(key);
      WILabel boldLabel = new WILabel(info);
      boldLabel.setFont(getBoldFont());

      // Starts empty; setConfirmationText fills it later.
      fEditorPane = new PrintableEditorPane(wizard, "");

      JScrollPane sp = new JScrollPane(fEditorPane);
      // A zero preferred viewport size stops long text from growing the panel; the grid bag
      // weights below decide the scroll pane's actual size.
      sp.getViewport().setPreferredSize(new Dimension(0, 0));

      // Set up the button panel
      JPanel buttonPanel = layoutButtons(new WIButton[]{fBackButton, fNextButton},
                                         new WIButton[]{cancelButton, helpButton});
      add(buttonPanel, BorderLayout.SOUTH);

      // Add components to the center
      JPanel centerPanel = new JPanel(new GridBagLayout());

      final int sp1 = getSpace();
      // Half spacing separates the heading from the text, e.g. a space of 10 gives 5 between them
      // and 10 at the outer edges; integer division makes 11 give 5 as well.
      final int sp2 = sp1 / 2;

      add(centerPanel, BorderLayout.CENTER);

      GridBagConstraints storage = new GridBagConstraints();

      storage.anchor = GridBagConstraints.NORTHWEST;
      storage.gridx = 1;
      storage.fill = GridBagConstraints.HORIZONTAL;
      storage.gridheight = 1;
      int mainImageWidth = getMainImageWidth();
      // The left inset is the main image width, matching the row below so heading and text share a
      // left edge.
      storage.insets = new Insets(sp1, mainImageWidth, sp2, sp1);
      centerPanel.add(boldLabel, storage);

      storage.gridy = 1;
      // Row 1 takes all extra space in both directions, so resizing the wizard grows only the text
      // area.
      storage.fill = GridBagConstraints.BOTH;
      storage.weightx = 1.0;
      storage.weighty = 1.0;
      storage.insets = new Insets(sp2, mainImageWidth, sp1, sp1);
      centerPanel.add(sp, storage);

      setFocusOrder(new Component[]{fBackButton, fNextButton, cancelButton, helpButton});
      String name = getName();
      // The Activate button is passed for both default button arguments.
      setDefaults(fNextButton, fNextButton, name);

      centerPanel.setOpaque(false);

   }

   public void setConfirmationText(String confirmationText) {
      fEditorPane.setText(confirmationText);
      // Moving the caret to 0 scrolls the pane back to the start of the new text.
      fEditorPane.setCaretPosition(0);
   }

   public WIButton getNextButton() {
      return fNextButton;
   }

   public void setNextButtonEnabled(boolean enabled) {
      fNextButton.setEnabled(enabled);
   }

   public WIPanel getPanel() {
      return this;
   }

   JEditorPane getEditorPane() {
      return fEditorPane;
   }

   WIButton getBackButton() {
      return fBackButton;
   }
}
