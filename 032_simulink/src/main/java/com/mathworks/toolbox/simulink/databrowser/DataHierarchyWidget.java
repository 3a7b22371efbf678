/*
 * Shows Simulink block diagrams as a tree under one MATLAB workspace root item and fills it from
 * asynchronous feval calls. Commands 1 and 2 replace the tree with a wait placeholder and request
 * the model list. The completion observers registered on the two proxies hand each answer to
 * processRawSimulnkData, which rebuilds the tree in repopulate or adds one layer of children in
 * expandNode. Tree ids come from fNextId, and each item's record is kept twice: by id in
 * fEntryTable and by block handle in fMappingTable. That lets both selections and expansion
 * answers be resolved. The proxies and observers attached in construct are released once, on
 * command 3 or on finalization.
 */
package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.databrowser.util.EntryDataRec;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWTList;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Image;
import java.util.Hashtable;
import java.util.ResourceBundle;

// data model tree representation
public class DataHierarchyWidget extends StateMulticastCmdPanel {
  ///////////////////////////////////////////////////////////////////////////////////////////
  //
  //                                         Access
  //
  ///////////////////////////////////////////////////////////////////////////////////////////
  public State     getState(int stateId) {
                       // State -101 reports whether the tree is enabled, -102 the record of the
                       // selected item, and -22 the function name passed to every feval call;
                       // other ids go to the superclass.
                       switch (stateId) {
                       case -101:  return StateFactory.generateState(stateId, isComponentEnabled()); 
                        
                       case -102:  int[] ids = fTree.getSelectedIds();
                                   EntryDataRec entry = null;
                                   // Only the first selected id counts; with nothing selected, or
                                   // an id that has no record, the state carries null.
                                   if (ids.length>0)
                                     entry = retrieveEntryRecord(ids[0]);
                                   return StateFactory.generateState(stateId, entry);         
                        
                       case -22:   return StateFactory.generateState(stateId, fMFunctionName); 
                        
                       default: return(super.getState(stateId)); 
                       }
                     }
                     
  public    synchronized void setState(State state) {
                       // -22 stores the function name and also passes the state to the superclass,
                       // while -101 is handled here only.
                       switch (state.getStateId()){
                       case -101:  setComponentEnabled(((BooleanState)state).getValue()); 
                                   break;
                       case -22:    fMFunctionName = ((StringState)state).getValue();
                                   super.setState(state);
                                   break;
                        
                       default: super.setState(state);
                                break;
                       }
                           
                     }
                     
  public    void     doCommand(int commandId){
                       switch (commandId) {
                       // Commands 1 and 2 both clear the tree to a wait placeholder before asking
                       // for fresh model data; only 2 is also passed to the superclass. The tree
                       // is filled later, when the asynchronous answer arrives.
                       case  1: setWaitingState();
                                requestPopulationData();
                                break;
                       case  2: setWaitingState();
                                requestPopulationData();
                                super.doCommand(commandId); 
                                break; 
                       // Command 3 releases the proxies and observers; the fReleased guard keeps a
                       // later call by the garbage collector from releasing them a second time.
                       case  3: finalize();
                                super.doCommand(commandId); 
                                break; 
                                
                       // both trigger a refresh of the tree (command 2)
                       case 801: getCommandCenter().doCommand(2); 
                                 break;
                       case 802: getCommandCenter().doCommand(2); 
                                 break;
                       default: super.doCommand(commandId); break;
                       }
                     }
  public    void     registerCommandSources(){
                       MWCommandCenter center = getCommandCenter();
                       if (center!=null) {
                         // The tree is registered as command source 101 only when a command center
                         // is attached.
                         center.addCommandSource(fTree, 101);
                       }
                     }
                     
