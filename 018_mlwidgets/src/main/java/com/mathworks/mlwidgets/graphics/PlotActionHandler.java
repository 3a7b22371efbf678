package com.mathworks.mlwidgets.graphics;

import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plots of a plot tool set: each tool with a callback is a plot, by its tool name.
 */
public class PlotActionHandler
{
    private final Map<String, PlotInfo> fPlotInfoMap = new LinkedHashMap<String, PlotInfo>();

    public PlotActionHandler(TSToolSetContents contents)
    {
        List<TSToolSetContents.Tool> tools = new ArrayList<TSToolSetContents.Tool>(contents.getTools());
        for (int i = 0; i < tools.size(); i++) {
            TSToolSetContents.Tool tool = tools.get(i);
            tools.addAll(tool.getChildren());
            if (tool.getCode() != null) {
                fPlotInfoMap.put(tool.getName(), new PlotInfo(tool.getName(), tool.getLabel(), tool.getCode()));
            }
        }
    }

    public Map<String, PlotInfo> getPlotInfoMap()
    {
        return fPlotInfoMap;
    }
}
