/*
 * Callbacks the activation type panel makes on its controller: taking its panel, reporting which
 * radio option was selected, and updating the model for that choice.
 */
package com.mathworks.activationclient.view.type;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface ActivationTypePanelController extends PanelControllerInterface {

    public void setPanel(ActivationTypePanel aPanel);

    public void snuSelected();

    public void dcSelected();

    public void updateModelSnu();

    public void updateModelDc();

}