  protected void finalize() {
                       // The first call, from command 3 or from the garbage collector, does the
                       // release; any later call returns at once.
                       if (fReleased) return;
                       fReleased = true;
                       fPopulationProxy.removeCompletionObserver(fPopulationCompletionObserver);
		       fExpansionProxy.removeCompletionObserver(fExpansionCompletionObserver);
                       SimulinkProxy.disposeSimulinkProxy(fPopulationProxyId);
                       SimulinkProxy.disposeSimulinkProxy(fExpansionProxyId);
                     }
  ///////////////////////////////////////////////////////////////////////////////////////////
  //
  //                                   Construction
  //
  ///////////////////////////////////////////////////////////////////////////////////////////
  public            DataHierarchyWidget() {
                       construct();             
                     }
  ///////////////////////////////////////////////////////////////////////////////////////////
  //
  //                                     Layout
  //
  ///////////////////////////////////////////////////////////////////////////////////////////
  private void    construct() {
                    ResLoader resLoader = new ResLoader(this);
                    
                    fMatlabWorkspaceIcon = resLoader.loadImage(fMatlabWorkspaceIconFileName);
                    fSimulinkWorkspaceIcon = resLoader.loadImage(fSimulinkWorkspaceIconFileName);
                    fSimulinkModelIcon = resLoader.loadImage(fSimulinkModelIconFileName);
                    fSubSystemIcon = resLoader.loadImage(fSubSystemIconFileName);
                    fMaskedSubSystemIcon = resLoader.loadImage(fMaskedSubSystemIconFileName);
                    // Blocks until all icons are loaded, so they are ready before any tree item
                    // uses them.
                    resLoader.waitForPendingImages();
                   
                    fTree = new CustomMWTList(true, true, 1);
                    TreeListener treeListener = new TreeListener();
                    fTree.addMWTListListener(treeListener);
                    
                    setLayout(new BorderLayout());
                    add(fTree);
                    
                    // Java runs the field initializers before this constructor body, so both
                    // proxies and both observers already exist here; the observers stay attached
                    // until finalize removes them.
                    fPopulationProxy.addCompletionObserver(fPopulationCompletionObserver);
                    fExpansionProxy.addCompletionObserver(fExpansionCompletionObserver);
                  }
  ///////////////////////////////////////////////////////////////////////////////////////////
  //
  //                                  Functionality
  //
  ///////////////////////////////////////////////////////////////////////////////////////////
  // access
  // states
  private boolean isComponentEnabled(){
                    return fTree.isEnabled();
                  }
                     
  private void    setComponentEnabled(boolean state){
                    fTree.setEnabled(state);
                  }
   
  // misc
  private void    clearTreeView(){
                    // Resetting fNextId to 0 makes the next item added get
                    // MATLAB_WORKSPACE_ITEM_ID.
                    fTree.removeAll();
                    fEntryTable.clear();
                    fNextId = 0;
		  }
                     
