package com.mathworks.toolbox.simulink.signalviewer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;
import com.mathworks.util.Assert;
import com.mathworks.util.ResLoader;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * List-based tree of block diagrams and their blocks, filled asynchronously. Requests go to the
 * MATLAB function sviewer, and replies are added through SVTreeCompletionObserver. Each item id
 * keys three parallel tables: node pool, parent model reference block handles and encoded paths.
 */
public class SVTree extends MWTList implements  MWTListListener, ItemListener {
   

    /**
     * Ids of the ActionEvents fired from itemStateChanged; listeners tell selection from
     * deselection by these values.
     */
    public static final int ITEM_SELECTED = 100398;
    public static final int ITEM_DESELECTED = 70898;

    public static final String fStr_SimulinkInterfaceFunction = "sviewer";

    private static ResourceBundle sRes = ResourceBundle.getBundle(
                "com.mathworks.toolbox.simulink.signalviewer.resources.RES_SignalViewer");

    // Options
    public static final int SHOW_SUBSYSTEMS                   = 0x0001; // show superblocks (subsystems)
    public static final int SHOW_BLOCKS                       = 0x0002; // show blocks (incl. subsystems)
    public static final int SHOW_ALL_BLOCK_DIAGRAMS           = 0x0080; // show all block diagrams when opening a model
    /**
     * Covers bits 0x0001-0x007F only, so SHOW_ALL_BLOCK_DIAGRAMS (0x0080) and the find_system bits
     * never reach the display filter switch.
     */
    private static final int EXTRACT_DISPLAY_FILTER            = 0x007F;

    public static final int LOOK_UNDER_MASKS                  = 0x0100; // search for block also under masks
    public static final int FOLLOW_LINKS                      = 0x0200; // search for block also under links
    /**
     * Covers LOOK_UNDER_MASKS and FOLLOW_LINKS, which getLookUnderMasks and getFollowLinks read.
     */
    private static final int EXTRACT_FINDSYS_FILTER            = 0x7F00;


    private Image fIm_ModelIcon = null;
    private Image fIm_TwistedModelIcon = null;
    private Image fIm_ItemIcon = null;
    private Image fIm_TwistedItemIcon = null;
    private Image fIm_BlockIcon = null;
    private Image fIm_TwistedBlockIcon = null;
    private Image fIm_ModelRefIcon = null;
    
    private String fStr_DefaultModelIconName   = "resources/SimulinkIcon1Color16.gif";
    private String fStr_DefaultTwistedModelIconName   = "resources/TSimulinkIcon1Color16.gif";
    private String fStr_DefaultItemIconName    = "resources/treeicon1.gif";
    private String fStr_DefaultTwistedItemIconName = "resources/treeicon2.gif";
    private String fStr_DefaultBlockIconName   = "resources/block.gif";
    private String fStr_DefaultTwistedBlockIconName = "resources/tblock.gif";
    private String fStr_ModelRefIconName       = "resources/MdlRefBlockIcon.gif";

    private static Simulink fSim_Simulink = null;


    private int fi_DisplayFilter = SHOW_SUBSYSTEMS; // Which item to show
    private int fi_FindSystemFilter = 0;            // The options sent to find_system
    private boolean fb_AllBlockDiagrams = false;    // Show all block diagrams or only the model
    private boolean fb_SubsystemsSelectableFlag = true;
    private boolean fb_BlockPVFilterActive = false; // Block Parameter and Value Filter
    private boolean fb_DisableTwistDefaultIcons = false;
    private boolean fb_ShowModelReferenceBlock = false;
    private String fStr_BlockPVFilterString = null;
    private String fStr_ModelName = null;

    /**
     * Starts at 0 and only grows, so ids are never reused. Items with ids below fi_MaxBDId are
     * treated as block diagrams, the rest as inner items.
     */
    private int fi_NextId;
    private int fi_MaxBDId = 0; // Maximum Id number for the block diagrams
    /**
     * Holds a TreeNode for items added as expandable and a Double handle for all others. Readers
     * pick the cast with isItemKiddable, so the two must stay in step.
     */
    private Hashtable  fHash_NodeRecordPool;             // Hash table for pool of nodes
    private Hashtable  fHash_NodeRecordPoolParentMRBlock;// Hash table for parent MRblock handles
    private Hashtable  fHash_NodeRecordEncodedPath;      // Hash table for encoded paths
    private Dimension fDim_PreferredSize = new Dimension(250,350);
    // Cache of model reference checks, keyed by block handle
    private Hashtable fHash_IsModelRefBlock ;
    /**
     * -1 until setRootModelHandle is called; it is also the fallback of getHandlefromId.
     */
    private double fRootModelHandle = -1;
    private Integer fInt_CurrentItemId = null;
    private boolean fb_WaitingForReply = false;

