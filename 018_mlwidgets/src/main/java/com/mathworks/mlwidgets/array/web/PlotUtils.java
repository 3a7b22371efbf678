package com.mathworks.mlwidgets.array.web;

import com.mathworks.mlwidgets.graphics.PlotInfo;

import java.util.Map;

/**
 * The plots that the plot gallery offers for variables, by gallery category.
 */
public final class PlotUtils
{
    private static Map<String, PlotInfo[]> sPlotsMap;

    private PlotUtils()
    {
    }

    public static synchronized void setPlotsMap(Map<String, PlotInfo[]> plotsMap)
    {
        sPlotsMap = plotsMap;
    }
}