  private void    requestPopulationData(){
                    Simulink sim = Simulink.getSimulinkInstance();
                    CompletionObserver completionObserver = fPopulationProxy.
                                       generateSimProxyCompletionObserver(sim.getNextRequestId()); 

                    // package all our internal state as arguments
                    StateChainRoot root = getChainRoot();
                    // Sends the population action with the chain root's -801 and -802 states
                    // converted to plain objects. The call returns at once, and the result comes
                    // back later through an observer that fPopulationProxy generates for the next
                    // request id.
                    sim.feval(fMFunctionName, fPopulationActionCommand, 
                              LocalStateFactory.TranslateStateToObject(root, -801),
                              LocalStateFactory.TranslateStateToObject(root, -802), 
                              4, completionObserver);
                  }
  private void    requestNodeExpansionData(int nodeId){ 
                    EntryDataRec record = retrieveEntryRecord(nodeId);
                    // Works like requestPopulationData, but sends the expansion action with the
                    // node's block handle boxed as a Double; an id with no stored record sends
                    // nothing.
                    if (record!=null){
                      Simulink sim = Simulink.getSimulinkInstance();
                      CompletionObserver completionObserver = fExpansionProxy.
                                         generateSimProxyCompletionObserver(sim.getNextRequestId()); 

                      // package all our internal state as arguments
                      StateChainRoot root = getChainRoot();
                      sim.feval(fMFunctionName, fExpansionActionCommand, new Double(record.Handle), 
                                LocalStateFactory.TranslateStateToObject(root, -801),
                                LocalStateFactory.TranslateStateToObject(root, -802), 
                                4, completionObserver);
                    }
                  }
  // Simulink data conversion
  private synchronized void processRawSimulnkData(int status, Object data, int opCode){
                    try {
                    // A non-zero status is turned into an exception so it takes the same recovery
                    // path as a failure while reading the data.
                    if (status!=0) throw (new RuntimeException(sRes.getString("string.SimulinkErrorStatus")+Integer.toString(status))); 
                    switch (opCode) {                
                    case POPULATION: repopulate((Object[])data); 
                                     break;
                    case EXPANSION:  expandNode((Object[])data);
                                     break;                 
                    }
                    // Success clears the flag, so one earlier failure does not count against the
                    // next answer.
                    EMERGENCY_UPDATE_FLAG = false;
                    } catch (Exception e) {
                      // Recovery allows one retry. The first failure sets the flag and runs
                      // command 2, which rebuilds the tree from scratch. If the next answer also
                      // fails before a success clears the flag, the stack trace is printed and a
                      // RuntimeException is thrown.
                      if (EMERGENCY_UPDATE_FLAG) {
                        EMERGENCY_UPDATE_FLAG = false;
                        e.printStackTrace();
                        throw(new RuntimeException("Repeated failure in <processRawSimulnkData> method"));
                      } else {
		        EMERGENCY_UPDATE_FLAG = true;
                        getCommandCenter().doCommand(2); 
                      }
		    } 
                   }
                     
                     
  private void    repopulate(Object[] data){
                    if (data == null) return;
                    // data holds four parallel arrays at indices 0 to 3: block handles, labels,
                    // type strings and evaluation flags. A null handle array counts as zero items.
                    double[] blockHandles = (double[])data[0];
                    String[] blockLabels = (String[])data[1];
                    String[] blockFnTypes = (String[])data[2];
                    double[] blockEvalFlags = (double[])data[3];
                    int     itemsCount    = (blockHandles == null)? 0 : blockHandles.length;    
                    int     libraryCount = 0;
                    for (int i=0; i<itemsCount; i++)
                      if ( blockFnTypes[i].equals("library")) libraryCount++;
                    // Library entries are left out of the tree. For example, types {library, a, b}
                    // give itemsCount 3 and treeItemsCount 2, and the two children get ids 1 and
                    // 2.
                    int     treeItemsCount = itemsCount - libraryCount;
                    // Clearing removes the wait placeholder and resets fNextId, so the root added
                    // next gets id 0, MATLAB_WORKSPACE_ITEM_ID.
                    clearWaitingState();
                    fTree.add(-1, fNextId++, 
                              fMatlabWorkspaceTitle, fMatlabWorkspaceIcon, (treeItemsCount>0));
                    // The root is opened only when it has children.
                    if (treeItemsCount>0) fTree.setItemTwisted(MATLAB_WORKSPACE_ITEM_ID, true);          
                    // The root's record uses handle -1.0 and is not flagged expandable; expanding
                    // the root goes through requestPopulationData rather than a handle lookup.
                    storeEntryRecord(-1, 
                                     MATLAB_WORKSPACE_ITEM_ID, 
                                     -1.0, 
                                     fMatlabWorkspaceTitle, "", false);  
                    if (treeItemsCount>0) {       
                      for (int i=0; i<blockHandles.length; i++){
                        if ( !blockFnTypes[i].equals("library")) {
		          int entryId = fNextId++;
                          // A positive evaluation flag marks an entry expandable. Newlines in
                          // labels become spaces, and the changed label is also what the record
                          // stores.
                          boolean expandable = (blockEvalFlags[i]>0.0);
                          blockLabels[i] = blockLabels[i].replace('\n', ' ');
		          fTree.add(MATLAB_WORKSPACE_ITEM_ID, entryId, blockLabels[i], 
                                    fSimulinkModelIcon, !expandable);
                          storeEntryRecord(MATLAB_WORKSPACE_ITEM_ID, entryId, blockHandles[i], 
                                     blockLabels[i], blockFnTypes[i], expandable);
                        }
                      }
                    }

                  }
  private void    expandNode(Object[] data){
                    if (data == null) return;
                   
                    // Uses the same four-array layout as repopulate, but index 0 is the expanded
                    // node itself; its handle finds the parent item through fMappingTable.
                    double[] blockHandles = (double[])data[0];
                    String[] blockLabels = (String[])data[1];
                    String[] blockFnTypes = (String[])data[2];
                    double[] blockEvalFlags = (double[])data[3];
                    Image image = null;
                    if (blockHandles.length>0){
		      // A handle with no record leaves entryDescriptor null, and the resulting exception
		      // is handled by processRawSimulnkData as a failure, which triggers a full refresh.
		      EntryDataRec entryDescriptor = retrieveEntryRecord(blockHandles[0]);
                      int entryId = entryDescriptor.Id;
		      // Children are added only while the parent is still open; an answer that arrives
		      // after the node was collapsed is dropped.
		      if (fTree.isItemTwisted(entryId)) {
                        for (int i=1; i<blockHandles.length; i++){
                           boolean expandable = (blockEvalFlags[i]>0.0);
                           // Expandable entries are skipped unless their type is "on". Entries of
                           // type "on" get the masked-subsystem icon, and all others get the plain
                           // subsystem icon.
                           if (expandable && !blockFnTypes[i].equals("on")) continue;
                           int paramentItemId = entryId;
                           int itemId = fNextId++;
                           Image icon = null;
		           if (blockFnTypes[i].equals("on")){
		             image = fMaskedSubSystemIcon;  
		           } else {
		             image = fSubSystemIcon;
		           }            
                           blockLabels[i] = blockLabels[i].replace('\n', ' ');                         
                           fTree.add(paramentItemId, itemId, blockLabels[i], image, !expandable);
                           storeEntryRecord(paramentItemId, itemId, blockHandles[i], 
                                     blockLabels[i], blockFnTypes[i], expandable);
		        }
		      }
                    }
                  }
  // structures
  private void    storeEntryRecord(int parent, int entryId, double handle, String label, String fnType, boolean expandable){
                    // Each record is stored under its tree id and under its block handle; a
                    // repeated handle replaces the earlier handle mapping.
                    EntryDataRec entry = new EntryDataRec(entryId, parent, handle, label, fnType, expandable);
                    Integer id = new Integer(entryId);
                    Double handle_ = new Double(handle); 
                    fEntryTable.put(id, entry);
                    fMappingTable.put(handle_, entry);
                  }
  /**
   * Returns null for an id with no record.
   */
  private EntryDataRec    retrieveEntryRecord(int entryId){
                    return (EntryDataRec)(fEntryTable.get(new Integer(entryId))); 
                  }
  /**
   * Looks up a record by block handle; returns null when the handle is unknown.
   */
  private EntryDataRec    retrieveEntryRecord(double handle){
                    return (EntryDataRec)(fMappingTable.get(new Double(handle))); 
                  }
  // handling waiting states
  public  void    setWaitingState(){
		    // The placeholder takes id 0 while fNextId stays 0, so repopulate's clear removes it
		    // before the root reuses that id.
		    clearTreeView();
		    fTree.add(-1, 0, WAIT_STRING);
		  }
		  
