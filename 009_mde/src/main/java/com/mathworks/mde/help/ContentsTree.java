/*
 * Drives a Swing tree over the shared help contents data, showing a single loading child under the
 * root until the data is populated. Selecting a node tells the help synchronizer about it and
 * shows the node's page in the help browser, choosing per item kind through a visitor. The reverse
 * path is syncTocToItem: it marks the target path as a sync path, and the selection listener then
 * skips the browser round trip for that one change. Events from ContentsData reload the model or
 * forward node insertions and removals to it. addListeners must run before any sync, since the
 * listener object that holds the sync state is created there.
 */
package com.mathworks.mde.help;

import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.ClassicHelpDataAccessor;
import com.mathworks.mlwidgets.help.ContentsData;
import com.mathworks.mlwidgets.help.ContentsDataEvent;
import com.mathworks.mlwidgets.help.ContentsDataListener;
import com.mathworks.mlwidgets.help.ContentsItem;
import com.mathworks.mlwidgets.help.DemoInfoUtils;
import com.mathworks.mlwidgets.help.DemoTreeItem;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.HelpSynchronizer;
import com.mathworks.mlwidgets.help.HelpTreeItem;
import com.mathworks.mlwidgets.help.HelpTreeItemVisitor;
import com.mathworks.mlwidgets.help.HelpTreeUtils;
import com.mathworks.mlwidgets.help.ProductHelpTreeItem;
import com.mathworks.mlwidgets.help.ReferenceItem;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.TreeUtils;

