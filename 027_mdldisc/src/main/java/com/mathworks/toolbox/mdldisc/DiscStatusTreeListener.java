package com.mathworks.toolbox.mdldisc;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

//******************************************************************************
/**
 * <p/>
 * Listener that monitors tree selection and updates the messages on the
 * discretization statics panel.
 */
//******************************************************************************
class DiscStatusTreeListener implements TreeSelectionListener {

    //**************************************************************************
    // Static variables
    //**************************************************************************
    static JLabel[] statusLabels = null;

    //**************************************************************************
    // Constructor
    //**************************************************************************
    public DiscStatusTreeListener(JLabel[] statusLabels) {
        // statusLabels is static, so the most recently constructed listener decides which labels
        // every static update writes to. Used indices: 0 model continuous total, 1 model
        // discretized total, 2 node continuous count, 3 node discretized count, 4 node message.
        // The array needs at least five entries.
        DiscStatusTreeListener.statusLabels = statusLabels;
    }

    //**************************************************************************
    // Event Handlers
    //**************************************************************************

    /**
     * updates the discretization status panel when the selection
     * in the tree view is changed.
     *
     * @param  valueEvent
     *         TreeSelectionEvent from DiscTree.
     */
    public void valueChanged(TreeSelectionEvent valueEvent) {
        DiscTree discTree = ( DiscTree ) valueEvent.getSource();
        // Before populate, the root is a plain DefaultMutableTreeNode, and the DynamicDiscNode
        // cast below would throw.
        if(!discTree.isLoaded) return;
        // show the status of the currently selected
        // node in the tree as default in the panel
        DynamicDiscNode node = ( DynamicDiscNode )
                valueEvent.getPath().getLastPathComponent();
        // totalCBlocks is the root's count, fixed in populate, so label 0 shows the whole model
        // whatever is selected.
        int c = discTree.totalCBlocks;

        statusLabels[0].setText(String.valueOf(c));

        updateDiscStatus(node);
    }

    //**************************************************************************
    // Public methods
    //**************************************************************************

    /**
     * Helper method to safely execute on AWT Event Dispatch Thread.
     * thus preventing deadlocks
     *
     * Note: it potentially introduces a delay in display updates.
     *
     * @param  srcNode
     *         The source node that is the basis for the information to
     *         be set/displayed.
     */
    public static void safeUpdateDiscStatus(final DynamicDiscNode srcNode) {
        // Queued on the Event Dispatch Thread. The caller returns before the labels change.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateDiscStatus(srcNode);
            }
        });
    }

    /**
     * Helper method to safely execute on AWT Event Dispatch Thread.
     * thus preventing deadlocks
     *
     * Note: it potentially introduces a delay in display updates.
     *
     * @param  srcNode
     *         The source node that is the basis for the information to
     *         be set/displayed.
     *
     * @param  itemTrans
     *         Number of discretized blocks in specified item tree.
     *
     * @param  total
     *         Total number of discretized blocks.
     */
    public static void safeUpdateDiscStatus2(final DynamicDiscNode srcNode,
                                             final int itemTrans, final int total) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateDiscStatus2(srcNode, itemTrans, total);
            }
        });
    }

    /**
     * Helper method to safely execute on AWT Event Dispatch Thread.
     * thus preventing deadlocks
     *
     * Note: it potentially introduces a delay in display updates.
     *
     * @param  total
     *         Total number of discretized blocks.
     */
    public static void setRootTransformed(final int total) {
         // Only labels 1 and 3 change; 2 and 4 keep their previous text. The same total goes into
         // both, which matches the root being the shown item.
         if(statusLabels == null) return;
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusLabels[1].setText(String.valueOf(total));
                statusLabels[3].setText(String.valueOf(total));
            }
        });
    }

    /**
     * Updates the discretization status panel.
     *
     * @param  srcNode
     *         The source node that is the basis for the information to
     *         be set/displayed.
     */
    public static void updateDiscStatus(DynamicDiscNode srcNode) {

        if(statusLabels == null)    return;

        // Label 1 always reflects the whole model via the root. Labels 2 to 4 describe srcNode.
        DynamicDiscNode rootNode = (DynamicDiscNode) srcNode.getRoot();

        int totalTrans = rootNode.getNumberOfDiscretizedBlocks();
        int totalBlocksContTrans = srcNode.getNumberOfContinuousBlocks();

        int itemTrans = srcNode.getNumberOfDiscretizedBlocks();

        String discdisp = srcNode.getDispMessage();

        statusLabels[1].setText(String.valueOf(totalTrans));
        statusLabels[2].setText(String.valueOf(totalBlocksContTrans));
        statusLabels[3].setText(String.valueOf(itemTrans));
        statusLabels[4].setText(discdisp);
    }

    /**
     * Updates the discretization status panel.
     *
     * @param  srcNode
     *         The source node that is the basis for the information to
     *         be set/displayed.
     *
     * @param  itemTrans
     *         Number of discretized blocks in specified item tree.
     *
     * @param  total
     *         Total number of discretized blocks.
     */
    public static void updateDiscStatus2(DynamicDiscNode srcNode,
                                         int itemTrans, int total) {
        // The discretized counts come from the caller instead of from the nodes. Only the
        // continuous count and the message are read from srcNode.
        if(statusLabels == null) return;
        int totalBlocksContTrans = srcNode.getNumberOfContinuousBlocks();
        String discdisp = srcNode.getDispMessage();
        statusLabels[1].setText(String.valueOf(total));
        statusLabels[2].setText(String.valueOf(totalBlocksContTrans));
        statusLabels[3].setText(String.valueOf(itemTrans));
        statusLabels[4].setText(discdisp);
    }
}