  public  void    clearWaitingState(){
                    // Only empties the tree; the caller adds the new content.
                    clearTreeView();
		  } 	
  //////////////////////////////////////////////////////////////////////////////////////////
  //
  //                                    Data
  //
  //////////////////////////////////////////////////////////////////////////////////////////
  private String   fMFunctionName;
  /**
   * Action names sent as the second feval argument: one for the full model list, one for a single
   * subsystem layer.
   */
  private String   fPopulationActionCommand = "GetBlockDiagrams";  
  private String   fExpansionActionCommand  = "GetSubSystemLayer";
  /**
   * Label of the root item, read from the resource bundle.
   */
  private String   fMatlabWorkspaceTitle = sRes.getString("string.MatlabWorkspace");
  
  private String   fMatlabWorkspaceIconFileName = "resources/MatlabWorkspaceIcon.gif";
  private String   fSimulinkWorkspaceIconFileName = "resources/SimulinkWorkspaceIcon.gif";
  private String   fSimulinkModelIconFileName = "resources/SimulinkModelIcon.gif"; 
  private String   fSubSystemIconFileName = "resources/SubSystemIcon.gif";
  private String   fMaskedSubSystemIconFileName = "resources/MaskedSubSystemIcon.gif";
  
  private Image    fMatlabWorkspaceIcon;
  private Image    fSimulinkWorkspaceIcon;
  private Image    fSimulinkModelIcon;
  private Image    fSubSystemIcon;
  private Image    fMaskedSubSystemIcon;
  // GUI components               
  private CustomMWTList    fTree;
  // Completion observers
  private Integer fPopulationProxyId = new Integer(1);
  private Integer fExpansionProxyId  = new Integer(2);
  
