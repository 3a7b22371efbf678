package com.mathworks.toolbox.simulink.buseditor;

/**
 * Paints the sampling-mode cell as the dimensions-mode cell is painted: a borderless combo box showing the value.
 */
class SamplingModeCellRenderer extends DimensionsModeCellRenderer
{
    public SamplingModeCellRenderer(String [] data)
    {
        super(data);
    }
}
