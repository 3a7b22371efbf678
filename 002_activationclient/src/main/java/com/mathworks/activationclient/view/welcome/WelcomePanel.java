package com.mathworks.activationclient.view.welcome;

import com.mathworks.activationclient.view.PanelInterface;
import com.mathworks.instwiz.InstWizard;

/**
 * The welcome panel, the first panel of the activation wizard.
 */
public interface WelcomePanel
  extends PanelInterface
{
    void setRecommended(boolean c);
    
    void setPreLoggedIn();

    InstWizard getApp();

    /**
     * The value behind the checkbox in the welcome panel's proxy dialog.
     */
    void setDcAnonymous(boolean anonymous);
    boolean isDcAnonymous();
}