  /**
   * Proxies are fetched by the fixed ids 1 and 2, the same ids that finalize passes to
   * disposeSimulinkProxy.
   */
  private SimulinkProxy fPopulationProxy    = SimulinkProxy.getSimulinkProxy(fPopulationProxyId);
  private SimulinkProxy fExpansionProxy     = SimulinkProxy.getSimulinkProxy(fExpansionProxyId);
   
  /**
   * Both observers call processRawSimulnkData and differ only in the op code they pass.
   */
  private CompletionObserver fPopulationCompletionObserver = new PopulationCompletionObserver();
  private CompletionObserver fExpansionCompletionObserver  = new ExpansionCompletionObserver();
  
  
  // this private class listens the tree events like selection and expansion/collapse
  private class TreeListener implements MWTListListener {
      public void expandItem(final MWTListEvent e){
                    // depending on what the click operated on (a Matlab Workspace label or some other),
                    // we need to request either workspace data (i.e. discovered models) or 
                    // subsystem data
                    int itemId = e.getItemId();
                    // Expanding the root repeats the full request, so repopulate rebuilds the
                    // whole tree.
                    if (itemId == MATLAB_WORKSPACE_ITEM_ID) 
                    requestPopulationData();
                    else 
                    requestNodeExpansionData(itemId);
                  }
                          
      public void collapseItem(final MWTListEvent e){
                    int itemId = e.getItemId(); 
                    // this is a primitive way for deleting subordinate collapsible nodes
                    e.getList().removeDescendants(itemId);
                  }

      /**
       * Scroll events need no action.
       */
      public void scrollList(MWTListEvent e) {} 
      }
    // this private class listens the completion events                 
    private class PopulationCompletionObserver implements CompletionObserver {
          public void completed(int status, Object returnValue) {
                         processRawSimulnkData(status, returnValue, POPULATION);
                      }
	  }
    private class ExpansionCompletionObserver implements CompletionObserver {
          public void completed(int status, Object returnValue) {
                         processRawSimulnkData(status, returnValue, EXPANSION);
                     }
	  }
  // structures
  private Hashtable fEntryTable   = new Hashtable();
  /**
   * fEntryTable maps an Integer tree id to its record, and fMappingTable maps a Double block
   * handle to the same record.
   */
  private Hashtable fMappingTable = new Hashtable();
  /**
   * Starts at the root id, so the first item ever added gets id 0.
   */
  private int       fNextId = MATLAB_WORKSPACE_ITEM_ID;         

  /**
   * Internal op codes that only pick the branch in processRawSimulnkData.
   */
  private static final int POPULATION = 0x80;
  private static final int EXPANSION  = 0x100;
  /**
   * Tree id of the workspace root item.
   */
  private static final int MATLAB_WORKSPACE_ITEM_ID = 0;
  
  // there is a mechanism involved to prevent the data/tree from ever becoming inconsistent 
  private boolean EMERGENCY_UPDATE_FLAG = false;
  // set once the observers and proxies have been released
  private boolean fReleased = false;

  /**
   * Static, so the bundle is loaded with the class, before any instance initializer such as
   * fMatlabWorkspaceTitle reads it.
   */
  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
  public static final String WAIT_STRING = sRes.getString("string.wait");

}