    public void setModelIcon(Image iModel) { fIm_ModelIcon = iModel; }

    /**
     * waitForPendingImages blocks until the image has loaded, so it is complete when next drawn.
     * The other String icon setters work the same way.
     */
    public void setModelIcon(String sModel) {
      ResLoader ImageLoader = new ResLoader(this);
        fIm_ModelIcon = ImageLoader.loadImage(sModel);
        ImageLoader.waitForPendingImages();
    }

    public void setItemIcon(Image iItem)  { fIm_ItemIcon = iItem; }

    public void setItemIcon(String sItem) {
        ResLoader ImageLoader = new ResLoader(this);
        fIm_ItemIcon = ImageLoader.loadImage(sItem);
        ImageLoader.waitForPendingImages();
    }

    public void setTwistedItemIcon(Image iTwist) { fIm_TwistedItemIcon = iTwist; }

    public void setTwistedItemIcon(String sTwistedIcon) {
        ResLoader ImageLoader = new ResLoader(this);
        fIm_TwistedItemIcon = ImageLoader.loadImage(sTwistedIcon);
        ImageLoader.waitForPendingImages();
    }
    
    public void setBlockIcon(Image iBlock){ fIm_BlockIcon = iBlock; }
    
    public void setBlockIcon(String sBlock) {
        ResLoader ImageLoader = new ResLoader(this);
        fIm_BlockIcon = ImageLoader.loadImage(sBlock);
        ImageLoader.waitForPendingImages();
    }

    public void setTwistedBlockIcon(Image iTwist) { fIm_TwistedBlockIcon = iTwist; }

    public void setTwistedBlockIcon(String sTwistedIcon) {
        ResLoader ImageLoader = new ResLoader(this);
        fIm_TwistedBlockIcon = ImageLoader.loadImage(sTwistedIcon);
        ImageLoader.waitForPendingImages();
    }
    
    
    /**
     * Leaves fIm_ModelRefIcon and fIm_TwistedModelIcon untouched.
     */
    public void invalidateDefaultIcons() {       
        fIm_ModelIcon = null;
        fIm_ItemIcon = null;
        fIm_TwistedItemIcon = null;
        fIm_BlockIcon = null;
        fIm_TwistedBlockIcon = null;
    }

    /**
     * Copies the icons current at the time of the call. Icons set afterwards are not mirrored into
     * the twisted ones, so call this after the icon setters.
     */
    public void disableTwistingDefaultIcons() {
        fb_DisableTwistDefaultIcons = true;
        fIm_TwistedModelIcon = fIm_ModelIcon;
        fIm_TwistedItemIcon = fIm_ItemIcon;
        fIm_TwistedBlockIcon = fIm_BlockIcon;
    }

    public void setPreferredSize(Dimension iDimNewSize) { fDim_PreferredSize = iDimNewSize;}

    public Dimension getPreferredSize() { return fDim_PreferredSize; }

    public void setSubsystemsSelectable(boolean bOnOff) {fb_SubsystemsSelectableFlag = bOnOff;}

    public boolean areSubsystemsSelectable() { return fb_SubsystemsSelectableFlag; }

    public void setModelName(String sModelName) {fStr_ModelName = sModelName; }

    public String getModelName() { return fStr_ModelName; }
    
    public void setRootModelHandle(double rHandle) { fRootModelHandle = rHandle;}
    public double getRootModelHandle() { return fRootModelHandle; }

    /**
     * Expandable items hold a TreeNode, the others a Double. A missing or mismatched entry throws
     * inside the try and yields fRootModelHandle.
     */
    public double getHandlefromId(int iId) {
      try {
     if(isItemKiddable(iId))
         return ((TreeNode)fHash_NodeRecordPool.get(new Integer(iId))).fd_BlockHandle;
     else
       return ((Double)fHash_NodeRecordPool.get(new Integer(iId))).doubleValue();
        } catch (Exception e) {    
	  //No node is stored for this id (e.g. after asynchronous tree widget calls);
	  //fall back to the root model handle.
	  return fRootModelHandle;
        }     
    }
    
    // Return parent model reference block handle if exists
    public double getParentMRBlockHandlefromId(int iId) {      
      // Throws NullPointerException for an id with no entry. Top-level block diagrams store -1.
      return ((Double)fHash_NodeRecordPoolParentMRBlock.get(new Integer(iId))).doubleValue();
    }
    
