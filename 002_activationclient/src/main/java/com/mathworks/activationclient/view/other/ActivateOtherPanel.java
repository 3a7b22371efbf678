/*
 * Controller-facing view for choosing self or other activation, with a user name that may be
 * required.
 */
package com.mathworks.activationclient.view.other;

import com.mathworks.activationclient.view.PanelInterface;

public interface ActivateOtherPanel extends PanelInterface {
    void setUserNameFieldText(String name);

    void setActivatingOther();

    void setActivatingSelf();

    void setUserNameRequired(boolean b);
}
