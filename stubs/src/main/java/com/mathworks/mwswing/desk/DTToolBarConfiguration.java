// Stand-in for the maker's docking desktop framework: DTToolBarConfiguration, the keys of the
// tools a tool bar shows, in order ("Tool Bar Separator Key" for a gap), kept as XML.
package com.mathworks.mwswing.desk;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.mathworks.mwswing.SimpleElement;

public class DTToolBarConfiguration {
    public static final String SEPARATOR = "Tool Bar Separator Key";

    private final List<String> fKeys;

    public DTToolBarConfiguration(List<String> keys) {
        fKeys = new ArrayList<String>(keys);
    }

    /** Reads the form that toXML writes. */
    public DTToolBarConfiguration(SimpleElement element) {
        fKeys = new ArrayList<String>();
        for (SimpleElement child : element.getChildElements()) {
            if ("Tool".equals(child.getTagName())) {
                fKeys.add(child.getAttribute("key"));
            }
        }
    }

    public List<String> getKeys() {
        return new ArrayList<String>(fKeys);
    }

    /** Writes the configuration as a ToolBar element, added to the parent when there is one. */
    public Element toXML(Document document, Element parent) {
        Element root = document.createElement("ToolBar");
        for (String key : fKeys) {
            Element tool = document.createElement("Tool");
            tool.setAttribute("key", key);
            root.appendChild(tool);
        }
        if (parent != null) {
            parent.appendChild(root);
        }
        return root;
    }
}
