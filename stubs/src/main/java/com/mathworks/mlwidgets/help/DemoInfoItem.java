// Stand-in for the maker's help widgets: what a demo is: its label, product, kind (type, e.g. "M-file"), the
// source or command that runs it, its page or description, and the demos.xml file that lists it.
package com.mathworks.mlwidgets.help;

public interface DemoInfoItem {
    String getLabel();

    String getProduct();

    String getType();

    String getSource();

    String getCallback();

    String getFilename();

    String getTextDescription();

    String getXmlFilename();
}