    /**
     * Returns null for unknown ids. For top-level block diagrams the path is the displayed name
     * with newlines replaced by spaces.
     */
    public String getEncodedPathFromNodeId(int iId) {
	    return ((String)fHash_NodeRecordEncodedPath.get(new Integer(iId)));
    }
    
    // Returns whether the block handle was recorded as a model reference block
    public boolean isModelRefBlock(double dBlockHandle) {
    	// Handles never recorded give false. Entries are written only by expansions under
    	// SHOW_SUBSYSTEMS.
    	boolean isMRBlock = false;    	
    	
    	Boolean MRResult =(Boolean)fHash_IsModelRefBlock.get(new Double(dBlockHandle));
    	
    	if(MRResult!= null)
    		 isMRBlock = MRResult.booleanValue();
    	      
        return isMRBlock;
    }

    /**
     * Only null switches the filter off; an empty string still marks it active.
     */
    public void setBlockPVFilterString(String sBlockPVFilterString) {
         fStr_BlockPVFilterString = sBlockPVFilterString;
         if(fStr_BlockPVFilterString != null) 
              fb_BlockPVFilterActive = true; 
          else 
              fb_BlockPVFilterActive = false; 
    }

    public String getBlockPVFilterString() { return fStr_BlockPVFilterString; }
    
    /**
     * The low bits must be exactly SHOW_SUBSYSTEMS or SHOW_BLOCKS. 0x0003 or 0 prints an error and
     * keeps the previous display filter. Example: 0x0182 gives SHOW_BLOCKS, all block diagrams,
     * and find_system filter 0x0100, so look-under-masks is "all" and follow-links "off".
     */
    public void setModifiers(int iFilter) {
        // Hook for handling the options
        int i_TempModifiers = (iFilter & EXTRACT_DISPLAY_FILTER);

        switch(i_TempModifiers) {
            case SHOW_SUBSYSTEMS:
                fi_DisplayFilter = SHOW_SUBSYSTEMS;
                break;
            case SHOW_BLOCKS:
                fi_DisplayFilter = SHOW_BLOCKS;
                break;
            default:
                System.err.println(sRes.getString("message.WrongDisplayFilter"));
                break;
        }

        // Only ever sets the flag; a later call without the bit does not clear it.
        if( (iFilter & SHOW_ALL_BLOCK_DIAGRAMS) == SHOW_ALL_BLOCK_DIAGRAMS)
            fb_AllBlockDiagrams = true;

        // A filter with no find_system bits leaves the earlier ones in place.
        if( (iFilter & EXTRACT_FINDSYS_FILTER) != 0) {
            fi_FindSystemFilter = iFilter & EXTRACT_FINDSYS_FILTER;
        }

    }
        
    public void setModelReferenceBlockDisplayStatus(boolean showMR) { 
    	    fb_ShowModelReferenceBlock = showMR; 	
    }
    
    public boolean getModelReferenceBlockDisplayStatus() { return fb_ShowModelReferenceBlock; }
      
    /**
     *   The information on the tree view is stored in the hash pool
     *   for tree items. Blocks are assigned integers as identifiers.
     *   For superblocks additionally additional information (TreeNode)
     *   is stored.
     *   Each item also has an internal ID (double) number which is assigned by simulink.
     *   
     *                TreeNode
     *   ___________________________________
     *  |  double fd_BlockHandle            |
     *  |___________________________________|
     *
     */

    public SVTree(boolean bUsePool,
     Simulink iSim) {
     super(bUsePool, true, 1);

    fHash_NodeRecordPool = new Hashtable();
    fHash_NodeRecordPoolParentMRBlock = new Hashtable();
    fHash_NodeRecordEncodedPath = new Hashtable();
    
    fHash_IsModelRefBlock = new Hashtable();
    
    fSim_Simulink = iSim;

      // Register default listeners
    addMWTListListener(this);
    // The tree listens to itself, so the widget's expand and collapse callbacks end in expandItem
    // and collapseItem here.
    addItemListener(this);

    // Loads library of icons
    ResLoader ImageLoader = new ResLoader(this);

    fIm_ModelIcon = ImageLoader.loadImage(fStr_DefaultModelIconName);
    fIm_ItemIcon  = ImageLoader.loadImage(fStr_DefaultItemIconName);
    fIm_BlockIcon = ImageLoader.loadImage(fStr_DefaultBlockIconName);
    fIm_ModelRefIcon = ImageLoader.loadImage(fStr_ModelRefIconName);
    
    
    if (!fb_DisableTwistDefaultIcons) {
        fIm_TwistedModelIcon  = ImageLoader.loadImage(fStr_DefaultTwistedModelIconName);
        fIm_TwistedItemIcon = ImageLoader.loadImage(fStr_DefaultTwistedItemIconName);
        fIm_TwistedBlockIcon= ImageLoader.loadImage(fStr_DefaultTwistedBlockIconName);
    } else {
        fIm_TwistedModelIcon = fIm_ModelIcon;
        fIm_TwistedItemIcon = fIm_ItemIcon;
        fIm_TwistedBlockIcon = fIm_BlockIcon;
    }

    ImageLoader.waitForPendingImages();
    
 }

