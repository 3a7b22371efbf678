// Stand-in for the maker's tool strip framework (not rebuilt): the registry of the tool sets and tool set
// contents that a tool strip may show, by name.
package com.mathworks.toolstrip.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TSRegistry {
    private final Map<String, TSToolSetContents> fContents = new ConcurrentHashMap<String, TSToolSetContents>();
    private final Map<String, TSToolSet> fToolSets = new ConcurrentHashMap<String, TSToolSet>();

    public void addToolSetContents(TSToolSetContents contents) {
        fContents.put(contents.getName(), contents);
    }

    public void addToolSet(TSToolSet toolSet) {
        fToolSets.put(toolSet.getName(), toolSet);
    }

    public TSToolSetContents getToolSetContents(String name) {
        return fContents.get(name);
    }

    public TSToolSet getToolSet(String name) {
        return fToolSets.get(name);
    }
}
