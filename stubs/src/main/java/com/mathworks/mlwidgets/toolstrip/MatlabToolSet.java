// Stand-in for the maker's desktop widget library MatlabToolSet: a tool set of the engine's tool strip whose
// tools run their callbacks in the engine, as commands of the Command Window; it names the product it
// belongs to.
package com.mathworks.mlwidgets.toolstrip;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class MatlabToolSet extends TSToolSet {
    private final String fProductName;
    private final String fProductVersion;

    public MatlabToolSet(TSToolSetContents contents) {
        this(contents, null, null);
    }

    public MatlabToolSet(TSToolSetContents contents, String productName, String productVersion) {
        super(contents);
        fProductName = productName;
        fProductVersion = productVersion;
    }

    @Override
    public String getProductName() {
        return fProductName;
    }

    public String getProductVersion() {
        return fProductVersion;
    }

    /** Gives each tool with a callback its action. */
    protected void init() {
        List<TSToolSetContents.Tool> tools = new ArrayList<TSToolSetContents.Tool>(getContents().getTools());
        for (int i = 0; i < tools.size(); i++) {
            final TSToolSetContents.Tool tool = tools.get(i);
            tools.addAll(tool.getChildren());
            if (tool.getCode() != null) {
                MJAbstractAction action = new MJAbstractAction(tool.getLabel(), tool.getIcon()) {
                    public void actionPerformed(ActionEvent e) {
                        new Matlab().evalConsoleOutput(tool.getCode());
                    }
                };
                action.setTip(tool.getDescription());
                configureAndAdd(tool.getName(), action);
            }
        }
    }
}
