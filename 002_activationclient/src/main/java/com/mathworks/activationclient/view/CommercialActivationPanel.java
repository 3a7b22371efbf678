/*
 * Base for activation wizard panels that extends the superclass's bottom button text resource keys
 * with the activate and help button keys, so those labels are included wherever the keys are used.
 */
package com.mathworks.activationclient.view;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIPanel;

import java.util.Collection;

public abstract class CommercialActivationPanel extends WIPanel {

   protected CommercialActivationPanel(InstWizard wiz, String title) {
      super(wiz, title);
   }   

   @Override
   protected Collection<String> getBottomButtonTextResourceKeys() {
      Collection<String> keys = super.getBottomButtonTextResourceKeys();
      
      keys.add("button.activate");
      keys.add("button.help");

      return keys;
   }
}
