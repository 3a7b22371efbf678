package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJTree;

import java.util.Calendar;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeSelectionModel;

//******************************************************************************
/**
 * <p/>
 * Provide a user default based information about the discretization status of
 * blocks in a "model tree" view. Provides extra API beyond standard JTree to
 * deal with the Discretization logic interactions with tree view.
 */
//******************************************************************************
public class DiscTree extends MJTree {

    //**************************************************************************
    // Instance variables
    //**************************************************************************
    boolean        isLoaded   = false;
    int            totalCBlocks = 0;
    int            totalRootTrans = 0;
    Object[]       data = null;
    String         libName = null;
    String         tmpSysName = null;
    DiscTreeListener discListener = null;

    //**************************************************************************
    // Constructors
    //**************************************************************************

    /**
     * Creates an empty tree with a selection listener and discontiguous
     * selection.
     */
    public DiscTree() {
        // reset runs before the listener is added, so installing the placeholder root fires no
        // selection handling.
        reset();
        discListener = new DiscTreeListener(this);
        addTreeSelectionListener(discListener);
        DefaultTreeSelectionModel selModel = new DefaultTreeSelectionModel();
        // Discontiguous selection lets DiscSelectedAction act on several separate blocks at once.
        selModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        setSelectionModel(selModel);
    }

    /**
     * Reset the model tree to its initial state of "no models".
     */
    public void reset() {
        ((DefaultTreeModel)getModel()).setRoot(
            new DefaultMutableTreeNode(MdlDisc.getString("title")));
        isLoaded = false;
        totalCBlocks = 0;
        totalRootTrans = 0;
        data = null;
        libName = null;
        tmpSysName = null;
    }

    /**
     * clears the selection and removes all children of the root
     */
    public void cleanUp() {
        // Selection is cleared while the old nodes are still attached.
        clearSelection();
        ((DefaultMutableTreeNode)((DefaultTreeModel)getModel()).getRoot()).removeAllChildren();
        ((DefaultTreeModel)getModel()).reload();
    }

    /**
     * gets full name of the tree root ( model | subsystem path)
     *
     * @return  String full name of the system
     */
    public String getSysName() {
        // null until populate has run.
        if(isLoaded) {
          DynamicDiscNode rootNode  = (DynamicDiscNode)getModel().getRoot();
          return rootNode.getFullName();
        }
        else
          return null;
    }

     /**
     * Build the discretized model report in HTML from the
     * discretized blocks report.
     * @return  Discretized model report in HTML format.
     */
    public String getReportMessage() {
      String report = "";
      // Valid only after populate. Before that the root is a plain DefaultMutableTreeNode and this
      // cast throws.
      DynamicDiscNode rootNode  = (DynamicDiscNode)getModel().getRoot();

      // Here the result is plain text, not HTML.
      if(! rootNode.hasContinuous()) {
        report += "Model has no continuous blocks.";
        return report;
      }

      report += "<html>\n" +
                "<head>\n" +
                "</head>\n" +
                "<body>\n";

      report += "Model name: " + getSysName() + "<br>\n";

      //Add current time
      report += "Time: " +
                Calendar.getInstance().getTime().toString() +
                "<br>\n";

      // One report line per node returned by the root's getDiscretizableChildren.
      DynamicDiscNode [] c = rootNode.getDiscretizableChildren();
      for (int i = 0; i < c.length ; i++) {
        report += c[i].getDiscItem().getReportMessage() + "<br>\n";
      }

      report += "</body>\n" +
                "</html>";

      return report;
    }

    /**
     * gets temporary name of the tree root ( model | subsystem path)
     *
     * @return  String  temporary name of the system
     */
    public String getTempSysName() {
        if(isLoaded)
          return tmpSysName;
        else
          return null;
    }

    //**************************************************************************
    // Public methods
    //**************************************************************************

    /**
     * Clear the model view and populate it again with the given
     * discretization data.
     *
     * @param  data
     *         Nested list of properties about each block in the model.
     */
    public void reload(Object[] data) {
        // Order matters. cleanUp clears the selection and old children, reset drops the stored
        // data and names, and only then does populate rebuild.
        cleanUp();
        reset();
        populate(data);
    }

    /**
     * Populate the model view with discretization data.
     *
     * @param  data
     *         Nested list of properties about each block in the model.
     */
    public void populate(Object[] data) {
        if(data == null) return;
        // Only the first array is kept. A second populate without reset leaves this.data pointing
        // to the earlier array.
        if(this.data == null) this.data = data;

        DynamicDiscNode rootNode = createRootNode(data);
        DefaultTreeModel tmodel = (DefaultTreeModel)getModel();
        tmodel.setRoot(rootNode);

        // Row 0 is the root. Rows from 1 are in depth-first order. Each call consumes one subtree
        // and returns the index after it, and any row not taken as a descendant is attached
        // directly under the root.
        int startIndex = 1;
        while (startIndex < data.length) {
            startIndex = populateTreeNode(rootNode, data, startIndex);
        }

        isLoaded = true;

        //Update the count of continuous blocks for the root
        totalCBlocks = ( ( DynamicDiscNode )( tmodel.getRoot() )).
                                getNumberOfContinuousBlocks();
        // Shows the root's children.
        expandRow(0);
    }

