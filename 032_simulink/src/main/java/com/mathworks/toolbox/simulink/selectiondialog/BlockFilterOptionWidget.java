package com.mathworks.toolbox.simulink.selectiondialog;

import java.util.ResourceBundle;

/**
 * The filter of the block selection dialog: the block name typed, and all blocks or the masked ones only.
 */
public class BlockFilterOptionWidget extends FilterOptionWidget
{
    public BlockFilterOptionWidget()
    {
        super(sRes.getString("string.BlockName"));
    }

    protected void construct()
    {
        String[] optionItems = { sRes.getString("string.AllBlocks"),
                                 sRes.getString("string.MaskedBlocksOnly") };
        setFilterOptions( optionItems );
        setDefaultFilterOption(0);
        setExcludedTypes(new String[0]);
        super.construct();
    }

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}
