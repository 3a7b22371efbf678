package com.mathworks.toolbox.simulink.selectiondialog;

import java.util.ResourceBundle;

/**
 * The navigation list of the block selection dialog: subsystems and blocks, by name, path and type.
 */
public class BlockNavigationListWidget extends NavigationListWidget
{
    protected void construct()
    {
        String[] iconFileNames = { "resources/SubsystemIcon.gif", "resources/BlockIcon.gif" };
        // Subsystems are opened; the other items are blocks
        String[] iconRelationships = { "SubSystem", null };
        // The columns of the engine's layer data: name, path, port widths, port dimensions, type
        String[] titleStrings = { sRes.getString("titlestring.Name"),
                                  sRes.getString("titlestring.Path"),
                                  sRes.getString("titlestring.Ports"),
                                  sRes.getString("titlestring.Dimensions"),
                                  sRes.getString("titlestring.Type") };
        int[] widths = { 190, 175, 65, 75, 85 };
        setItemIconFileNames( iconFileNames );
        setItemTypeIconRelationships( iconRelationships );
        setTitleStrings( titleStrings );
        setColumnWidths( widths );
        setPartitionTypes( iconRelationships );
        super.construct();
    }

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}
