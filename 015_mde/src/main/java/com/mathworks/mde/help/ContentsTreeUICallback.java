package com.mathworks.mde.help;

import com.mathworks.mwswing.TreeUtils;

public abstract class ContentsTreeUICallback implements ContentsTreeUICallbackProvider
{
    private ContentsTree fTree;


    public void setTree( ContentsTree tree )
    {
        fTree = tree;
    }


    public ContentsTree getTree()
    {
        return fTree;
    }


    /**
     * Collapses all nodes of the tree, with the tree marked as collapsing so that
     * the collapse does not change what is shown.
     */
    void collapseTree()
    {
        // Actually not a user action
        fTree.setCollapsing(true);
        // setTree must have run first. While the flag is set, valueChanged ignores the selection
        // changes this collapse causes.
        TreeUtils.collapseAllNodes(fTree);
        fTree.setCollapsing(false);
    }
}