    /**
     * iFilter is applied here through setModifiers.
     */
    public SVTree(boolean bUsePool,
                  Simulink iSim,
                  int iFilter) {
        this(bUsePool,iSim);        
        setModifiers(iFilter);
    }


    public SVTree(boolean bUsePool,
                  String iStr_Header,     // Header for this tree
                  Simulink iSim) {
        this(bUsePool,iSim);
        setHeader(iStr_Header);
    }

    public SVTree(boolean bUsePool,
                  String iStr_Header,     // Header for this tree
                  Simulink iSim,
                  int iFilter) {
        this(bUsePool,iSim,iFilter);
        setHeader(iStr_Header);
        setModifiers(iFilter);
    }

    
    public SVTree(boolean bUsePool,
                  String iStr_Header,     // Header for this tree
                  Simulink iSim,
                  String iStr_ModelName,  // String of model name
                  int iFilter) {
        this(bUsePool,iStr_Header,iSim,iFilter);
        fStr_ModelName = iStr_ModelName;
    }

    public SVTree(boolean bUsePool,
                  String iStr_Header,     // Header for this tree
                  Simulink iSim,
                  int iFilter,            // Filter to find out what we actually show
                  String iStr_BlockPVFilterString  // Block Parameter and Value Filter string
                 ) {
        this(bUsePool,iStr_Header,iSim,iFilter);
        setBlockPVFilterString(iStr_BlockPVFilterString);
    }
    

    /**
     * Called from the outside to get the displaying proces started
     */
    public void populate() {
       String sNewCommand;
       Integer[] iArr_Modifiers = new Integer[2];

       sNewCommand = (fb_AllBlockDiagrams ? "GetAllBlockDiagrams" : "GetModel"); 

        // Flags go to sviewer as 1 or 0. Element 0 is the block parameter/value filter; element 1
        // is showing model reference blocks.
        iArr_Modifiers[0] = (fb_BlockPVFilterActive ? new Integer(1) : new Integer(0));
        iArr_Modifiers[1] = (fb_ShowModelReferenceBlock ? new Integer(1) : new Integer(0));
        
        // A null model name is sent as an empty string. The observer has no item id, so the reply
        // takes the top-level path in completed.
        fSim_Simulink.feval(fStr_SimulinkInterfaceFunction,                           // GUI function
                            sNewCommand,                                              // Implicit cmd passing, no prev. funct.
                            (fStr_ModelName != null ? fStr_ModelName : ""),                              // current model
                            getLookUnderMasks(),                                              // lookundemasks 
                            getFollowLinks(), //followlinks
                            iArr_Modifiers,              //Options for structured array
                            fStr_BlockPVFilterString,
                            5,                                                        // we get 5 return arguments
                            new SVTreeCompletionObserver());                           // this object will get notification
                                                                                      // when the cmd is done

    }

    /**
     * With no item id it handles the populate reply; with an item id it handles the expansion
     * reply for that item.
     */
    private class SVTreeCompletionObserver implements CompletionObserver {
        //Receives the asynchronous results of the sviewer calls
        private Integer fInt_local_ItemId = null;
        
        private SVTreeCompletionObserver() {}
        
        public SVTreeCompletionObserver(Integer iInt_ItemID) {
            fInt_local_ItemId = iInt_ItemID;
        }
        
        public SVTreeCompletionObserver(int iInt_ItemID) {
            this(new Integer(iInt_ItemID));            
        }

