// Stand-in for the maker's later desktop framework: the preference panels that a tool set file contributes,
// read from its <preference_panel> elements (attributes id, source, code_type, parent_label, i18n_path,
// has_children, type, show_by_default, help).
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleElement;

import java.util.ArrayList;
import java.util.List;

public class PreferencePanel {
    public static final class Tool {
        private final SimpleElement fElement;

        Tool(SimpleElement element) {
            fElement = element;
        }

        public String getiId() {
            return fElement.getAttribute("id");
        }

        public String getiSource() {
            return fElement.getAttribute("source");
        }

        public String getiCodeType() {
            return fElement.getAttribute("code_type");
        }

        public String getiParentLabel() {
            return fElement.getAttribute("parent_label");
        }

        public String getiI18nPath() {
            return fElement.getAttribute("i18n_path");
        }

        public String getiHasChildren() {
            return fElement.getAttribute("has_children");
        }

        public String getiType() {
            return fElement.getAttribute("type");
        }

        public String getiShowByDefault() {
            return fElement.getAttribute("show_by_default");
        }

        public String getiHelp() {
            return fElement.getAttribute("help");
        }
    }

    public static List<Tool> getTools(SimpleElement toolSet) {
        List<Tool> tools = new ArrayList<Tool>();
        for (SimpleElement element : toolSet.getChildElements()) {
            if (element.getTagName().equals("preference_panel")) {
                tools.add(new Tool(element));
            }
        }
        return tools;
    }
}
