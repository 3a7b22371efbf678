package com.mathworks.toolbox.simulink.buseditor;

/**
 * Paints the complexity cell as the dimensions-mode cell is painted: a borderless combo box showing the value.
 */
class ComplexityCellRenderer extends DimensionsModeCellRenderer
{
    public ComplexityCellRenderer(String [] data)
    {
        super(data);
    }
}
