package com.mathworks.toolbox.simulink.buseditor;

import com.mathworks.mwswing.MJComboBox;

/**
 * Paints the data-type cell as the dimensions-mode cell is painted, with the choices of the data-type
 * editor; as that editor, it shows a type that is not among the choices too.
 */
class DataTypeCellRenderer extends DimensionsModeCellRenderer
{
    public DataTypeCellRenderer(MJComboBox editor)
    {
        super(choices(editor));
        this.setEditable(editor.isEditable());
    }

    private static String [] choices(MJComboBox editor)
    {
        String [] data = new String[editor.getItemCount()];
        for(int i=0; i < data.length; i++)
            data[i] = String.valueOf(editor.getItemAt(i));
        return data;
    }
}
