/*
 * Adds setters for the selection and visibility of the final page's checkbox to the shared panel
 * interface.
 */
package com.mathworks.activationclient.view.finish;

import com.mathworks.activationclient.view.PanelInterface;

public interface FinalPanel extends PanelInterface {

    void setStartMatlabSelected(final boolean selected);

    void setStartMatlabVisible(final boolean visible);
}
