package com.mathworks.activationclient.view.confirm;

import com.mathworks.instwiz.InstWizard;

public class ConfirmationPanelFactory {

   /**
    * This is a static factory that cannot be instantiated.
    */
   private ConfirmationPanelFactory() {}

    /**
     *
     * @param wiz The Wizard that owns this panel
     * @param controller The controller to notify of events
     * @return A wizard panel whose implemented interface is ConfirmationPanel 
     */
    static public ConfirmationPanel createPanel(
            final InstWizard wiz,
            final ConfirmationPanelController controller) {


        ConfirmationPanelImpl result = new ConfirmationPanelImpl(wiz, controller);

         // The controller gets the panel before it is returned, so it can set text and button
         // state on it right away.
         controller.setPanel(result);

        return result;
    }

}
