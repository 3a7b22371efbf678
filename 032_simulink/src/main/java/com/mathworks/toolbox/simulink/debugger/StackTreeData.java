/*
 * This tree model hands user expansion to the StackTree, so the children are fetched first.
 */
package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.mwt.table.SimpleTreeData;

class StackTreeData extends SimpleTreeData {

    private StackTree fStackTree;

    public StackTreeData(StackTree i_StackTree) {
        super(i_StackTree);
        fStackTree = i_StackTree;
    }

    public void expandItem(int itemId) { 
        fStackTree.expandItem(itemId);
    }

    /**
     * Expands through the base model and skips that fetch, for use once the results have arrived.
     */
    public void expandItemNoUpdate(int itemId) { 
        super.expandItem(itemId);
    }
}
