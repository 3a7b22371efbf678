/*
 * Controller of the final page, bound to its FinalPanel by setPanel and told through startMatlab
 * whether to start.
 */
package com.mathworks.activationclient.view.finish;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface FinalPanelController extends PanelControllerInterface {

    void setPanel(FinalPanel panel);

    void startMatlab(boolean start);
}
