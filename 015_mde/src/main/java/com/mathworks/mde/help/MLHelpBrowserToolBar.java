package com.mathworks.mde.help;

import com.mathworks.help.helpui.ComponentHelper;
import com.mathworks.html.HtmlActions;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;

/**
 * Toolbar UI for the Help Browser.
 * Adds a client property used by the test harness.
 */
public class MLHelpBrowserToolBar extends com.mathworks.help.helpui.HelpBrowserToolBar implements ComponentBuilder
{
    MLHelpBrowserToolBar(HtmlActions htmlActions, ComponentHelper componentHelper)
    {
        super(htmlActions, componentHelper);
        // Maps the Swing component back to this wrapper rather than to itself, so code holding
        // only the component can reach this toolbar object.
        getComponent().putClientProperty("mwjavaguitest.instance", this);
    }

    @Override
    public JComponent getComponent()
    {
        return super.getComponent();
    }
}
