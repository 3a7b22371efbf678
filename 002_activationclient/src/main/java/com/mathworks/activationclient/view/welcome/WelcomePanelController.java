/*
 * Controller of the welcome page: it records whether to activate online and the DcAnonymous flag,
 * read back by isDcAnonymous, and gives a service location.
 */
package com.mathworks.activationclient.view.welcome;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface WelcomePanelController extends PanelControllerInterface {

    void setPanel(WelcomePanel panel);

    void activateOnline(boolean activateOnline);

    void setDcAnonymous(boolean dcAnonymous);

    boolean isDcAnonymous();

    String getServiceLocation();
}
