// Stand-in for the maker's tool strip framework (not rebuilt): the registry of the tool sets and tool set
// contents that a tool strip may show, by name. A tool set's tools that go under another tool set's tool are put
// there once both contents are here, whichever came first.
package com.mathworks.toolstrip.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TSRegistry {
    private final Map<String, TSToolSetContents> fContents = new ConcurrentHashMap<String, TSToolSetContents>();
    private final Map<String, TSToolSet> fToolSets = new ConcurrentHashMap<String, TSToolSet>();

    public void addToolSetContents(TSToolSetContents contents) {
        fContents.put(contents.getName(), contents);
        for (TSToolSetContents each : fContents.values()) {
            for (Map.Entry<String, TSToolSetContents.Dependency> dependent : each.fDependencies.entrySet()) {
                TSToolSetContents target = fContents.get(dependent.getValue().fToolSetName);
                if (target != null && (each == contents || target == contents)) {
                    target.addDependent(each, dependent.getKey());
                }
            }
        }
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
