// Stand-in for the maker's later desktop framework: the tools whose recent files a tool set file lists, read
// from its <recent_files tool="..."> elements.
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleElement;

import java.util.ArrayList;
import java.util.List;

public class RecentFiles {
    public static final class Tool {
        private final String fName;

        Tool(String name) {
            fName = name;
        }

        @Override
        public String toString() {
            return fName;
        }
    }

    public static List<Tool> getTools(SimpleElement toolSet) {
        List<Tool> tools = new ArrayList<Tool>();
        for (SimpleElement element : toolSet.getChildElements()) {
            if (element.getTagName().equals("recent_files")) {
                tools.add(new Tool(element.getAttribute("tool")));
            }
        }
        return tools;
    }
}
