package com.mathworks.toolbox.simulink.selectiondialog;

import java.util.ResourceBundle;

public class SignalNavigationListWidget extends NavigationListWidget
{
    protected void construct()
    {
        // Icon file names used for the tree
        String[] fIconFileNames = { "resources/SubsystemIcon.gif", "resources/SignalIcon.gif" };

        // Mapping between leaf items and icons, also used as the partition type vector
        String[] fIconRelationships = { "SubSystem", null };

        // Column title strings
        String[] fTitleStrings = { sRes.getString("titlestring.Name"),
                                   sRes.getString("titlestring.Path"),
                                   sRes.getString("titlestring.TestPoint"),
                                   sRes.getString("titlestring.Dimensions"),
                                   sRes.getString("titlestring.Type") };

        // Column widths
        int[] fWidths = { 190, 175, 65, 75, 85 };

        // Pass the icon file names into super class
        setItemIconFileNames( fIconFileNames );
        setItemTypeIconRelationships( fIconRelationships );
        setTitleStrings( fTitleStrings );
        setColumnWidths( fWidths );

        // Pass the partition type vector into the super class
        setPartitionTypes( fIconRelationships );

        // Call the super class's construct() method
        super.construct();
    }

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}