        /**
         * Runs off the event thread. Only table bookkeeping is done here, and widget changes are
         * posted with invokeLater.
         */
        public void completed(int executionStatus, final Object result) {

            switch (Matlab.getExecutionStatus(executionStatus)) {
            case 0:
                // Case 1: top level, create completion runnable object
                if (fInt_local_ItemId == null) {
                    javax.swing.SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            CompleteTreePopulation(result);
                        }
                    });
                    
                } else {
                // Case 2: Sublevel, create runnable object
                    final int itemid = fInt_local_ItemId.intValue();
                    // The item was removed from the list while waiting, so its pool entry is
                    // dropped. Its parent handle and encoded path entries remain.
                    if (!itemExists(itemid)) {
                        fHash_NodeRecordPool.remove(fInt_local_ItemId);
                    } else {
                        TreeNode tn;
                        tn = (TreeNode) fHash_NodeRecordPool.get(fInt_local_ItemId);
                        tn.fb_WaitingForChildren = false;
                        // A collapse came in while waiting, so the reply is discarded. The flag is
                        // reset so the next expansion sends a new request.
                        if (tn.fb_RequestCancelled) {
                            tn.fb_RequestCancelled = false;
               
                        } else {
                            javax.swing.SwingUtilities.invokeLater( new Runnable() {
			        // The node is fetched when the Runnable is built, not when it runs, so later
			        // changes to the pool do not affect this reply.
			        final TreeNode node = (TreeNode) fHash_NodeRecordPool.get(fInt_local_ItemId);
                                public void run() {
                                    CompleteItemExpansion(node.fd_BlockHandle,result);
                                }
                            });                          
                        }
                    }
                }
                break;
            default:
                com.mathworks.util.Assert._assert(false,"Error in dara returned");
                break;
            }
        }
        
        private void CompleteTreePopulation(Object result ) {
            Object[] o_MatlabResult = (Object[]) result; // result data array
            double dArr_Handles[] = null;                // Array of the block handles
            String sArr_Names[] = null;                  // Array of the block names
            boolean bArr_SSFlags[] = null;               // Boolean Array of superblock flag
            boolean bArr_MRFlags[] = null;               // Boolean Array of model ref block
            // Result layout: 0 handles, 1 names, 2 subsystem flags as strings, 3 model reference
            // flags as strings.
            if( o_MatlabResult == null ) return; // Get out if data is empty.
            // Sort the incoming data 
            fSim_Simulink.SortMData(o_MatlabResult);

            // Read only after SortMData, so the arrays below are the sorted ones.
            dArr_Handles = (double[]) o_MatlabResult[0];
            sArr_Names = (String[]) o_MatlabResult[1];
            
            bArr_SSFlags = fSim_Simulink.ConvertStrings2Booleans((String[]) o_MatlabResult[2]);
            bArr_MRFlags = fSim_Simulink.ConvertStrings2Booleans((String[]) o_MatlabResult[3]);

            com.mathworks.util.Assert._assert((dArr_Handles.length == sArr_Names.length) , " Dimensions of block diagram name and block diagram handle arrays do not match");
            
            // Walk through all BDs and populate the tree
            for(int i = 0; i < dArr_Handles.length; i++) {
             
                // Expandable only if it is a model reference block that is not a subsystem
                boolean bIsAKidable = !bArr_SSFlags[i] & bArr_MRFlags[i];
                
                // Top-level items that can expand get a TreeNode, matching the expandable flag
                // passed to add below.
                Object tr_node = (bIsAKidable ?
                                  new TreeNode(dArr_Handles[i]) :
                                  new Double(dArr_Handles[i]));
              
                Double dModelRefParentBlock = new Double(-1); // Default value for top level
                fHash_NodeRecordPool.put(new Integer(fi_NextId), tr_node);  // store tree node
                fHash_NodeRecordPoolParentMRBlock.put(new Integer(fi_NextId), dModelRefParentBlock); // store MR parent block handles
                // Newlines in names are replaced by spaces both in the stored path and in the
                // displayed label.
                fHash_NodeRecordEncodedPath.put(new Integer(fi_NextId), sArr_Names[i].replace('\n',' '));                           								   
            
                SVTree.this.add(-1,fi_NextId++, sArr_Names[i].replace('\n',' '), fIm_ModelIcon, bIsAKidable);
            }
            // remember the maximum recorded index for blockdiagram indices
            // Additional tree items will be handled differently
            fi_MaxBDId = dArr_Handles.length;
        
            // If only a single block diagram is shown and it is expandable: open it
            if (fi_MaxBDId == 1) {
                // Example: a single block diagram got id fi_NextId-1; it is twisted and its
                // children are requested at once.
                if (isItemKiddable(fi_NextId-1)) { // if last element is kiddable
                    // expand (here the potentially twist state should be changed too)
                    setItemTwisted(fi_NextId-1, true);
                    SVTree.this.expandItem(new MWTListEvent(SVTree.this, fi_NextId-1, 1));
                }
            }
        }
        
        private synchronized void CompleteItemExpansion(double dEnclosingBlockHandle, Object result) {
            
            int iItemId = fInt_local_ItemId.intValue();
            // The item may have been removed between posting and running.
            if (!itemExists(iItemId)) return;

            double dArr_Handles[] = null;
            String sArr_Names[] = null;
            double dArr_ModelRefParentBlocks[] = null;
            String sArr_EncodedPaths[] = null;

            Object[] o_MatlabResult = (Object[]) result;
            boolean bArr_SSSubBlockFlags[] = null;
            boolean bArr_SSFlags[] = null;
            boolean bArr_MRFlags[] = null;
            
            if( o_MatlabResult == null ) return; // Get out if data is empty.
                                    
            dArr_Handles = (double[]) o_MatlabResult[0];
            sArr_Names = (String[]) o_MatlabResult[1];
            // Indices 4 and 5, when present, hold the parent model reference block handles and the
            // encoded paths, one per child.
            if (o_MatlabResult.length > 5) {
                dArr_ModelRefParentBlocks = (double[]) o_MatlabResult[4]; 
                sArr_EncodedPaths = (String[]) o_MatlabResult[5];
            }
            
            
               
            // A length mismatch stops before any icon change or item is added.
            if( dArr_Handles.length != sArr_Names.length ) {
                System.err.println(sRes.getString("message.DimensionMissMatch"));
                return;
            }
            
            // Handle the subsystem flags
            switch(fi_DisplayFilter) {
               case SHOW_SUBSYSTEMS:
                   bArr_SSFlags = fSim_Simulink.ConvertStrings2Booleans((String[]) o_MatlabResult[2]);
                   bArr_MRFlags = fSim_Simulink.ConvertStrings2Booleans((String[]) o_MatlabResult[3]);   
                   break;
               case SHOW_BLOCKS:
                   bArr_SSFlags = fSim_Simulink.ConvertStrings2Booleans((String[]) o_MatlabResult[2]);
                   bArr_SSSubBlockFlags = fSim_Simulink.ConvertStrings2Booleans((String[]) o_MatlabResult[3]);
                   break;
               default:
                   break;
            }

            //if item:is higher than MaxBDId-1
            if( iItemId > (fi_MaxBDId-1) ){
                //is itemicon
                if ( fIm_ItemIcon != null && fIm_ItemIcon.equals(getIcon(iItemId)) )
                     setItemIcon(iItemId, fIm_TwistedItemIcon);
                //or is blockicon
                else if ( fIm_BlockIcon != null && fIm_BlockIcon.equals(getIcon(iItemId)) )
                     setItemIcon(iItemId, fIm_TwistedBlockIcon);
            } else {
                  
                //block diagram item: use the twisted model icon
                if (fIm_TwistedModelIcon != null)
                  setItemIcon(iItemId, fIm_TwistedModelIcon);
            }               
                
            // Walk through all returned children and populate the tree   
            for(int i = 0; i < dArr_Handles.length; i++) {

                // The enclosing block itself is part of the result, so omit it
                if (dEnclosingBlockHandle != dArr_Handles[i]) { // not blockhandle
                    // An id is taken only for children other than the enclosing block.
                    int j_TempId = fi_NextId++;
                    boolean bEndNode = false;
                    Image iIm_ChosenItemIcon = null;                                    

                    switch(fi_DisplayFilter) {
                        case SHOW_SUBSYSTEMS:
                            // Under SHOW_SUBSYSTEMS the subsystem flag is the expandable flag
                            // passed to add. Model reference blocks get the model reference icon.
                            bEndNode = bArr_SSFlags[i];
                            if (bArr_MRFlags[i]) {
                               add(iItemId, j_TempId, sArr_Names[i].replace('\n',' '), fIm_ModelRefIcon, bEndNode);                                
                            } else {
                               add(iItemId, j_TempId, sArr_Names[i].replace('\n',' '), fIm_ItemIcon, bEndNode);
                            }
                            // remember the model reference status for isModelRefBlock
                            fHash_IsModelRefBlock.put(new Double(dArr_Handles[i]),new Boolean( bArr_MRFlags[i]));                                                        
                                break;
                        case SHOW_BLOCKS:
                            // Expandable when the sub-block flag is set and the subsystem flag is
                            // not. The others get the block icon if one is loaded.
                            bEndNode = (bArr_SSSubBlockFlags[i] && !bArr_SSFlags[i]);
                            //if not expandable and a block icon exists set blockicon
                            if(!bEndNode && (fIm_BlockIcon != null) ){
                                    iIm_ChosenItemIcon = fIm_BlockIcon;
                            } else {
                                   // expandable or no block icon -> standardicon
                                   iIm_ChosenItemIcon = fIm_ItemIcon;
                            }
                            add(iItemId, j_TempId, sArr_Names[i].replace('\n',' '), iIm_ChosenItemIcon, bEndNode);
                                    
                            break;
                        default:
                            break;
                    }
                    
                    // TreeNode exactly when the item was added as expandable, so later casts in
                    // getHandlefromId, expandItem and collapseItem match.
                    Object tr_node = (bEndNode ?
                                    new TreeNode(dArr_Handles[i]) :
                                    new Double(dArr_Handles[i]));
                    fHash_NodeRecordPool.put(new Integer(j_TempId), tr_node); // store tree node
                    fHash_NodeRecordPoolParentMRBlock.put(new Integer(j_TempId), new Double(dArr_ModelRefParentBlocks != null ? dArr_ModelRefParentBlocks[i] : -1)); // store parent MR BLock handles   
                    if (sArr_EncodedPaths != null)
                        fHash_NodeRecordEncodedPath.put(new Integer(j_TempId), new String(sArr_EncodedPaths[i]));
                }
            }
        }
    }


    public void itemStateChanged(ItemEvent iiEv) {
        switch(iiEv.getStateChange()) {
            case ItemEvent.SELECTED:
                // Send an custom event to any listeners
                int iSelectedItem = getFirstSelectedItem();
      double dHandle = isItemKiddable(iSelectedItem) ?
                                  ((TreeNode)fHash_NodeRecordPool.get(new Integer(iSelectedItem))).fd_BlockHandle:
          ((Double)fHash_NodeRecordPool.get(new Integer(iSelectedItem))).doubleValue();
                processActionEvent( 
                new java.awt.event.ActionEvent(this,
                                           SVTree.ITEM_SELECTED,
                                           "\uFFFD" + String.valueOf(dHandle) + "\uFFFD" +
                                           getItemString(iSelectedItem) + "\uFFFD"));
                
		break;
            case ItemEvent.DESELECTED:
                // Deselection carries no handle or name.
                processActionEvent(
                new java.awt.event.ActionEvent(
                        this,
                        SVTree.ITEM_DESELECTED,
                        "deselected")
                        );
                break;
            default:
                break;

        }
    }

    public void collapseItem(MWTListEvent iEv) {
        TreeNode tn = null;
        int i = iEv.getItemId();
        // Precondition: the item is expandable, since only those hold a TreeNode.
        tn = ((TreeNode)fHash_NodeRecordPool.get(new Integer(i)));

        // If a reply is still pending - cancel it
        if (tn.fb_WaitingForChildren) {
            // No children were added yet, so only mark the pending reply to be dropped.
            tn.fb_RequestCancelled = true;            
        } else {

          iEv.getList().removeDescendants(i);

	  
	  //inner item (above the block diagram ids) or block diagram
	  if( i > (fi_MaxBDId-1) ){
              // Inner items go back to the plain item icon unless model reference blocks are
              // shown, in which case their current icon stays.
              if(!fb_ShowModelReferenceBlock) 
                    setItemIcon(i, fIm_ItemIcon);
            } else {
                // Block diagram items go back to the model icon.
                setItemIcon(i, fIm_ModelIcon);
        }
        }



    }

    public void scrollList(MWTListEvent iEv) {
    }

    public void expandItem(MWTListEvent iEv) {

        Integer iInt_ItemId = new Integer(iEv.getItemId());
  
        TreeNode tn = ((TreeNode)fHash_NodeRecordPool.get(iInt_ItemId));
        
        // Expanding again while a reply is pending undoes a cancel from collapseItem. That reply
        // is then still used and no second request is sent.
        if (tn.fb_WaitingForChildren) {
            tn.fb_RequestCancelled = false;
        } else {
            tn.fb_WaitingForChildren = true;
	    TriggerItemExpansion(iInt_ItemId);            
        }
    }

    //Requests the children of an item from MATLAB; called by expandItem
    private synchronized void TriggerItemExpansion(Integer iInt_ItemId)
    {
        String sCommand = "";
        Double dModelRefParentBlock = null;       
       
        Double dBlockHandle = new Double(((TreeNode)(fHash_NodeRecordPool.get(iInt_ItemId))).fd_BlockHandle); //get the block handle of the node
        // Every item added by the completion handlers has a parent entry; an id without one throws
        // NullPointerException here.
        dModelRefParentBlock =  new Double(((Double)(fHash_NodeRecordPoolParentMRBlock.get(iInt_ItemId))).doubleValue());
        String sModelRefPath = getEncodedPathFromNodeId(iInt_ItemId.intValue());  
        // Id 0 uses the model name instead of its stored path.
        if(iInt_ItemId.intValue() == 0)
         sModelRefPath = fStr_ModelName;
        
       	if(sModelRefPath == null) 
       	 sModelRefPath = "";
                
        if(dModelRefParentBlock == null)
          dModelRefParentBlock = new Double(-1);
        
          
        Object[] oArr_AdditionalInfoArray = { dModelRefParentBlock, sModelRefPath, new Double(fRootModelHandle) };

	switch (fi_DisplayFilter) {
	case SHOW_SUBSYSTEMS:
	    sCommand = "GetSubsystemLayer";

	    // Asks for 6 return values. GetBlockLayer below asks for 5 and sends the parameter/value
	    // filter instead of the model reference information.
	    fSim_Simulink.feval(fStr_SimulinkInterfaceFunction, // GUI function
				sCommand, // Implicit cmd passing, no
				// prev. funct.
				dBlockHandle, // currentItem
				getLookUnderMasks(), // lookundemasks
				getFollowLinks(), // followlinks
				(fb_ShowModelReferenceBlock ? new Integer(1) : new Integer(0)), //showModelReferenceBlock
				oArr_AdditionalInfoArray, // add. filter information
				6, // 6 return arguments
                                new SVTreeCompletionObserver(iInt_ItemId));
	    break;

	case SHOW_BLOCKS:
	    sCommand = "GetBlockLayer";

	    fSim_Simulink.feval(fStr_SimulinkInterfaceFunction, // GUI function
				sCommand, // Implicit cmd passing, no
				// prev. funct.
				dBlockHandle, // currentItem
				getLookUnderMasks(), // lookundemasks
				getFollowLinks(), // followlinks
				(fb_BlockPVFilterActive ? new Integer(1) : new Integer(0)), //displayFilter
				fStr_BlockPVFilterString, // add. filter information
				5, // 5 return arguments
                                new SVTreeCompletionObserver(iInt_ItemId));
	    
	    break;
            
	default:
	    break;
	}

    
    }

  // Expand the item with the id iId and all child items which contains subsystems
  public void expandAllChilds(int iId) {
   int iArr_ChildIds[]; // array of childids
   if (!isItemKiddable(iId)) return; 
   // Item 0 is not expanded itself, and items already twisted are not requested again.
   if((iId != 0) && (!isItemTwisted(iId))) {
      expandItem(new MWTListEvent(this,iId, 1));
      setItemTwisted(iId, true);
    }

    // Expansion is asynchronous, so only children already in the list are visited. Children from
    // the request just sent arrive later and are not recursed into.
    iArr_ChildIds = getChildren(iId);
    for(int j=0;j<iArr_ChildIds.length;j++) { 
      if(isItemKiddable(iArr_ChildIds[j])) 
     expandAllChilds(iArr_ChildIds[j]);
    }
  }

  public boolean clickItem(MouseEvent iEv, int iId, int j, Rectangle iRec) {
      // When subsystems cannot be selected, a click on an expandable item toggles it and is
      // consumed. Any other click returns false.
      if((isItemKiddable(iId)) && (!fb_SubsystemsSelectableFlag)) {
          if(isItemTwisted(iId)) {
              setItemTwisted(iId, false);
              collapseItem(new MWTListEvent(this, iId, 2));
              return true;
          } else {
              setItemTwisted(iId, true);
              expandItem(new MWTListEvent(this, iId, 1));
              return true;
          }
      }
      return false;
  }

    // find_system option values derived from the filter
    private String getFollowLinks() {
        // Values as passed to find_system: "on"/"off" for FollowLinks here, "all"/"off" for
        // LookUnderMasks below.
        if( (fi_FindSystemFilter & SVTree.FOLLOW_LINKS) == SVTree.FOLLOW_LINKS)
            return "on";
        else
            return  "off";
    }
  
    private String getLookUnderMasks() {
        if ( (fi_FindSystemFilter & SVTree.LOOK_UNDER_MASKS) == SVTree.LOOK_UNDER_MASKS) 
            return "all";
        else
            return "off";
    }
  
}