    /**
     * Use recursion to lay out the individual blocks under their parents in
     * the model view tree.
     *
     * @param  treeNode
     *         Parent node in tree view to attach the child blocks to.
     *
     * @param  data
     *         Nested list of properties about each block in the model.
     *
     * @param  index
     *         Index of the block to add.
     *
     * @return when the populate of the sub-tree is done return the next index
     */
    public int populateTreeNode(DynamicDiscNode treeNode,
                                Object[]        data,
                                int             index) {
        DynamicDiscNode newNode = createTreeNode(data, index);
        // Rows without continuous blocks are not attached, but their descendants are still
        // consumed below. Those descendants hang under the detached node and stay out of the view.
        if (newNode.hasContinuous()) treeNode.add(newNode);
        int nextIndex = index + 1;
        // Example with rows 1 "A", 2 child of "A", 3 child of the root: the call at 1 recurses
        // into 2, which returns 3. isChild(1, 3) is false, so it returns 3 to populate.
        while (isChild(data, index, nextIndex))
            nextIndex = populateTreeNode(newNode, data, nextIndex);
        return nextIndex;
    }

    /**
     * Check to see if the node has a relative in the data provided by populate.
     *
     * @param  data
     *         Nested list of properties about each block in the model.
     *
     * @param  index
     *         Index under consideration.
     *
     * @param  nextIndex
     *         Relative to be compared with the one at index.
     *
     * @return true if the nextIndex is the child of the index
     */
    public boolean isChild(Object[] data, int index, int nextIndex) {
        if (nextIndex >= data.length) return false;
        Object[] item     = ( Object[] )data[index];
        Object[] nextItem = ( Object[] )data[nextIndex];
        // A row counts as a child when its item[4] equals this row's short name item[3], not its
        // full name item[5].
        String   name     = ( String )item[3];
        String   nextname = ( String )nextItem[4];

        return nextname.equals(name);
    }

    /**
     * Create a new DiscItem node using the properties of a specific block.
     *
     * @param  data
     *         Nested list of properties about each block in the model.
     *
     * @param  index
     *         Index under consideration.
     *
     * @return newNode
     */
    public DynamicDiscNode createTreeNode(Object[] data, int index) {
        // Row layout: 0 preset flag, 1 continuous flag, 2 sample time, 3 name, 4 parent name, 5
        // full name, 7 comma-separated member blocks, 9 type, 10 library name, 11 configurable
        // flag, 12 discretizable flag. An Integer flag is true when nonzero.
        Object[]        item     = ( Object[] )data[index];
        boolean         isCont   = ( ( ( Integer )item[1] ).intValue() != 0 );
        boolean         isPreset = ( ( ( Integer )item[0] ).intValue() != 0 );
        String          name     = ( String )item[3];
        String          type     = ( String )item[9];
        String          fullname = ( String )item[5];
        double          ts       = ( ( Double )item[2] ).doubleValue();
        String          libn     = ( String )item[10];
        boolean         isConf   = ( ( ( Integer )item[11] ).intValue() != 0 );
        boolean         isDisc   = ( ( ( Integer )item[12] ).intValue() != 0 );
        DynamicDiscNode newNode  = new DynamicDiscNode(new DiscItem(index, isCont,
                                                                    isPreset,
                                                                    name, ts,
                                                                    type,
                                                                    fullname,
                                                                    libn, isConf,
                                                                    isDisc));
        // memberBlocks is read only for configurable blocks and is split on commas.
        if(isConf) {
            ((DiscItem)newNode.getUserObject()).memberBlocks = Util.tokenize(( String )item[7], ",");
        }
        return newNode;
    }

    /**
     * Create a new node using the properties of the top level block.
     * @param  data
     *         Nested list of properties about each block in the model.
     * @return newNode
     */
    public DynamicDiscNode createRootNode(Object[] data) {
        // The root row differs: item[10] becomes the tree's libName and item[11] is a String, the
        // temporary system name. The root is always index 0, with no library, and never
        // configurable or discretizable.
        Object[]        item     = ( Object[] ) data[0];
        boolean         isCont   = ( ( ( Integer )item[1] ).intValue() != 0 );
        boolean         isPreset = ( ( ( Integer )item[0] ).intValue() != 0 );
        String          name     = ( String )item[3];
        String          type     = ( String )item[9];
        String          fullname = ( String )item[5];
        double          ts       = ( ( Double )item[2] ).doubleValue();
        libName  = ( String )item[10];
        tmpSysName= ( String )item[11];
        return new DynamicDiscNode(new DiscItem(0, isCont, isPreset, name, ts, type,
                                                fullname, null, false, false));
    }

    /**
     * Return the parent window of the tree component.
     *
     * @return MdlDiscWindow
     */
    public MdlDiscWindow getParentWindow() {
        // Returns null when the tree is not in a window. The cast throws if the enclosing window
        // is not an MdlDiscWindow.
        return ( MdlDiscWindow )SwingUtilities.windowForComponent(this);
    }
}
