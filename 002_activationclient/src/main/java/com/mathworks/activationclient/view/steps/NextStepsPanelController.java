/*
 * Controller of the next-steps page, giving its panel a machine id and a user name through
 * getters.
 */
package com.mathworks.activationclient.view.steps;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface NextStepsPanelController extends PanelControllerInterface {

    void setPanel(NextStepsPanel panel);

    String getMachineID();

    String getUserName();
}