import java.net.MalformedURLException;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ContentsTree extends MJTree {
	
	/**
	 * Built over the shared root node in the constructor, and the target of every reload and
	 * insert or remove notification below.
	 */
	private DefaultTreeModel fModel;
	private ContentsTreeListener fTreeListener;
	private HelpSynchronizer fHelpSynchronizer;
	private ContentsTreeUICallbackProvider fUICallback;
	
	/**
	 * Last item synced to, so a repeated sync to the same item does nothing; it is reset to null
	 * when the contents are cleared.
	 */
	private HelpTreeItem fCurrentItem = null;
	/**
	 * While true, selection events are ignored completely, so no page is shown and nothing is
	 * synced.
	 */
	private boolean fCollapsing = false;
	
	private boolean fLoggingEnabled = false;
	
	public ContentsTree(ContentsTreeUICallbackProvider uiCallback) {
		assert uiCallback != null : "ContentsTree must be instantiated with non-null ContentsTreeUICallbackProvider.";
		fUICallback = uiCallback;
		fModel = new ContentsTreeModel(ContentsData.getRootNode());
		setModel(fModel);
	}
	
	public void addListeners() {
    fTreeListener = new ContentsTreeListener();
    addTreeSelectionListener(fTreeListener);
    addTreeExpansionListener(fTreeListener);
    ContentsData.addContentsDataListener(new ContentsTreeDataListener(), true);
	}
		
	/**
	 * Hides the real children of the root behind one placeholder until ContentsData reports it is
	 * populated. All three overrides test the same condition, so the count, the child and the
	 * index stay consistent with each other.
	 */
	private static class ContentsTreeModel extends DefaultTreeModel {
		
		/**
		 * Static, so it is built once when the class loads, with the root node that exists at that
		 * point as its parent.
		 */
		private static final ContentsItem LOADING_ITEM =
		ContentsItem.getDummyItem(ContentsData.getRootNode(), 
																HelpUtils.getLocalizedString("contents.loading"), null);
	  
		private ContentsTreeModel(TreeNode root) {
			super(root);
		}
		
		public Object getChild(Object parent, int index) {
		  if (((TreeNode) parent).equals(ContentsData.getRootNode()) && !ContentsData.isPopulated()) {
		    return LOADING_ITEM;
		  } else {
		    return super.getChild(parent, index);
		  }
		}
		
		public int getChildCount(Object parent) {
		  if (((TreeNode) parent).equals(ContentsData.getRootNode()) && !ContentsData.isPopulated()) {
		    return 1;
		  } else {
		    return super.getChildCount(parent);
		  }
		}
		
		public int getIndexOfChild(Object parent, Object child) {
		  if (((TreeNode) parent).equals(ContentsData.getRootNode()) && !ContentsData.isPopulated()) {
		    // Any other child is unknown while loading, so -1 follows the TreeModel rule for a
		    // child that is not present.
		    if (child.equals(LOADING_ITEM)) {
		      return 0;
		    } else {
		      return -1;
		    }
		  } else {
		    return super.getIndexOfChild(parent, child);
		  }
		}
		
	}
		
	/**
	 * Shares two pieces of state between its callbacks: iSyncPath, the path a programmatic sync is
	 * about to select, and iExpandingForSync, the item whose expansion that selection causes.
	 */
	private class ContentsTreeListener implements TreeSelectionListener, TreeExpansionListener {
		
		private TreePath iSyncPath;
		private HelpTreeItem iExpandingForSync;
		
		public void valueChanged(TreeSelectionEvent evt) {
	    if (fCollapsing) return;
	    
	    TreePath selectionPath = evt.getNewLeadSelectionPath(); //path selected after the current change
	    if (selectionPath != null) {
		    TreeNode selectedNode = (TreeNode) selectionPath.getLastPathComponent();
		    
		    //selection change caused by a help sync: only remember which node is expanding
		    if (iSyncPath != null && iSyncPath.equals(selectionPath)) {
		        if (iSyncPath.equals(selectionPath)) {
		            // A leaf cannot expand, so its parent is the node the selection will open. If
		            // that node is already open, no matching expansion event will follow and
		            // nothing is recorded.
		            TreePath toExpand = selectedNode.isLeaf() ? selectionPath.getParentPath() : selectionPath;
		            if (isExpanded(toExpand)) {
		                iExpandingForSync = null;
		            } else {
		                iExpandingForSync = HelpTreeUtils.getItemForTreeNode(
		                    (TreeNode) toExpand.getLastPathComponent());
		            }
		            iSyncPath = null;
		        }
		    } else {
		    	// A user selection: the synchronizer is told first, then the item's page is shown,
		    	// if the node maps to one.
		    	helpSynchronizerSyncToTreeNode(selectedNode);

		        HelpTreeItem selectedItem = HelpTreeUtils.getItemForTreeNode(selectedNode);
		        if (selectedItem != null) {
		            showHelpTreeItemInBrowser(selectedItem);
		        }
		        iSyncPath = null;
		    }
	    }
		}
		
		public void treeExpanded(TreeExpansionEvent evt) {
		    TreePath path = evt.getPath();
		    // A plain user expansion also selects the expanded node. An expansion caused by a sync
		    // only clears the pending marker, so the selection stays on the synced item.
		    if (iSyncPath == null && iExpandingForSync == null) {
		        setSelectionPath(path);
		    } else if (iExpandingForSync != null &&
		        iExpandingForSync.equals(HelpTreeUtils.getItemForTreeNode((TreeNode) path.getLastPathComponent()))) {
		        iExpandingForSync = null;
		    }
		}
		
		public void treeCollapsed(TreeExpansionEvent evt) {
        TreePath path = evt.getPath();
        TreePath selectionPath = getSelectionPath();
        // The collapsed node becomes selected unless the selection still lies inside it. With no
        // selection at all it is selected too.
        if (selectionPath == null || !path.isDescendant(selectionPath)) {
           setSelectionPath(path);
        }
		}
		
		private void setSyncPath(TreePath syncPath) {
	    iSyncPath = syncPath;
	  }
	  
	}
	
	public void setCollapsing(boolean collapsing) {
	  fCollapsing = collapsing;
	}
	
	private void setSyncPath(TreePath syncPath) {
		fTreeListener.setSyncPath(syncPath);
	}
	
	private class ContentsTreeDataListener implements ContentsDataListener {
	  
	  public void contentsChanged(ContentsDataEvent evt) {
      switch (evt.getType()) {	        
      case CONTENTS_POPULATED:
        afterPopulated();
        break;

      case CONTENTS_CLEARED:
        afterCleared();
        break;

      case NODES_ADDED:
        handleAddedNodes(evt);
        break;

      case NODES_REMOVED:
        handleRemovedNodes(evt);
        break;
        
      default:
      }
	  }
	  
	}
	
	private void afterCleared() {
	  // The selection and current item are reset before the reload, so the next sync to any item
	  // is not skipped as a repeat of an item that no longer exists.
	  fUICallback.updateAfterTreeCleared();
	  clearSelection();
	  setCurrentItem(null);
	  reload();
	}
	
	private void afterPopulated() {
	  reload();
	  fUICallback.updateAfterTreePopulated();
	}
	
	private void handleAddedNodes(ContentsDataEvent evt) {
	  // Only the affected parent and indices are passed, so the rest of the tree keeps its
	  // expansion state.
	  fModel.nodesWereInserted(evt.getModifiedParent(), evt.getModifiedIndicies());
	}
	
	/**
	 * If a removed subtree held the selection, the selection moves to the root. The check runs
	 * before the model is notified, while the removed nodes still give valid paths. With no
	 * selection, isDescendant receives null and returns false.
	 */
	private void handleRemovedNodes(ContentsDataEvent evt) {
	  boolean selectionAffected = false;
	  TreePath selectionPath = getSelectionPath();
	  HelpTreeItem[] deletedChildren = evt.getModifiedChildren();
	  for (HelpTreeItem child : deletedChildren) {
	    if (TreeUtils.nodeToPath(child.getTreeNode()).isDescendant(selectionPath))
	      selectionAffected = true;
	  }
	  
	  fModel.nodesWereRemoved(evt.getModifiedParent(), evt.getModifiedIndicies(), evt.getModifiedChildren());
	  if (selectionAffected) {
	    setSelectionPath(new TreePath(fModel.getRoot()));
	  }
	}
	
	private void afterSelectionChanged(TreePath selectionPath) {
	  fUICallback.updateAfterTreeSelectionChanged(selectionPath);
	}
	
	private void reload() {
	  fModel.reload();
	}
	
	public void setHelpSynchronizer(HelpSynchronizer helpSynchronizer) {
		fHelpSynchronizer = helpSynchronizer;
	}
	
	public void setCurrentItem(HelpTreeItem currentItem) {
		fCurrentItem = currentItem;
	}
	
	public void setLoggingEnabled(boolean enabled) {
		fLoggingEnabled = enabled;
	}
	
	private void helpSynchronizerSyncToTreeNode(TreeNode treeNode) {
		if (fHelpSynchronizer != null && treeNode != null) fHelpSynchronizer.syncToTreeNode(treeNode);
	}
	
	/**
	 * Null items are ignored. Off the event thread the work is queued with invokeLater, because
	 * the tree must be changed on the Swing thread.
	 */
	void syncTocToItem(HelpTreeItem item) {
		if (item != null) {
		  if (SwingUtilities.isEventDispatchThread()) {
		    syncTocToItemMethod(item);
		  } else {
	      SwingUtilities.invokeLater(new SyncTocToItemThread(item));
		  }
		}
	}
	
	private class SyncTocToItemThread implements Runnable {
	  
	  private HelpTreeItem fItem;
	  
	  private SyncTocToItemThread(HelpTreeItem item) {
	    fItem = item;
	  }
	  
	  public void run() {
      syncTocToItemMethod(fItem);
	  }
	  
	}
	
	private void syncTocToItemMethod(HelpTreeItem item) {
    // A different item, or the first sync after a clear, goes ahead. Either way the item becomes
    // the current one at the end.
    if (fCurrentItem == null || !fCurrentItem.equals(item)) {
      if (fLoggingEnabled) {
        System.out.println("In SyncTocToItemThread.run(), sync to item.");
      }
      
      TreePath path = TreeUtils.nodeToPath(item.getTreeNode());
      
      // Paths missing from the model, and paths that are already selected, are skipped. Selecting
      // an already selected path would fire no selection event.
      if (TreeUtils.pathExists(fModel, path) && !HelpUtils.isSelectedPath(this, path)) {
        try {
          // The sync path has to be set before setSelectionPath, because the selection listener
          // checks it while that call runs.
          setSyncPath(path);
          setSelectionPath(path);
          afterSelectionChanged(path);
        } catch (Exception e) {
        }
      }
    }
    
    fCurrentItem = item;
	}
	
	public void selectFirstProduct() {
	  if (SwingUtilities.isEventDispatchThread()) {
	    selectFirstProductMethod();
	  } else {
	    SwingUtilities.invokeLater(new SelectFirstProductThread());
	  }
	}
	
	private class SelectFirstProductThread implements Runnable {

	  public void run() {
	    selectFirstProductMethod();
	  }
	  
	}
	
	/**
	 * Does nothing beyond an optional log line until the contents are populated. Otherwise it
	 * tries the first product or demo, then falls back to row 0.
	 */
	private void selectFirstProductMethod() {
	  if (ContentsData.isPopulated()) {
	    if (fLoggingEnabled) {
        System.out.println("In selectFirstProductMethod(), ContentsData is populated.");	      
	    }
	    
	    fUICallback.updateForSelectFirstProduct();

      HelpTreeItem firstItem = ContentsData.getFirstProductOrDemo();
      if (firstItem != null) {
          TreePath firstPath = TreeUtils.nodeToPath(firstItem.getTreeNode());
          // Reselecting the path that is already selected fires no event, so the page is shown
          // directly instead.
          if (HelpUtils.isSelectedPath(this, firstPath)) {
              showHelpTreeItemInBrowser(firstItem);
          } else if (TreeUtils.pathExists(fModel, firstPath)) {
              setSelectionPath(firstPath);
          } else {
              selectFirstRow();
          }
      } else {
          selectFirstRow();
      }
	  	  
	  } else {
	    
      if (fLoggingEnabled) {
        System.out.println("In selectFirstProductMethod(), ContentsData isn't populated.");
      }
	    
    }
	}
	
	// Selects the first row, or shows it again if it is already selected
	private void selectFirstRow() {
	  if (isRowSelected(0)) {
	    showHelpTreeItemInBrowser(HelpTreeUtils.getItemForTreeNode(
	        (TreeNode) getPathForRow(0).getLastPathComponent()));
	  } else {
	    setSelectionRow(0);
	  }
	}
	
	void showHelpTreeItemInBrowser(HelpTreeItem item) {
    item.accept(new ShowHelpTreeItemVisitor());
	}
	
	private class ShowHelpTreeItemVisitor implements HelpTreeItemVisitor {
	  
	  /**
	   * Product, contents and reference items all go through showContentsItemInBrowser with their
	   * product and filename.
	   */
	  public void visit(ProductHelpTreeItem item) {
      showContentsItemInBrowser(item.getProduct(), item.getFilename());
	  }
	  
	  public void visit(ContentsItem item) {
      showContentsItemInBrowser(item.getProduct(), item.getFilename());
	  }
	  
	  public void visit(DemoTreeItem item) {
      boolean displayed = false;

      // try to use the callback if this demo has one
      if (item.isLeaf()) {
        displayed = DemoUtils.displayDemo(item, item.getCallback(), ContentsTree.this);
      }
      if (!displayed) {
        String filename = item.getFilename();
        String xmlFile = item.getXmlFilename();

        if (isNotEmpty(filename)) {
          HelpBrowser.setCurrentLocation(filename, false);
        } else if (isNotEmpty(xmlFile)) {
          // generate an index page if file xml info exists
          String html = DemoPageBuilder.createIndexFromXml(item);
          if (html != null) {
            HelpBrowser.setHtmlText(html);
          }
        } else {
          // display the item's text description
          HelpBrowser.setHtmlText(item.getTextDescription());
        }
        
        // remember the current demo id for valid tree nodes
        if (HelpTreeUtils.isValidTreeNode(item.getTreeNode())) {
          HelpBrowser.setCurrentDemoId(DemoInfoUtils.getIdentifierForTreeNode(item));
        }
      }
	  }
	  
    public void visit(ReferenceItem item) {
      showContentsItemInBrowser(item.getProduct(), item.getFilename());
    }
	  
	  private boolean isEmptyOrNull(String str) {
	    return str == null || str.isEmpty();
	  }
	  
	  private boolean isNotEmpty(String str) {
	    return !isEmptyOrNull(str);
	  }
	  
	}
	
	/*
	 * Shows a ref/contents file, using either the product short name or the full product name
	 */
	
	private void showContentsItemInBrowser(String product, String filename) {
    // Mapping null to an empty string keeps the startsWith checks below from failing on null.
    if (filename == null) {
      filename = "";
    }
    // Without a product, or with an http address, the filename is used as the location as is.
    if (product == null || product.isEmpty()
        || filename.startsWith("http:")) {
      HelpBrowser.setCurrentLocation(filename, false);
    } else {

      if (isAnchorOnCurrentPage(product, filename)) {
        // target is on the current page: show by full product name
        HelpBrowser.showHelpPageForFullProductName(product, filename, false);
        
      } else if (filename.startsWith("file:")) {
        boolean found = false;
        HelpInfoItem[] helpInfoItems = ClassicHelpDataAccessor.getInstalledProductHelpInfo();
        // The index 5 skips the "file:" scheme. Each pass reads the next segment that ends in '/'
        // and compares it with the short names of the installed products. For "file:x/p/y.html",
        // where p is installed, the first pass reads "x" from 5 to 6, and the next reads "p" from
        // 7 to 8. That match makes p the short name and leaves "y.html" as the filename.
        int beginIndex = 5;
        int endIndex;
        String shortName = HelpInfo.getProductShortName(product);
        String sResult = null;

        // Search through the filename to find which subpath represents
        // a product; use that short name in calling HelpBrowser.
        while (!found && (beginIndex < filename.length())) {
          endIndex = filename.indexOf('/', beginIndex);
          // The loop stops when no '/' is left, so the final segment, the page name itself, is
          // never treated as a product.
          if (endIndex < 0) break;
          if (endIndex > 0) {
            sResult = filename.substring(beginIndex, endIndex);
            if (!sResult.equals("..")) {
              /*
               * If this subpath is a known product short name, use it as
               * the shortName and chop everything up to it off the filename.
               */
              for (HelpInfoItem item : helpInfoItems) {
                if (item.getShortName().equals(sResult)) {
                  shortName = sResult;
                  filename = filename.substring(endIndex + 1);
                  found = true;
                  break;
                }
              }
            }
          }
          beginIndex = endIndex + 1;
        }

        HelpBrowser.showHelpPage(shortName, filename, false);
        
        // With no match, the page is still requested, using the short name derived from the
        // product and the unchanged filename.
        if (!found) {
          if (fLoggingEnabled) {
            System.out.println("In showContentsItemInBrowser(ContentsItem), file not found.");
          }
        }

      } else {
        HelpBrowser.showHelpPageForFullProductName(product, filename, false);
      }
    }
	}
	
  private static boolean isAnchorOnCurrentPage(final String product, final String filename) {
    final String currentLocation = HelpBrowser.getCurrentLocation();
    if (currentLocation != null) {
      // The product prefix and the filename are joined into a URL and compared with the browser's
      // current location. A URL that cannot be parsed counts as a different page.
      final String producturl = HelpInfo.getPrefixForProductName(product) + filename;
      final String filenameFromURL = HTMLUtils.getFilenameFromURL(producturl);
      try {
        final Url current = Url.parse(currentLocation);
        return current.isTargetOnSamePage(Url.parse(filenameFromURL));
      } catch (MalformedURLException e) {
      }
    }
    return false;
  }
}
