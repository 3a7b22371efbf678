// Stand-in for the maker's help search: a demo found by a search.
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.DemoInfoItem;

public class DemoSearchResult extends RankedSearchResult implements DemoInfoItem {
    private final DemoInfoItem fDemo;

    DemoSearchResult(DemoInfoItem demo, float score) {
        super(demo.getLabel(), score);
        fDemo = demo;
    }

    /** The demo's description. */
    public String getBody() {
        return fDemo.getTextDescription();
    }

    @Override
    public String getLabel() {
        return fDemo.getLabel();
    }

    @Override
    public String getProduct() {
        return fDemo.getProduct();
    }

    @Override
    public String getType() {
        return fDemo.getType();
    }

    @Override
    public String getSource() {
        return fDemo.getSource();
    }

    @Override
    public String getCallback() {
        return fDemo.getCallback();
    }

    @Override
    public String getFilename() {
        return fDemo.getFilename();
    }

    @Override
    public String getTextDescription() {
        return fDemo.getTextDescription();
    }

    @Override
    public String getXmlFilename() {
        return fDemo.getXmlFilename();
    }
}
