/*
 * Builds and maintains the Swing tree model behind a help contents view. The tree has one node for
 * each shown top-level product and one for each add-on, plus a support page node when support.html
 * exists. populate gives each product and add-on node a single placeholder child so it shows as
 * expandable. loadProductNodeInfo later replaces that placeholder with entries parsed from the
 * product's helptoc XML file, and it loads parent products first. Lookup tables map product names
 * to HelpInfoItems and to tree nodes, a set records which items are already expanded, and a table
 * maps help page URLs to nodes for getNodeForFilename; reloads requested through reloadModel run
 * on the Swing event dispatch thread.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class ContentsData
{
    /**
     * Parser shared by every instance; getDomDocument creates it on first use and reuses it for
     * each TOC file.
     */
    private static DocumentBuilder sDocBuilder;
    /**
     * Root of the model; its children are product nodes and the support node, or the single
     * loading node.
     */
    private DefaultMutableTreeNode fTopNode = new DefaultMutableTreeNode("Top Level"); 
    private DefaultTreeModel fModel = new DefaultTreeModel(fTopNode);
    /**
     * Maps a product name to its HelpInfoItem. populate fills it for top-level products and their
     * add-ons, and loadProductNodeInfo reads the help location from it.
     */
    private Map fHelpInfoByProdName;
    /**
     * Maps a help page URL, optionally with '#anchor', to the first tree node registered for it.
     * addNodeToHashTable creates it lazily, and unlike the other maps it is emptied only by clear,
     * not by populate.
     */
    private Hashtable fHashtable;
    /**
     * ContentsItems whose TOC children have been loaded into the tree; membership depends on how
     * ContentsItem defines equality.
     */
    private Set fLoadedProducts;
    /**
     * Maps a product name to a list of tree nodes, since the same name can be registered under
     * more than one node.
     */
    private Map fNodesByProdName;

    DefaultTreeModel getTreeModel()
    {
	return fModel;
    }

    /**
     * Empties every lookup structure and the tree, then reloads the whole model. The maps stay
     * allocated, so later lookups find them empty rather than null.
     */
    void clear()
    {
	if (fLoadedProducts != null) { fLoadedProducts.clear(); }
	if (fNodesByProdName != null) { fNodesByProdName.clear(); }
	if (fHelpInfoByProdName != null) { fHelpInfoByProdName.clear(); }
	if (fHashtable != null) { fHashtable.clear(); }
	if(fTopNode != null) { fTopNode.removeAllChildren(); reloadModel(); }
    }

    void populate()
    {
        // Fresh maps and set on each call; the URL table is not reset here, so entries from an
        // earlier populate stay and keep first place for their keys.
        fLoadedProducts = new HashSet();
        fNodesByProdName = new HashMap();
        fHelpInfoByProdName = new HashMap();
        if (fTopNode != null) { fTopNode.removeAllChildren(); }
        String docRoot = MLHelpServices.getDocRoot() + File.separator;
	HelpInfoItem[] installedProductHelpInfo = HelpInfo.getInstalledProductHelpInfo();
        if (installedProductHelpInfo != null)
	{
	    for(int i=0; i < installedProductHelpInfo.length; i++)
	    {
                HelpInfoItem item = installedProductHelpInfo[i];
                if ((item != null) && (item.isToplevel()))
		{
                    // Every top-level item is recorded, even one that is hidden or has no help
                    // location, so loadProductNodeInfo can still find it by name.
                    fHelpInfoByProdName.put(item.getProductName(),item);
                    String productName = item.getProductName();
                    if(HelpInfo.shouldShowProduct(productName))
                    {
                        String helpLoc = item.getHelpLoc();
                        if (!helpLoc.equals(""))
			{
                            // add product node
                            String icon = item.getHelpIconLoc();
                            // The product item starts with an empty filename and no XML node;
                            // reading its TOC fills both in.
                            ContentsItem productItem = new ContentsItem(productName, icon, "", productName, null);
                            DefaultMutableTreeNode productNode = new DefaultMutableTreeNode(productItem);
                            fTopNode.add(productNode);
                            List prodNodes = (List)fNodesByProdName.get(productName);
                            if (prodNodes == null)
			    {
                                prodNodes = new ArrayList();
                                fNodesByProdName.put(productName,prodNodes);
			    }
                            prodNodes.add(productNode);
                            // A placeholder child makes the node expandable before its TOC is
                            // read, and loadProductNodeInfo removes it by matching the label
                            // "placeholder".
                            productNode.add(new DefaultMutableTreeNode(new ContentsItem("placeholder", null, "", "", null)));
                            // add addon nodes
                            HelpInfoItem[] addons = item.getHelpAddons();
                            if (addons != null)
			    {
                                for(int j=0; j < addons.length; j++)
		                {
                                    HelpInfoItem addonItem = addons[j];
                                    // Add-ons marked top-level are skipped here and get no nested
                                    // node.
                                    if (!addonItem.isToplevel())
				    {
                                        String addonProdName = addonItem.getProductName();
                                        fHelpInfoByProdName.put(addonProdName,addonItem);

                                        ContentsItem cItem = new ContentsItem(addonProdName, "$toolbox/matlab/icons/pagesicon.gif", "", addonItem.getProductName(), null);
                                        // The parent link lets isProductLoaded and
                                        // loadProductNodeInfo require the enclosing product to be
                                        // loaded first.
                                        cItem.setParent(productItem);
                                        DefaultMutableTreeNode addonNode = new DefaultMutableTreeNode(cItem);
                                        productNode.add(addonNode);
                                        List addonNodes = (List)fNodesByProdName.get(addonProdName);
                                        if (addonNodes == null)
					{
                                            addonNodes = new ArrayList();
                                            fNodesByProdName.put(addonProdName,addonNodes);
					}
                                        addonNodes.add(addonNode);
				        addonNode.add(new DefaultMutableTreeNode(new ContentsItem("placeholder", null, "", "", null)));
				    }
		                }
		            }
		        }
		    }
	        }
	    }
	
	    // Now add a node for Support.html
            String supportFilename = docRoot + File.separator + "support" + File.separator + "support.html";
            File test = new File(supportFilename);
            if(test.exists())
	    {
                // The support node has an empty product name and no placeholder, so it stays a
                // leaf and is registered directly under its file path.
                DefaultMutableTreeNode n = new DefaultMutableTreeNode(new ContentsItem(HelpUtils.getLocalizedString("contents.support"), "$toolbox/matlab/icons/webicon.gif", supportFilename, "", null));
                fTopNode.add(n);
                // Backslashes become forward slashes, matching the '/' separators used in URLs
                // built by addChildrenToModel.
                addNodeToHashTable(n, supportFilename.replace('\\','/'));
	    }
	    // Reached only when installed product info exists; otherwise populate does not reload the
	    // model.
	    reloadModel();
	}
    }

    //
    // Check if a specified product, and all its parents, is loaded in the tree.
    //
    boolean isProductLoaded(String productName)
    {
        // Returns false for a name with no nodes, and true only if each ContentsItem node under
        // the name, together with its parent chain, is loaded.
        List productNodes = (List)fNodesByProdName.get(productName);
        if (productNodes != null)
	{
            Iterator it = productNodes.iterator();

            while(it.hasNext())
	    {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)it.next();
                if ((node.getUserObject() instanceof ContentsItem) && (!isProductLoaded((ContentsItem)node.getUserObject()))) { return false; }
	    }
            return true;
        }
	else
	{
            return false;
        }
    }

    //
    // Check if the product for a specified ContentsItem, and all its parents, is loaded in the tree.
    //
    boolean isProductLoaded(ContentsItem contentsItem)
    {
        // Checks the parent chain first; a top-level item has no parent and is judged only by its
        // own entry in fLoadedProducts.
        if ((contentsItem.getParent() == null) || (isProductLoaded(contentsItem.getParent())))
	{
            return fLoadedProducts.contains(contentsItem);  // is this product loaded?
        }
	else
	{
            return false;  // parent not loaded
        }
    }


    //
    // Load all product nodes in tree associated with a given product name.
    // This method will also call loadProductNodeInfo on any parents of the specified product which are not yet loaded.
    //
    void loadProductNodeInfo(String productName)
    {
        // For each node under the name, the parent product is loaded first, so an add-on's
        // enclosing product node already has its TOC and children in place before the add-on
        // itself is expanded.
        List productNodes = (List)fNodesByProdName.get(productName);
        if (productNodes != null)
	{
            Iterator it = productNodes.iterator();

            while(it.hasNext())
	    {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)it.next();
                if (node.getUserObject() instanceof ContentsItem)
		{
                    ContentsItem contentsItem = (ContentsItem)node.getUserObject();
                    ContentsItem parent = contentsItem.getParent();
                    if (parent != null)
		    {
		        if (!isProductLoaded(parent.getProductName()))
			{
                            loadProductNodeInfo(parent.getProductName());
			}
		    }
                    if (contentsItem.getProductName().equals(productName))
		    {
                        loadProductNodeInfo(node,true);
                    }
                }
            }
        }
    }

    /**
     * Gives an empty string for a node whose user object is not a ContentsItem, such as the root
     * with its String label.
     */
    String getNodeLabel(DefaultMutableTreeNode node)
    {
        String text = "";
        if (node.getUserObject() instanceof ContentsItem)
	{
            ContentsItem item = (ContentsItem)node.getUserObject();
            text = item.getLabel();
        }
        return text;
    }

    //
    // Load a specified product node, and optionally set its children to reflect the current hierarchy.
    //
    void loadProductNodeInfo(DefaultMutableTreeNode productNode, boolean updateChildren)
    {
        // With updateChildren false, only the top-level tocitems are read; each one overwrites the
        // product item's filename and XML node and registers its URL. With true, the whole TOC is
        // built under the node and the item is marked loaded.
        if (productNode.getUserObject() instanceof ContentsItem)
	{
            ContentsItem contentsItem = (ContentsItem)productNode.getUserObject();
            String prodName = contentsItem.getProductName();
            String helpLoc = "";
            Vector children = null;
            HelpInfoItem item = (HelpInfoItem)fHelpInfoByProdName.get(prodName);
            if(item != null)
	    {
                helpLoc = item.getHelpLoc();
                if(updateChildren)
		{
                    // Requires at least one child; nodes built by populate start with the
                    // placeholder, and removing it through the model notifies the model's
                    // listeners.
                    DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode)productNode.getChildAt(0);
                    if(getNodeLabel(firstChild).equals("placeholder")) { getTreeModel().removeNodeFromParent(firstChild); }
                    if(productNode.getChildCount() > 0)
		    {
		        // Remaining children, such as add-on nodes, are set aside and re-added after the
		        // TOC entries, so add-ons end up below the product's own pages.
		        for(int i=0; i < productNode.getChildCount(); i++)
		        {
			    if(children == null) { children = new Vector(); }
			    children.addElement(productNode.getChildAt(i));
			}
                        productNode.removeAllChildren();
		    }
                    // The item is marked loaded before parsing, so a missing or unreadable TOC
                    // still leaves the product counted as loaded.
                    fLoadedProducts.add(contentsItem);
		}
	    }

            // A product with no HelpInfoItem, or with an empty help location, gets no TOC entries,
            // but the set-aside children are still restored below.
            if (!helpLoc.equals(""))
	    {
	        try {
	            String tocFile = HelpUtils.getInputFilename(helpLoc, "helptoc.xml", "helptoc.student.xml");
	            // A null TOC filename, or a null document from a missing or malformed file, leaves
	            // the node without TOC entries.
	            if (tocFile != null)
		    {
		        Document document = getDomDocument(tocFile);
		        if (document != null)
		        {
	                    // Passing skipPlaceholder as true makes each first-level tocitem describe
	                    // the product node itself instead of adding a child, and its nested items
	                    // become the product node's children.
	                    addChildrenToModel(document.getDocumentElement(), productNode, prodName, helpLoc, updateChildren, true);
		        }
	            }
	
	        } catch (Exception e) { e.printStackTrace(); }
	    }
	    if (children != null)
	    {
                for(int i=0; i < children.size(); i++)
	        {
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode)children.elementAt(i);
                    productNode.add(node);
		}
	    }
	    // Only a full load changes the subtree, so only then is the model reloaded from this node.
	    if (updateChildren) { reloadModel(productNode); }
	}
    }

    /**
     * Replaces the whole top level with one localized loading item and reloads, so the view shows
     * only that item.
     */
    void addLoadingNode()
    {
        fTopNode.removeAllChildren();
        fTopNode.add(new DefaultMutableTreeNode(new ContentsItem(HelpUtils.getLocalizedString("contents.loading"), null, null, null, null)));
        reloadModel();
    }

    /**
     * Drops all top-level children without reloading; the view reflects this at the next
     * reloadModel call, such as the one populate makes.
     */
    void removeLoadingNode()
    {
        fTopNode.removeAllChildren();
    }

    void reloadModel()
    {
        reloadModel(null);
    }

    /**
     * Model reloads must reach Swing on the event dispatch thread, so calls from other threads are
     * queued with invokeLater. A null node means the whole model is reloaded.
     */
    private void reloadModel(DefaultMutableTreeNode node)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
	    reloadModelMethod(node);
        }
	else
	{
            SwingUtilities.invokeLater(new ReloadModelThread(node));
	}
    }

    /**
     * A Runnable rather than a thread; it carries the node to reload onto the event dispatch
     * thread.
     */
    private class ReloadModelThread implements Runnable
    {
        
        private DefaultMutableTreeNode fNode;

        public ReloadModelThread (DefaultMutableTreeNode node)
        {
            fNode = node;
        }
	
        public void run()
        {
            reloadModelMethod(fNode);
        }
    }

    private void reloadModelMethod(DefaultMutableTreeNode node)
    {
        if (node == null)
        {
	    fModel.reload();
        }
	else
	{
	    fModel.reload(node);
	}
    }

    /**
     * Only child elements named tocitem that have a first child are used. That child's trimmed
     * value becomes the label, and the target and image attributes supply the filename and icon.
     */
    private void addChildrenToModel(Node xmlNode, DefaultMutableTreeNode parent, String prodName, String helpLoc, boolean recurse, boolean skipPlaceholder)
    {
        DefaultMutableTreeNode node;
        ContentsItem contentsItem;
	NodeList tocItems = xmlNode.getChildNodes();
        for(int i=0; i < tocItems.getLength(); i++)
	{
            Node item = tocItems.item(i);
            if ((item.getNodeName().equals("tocitem")) && (item.getFirstChild() != null))
	    {
		NamedNodeMap attrs = item.getAttributes();
		if (attrs != null)
		{
	            String label = item.getFirstChild().getNodeValue().trim();
                    String filename = "";
                    String iconName = null;
                    Node n = attrs.getNamedItem("target");
                    if (n != null) { filename = n.getNodeValue(); }
                    n = attrs.getNamedItem("image");
                    if (n != null)
		    {
                        iconName = n.getNodeValue();
		    } else if (parent == fTopNode) {
                        iconName = "$toolbox/matlab/icons/book_mat.png";
		    }
		    // In placeholder-skipping mode the tocitem updates the parent's own item instead of
		    // adding a node, so its URL maps to the parent node.
		    if (skipPlaceholder)
		    {
		        node = null;
			if(parent.getUserObject() instanceof ContentsItem)
			{
                            contentsItem = (ContentsItem)parent.getUserObject();
                            contentsItem.setFilename(filename);
                            contentsItem.setXmlNode(item);
                            node = parent;
			}
		    }
                    else
		    {
                        // Child items get the product name passed in, which is null in the
                        // recursive calls below.
                        contentsItem = new ContentsItem(label, iconName, filename, prodName, item);
                        node = new DefaultMutableTreeNode(contentsItem);
		        parent.add(node);
		    }

		    // The URL is the help location, with a trailing slash added when missing, then the
		    // target's file part, then '#anchor' when the anchor is non-empty. For example, help
		    // location 'help/prod' with parts 'intro.html' and 'sec1' gives
		    // 'help/prod/intro.html#sec1'.
		    String url = helpLoc;
		    if (!url.endsWith("/")) { url += "/"; }
		    url = url + HTMLUtils.getFilenameFromURL(filename);
		    String anchor = HTMLUtils.getAnchorFromURL(filename);
		    if (anchor != null && (anchor.length() > 0))
		    {
			url = url + "#" + anchor;
		    }

		    addNodeToHashTable(node, url);

	            // Recursion passes a null product name and always builds real child nodes, so only
	            // the first level can update the parent.
	            if (recurse) { addChildrenToModel(item, node, null, helpLoc, true, false); }
		}
	    }
	}
    }

    /**
     * The first node registered for a key is kept, and later nodes with the same URL do not
     * replace it. The table is created on first use with an initial capacity of 1009.
     */
    private void addNodeToHashTable(DefaultMutableTreeNode node, String key)
    {
        // use a big prime number for this
        if (fHashtable == null) { fHashtable = new Hashtable(1009); }
	if (!fHashtable.containsKey(key)) { fHashtable.put(key,node); }
    }

    /**
     * Tries 'filename#anchor' first and falls back to the bare filename. For 'a/b.html' and 'sec'
     * it looks up 'a/b.html#sec', then 'a/b.html'. Returns null before any node has been
     * registered.
     */
    DefaultMutableTreeNode getNodeForFilename(String filename, String anchor)
    {
        if (fHashtable == null) { return null; }
	DefaultMutableTreeNode node = null;
	if (anchor != null) { node = (DefaultMutableTreeNode)fHashtable.get(filename + "#" + anchor); }
	if (node == null) { node = (DefaultMutableTreeNode)fHashtable.get(filename); }
	return node;
    }
    
    /**
     * Returns the first top-level node, in child order, whose product name is non-null and known
     * to ProductInfoUtils, or null if there is none. Each child's user object must be a
     * ContentsItem, or the cast fails.
     */
    DefaultMutableTreeNode getFirstProductNode()
    {
        Enumeration children = fTopNode.children();
        boolean found = false;

        while(children.hasMoreElements() && !found)
	{
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
            String pName = ((ContentsItem)child.getUserObject()).getProductName();
            if((pName != null) && (ProductInfoUtils.getProductByName(pName) != null)) { return child; }
	}
        return null;
    }

    /**
     * Returns null when the file is missing, cannot be parsed, or another error occurs. A missing
     * file is silent, and a parse error prints the file name with its line and column.
     */
    private static Document getDomDocument(String filename)
    {
	Document document=null;
        try
	{
            if (sDocBuilder == null)
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External general and parameter entities and external DTD loading are turned off,
                // so the parser does not read other files or URLs while parsing.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                sDocBuilder = factory.newDocumentBuilder();
		// Warnings are ignored, while errors and fatal errors are rethrown, so any error ends the
		// parse in the SAXParseException handler below.
		sDocBuilder.setErrorHandler(new ErrorHandler()
		{
                    public void warning(SAXParseException spe) { }
                    public void error(SAXParseException spe) throws SAXException { throw spe; }
                    public void fatalError(SAXParseException spe) throws SAXException { throw spe; }
                }
		);
	    }

	    try
	    {
	        FileReader reader = new FileReader(filename);
	        // The reader is closed even when parsing throws.
	        try
	        {
	            document = sDocBuilder.parse(new InputSource(reader));
	        } finally { reader.close(); }
	    } catch (SAXParseException spe) {
                System.out.println("Warning: In file " + filename + ", line "+spe.getLineNumber()+", column "+spe.getColumnNumber()+": "+spe.getMessage());
            } catch (FileNotFoundException fnfe) { }
	} catch (Exception e) { e.printStackTrace(); }
	return document;
    }
}
