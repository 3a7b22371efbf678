package com.mathworks.toolbox.simulink.selectiondialog;

import java.util.ResourceBundle;

public class SignalFilterOptionWidget extends FilterOptionWidget
{
    public SignalFilterOptionWidget()
    {
        super(sRes.getString("string.SignalName"));
    }

    /**
     * The option items, default index and excluded types are all set before super.construct()
     * runs. SubSystem blocks are excluded.
     */
    protected void construct()
    {
        // Define default option items
        String[] OptionItems = { sRes.getString("string.AllSignals"),
                                 sRes.getString("string.NamedSignalsOnly"),
                                 sRes.getString("string.TestPointOnly")
                               };

        // The array of excluded block types
        String[] excludedTypes = { "SubSystem" };

        // Pass the filter options into super class
        setFilterOptions( OptionItems );

        // Set the default filter selection to "Named Signal Only"
        this.setDefaultFilterOption(1);

        // Set the excluded type list
        setExcludedTypes(excludedTypes);

        // Call the super class' construct() method
        super.construct();
    }

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}
