/*
 * Builds and maintains a Swing tree model of help contents. populate creates one node for each
 * installed top-level product that should be shown, and nests that product's non-top-level add-ons
 * beneath it. Each of these nodes gets a placeholder child so the tree can show it as expandable
 * before its table of contents is read. Loading a product parses its helptoc.xml (or the student
 * variant) and turns tocitem elements into ContentsItem nodes, while a hashtable maps each
 * resolved page location to its node. populate must run before the loading and query methods,
 * because they read the maps it creates; clear resets all of this shared state.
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
     * Invisible root of the tree: product nodes and the support node hang directly beneath it, and
     * addChildrenToModel compares against it to choose a default book icon.
     */
    private DefaultMutableTreeNode fTopNode = 
                                   new DefaultMutableTreeNode("Top Level");
    private DefaultTreeModel fModel = new DefaultTreeModel(fTopNode);       
    /**
     * Maps a product name to its HelpInfoItem, for top-level products and add-ons alike;
     * loadProductNodeInfo reads the help location from here.
     */
    private Map fHelpInfoByProdName;
    /**
     * Maps a page location, optionally followed by "#anchor", to the first tree node registered
     * for it; addNodeToHashTable creates it on first use with an initial capacity of 1009.
     */
    private Hashtable fHashtable;

    /**
     * Holds ContentsItem objects, not names, whose nodes have been loaded with updateModel set.
     */
    private Set fLoadedProducts;
    /**
     * Maps a product name to a list of tree nodes, since the same name may be registered by more
     * than one loop iteration in populate.
     */
    private Map fNodesByProdName;

    /**
     * Parser created lazily by getDomDocument; because it is static, every ContentsData instance
     * shares it.
     */
    static private DocumentBuilder sDocBuilder = null;

    DefaultTreeModel getTreeModel()
    {
        return fModel;
    }

    /**
     * Empties all caches and the tree but keeps the collections allocated; the null checks let
     * this run before populate ever has.
     */
    void clear()
    {
        if(fLoadedProducts != null)
            fLoadedProducts.clear();
        if(fNodesByProdName != null)
            fNodesByProdName.clear();
        if(fHelpInfoByProdName != null)
            fHelpInfoByProdName.clear();
        if(fHashtable != null)
            fHashtable.clear();
        if(fTopNode != null) {
            fTopNode.removeAllChildren();
            reloadModel();
        }
    }

    void populate()
    {
        // Fresh collections on each call, so an earlier population is dropped rather than merged.
        fLoadedProducts = new HashSet();
        fNodesByProdName = new HashMap();
        fHelpInfoByProdName = new HashMap();
        if(fTopNode != null)
            fTopNode.removeAllChildren();

        String mapDir = MLHelpServices.getDocRoot() + File.separator;
        HelpInfoItem[] installedProductHelpInfo = HelpInfo.getInstalledProductHelpInfo();

        HelpInfoItem prodHelpInfo;
        if(installedProductHelpInfo != null) {
            for(int i = 0; i < installedProductHelpInfo.length; i++) {
                prodHelpInfo = installedProductHelpInfo[i];
                
                // Only top-level entries get a node of their own here; add-ons are reached through
                // their parent's getHelpAddons.
                if(prodHelpInfo != null && prodHelpInfo.isToplevel()) {
                    // Registered even when the product is hidden or has no help location, so a
                    // lookup by name can still find its HelpInfoItem.
                    fHelpInfoByProdName.put(prodHelpInfo.getProductName(), prodHelpInfo);
                    String productName = prodHelpInfo.getProductName();
                    // Products rejected by shouldShowProduct, or with an empty help location, get
                    // no tree node.
                    if(HelpInfo.shouldShowProduct(productName) &&
                       !prodHelpInfo.getHelpLoc().equals("")) {
                        String productIconPath = prodHelpInfo.getHelpIconLoc();
                        
                        ContentsItem ci = new ContentsItem(
                            productName, productIconPath, "", productName, null);
                        DefaultMutableTreeNode node = new DefaultMutableTreeNode(ci);
                        fTopNode.add(node);
                        List nodes = (List)fNodesByProdName.get(productName);
                        if(nodes == null) {
                            nodes = new ArrayList();
                            fNodesByProdName.put(productName, nodes);
                        }
                        nodes.add(node);
                        // The placeholder makes the node expandable before its contents are read;
                        // loadProductNodeInfo removes it by checking for the label "placeholder".
                        node.add(new DefaultMutableTreeNode(
                                     new ContentsItem("placeholder", null, "", "", null)));
                            
                        //Show addon products with icons differing from the parent            
                        HelpInfoItem[] addons = prodHelpInfo.getHelpAddons();
                        if(addons != null) {
                            for(int j = 0; j < addons.length; j++) {
                                HelpInfoItem addonItem = addons[j];
                                
                                // Only non-top-level add-ons are nested under this product;
                                // top-level entries in the add-on list are skipped here.
                                if(!addonItem.isToplevel()) {
                                    // productName is reused for the add-on, so from here on it no
                                    // longer names the parent.
                                    productName = addonItem.getProductName();
                                    fHelpInfoByProdName.put(productName, addonItem);
                                    ContentsItem addonCi = new ContentsItem(
                                        productName, "$toolbox/matlab/icons/pagesicon.gif",
                                        "", addonItem.getProductName(), null);
                                    // The parent link lets isProductLoaded and loadProductNodeInfo
                                    // insist that the parent product is loaded first.
                                    addonCi.setParent(ci);
                                    DefaultMutableTreeNode enode = new DefaultMutableTreeNode(addonCi);
                                    node.add(enode);
                                    nodes = (List)fNodesByProdName.get(productName);
                                    if(nodes == null) {
                                        nodes = new ArrayList();
                                        fNodesByProdName.put(productName, nodes);
                                    }
                                    nodes.add(enode);
                                    enode.add(new DefaultMutableTreeNode(
                                                  new ContentsItem("placeholder", 
                                                                   null, "", "", null)));
                                }
                            }
                        }
                    }
                }
            }
            
            // The support page node goes last, after all products, and only if the file exists;
            // its key uses forward slashes in place of backslashes.
            String supportLocation = mapDir + File.separator + "support" + File.separator + "support.html";
            if((new File(supportLocation)).exists()) {
                DefaultMutableTreeNode ciNode = new DefaultMutableTreeNode(
                    new ContentsItem(HelpUtils.getLocalizedString("contents.support"),
                                     "$toolbox/matlab/icons/webicon.gif",
                                     supportLocation, "", null));
                fTopNode.add(ciNode);
                addNodeToHashTable(ciNode, supportLocation.replace('\\', '/'));
            }
            
            // The model is reloaded only when installed product info was non-null.
            reloadModel();
        }
    }

    /**
     * True only if the name was registered and every ContentsItem node for it counts as loaded; an
     * unknown name gives false, and the loop stops at the first unloaded node.
     */
    boolean isProductLoaded(String productName)
    {
        List nodes = (List)fNodesByProdName.get(productName);
        if(nodes != null) {
            boolean allNodesLoaded = true;
            Iterator i = nodes.iterator();
            while(i.hasNext() && allNodesLoaded) {
                DefaultMutableTreeNode productNode = (DefaultMutableTreeNode)i.next();
                if(productNode.getUserObject() instanceof ContentsItem) {
                    ContentsItem ci = (ContentsItem)productNode.getUserObject();
                    if(!isProductLoaded(ci))
                        allNodesLoaded = false;
                }
            }
            return allNodesLoaded;
        }
        return false;
    }

    /**
     * An item counts as loaded only if it is in fLoadedProducts and its whole parent chain is
     * loaded too, checked recursively.
     */
    boolean isProductLoaded(ContentsItem ci)
    {
        if(ci.getParent() == null || isProductLoaded(ci.getParent()))
            return fLoadedProducts.contains(ci);
        return false;
    }

    /**
     * Loads every node registered under the name, and first loads a parent product by name if it
     * is still unloaded, so a parent is filled before its add-ons.
     */
    void loadProductNodeInfo(String productName)
    {
        List nodes = (List)fNodesByProdName.get(productName);
        if(nodes != null) {
            Iterator i = nodes.iterator();
            while(i.hasNext()) {
                DefaultMutableTreeNode productNode = (DefaultMutableTreeNode)i.next();
                if(productNode.getUserObject() instanceof ContentsItem) {
                    ContentsItem ci = (ContentsItem)productNode.getUserObject();
                    ContentsItem parent = ci.getParent();
                    if(parent != null && !isProductLoaded(parent.getProductName())) {
                        loadProductNodeInfo(parent.getProductName());
                    }
                    if(ci.getProductName().equals(productName)) {
                        loadProductNodeInfo(productNode, true);
                    }
                }
            }
        }
    }
            
    String getNodeLabel(DefaultMutableTreeNode node)
    {
        String nodeLabel = "";
        if(node.getUserObject() instanceof ContentsItem) {
            ContentsItem ci = ((ContentsItem)node.getUserObject());
            nodeLabel = ci.getLabel();
        }
        return nodeLabel;
    }

    /**
     * Reads a product's table of contents into rootNode. With updateModel set, the placeholder is
     * removed and the remaining children (the add-on nodes) are set aside. The TOC entries are
     * then built and the saved children appended after them, so add-ons end up below the TOC.
     * Finally the item is marked loaded and only this subtree is reloaded.
     */
    void loadProductNodeInfo(DefaultMutableTreeNode rootNode, boolean updateModel)
    {
        if(rootNode.getUserObject() instanceof ContentsItem) {
            ContentsItem ci = (ContentsItem)rootNode.getUserObject();
            String productName = ci.getProductName();
            String productHelpLoc = "";
            Vector existingChildren = null;

            HelpInfoItem prodItem = (HelpInfoItem)fHelpInfoByProdName.get(productName);
            if(prodItem != null) {
                productHelpLoc = prodItem.getHelpLoc();
                if(updateModel) {
                    DefaultMutableTreeNode firstChildNode = (DefaultMutableTreeNode)rootNode.getChildAt(0);
                    if(getNodeLabel(firstChildNode).equals("placeholder")) {
                        // Removing through the model rather than the node notifies the model's
                        // listeners of the removal.
                        getTreeModel().removeNodeFromParent(firstChildNode);
                    }
                    if(rootNode.getChildCount() > 0) {
                        int max = rootNode.getChildCount();
                        for(int i = 0; i < max; i++) {
                            if(existingChildren == null)
                                existingChildren = new Vector();
                            existingChildren.addElement(rootNode.getChildAt(i));
                        }
                        rootNode.removeAllChildren();
                    }
                    // The item is marked loaded before the TOC is parsed, so a failed parse still
                    // leaves it counted as loaded.
                    fLoadedProducts.add(ci);
                }
            }
            
            // An empty location means no HelpInfoItem was found or the product has no help, so
            // nothing is parsed.
            if(!productHelpLoc.equals("")) {
                try {
                    // Chooses between the regular and the student TOC file name; null means there
                    // is nothing to read.
                    String tocFile = HelpUtils.getInputFilename(
                        productHelpLoc, "helptoc.xml", "helptoc.student.xml");
                    if(tocFile != null) {
                        Document htmlTree = getDomDocument(tocFile);
                        if(htmlTree != null) {
                            // With useBaseNode, each top-level tocitem is written into the root's
                            // own item, so the last one's target and XML node are kept. recurse
                            // follows updateModel, so when it is false no child nodes are built.
                            addChildrenToModel(htmlTree.getDocumentElement(), rootNode, 
                                               productName, productHelpLoc, updateModel, true);
                        }
                    }
                } catch(Exception x) {
                    x.printStackTrace();
                }
            }
            if(existingChildren != null) {
                for(int i = 0; i < existingChildren.size(); i++) {
                    rootNode.add(
                        (DefaultMutableTreeNode)existingChildren.elementAt(i));
                }
            }
            if(updateModel && prodItem != null)
                reloadModel(rootNode);
        }
    }

    /**
     * Replaces all top-level children with a single localized loading entry and reloads the model.
     */
    void addLoadingNode()
    {
        fTopNode.removeAllChildren();
        fTopNode.add(
            new DefaultMutableTreeNode(
                new ContentsItem(HelpUtils.getLocalizedString("contents.loading"), 
                                 null, null, null, null)));
        reloadModel();
    }

    void removeLoadingNode()
    {
        // Children are removed without notifying the model; the view changes only at the next
        // reload, such as the one populate performs.
        fTopNode.removeAllChildren();
    }

    void reloadModel()
    {
        reloadModel(null);
    }

    private void reloadModel(DefaultMutableTreeNode node)
    {
        // DefaultTreeModel changes belong on the event dispatch thread. Off that thread the reload
        // is queued with invokeLater, so callers cannot assume the view is updated when this
        // returns.
        if (SwingUtilities.isEventDispatchThread()) {
            reloadModelMethod(node);
        } else {
            SwingUtilities.invokeLater(new ReloadModelThread(node));
        }
    }


    /**
     * Runnable carrying the node to reload; a null node means the whole tree.
     */
    private class ReloadModelThread implements Runnable{

        private DefaultMutableTreeNode fNode;

        public ReloadModelThread(DefaultMutableTreeNode node){
            fNode = node;
        }

        public void run(){
            reloadModelMethod(fNode);
        }
    }

    /**
     * A null node reloads from the root; otherwise only the subtree under node is reloaded.
     */
    private void reloadModelMethod(DefaultMutableTreeNode node)
    {
        if(node == null) {
            fModel.reload();
        } else {
            fModel.reload(node);
        }
    }

    /**
     * Walks the direct DOM children of baseNode, using only tocitem elements that have a first
     * child, whose trimmed value becomes the label. Each entry's page location is the base plus
     * "/", the file part of its target, and "#anchor" when the anchor is non-empty. For example,
     * base "doc/prod" with file intro.html and anchor top gives "doc/prod/intro.html#top". With
     * recurse set, nested tocitems go below the new node, with a null product name and useBaseNode
     * false.
     */
    private void addChildrenToModel(Node baseNode, DefaultMutableTreeNode baseTreeNode, 
                                    String productName, String productBaseUrl,
                                    boolean recurse, boolean useBaseNode)
    {
        NodeList nodes = baseNode.getChildNodes();
            
        for(int i = 0; i < nodes.getLength(); i++) {
            // When useBaseNode is set but the base holds no ContentsItem, childNode stays null and
            // null is what gets registered and recursed into.
            DefaultMutableTreeNode existingNode = baseTreeNode;
            Node tocItem = nodes.item(i);
            if(tocItem.getNodeName().equals("tocitem") && tocItem.getFirstChild() != null) {
                NamedNodeMap attrNodes = tocItem.getAttributes();
                if(attrNodes != null) {
                    String label = tocItem.getFirstChild().getNodeValue().trim();
                    String url = "";
                    String icon = null;
                    Node urlNode = attrNodes.getNamedItem("target");

                    if(urlNode != null) {
                        url = (String)urlNode.getNodeValue();
                    }

                    Node iconNode = attrNodes.getNamedItem("image");
                    if(iconNode != null) {
                        icon = (String)iconNode.getNodeValue();
                    } else {
                        // Only entries placed directly under the invisible root get the default
                        // book icon when they have no image; all other entries keep null.
                        if(baseTreeNode == fTopNode)
                            icon = "$toolbox/matlab/icons/book_mat.gif";
                    }

                    ContentsItem ci;
                    DefaultMutableTreeNode childNode = null;
                
                    if(useBaseNode) {
                        if(baseTreeNode.getUserObject() instanceof ContentsItem) {
                            ci = (ContentsItem)baseTreeNode.getUserObject();
                            ci.setFilename(url);
                            ci.setXmlNode(tocItem);
                            childNode = existingNode;
                        }
                    } else {
                        childNode = 
                            new DefaultMutableTreeNode(
                                new ContentsItem(label, icon, url, productName, tocItem));
                        baseTreeNode.add(childNode);
                    }

                    // Adds a slash only when the base lacks a trailing one, so exactly one
                    // separates the base from the file name.
                    String url2 = productBaseUrl;
                    if(!productBaseUrl.endsWith("/"))
                        url2 = url2 + "/";
                    
                    url2 += HTMLUtils.getFilenameFromURL(url);
                    String anchor = HTMLUtils.getAnchorFromURL(url);
                    if((anchor != null) && (anchor.length() > 0))
                        url2 += ("#" + anchor);

                    addNodeToHashTable(childNode, url2);
                
                    if(recurse) {
                        addChildrenToModel(tocItem, childNode, null, productBaseUrl, true, false);
                    }
                }
            }
        }
    }

    /**
     * The first registration wins and later nodes for the same location are ignored, so with
     * useBaseNode the product root keeps a page before any nested entry that shares it.
     */
    private void addNodeToHashTable(DefaultMutableTreeNode node, String fileLocation)
    {
        if(fHashtable == null)
            fHashtable = new Hashtable(1009);
        if(!fHashtable.containsKey(fileLocation))
            fHashtable.put(fileLocation, node);
    }

    /**
     * Tries "filename#anchor" first and falls back to the bare filename; returns null when nothing
     * has been registered yet. Callers must pass keys in the same form they were stored in.
     */
    DefaultMutableTreeNode getNodeForFilename(String filename, String anchor)
    {
        if(fHashtable == null)
            return null;
        
        DefaultMutableTreeNode node = null;
        if(anchor != null) {
            node = (DefaultMutableTreeNode)fHashtable.get(filename + "#" + anchor);
        }
        if(node == null) {
            node = (DefaultMutableTreeNode)fHashtable.get(filename);
        }
        return node;
    }
                
    /**
     * Expands a node from the XML node saved in its ContentsItem. The empty base URL makes
     * registered locations start with "/" followed by the file name, and the subtree is reloaded
     * directly rather than through reloadModel.
     */
    void addChildrenToModel(DefaultMutableTreeNode node)
    {
        if (node.getUserObject() instanceof ContentsItem) {
            ContentsItem ci = (ContentsItem)node.getUserObject();
            Node xmlNode = ci.getNode();
            addChildrenToModel(xmlNode, node, null, "", true, false);
        }
        fModel.reload(node);
    }

    /**
     * Returns the first top-level node whose product name ProductInfoUtils recognises, or null if
     * none does; every top-level child is cast to ContentsItem.
     */
    DefaultMutableTreeNode getFirstProductNode()
    {
        Enumeration topNodes = fTopNode.children();
        boolean found = false;
        while(topNodes.hasMoreElements() && !found) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)topNodes.nextElement();
            ContentsItem c = (ContentsItem)n.getUserObject();
            if(ProductInfoUtils.getProductByName(c.getProductName()) != null)
                return n;
        }
        return null;
    }
    /**
     * Parses a file into a DOM Document using a shared builder with external entity resolution
     * disabled. A parse error prints its location and returns null, a missing file returns null
     * silently, and any other failure prints a stack trace.
     */
    private static Document getDomDocument(String location)
    {
        Document doc = null;

        try {
            
            if (sDocBuilder == null)
            {
                // Get a new instance of a factory that can produce
                // DocumentBuilder objects.
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities
                docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                sDocBuilder = docFactory.newDocumentBuilder();
            
                // Ignore warnings, fail on errors
                DocumentBuilder newDocBuilder = sDocBuilder;
                // Rethrowing from error as well as fatalError makes recoverable errors abort the
                // parse and reach the SAXParseException catch below, while warnings are dropped.
                newDocBuilder.setErrorHandler(
                    new ErrorHandler() {
                        public void warning(SAXParseException x) { }
                        public void error(SAXParseException x) throws SAXException { throw x; }
                        public void fatalError(SAXParseException x) throws SAXException { throw x; }
                    });
            }
            
            try {
                doc = sDocBuilder.parse(new InputSource(new FileReader(location)));

            } catch (SAXParseException x) {
                // The message goes to standard output and doc stays null.
                System.out.println("Warning: In file " + location + 
                                   ", line " + x.getLineNumber() + ", column " + 
                                   x.getColumnNumber() + ": " + x.getMessage());
                
            } catch (FileNotFoundException x) {
                // swallow up FileNotFoundExceptions
            }
        }
        catch (Exception x) {
            x.printStackTrace();
        }

        return(doc);
    }
}
