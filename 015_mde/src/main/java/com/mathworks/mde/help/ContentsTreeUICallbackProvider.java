package com.mathworks.mde.help;

import javax.swing.tree.TreePath;

/**
 * UI element callbacks for the ContentsTree.
 */
public interface ContentsTreeUICallbackProvider
{
    /**
     * Called when tree has been cleared.
     */
    public void updateAfterTreeCleared();


    /**
     * Called when tree has been populated.
     */
    public void updateAfterTreePopulated();


    /**
     * Called when the tree selection has changed.
     */
    public void updateAfterTreeSelectionChanged(TreePath selectedPath);


    /**
     * Called when selecting the first product in the contents tree.
     */
    public void updateForSelectFirstProduct();
}
