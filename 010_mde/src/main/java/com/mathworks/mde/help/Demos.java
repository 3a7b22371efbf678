package com.mathworks.mde.help;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.xml.XMLUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Panel for creating and maintaining a tree of demos and an html view of demos intro.
 */
class Demos extends MJPanel {
  // Product icon pathnames:
  private static final String sMLImagePath = "$toolbox/matlab/icons/matlabicon.gif";
  private static final String sSLImagePath = "$toolbox/simulink/simulink/simulinkicon.gif";
  private static final String sDemoImagePath = "$toolbox/matlab/icons/demoicon.gif";
  private static final String sFolderImagePath = "$toolbox/matlab/icons/foldericon.gif";
  private static final String sIntroImagePath = "$toolbox/matlab/icons/greencircleicon.gif";
  // Hard coded names of product nodes from intro:
  private static final String sIntroPageName = HelpUtils.sRes.getString("demos.intro");
  private static final String sMatlabName = "MATLAB";
  private static final String sSimulinkName = "Simulink";
  private static final String sToolboxesName = HelpUtils.sRes.getString("demos.toolboxes");
  private static final String sBlocksetsName = HelpUtils.sRes.getString("demos.blocksets");
  private static String sTransformNs = "http://www.w3.org/1999/XSL/Transform";
  // Nodes and popup menu for demo tree in GUI:
  private DefaultMutableTreeNode fTopNode, fScanningNode, fToolboxNode, fBlocksetNode, fMatlabNode, fSimulinkNode;
  private DefaultMutableTreeNode fRealMatlabNode, fRealSimulinkNode;
  private static Demos sProductPanel = null;
  private static String sFileSep = System.getProperty("file.separator");
  private static String sMatlabRoot = Matlab.matlabRoot();
  private Matlab fMatlab = new Matlab();
  private MJTree fTree;
  private DefaultTreeModel fModel;
  private DemosRenderer fNodeRenderer;
  private Vector fXmlFileVector = new Vector();
  private Document[] fOldDemoDocuments;
  private MJPopupMenu fPopupMenu;
  private RefreshAction fRefreshAction;
  private OpenAction fOpenAction;
  private EditAction fEditAction;
  private EditDemoAction fEditDemoAction;
  private JMenuItem fOpenCloseMenu;

  private static DocumentBuilder documentBuilder = null;

  // Private class to allow our own error handling in Demos
  private static class DemoErrorHandler implements ErrorHandler {

    public void error(org.xml.sax.SAXParseException e) {
      System.out.println(e.getLocalizedMessage());
    }

    public void fatalError(org.xml.sax.SAXParseException e) {
      System.out.println(e.getLocalizedMessage());
    }

    public void warning(org.xml.sax.SAXParseException e) {
      System.out.println(e.getLocalizedMessage());
    }
  }

  // Use a cached DocumentBuilder
  private static DocumentBuilder getDocumentBuilder() {
    // One DocumentBuilder is created lazily and shared by every parse in this class.
    if (documentBuilder == null) {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities in demo files
      try {
        // External general and parameter entities are turned off before the builder is created.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (ParserConfigurationException e) {
        e.printStackTrace();
      }
      try {
        documentBuilder = dbf.newDocumentBuilder();
      } catch (ParserConfigurationException e) {
        e.printStackTrace();
      }
      // The handler only prints, so recoverable errors and warnings do not stop a parse.
      documentBuilder.setErrorHandler(new DemoErrorHandler());
    }
    return documentBuilder;
  }

  /**
   * Constructor.
   *
   * Sets layout of panel, names it "Help Demos", and records the first instance as sProductPanel.
   */
  public Demos() {
      setName("Help Demos");
      // Only the first instance is recorded; later panels leave sProductPanel unchanged.
      if (sProductPanel == null) {
        sProductPanel = this;
      }
      setLayout(new BorderLayout());
  }

  void populate() {
    populate("", sIntroPageName, false);
  }

  /**
   * Request that we populate the navigator panel and select the given product.
   *
   * @param category as expected
   * @param product as expected
   */
  void populate(String category, String product) {
    populate(category, product, false);
  }

  private void populate(String category, String product, boolean reload) {
    boolean changed = false;

    // The first call builds the tree and always does a full load.
    if (fTree == null) {
      changed = true;
      createDemoTree();
    }

    // Reload everything but if empty category and product = intro, nothing to do
    if (reload) {
      // A reload clears every top-level node before the intro and scanning nodes are re-added.
      fTopNode.removeAllChildren();
    }
    if (!changed && !reload) {
      // With the tree already built and no reload, the intro request needs no work. Any other
      // request only changes the selection.
      if (category.equals("") && product.equals(sIntroPageName)) {
        return;
      } else {
        // Enable TreeExpansion to proceed without waiting for the model to reload
        makeSelection(category, product, false);
        return;
      }
    }
    // Put "Introduction to MATLAB Demos" all by itself at the top
    fTopNode.add(new DefaultMutableTreeNode(new DemoItem(sIntroPageName, sIntroImagePath, "", FileUtils.getLocalizedFilename(new StringBuffer().append(sMatlabRoot).append("/toolbox/matlab/demos/demos_intro.html").toString()), "", 0)));

    // Put a generic scanning node at the top
    fScanningNode = new DefaultMutableTreeNode(new DemoItem(HelpUtils.sRes.getString("status.scanning"), sMLImagePath, "", "", "", 0));
    fTopNode.add(fScanningNode);
    // The reload shows the intro and scanning nodes at once, before the slow scan starts.
    fModel.reload();
    // Now do all the real work
    loadDemos(category, product);
  }

  private void createDemoTree() {
    fTree = new MJTree();
    fTree.setName("Demos Tree");
    fTree.getAccessibleContext().setAccessibleName("Help Demos");
    setFont(HelpNavigator.getNavigatorFont());
    setBackground(HelpNavigator.getBackgroundColor());
    setForeground(HelpNavigator.getTextColor());
    fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    fTree.setRightSelectionEnabled(true);
    fTree.setRootVisible(false);
    // Root handles stay hidden until MakeSelectionThread turns them on after the first selection.
    fTree.setShowsRootHandles(false);
    fTree.setCellViewerEnabled(true);
    fTree.addKeyListener(new ExplorerKeyListener(this));
    fTree.addMouseListener(new ExplorerMouseAdapter(this));
    fTree.addTreeExpansionListener(new RichsTreeExpansionListener());
    fTopNode = new DefaultMutableTreeNode("invisible node");
    fTree.setModel(new DefaultTreeModel(fTopNode));
    fModel = (DefaultTreeModel) fTree.getModel();
    createPopupMenu();
    fNodeRenderer = new DemosRenderer(this);
    // The row height is taken from the renderer, so rows fit the navigator font.
    fTree.setRowHeight(fNodeRenderer.getPreferredSize().height);
    fTree.setCellRenderer(fNodeRenderer);
    MJScrollPane scrollpane = new MJScrollPane(fTree);
    scrollpane.setName("Demo Tree Scrollpane");
    add(scrollpane, BorderLayout.CENTER);
    validate();
  }

  public void setFont(Font theFont) {
    super.setFont(theFont);
    // setFont may run before the tree exists, so the tree is only updated once it is built.
    if(fTree != null) {
      fTree.setFont(theFont);
    }
  }

  public void setBackground(Color theColor) {
    super.setBackground(theColor);
    // If the DemoTree exists set tree background as well
    if(fTree != null) {
      fTree.setBackground(theColor);
      fTree.repaint();
    }
  }

  public void setForeground(Color theColor) {
    super.setForeground(theColor);
    // If the DemoTree exists set tree foreground as well
    if(fTree != null) {
      fTree.setForeground(theColor);
      fTree.repaint();
    }

  }

  // Run into separate thread and wait until MATLAB is ready to handle requests
  private void loadDemos(final String category, final String product) {
    // Without MATLAB no load is started and the scanning node stays in the tree.
    if (fMatlab != null && Matlab.isMatlabAvailable()) {
      Matlab.whenMatlabReady(new LoadDemosThread(category, product));
    }
  }

  // Real work is done here to load demos into the navigator
  private class LoadDemosThread implements Runnable {
    private String fCategoryName;
    private String fProductName;

    public LoadDemosThread(String category, String product) {
      fCategoryName = category;
      fProductName = product;
    }

    public void run() {
      try {
        // A new vector on each load, so a refresh does not pile up file names from earlier scans.
        fXmlFileVector = new Vector();
        // Call an M-routine to do "which -all demos.xml"
        Object[] o = {"-all", "demos.xml"};
        Object objArray = Matlab.mtFeval("which", o, 1);
        Object[] xmlFileArray = (Object[])objArray;
        // Populate a Vector of all the demo.xml files
        // Use basic "for" loop instead of elementAt so can convert to FileUtils as we go along
        for (int i=0; i<xmlFileArray.length; i++) {
          fXmlFileVector.addElement(FileUtils.getLocalizedFilename((String)xmlFileArray[i]));
        }
        // Again do this in a non-gui thread in case it takes a while:
        //   Returns a Document corresponding to the contents of demos.m or a
        //   Document array; each item corresponds to the contents of demos.m file for each of
        //   the other products (eg toolbox.signal )
        objArray = Matlab.mtFevalConsoleOutput("convertdemostodom", null, 1);
        // Only get one demo.m file:
        if (objArray instanceof Document) {
          fOldDemoDocuments = new Document[1];
          fOldDemoDocuments[0] = (Document)objArray;
        // Multiple demo files (one from each toolbox):
        } else if (objArray instanceof Document[]) {
          // If the result is neither a Document nor a Document array, fOldDemoDocuments keeps
          // whatever the previous load set.
          fOldDemoDocuments = (Document[])objArray;
        }

        // Scanning finished
        setWaitCursor(false);
        // These tree changes run on the Swing thread and fire no model events. The tree only
        // learns of them through the fModel.reload that makeSelection(..., true) posts to the
        // Swing thread.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            fTopNode.remove(fScanningNode); // remove temporary scanning node
            createNodes();
            makeSelection(fCategoryName, fProductName, true);
            fRefreshAction.setEnabled(true);
            fOpenAction.setEnabled(true);
          }
        });
      } catch (Exception ex) {
        // A failure before the end of the try leaves Refresh and Open disabled, because they are
        // only enabled on the success path.
        ex.printStackTrace();
      }
    }
  }

  // Do some of the model updating in a Swing Thread so tree expansion is smooth
  private void makeSelection(final String category, final String product, boolean valueIsAdjusting) {
    Runnable runner = new MakeSelectionThread(category, product, valueIsAdjusting);
    SwingUtilities.invokeLater(runner);
  }

  private class MakeSelectionThread implements Runnable {
    private String fCategory;
    private String fProduct;
    private boolean fReloadModel;

    public MakeSelectionThread(String category, String product, boolean doReloadModel) {
      fCategory = category;
      fProduct = product;
      fReloadModel = doReloadModel;
    }

    public void run() {
      // Root handles are shown from the first selection on.
      fTree.setShowsRootHandles(true);
      TreePath oldSelectPath = fTree.getSelectionPath();
      if (fReloadModel) {
        fModel.reload();
      }

      // With null category or product, the previous selection is restored after the optional model
      // reload.
      if (fCategory != null && fProduct != null) {
        selectProduct(fCategory, fProduct);
      } else {
        // No category and product - select last selected row
        fTree.setSelectionPath(oldSelectPath);
      }
    }
  }

  // Select product with the right category parent
  void selectProduct(String category, String product) {
    fTree.removeSelectionPath(fTree.getSelectionPath());
    DefaultMutableTreeNode productNode = null;
    if (!category.equals("")) {
      DefaultMutableTreeNode categoryNode = findItem(fTopNode, category, false);
      if (categoryNode != null) {
        productNode = findItem(categoryNode, product, true);
      }
    } else {
      productNode = findItem(fTopNode, product, true);
    }
    // An unknown category, or a product not found under it, falls back to the nodemo page.
    if (productNode == null) { // use default demo page:
      HelpBrowser.setCurrentLocation(FileUtils.getLocalizedFilename(new StringBuffer().append(sMatlabRoot).append("/toolbox/matlab/demos/nodemo.html").toString()));
    }
  }

  private DefaultMutableTreeNode findItem(DefaultMutableTreeNode rootNode, String item, boolean expand) {
    DefaultMutableTreeNode node = null;
    for(int i = 0; i < rootNode.getChildCount(); i++) {
      DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)rootNode.getChildAt(i);
      // The match is a case-insensitive prefix match and the first child that matches wins. For
      // example, "sig" selects a node labelled "Signal Processing".
      if (curNode.toString().toLowerCase().startsWith(item.toLowerCase())) {
        TreePath thisPath = new TreePath(curNode.getPath());
        // The matched node is always expanded. It is only selected and scrolled to when expand is
        // true.
        fTree.expandPath(thisPath);
        if (expand) {
          // show the children
          fTree.setSelectionPath(thisPath);
          // Scrolling to the row plus the child count brings the node's last child into view, so
          // the whole expanded group shows.
          fTree.scrollRowToVisible(fTree.getRowForPath(thisPath) + curNode.getChildCount());
          if (isShowing()) {
            // Contents are shown only while the panel is on screen, so populating a hidden panel
            // does not change the help browser.
            executeCommand(1);
          }
        }
        node = curNode;
        break;
      }
    }
    return node;
  }

  // Create the tree back from the top down
  private DefaultMutableTreeNode createNodes() {
    // Make standard nodes
    fMatlabNode = new DefaultMutableTreeNode(new DemoItem(sMatlabName, "", sMLImagePath, "", "", "", 0, FileUtils.getLocalizedFilename(new StringBuffer().append(sMatlabRoot).append(FileUtils.fromJavaPath("/toolbox/matlab/demos/demos.xml")).toString())));
    fTopNode.add(fMatlabNode);
    fToolboxNode = new DefaultMutableTreeNode(new DemoItem(sToolboxesName, sMLImagePath, "", FileUtils.getLocalizedFilename(new StringBuffer().append(sMatlabRoot).append("/toolbox/matlab/demos/toolboxes.html").toString()), "", 0));
    fTopNode.add(fToolboxNode);
    fSimulinkNode = new DefaultMutableTreeNode(new DemoItem(sSimulinkName, "", sSLImagePath, "", "", "", 0, FileUtils.getLocalizedFilename(new StringBuffer().append(sMatlabRoot).append(FileUtils.fromJavaPath("/toolbox/simulink/simdemos/demos.xml")).toString())));
    fTopNode.add(fSimulinkNode);
    fBlocksetNode = new DefaultMutableTreeNode(new DemoItem(sBlocksetsName, sSLImagePath, "", FileUtils.getLocalizedFilename(new StringBuffer().append(sMatlabRoot).append("/toolbox/simulink/simdemos/blocksets.html").toString()), "", 0));
    fTopNode.add(fBlocksetNode);

    // Loop through all the demo.xml files adding useful nodes to the appropriate tree artifacts:
    DocumentBuilder db = getDocumentBuilder();
    for (int i=0; i<fXmlFileVector.size(); i++) {
      String curFilename = (String)fXmlFileVector.elementAt(i);
      File xmlFile = new File(curFilename);
      Document xmlDocument = null;
      try {
        xmlDocument = db.parse(new InputSource(new FileReader(xmlFile)));
        processDocument(curFilename, xmlDocument);
      }
      catch (FileNotFoundException fnf) {
        Object[] args = {curFilename};
        String warning = MessageFormat.format(HelpUtils.sRes.getString("demos.filenotfound"), args);
        System.out.println(warning);
      }
      // On a SAXParse Exception just write a warning and go on
      catch (SAXParseException exc) {
        System.out.println("Warning: In file "+ curFilename +", line "+ exc.getLineNumber()+", column "+ exc.getColumnNumber()+": " + exc.getMessage());
      } catch (Exception exc) {
          exc.printStackTrace();
          System.out.println("Could not parse " + curFilename);
      }
    }

    // Handle any demo files still in the old style
    if (fOldDemoDocuments != null) {
      for (int i=0; i<fOldDemoDocuments.length; i++) {
        processDocument("", fOldDemoDocuments[i]);
      }
    }

    // Remove any nodes which have no visible children and thus shouldn't be shown, and replace the stub MATLAB nodes if there is more than one
    for (int i=fTopNode.getChildCount()-1; i>=0; i--) {
      // Walk backwards so removing index i leaves the indexes of nodes not yet visited unchanged.
      // adjustToplevelNode only swaps a node in place, so the child count stays the same.
      DefaultMutableTreeNode currNode = (DefaultMutableTreeNode)fTopNode.getChildAt(i);
      DemoItem currDemoItem = ((DemoItem)currNode.getUserObject());
      if (currNode.getChildCount() == 0) {
        String currNodeName = currDemoItem.getLabel();
        // Only the four built-in category nodes are dropped when empty. The intro node and
        // uncategorized top-level nodes stay even with no children.
        if (currNodeName.equals(sMatlabName) || currNodeName.equals(sSimulinkName) || currNodeName.equals(sToolboxesName) || currNodeName.equals(sBlocksetsName)) {
          fTopNode.remove(i);
        }
      } else {
        String currNodeName = currDemoItem.getLabel();
        if (currNodeName.equals(sMatlabName)) {
          adjustToplevelNode(i, currNode, fRealMatlabNode, fMatlabNode);
        } else if (currNodeName.equals(sSimulinkName)) {
          adjustToplevelNode(i, currNode, fRealSimulinkNode, fSimulinkNode);
        }
      }
    }

    return fTopNode;
  }

  /**
   * With exactly one child, that child is the real node, since createParentNode filed it under the
   * stub. The real node then takes the stub's place at index i. With more children, the real
   * node's children are hoisted into the stub and the empty real node is removed.
   */
  private void adjustToplevelNode(int i, DefaultMutableTreeNode currNode, DefaultMutableTreeNode realNode, DefaultMutableTreeNode stubNode) {
    if (currNode.getChildCount() == 1) {
      if (realNode != null) { // Remove it and leave the real node at the top level
        fTopNode.insert(realNode, i);
        fTopNode.remove(stubNode);
      }
    } else if (realNode != null) { // Merge it into the real one
      int index = 0;
      int child_count = realNode.getChildCount();
      // insert detaches each node from realNode, so child 0 is always the next unmoved one. The
      // rising index keeps their original order at the front of the stub.
      for(int k = 0; k<child_count; k++) {
        stubNode.insert((DefaultMutableTreeNode)realNode.getChildAt(0), index++);
      }
      stubNode.remove(realNode);
    }
  }

  // Process parent nodes, child nodes, demo items, under the "demos" node in an XML document
  private void processDocument(String filename, Document xmlDocument) {
    Element root = xmlDocument.getDocumentElement();
    DefaultMutableTreeNode parentNode = createParentNode(null, root, filename);

    // If we have no "demosection" tags then create all the demo nodes under this one
    NodeList demoSections = root.getElementsByTagName("demosection");
    int numSectionItems = demoSections.getLength();
    // Without demosection elements, the demo items hang directly under the product node. Otherwise
    // each section gets its own child node.
    if (numSectionItems != 0) {
      // Now process each of the demosection elements under demos
      for (int i=0; i<numSectionItems; i++) {
        Element demoSection = (Element)demoSections.item(i);
        DefaultMutableTreeNode childNode = createParentNode(parentNode, demoSection, filename);
        addDemoItemsToTree(filename, demoSection, childNode);
      }
    } else {
      addDemoItemsToTree(filename, root, parentNode);
    }
  }

  // Create a node for a product or demo section and attach it to the tree
  private DefaultMutableTreeNode createParentNode(DefaultMutableTreeNode parentNode, Element root, String xmlFilenameWithPath) {
    String localName = getFirstChildName(root, "name");
    if (localName == null || localName.equals("")) {
      localName = getFirstChildName(root, "label");
    }
    String nodeType = getFirstChildName(root, "type");
    String callback = "";
    String icon = getFirstChildName(root, "icon");
    String filename = "";
    String textDescription = "";

    // See if we have a description; if it is input from a file or is a text read it:
    NodeList demoChildren = root.getElementsByTagName("description");
    // Only the first description element is used.
    Element demoElement = (Element)demoChildren.item(0);   // should only ever have one
    if (demoElement != null) {
      Text child;
      String source = demoElement.getAttribute("source");

      // If no description source assume text
      if (source.equals("") || source.equals("text")) {
        // A text description is read from the first child node. An empty element leaves the
        // description "".
        child = (Text)demoElement.getFirstChild();
        if (child!= null) {
          textDescription = child.getNodeValue();
        }
      } else {
        // Any other source value treats the description text as a file name relative to the xml
        // file.
        filename = getDescriptionFilename(xmlFilenameWithPath, root);
      }
    }

    // Set icon, formatted description and document product (product = "" since this is the place
    // it is being set)
    if (icon.equals("")) {
      // A node without an icon uses the folder icon.
      icon = "$toolbox/matlab/icons/foldericon.gif";
    }

    // Now add all demos to the tree; separate nodes based on their types
    DemoItem demoItem = new DemoItem(localName, localName, icon, callback, filename, textDescription, 0, xmlFilenameWithPath);
    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(demoItem);
    if (parentNode != null) {
      // Give the child the parent product
      String product = ((DemoItem)parentNode.getUserObject()).getProduct();
      // Children inherit the parent's product only when it is not "".
      if (!product.equals("")) {
        ((DemoItem)newNode.getUserObject()).setProduct(product);
      }
      parentNode.add(newNode);
    } else if (nodeType.toLowerCase().equals("matlab")) {
      // Assume there is only one MATLAB and Simulink node each
      if (localName.equals(sMatlabName)) {
        // Only a node labelled exactly MATLAB or Simulink becomes the real node that
        // adjustToplevelNode can hoist.
        fRealMatlabNode = newNode;
      }
      insertAlphabetically(fMatlabNode, newNode);
    } else if (nodeType.toLowerCase().equals("toolbox")) {
      insertAlphabetically(fToolboxNode, newNode);
    } else if (nodeType.toLowerCase().equals("simulink")) {
      // Assume there is only one MATLAB and Simulink node each
      if (localName.equals(sSimulinkName)) {
        fRealSimulinkNode = newNode;
      }
      insertAlphabetically(fSimulinkNode, newNode);
    } else if (nodeType.toLowerCase().equals("blockset")) {
      insertAlphabetically(fBlocksetNode, newNode);
    } else {
      // Put uncategorized demos at the top level
      fTopNode.add(newNode);
    }
    return newNode;
  }

  // Simple routine to insert new demo items alphabetically
  private void insertAlphabetically(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode childNode) {
    // Insert node alphabetically
    if (parentNode.getChildCount() == 0) {
      parentNode.add(childNode);
    } else {
      int i;
      for(i = 0; i < parentNode.getChildCount(); i++) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)parentNode.getChildAt(i);
        // compareTo is case sensitive. The new node goes before the first child that sorts equal
        // or later. With children "Aero" and "Signal", "Control" lands at index 1. A duplicate
        // label goes in front of the existing one.
        int compVal = treeNode.toString().compareTo(childNode.toString());
        if (compVal >= 0) {
          break;
        }
      }
      parentNode.insert(childNode, i);
    }
  }

  // Loop through all of the dependencies and ensure that they are installed; if
  // not return false
  private boolean areDepenProdsInstalled(String[] testDepenProds) {
    boolean depenInstalled = true;
    if (testDepenProds != null) {
      for (int j=0; j<testDepenProds.length; j++) {
        if (testDepenProds[j] != null && testDepenProds[j].length() > 0) {
          // "student" and "nonstudent" test the MATLAB edition instead of naming a product.
          if (testDepenProds[j].equals("nonstudent")) {
            depenInstalled = !Matlab.isStudentVersion();
          } else if (testDepenProds[j].equals("student")) {
            depenInstalled = Matlab.isStudentVersion();
          } else {
              depenInstalled = ProductInfoUtils.isProductInstalled(testDepenProds[j]);
          }
          // Stop at the first missing dependency. A null array, or one with only empty entries,
          // returns true.
          if (!depenInstalled) {
            return depenInstalled;
          }
        }
      }
    }
    return depenInstalled;
  }


  // Get name of description file and find path relative to demo.xml file
  private String getDescriptionFilename(String xmlFilenameWithPath, Element demoElement) {
    String descriptionFilename = getFirstChildName(demoElement, "description");
    if (!descriptionFilename.equals("")) {
      descriptionFilename = getAbsolutePath(xmlFilenameWithPath, descriptionFilename);
    }
    return descriptionFilename;
  }

  // Add all the demo elements to a parent node
  private void addDemoItemsToTree(String xmlFilenameWithPath, Element parentElement, DefaultMutableTreeNode parentNode) {
    // This tag search covers all descendants. When called on the document root it collects every
    // demoitem, including any inside nested elements.
    NodeList demoItems = parentElement.getElementsByTagName("demoitem");
    int numDemos = demoItems.getLength();
    for (int j=0; j<numDemos; j++) {
      Element demoItemElement = (Element)demoItems.item(j);
      String name = getFirstChildName(demoItemElement, "label");
      String callback = getFirstChildName(demoItemElement, "callback");
      String demoFile = getFirstChildName(demoItemElement, "file");
      String icon = getFirstChildName(demoItemElement, "icon");
      String[] depenProds = getAllDependencies(demoItemElement);

      // Use the default demo icon and resolve the demo file path
      if (icon.equals("")) {
        icon = "$toolbox/matlab/icons/demoicon.gif";
      }
      // Demo file paths are resolved relative to the xml file they came from.
      if (!demoFile.equals("")) {
        demoFile = getAbsolutePath(xmlFilenameWithPath, demoFile);
      }

      // Only add the demo if the dependent products are installed:
      if (areDepenProdsInstalled(depenProds)) {
        DemoItem demoItem = new DemoItem(name, ((DemoItem)parentNode.getUserObject()).getProduct(), icon, callback, demoFile, "", 0, xmlFilenameWithPath);
        DefaultMutableTreeNode demoEntry = new DefaultMutableTreeNode(demoItem);
        parentNode.add(demoEntry);
      }
    }
  }

  // Add passed demo document file to end of demo docroot; found combining href to demos root dir
  private String getAbsolutePath(String xmlFilenameWithPath, String demofile) {
    if (xmlFilenameWithPath != null) {
      // If demofile already set to absolute path of docroot then don't need absolute path - just return
      if (demofile.startsWith("$docroot") || demofile.startsWith("http://")) {
        return demofile;
      }

      // Strip off demos.xml from the filename
      xmlFilenameWithPath = new File(xmlFilenameWithPath).getParent();
      // Strip off the language folder of a localized demos directory

      String lang = Locale.getDefault().getLanguage();
      // For non-English locales, a trailing language folder is dropped, so demo files resolve
      // against the parent demos folder.
      if (!lang.equals("en")) {
        String linkBack = new StringBuffer().append(sFileSep).append(lang).toString();
        if (xmlFilenameWithPath.endsWith(linkBack)) {
          xmlFilenameWithPath = xmlFilenameWithPath.substring(0, xmlFilenameWithPath.length()-linkBack.length()+1);
        }
      }

      String filenameId = "";
      String origDemofile = demofile;
      demofile = HTMLUtils.getFilenameFromURL(demofile);
      // When getFilenameFromURL changed the string, any "#" fragment from the original is
      // re-appended to the resolved path.
      if (!origDemofile.equals(demofile)) {
        int index = origDemofile.lastIndexOf("#");
        if (index != -1) {
          filenameId = origDemofile.substring(index);
        }
      }
      String ableFilename = new StringBuffer().append(xmlFilenameWithPath).append(sFileSep).append(demofile).toString();
      demofile = FileUtils.getLocalizedFilename(ableFilename).concat(filenameId);
    }
    return demofile;
  }

  //
  // Private Utility Routines do lots of XML element queries
  //

  // Descend to first elements with tagName and collect first child name
  private String getFirstChildName(Element parentElement, String tagName) {
    String childName = "";
    boolean foundChild = true;
    Node currChild = parentElement.getFirstChild();
    // Only direct children are checked and the first match wins. The result is "" when no child
    // has the tag.
    while(foundChild && currChild != null) {
      if (tagName.equals(currChild.getNodeName())) {
        if (currChild.getFirstChild() != null) {
          childName = currChild.getFirstChild().getNodeValue();
        }
        foundChild = false;
      }
      currChild = currChild.getNextSibling();
    }
    return childName;
  }

  // Get all product dependency information for a demoItem if it exists
  private String[] getAllDependencies(Element demoItem) {
    // Return product dependencies; note that in general we won't have this many...
    String[] depProd = new String[50];
    // Slots past the last dependency stay null. areDepenProdsInstalled skips null and empty
    // entries, so a demo item without dependencies counts as installed.
    int depenIndex = 0;
    NodeList dependencyList = demoItem.getElementsByTagName("dependency");
    for (int j=0; j<dependencyList.getLength(); j++) {
      Node depProdNode = dependencyList.item(j);
      if (depProdNode != null) {
        depProd[depenIndex] = depProdNode.getFirstChild().getNodeValue();
        depenIndex++;
      }
    }
    return depProd;
  }

  //
  // Implementation of popup menu
  //
  private void createPopupMenu() {
    fOpenAction = new OpenAction(this);
    fEditAction = new EditAction(this);
    fEditDemoAction = new EditDemoAction(this);
    fRefreshAction = new RefreshAction(this);

    // Disable lightweight popups
    MJPopupMenu.setDefaultLightWeightPopupEnabled(false);

    fPopupMenu = new MJPopupMenu();
    // The menu item is kept so its text can switch between Open, Close and Run demo.
    fOpenCloseMenu = fPopupMenu.add(fOpenAction);
    fPopupMenu.add(fEditDemoAction);
    fPopupMenu.addSeparator();
    fPopupMenu.add(fEditAction);
    fPopupMenu.addSeparator();
    fPopupMenu.add(fRefreshAction);
    // Refresh stays disabled until the first load finishes.
    fRefreshAction.setEnabled(false);
  }

  /**
   * Run selected or input row
   *
   * @param command the command to run: 1 to inspect, 2 to execute
   */
  private void executeCommand(int command) {
    executeCommand(command, fTree.getSelectionPath());
  }

  private void executeCommand(int command, TreePath row) {
    // The check is on the tree selection, even when a row is passed in.
    if (fTree.isSelectionEmpty()) {
      return;
    }

    // Loop up the tree to retrieve the appropriate values - really we can use info from highest
    // parent that contains a description
    DefaultMutableTreeNode nodeSelection = (DefaultMutableTreeNode)row.getLastPathComponent();
    DemoItem currentSelection = (DemoItem)nodeSelection.getUserObject();
    // A node with children borrows its data from the nearest ancestor that has a file name, a text
    // description or an xml file. If the walk reaches a node without a DemoItem, nothing happens.
    boolean isLeaf = nodeSelection.getChildCount() == 0;
    DefaultMutableTreeNode parent = nodeSelection;
    DemoItem demoSelection = currentSelection;
    // Searching to cache descriptions
    while(!isLeaf && demoSelection.getFilename().equals("") && demoSelection.getTextDescription().equals("") && demoSelection.getXmlFilename().equals("")) {
      parent = (DefaultMutableTreeNode)parent.getParent();
      if (parent == null) {
        return;
      }
      Object userObject = parent.getUserObject();
      if (userObject instanceof DemoItem) {
        demoSelection = (DemoItem)userObject;
      } else {
        return;
      }
    }

    // If the leaf is a demo, we must split it into its pieces so the demo can be launched
    String label = demoSelection.getLabel();
    String filename = demoSelection.getFilename();
    String description = demoSelection.getTextDescription();
    String product  = demoSelection.getProduct();
    // The callback always comes from the clicked node, never from the ancestor whose data was
    // borrowed.
    String callback = currentSelection.getCallback();
    String xmlFilenameWithPath = demoSelection.getXmlFilename();

    // First deal with the case of a simple click showing contents
    if (command == 1) {
      // If we have a leaf with a callback, then call demowin routine to parse and run
      if (isLeaf && !callback.equals("")) {
        // The wait cursor is cleared by ExplorerCompletionObserver once demowin completes.
        setWaitCursor(true);
        if (!filename.equals("")) {
          description = readFileIntoDescription(filename);
        }
        String absFilename = "";
        if (!filename.equals("")) {
          absFilename = XMLUtils.filePathAsUrl(filename);
        }
        // demowin receives the description text read from the file, plus the file as a URL, or ""
        // when there is no file.
        fMatlab.fevalConsoleOutput("demowin", new Object[] { callback, product, label, description, absFilename }, 0, new ExplorerCompletionObserver());
      // We have a folder to open; either read the demos on the fly via demowin or via an stylesheet
      } else if (!xmlFilenameWithPath.equals("") && filename.equals("")) {
        // Serve up HTML for the demo index; there is no HTML for this yet so create the HTML on the fly using an XSLT stylesheet
        createIndexFromXml(demoSelection, filename, nodeSelection, label, xmlFilenameWithPath);
      } else if (filename.equals("")) {
        // The description here may be empty, which shows a blank page.
        HelpBrowser.setHtmlText(description);
      } else { // Just jump to the filename
        HelpBrowser.setCurrentLocation(filename);
      }
    // So this time we really are trying to run a demo
    } else { // command is execute
      if (isLeaf) {
        if (!callback.equals("")) {
          setWaitCursor(true);
          fMatlab.evalConsoleOutput(currentSelection.getCallback(), new ExplorerCompletionObserver());
        }
      } else { // for non-leaf nodes expand or contract
        // Executing a folder only toggles its expansion, and a leaf without a callback does
        // nothing.
        if (fTree.isExpanded(row)) {
          fTree.collapsePath(row);
        } else {
          fTree.expandPath(row);
        }
      }
    }
  }

  private void createIndexFromXml(DemoItem demoSelection, String filename, DefaultMutableTreeNode nodeSelection, String label, String xmlFilenameWithPath) {
      try {
          Document xmlDocument = null;
          DocumentBuilder db = getDocumentBuilder();
          File xmlFile = new File(demoSelection.getXmlFilename());
          // Parse document into xmlDocument so it can be modified (add callbacks) and transformed
          try {
              xmlDocument = db.parse(new InputSource(new FileReader(xmlFile)));
          } catch (FileNotFoundException fnf) {
              Object[] args = {xmlFile};
              String warning = MessageFormat.format(HelpUtils.sRes.getString("demos.filenotfound"), args);
              System.out.println(warning);
              return;
          } catch (SAXParseException exc) {
              System.out.println("Could not parse " + xmlFile);
              return;
          }

          // Remove any demo nodes that are not for products on your machine:
          NodeList demoNodes = xmlDocument.getElementsByTagName("demoitem");
          // getElementsByTagName returns a live NodeList, so demo items are removed from the last
          // one backwards. Walking forwards would skip the item after each removal.
          for (int i=demoNodes.getLength()-1; i>=0; i--) {
              Element currDemoElem = (Element)demoNodes.item(i);
              String[] depenProds = getAllDependencies(currDemoElem);
              if (!areDepenProdsInstalled(depenProds)) {
                  Node parentNode = currDemoElem.getParentNode();
                  parentNode.removeChild(currDemoElem);
              }
          }

          // Attach callbacks to the demo items for use in stylesheet; first get all the <callback> elements
          NodeList nl = xmlDocument.getElementsByTagName("callback");
          // Next create an "m-file" element that contains text that can be preprocessed and converted to a file URL
          for (int i=0; i<nl.getLength(); i++) {
              String nodeStr = nl.item(i).getFirstChild().getNodeValue();
              String filenameId = getDemoFuncNameFromCallback(nodeStr);
              if (!filenameId.equals("")) {
                  Element mfileElem = xmlDocument.createElement("m-file");
                  nl.item(i).getParentNode().appendChild(mfileElem);
                  mfileElem.appendChild(xmlDocument.createTextNode(filenameId));
              }
          }

          // Create temp stylesheet to import specified stylesheet which creates HTML
          org.w3c.dom.Document stylesheet = db.newDocument();
          org.w3c.dom.Element styleElement = stylesheet.createElementNS(sTransformNs, "stylesheet");
          styleElement.setAttribute("version", "1.0");
          styleElement.setAttribute("xmlns", sTransformNs);
          stylesheet.appendChild(styleElement);

          // Call import stylesheet; should be demos/private/demos.xsl relative to MATLAB root
          org.w3c.dom.Element impElement = stylesheet.createElementNS(sTransformNs, "import");
          // xsl:import must be the first child of the stylesheet element, so it is appended before
          // any variable that addVariableToDom adds.
          styleElement.appendChild(impElement);
          impElement.setAttribute("href", XMLUtils.filePathAsUrl(new StringBuffer().append(sMatlabRoot).append("/toolbox/matlab/demos/private/demos.xsl").toString()));

          // Add demosroot parameter so demos stylesheet can strip it and form correct file URLs
          String demosRoot = xmlFilenameWithPath.substring(0, xmlFilenameWithPath.length()-10); // 10 = separator plus "demos.xml"
          // demosRoot drops the last 10 characters of the xml path, so "/a/b/demos.xml" becomes
          // "/a/b". Under a Japanese locale a trailing "ja" folder is also cut, 3 characters with
          // its separator, so "/a/b/ja" becomes "/a/b".
          if (Locale.getDefault().getLanguage().equals("ja")) {
              if (demosRoot.endsWith("\\ja") || demosRoot.endsWith("/ja")) {
                  demosRoot = demosRoot.substring(0, demosRoot.length()-3);
              }
          }
          addVariableToDom(stylesheet, "demosroot", demosRoot);

          // Add section parameter so stylesheet knows what demosection we are in so as not to double section title the index
          addVariableToDom(stylesheet, "section", determineSection(nodeSelection, label));

          // Transform the demo document into HTML with the stylesheet
          TransformerFactory tFactory = TransformerFactory.newInstance();
          Transformer transformer = tFactory.newTransformer(new DOMSource(stylesheet));
          StringWriter sw = new StringWriter();
          transformer.transform(new DOMSource(xmlDocument), new StreamResult(sw));
          HelpBrowser.setHtmlText(sw.toString());
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  // Add a text-valued parameter with the given name to the given DOM
  private void addVariableToDom(org.w3c.dom.Document dom, String name, String value) {
      org.w3c.dom.Element varElement = dom.createElementNS(sTransformNs, "variable");
      // The variable goes under the stylesheet element, after the import, as a top-level variable
      // the imported stylesheet can read.
      dom.getFirstChild().appendChild(varElement);
      varElement.setAttribute("name", name);
      // The value is stored as CDATA, so path characters are taken literally and not parsed as
      // markup.
      varElement.appendChild(dom.createCDATASection(value));
  }

  // Determine the demosection in which we find ourselves
  private String determineSection(DefaultMutableTreeNode node, String label) {
      // The section label is passed only when the node and its parent come from the same xml file,
      // meaning the node is a demosection. Top-level nodes have the root String as parent and get
      // "".
      String xmlFilename = ((DemoItem)node.getUserObject()).getXmlFilename();
      Object userObject = ((DefaultMutableTreeNode)node.getParent()).getUserObject();
      if (userObject != null && (userObject instanceof DemoItem)) {
          String parentXmlFilename = ((DemoItem)userObject).getXmlFilename();
          if (xmlFilename.equals(parentXmlFilename)) {
              return label;
          }
      }
      return "";
  }

  // Read HTML from a file and put into description
  private String readFileIntoDescription(String filename) {
    String myDescription;
    File filenameFile;
    boolean docrootFix = false;

    // A $docroot path is resolved against the current doc root. The flag picks the help-specific
    // message when the file is missing.
    if (filename.startsWith("$docroot")) {
      filename = resolveDocrootPrefix(filename);
      docrootFix = true;
    }

    // Figure out if we can link to it and display that html
    filenameFile = new File(filename);
    // A missing file does not fail. It becomes a short HTML message built from a resource string.
    if (filenameFile.exists()) {
      myDescription = FileUtils.getFileContents(filename);
    } else {
      if (docrootFix) { // we resolved a docroot prefix
        Object[] args = {"file:/" + getHelpErrPage()};
        myDescription =
          MessageFormat.format(
                               "<p><p>" + HelpUtils.sRes.getString("demos.cantfinddemoinhelp") + "<p>",
                               args);
      } else {
        Object[] args = {filename};
        myDescription =
          MessageFormat.format(
                               "<p><p>" + HelpUtils.sRes.getString("demos.cantfinddemo") + "<p>",
                               args);
      }
    }
    return myDescription;
  }

  private String getHelpErrPage() {
      return new StringBuffer().append(Matlab.matlabRoot()).append("/toolbox/local/helperr.html").toString();
  }

  // Turn doc root into absolute pathname based on docroot value set in MATLAB;
  // assume starts with docroot prefix
  private static String resolveDocrootPrefix(String filename) {
    // The 8-character "$docroot" prefix is cut and the rest is appended to the doc root after a
    // "/".
    return new StringBuffer().append(MLHelpServices.getDocRoot()).append("/").append(filename.substring(("$docroot").length())).toString();
  }

  /**
   * Class that extends TreeExpansionListener to provide consistent selection behavior with expand/collapse
   *
   */
  private class RichsTreeExpansionListener implements TreeExpansionListener {
    public void treeCollapsed(TreeExpansionEvent evt) {
    }

    public void treeExpanded(TreeExpansionEvent evt) {
      TreePath path = evt.getPath();
      // Expanding a node also selects it, so the expandPath in findItem leaves the expanded node
      // selected.
      fTree.setSelectionPath(path);
    }
  }

  /**
   * This class is used for handling key events within the navigator tree.
   */
  static class ExplorerKeyListener extends KeyAdapter {
    private final Demos demos;
    ExplorerKeyListener(Demos demos) {
      this.demos = demos;
    }

    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        // Enter executes the selection, the same as the Open action.
        demos.executeCommand(2);
      }
    }

    public void keyReleased(KeyEvent e) {
      // Handled on key release so the selection has already moved to the new row before its
      // contents are shown.
      if ( (e.getKeyCode() == KeyEvent.VK_UP) || (e.getKeyCode() == KeyEvent.VK_DOWN) || (e.getKeyCode() == KeyEvent.VK_LEFT) || (e.getKeyCode() == KeyEvent.VK_RIGHT) || (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) || (e.getKeyCode() == KeyEvent.VK_PAGE_UP)) {
        demos.executeCommand(1);
      }
    }
  }

  /**
   * Handle mouse events within the navigator tree.
   */
  private static class ExplorerMouseAdapter extends MouseAdapter {
    private Point fLastClickPoint;
    private final Demos demos;

    private ExplorerMouseAdapter(Demos demos) {
      this.demos = demos;
    }

    public void mousePressed(MouseEvent evt) {
      if (evt.isPopupTrigger()) {
        doContextMenuStuff(evt);
      } else if (evt.getClickCount() == 1) {
        demos.executeCommand(1);
      }
      // Handle double-clicks on Unix
      if (PlatformInfo.isUnix()) {
        // On Unix double clicks are handled on press, before fLastClickPoint is updated; on other
        // platforms they are handled on release.
        doStuff(evt);
      }
      fLastClickPoint = evt.getPoint();
    }

    public void mouseReleased(MouseEvent evt) {
      if (evt.isPopupTrigger()) {
        doContextMenuStuff(evt);
      } else if (!PlatformInfo.isUnix()) {
        doStuff(evt);
      }
    }

    private void doStuff(MouseEvent evt) {
      if (evt.getClickCount() == 2) {
        // The double-click location comes from fLastClickPoint, set by an earlier press. A click
        // count of 2 means a press has already been recorded.
        TreePath selectedPath = demos.fTree.getClosestPathForLocation(fLastClickPoint.x, fLastClickPoint.y);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
        if (node.getChildCount() > 0 && demos.fTree.isExpanded(selectedPath)) {
          demos.fOpenCloseMenu.setText(HelpUtils.sRes.getString("action.Close"));
        } else if (node.getChildCount() > 0 && !demos.fTree.isExpanded(selectedPath)) {
          demos.fOpenCloseMenu.setText(HelpUtils.sRes.getString("action.Open"));
        } else {
          // For a folder, a double click only relabels the Open/Close item. Only a leaf is
          // executed.
          demos.executeCommand(2, selectedPath);
        }
      }
    }


    private void doContextMenuStuff(MouseEvent evt) {
      // In case the tree has no items at all
      if (demos.fTree.isSelectionEmpty()) {
        return;
      }

      TreePath selectedPath = demos.fTree.getSelectionPath();
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
      DemoItem demoSelection = (DemoItem)node.getUserObject();
      String xmlFilename = demoSelection.getXmlFilename();
      // Edit source needs an xml file name on the selected item.
      demos.fEditAction.setEnabled(xmlFilename != null && xmlFilename.length() > 0);

      // Change text of open label depending on what you are selecting
      if (node.getChildCount() > 0 && demos.fTree.isExpanded(selectedPath)) {
        demos.fEditDemoAction.setEnabled(false);
        demos.fOpenCloseMenu.setText(HelpUtils.sRes.getString("action.Close"));
      } else if (node.getChildCount() > 0 && !demos.fTree.isExpanded(selectedPath)) {
        demos.fEditDemoAction.setEnabled(false);
        demos.fOpenCloseMenu.setText(HelpUtils.sRes.getString("action.Open"));
      // Cannot do anything with scanning node
      } else if (demos.fTree.getRowCount() == 1 && demoSelection.getLabel().equals(HelpUtils.sRes.getString("status.scanning"))) {
        // While only the scanning node is shown, Open and Edit demo are turned off.
        demos.fOpenAction.setEnabled(false);
        demos.fEditDemoAction.setEnabled(false);
      } else {
        demos.fOpenCloseMenu.setText(HelpUtils.sRes.getString("action.RunDemo"));
        // Edit demo is enabled only when a function name can be taken from the callback, so web
        // and playbackdemo callbacks leave it off.
        demos.fEditDemoAction.setEnabled(getDemoFuncNameFromCallback(demoSelection.getCallback()).length() > 0);
      }

      // Show the popup over the component that was clicked
      Object evtSource = evt.getSource();
      if (evtSource instanceof Component) {
        demos.fPopupMenu.show((Component)evtSource, evt.getX(), evt.getY());
      }
    }
  }

  //Use a Swing Thread if you are not already in the Swing thread to reset cursor
  public void setWaitCursor(boolean enabled) {
    // Off the Swing thread, the change is posted and CursorHandler calls back in on the Swing
    // thread, so setCursor only ever runs there.
    if (!SwingUtilities.isEventDispatchThread()) {
      Runnable runner = new CursorHandler(enabled);
      SwingUtilities.invokeLater(runner);
    } else {
      Cursor cursor;
      if (enabled) {
        cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
      } else {
        cursor = Cursor.getDefaultCursor();
      }
      setCursor(cursor);
    }
  }

  // Allow setting the cursor to be performed in the GUI Thread
  private class CursorHandler implements Runnable {
    private boolean fOn;
    public CursorHandler(boolean on) {
      fOn = on;
    }
    public void run() {
      setWaitCursor(fOn);
    }
  }

  // Extract the name of the demo function from a demo callback command; returns "" for
  // web and playbackdemo callbacks
  public static String getDemoFuncNameFromCallback(String commandStr) {
    // Examples: "web(...)" gives "". "playshow('abc')" loses its prefix and one character, then
    // its quotes, becoming "abc)". The trailing ")" is then stripped, giving "abc".
    if (commandStr.startsWith("web") || commandStr.startsWith("playbackdemo")) {
      return "";
    } else {
      // Watch out in this case for formats like:
      //    sshow /s mfqrster.mat dices.m
      // So just grab the second occurence
      String[] palettes = {"xpgallry", "xpmovie", "sshow", "playshow"};
      // A palette prefix is cut together with the one character that follows it, and single quotes
      // are removed from what is left.
      for (int i=0; i<palettes.length; i++) {
        if (commandStr.startsWith(palettes[i])) {
          commandStr = commandStr.substring(palettes[i].length()+1, commandStr.length());
          commandStr = StringUtils.replaceAllStrings(commandStr, "'", "");
        }
      }
      // Only the first word is kept, then anything from "(" on, so "myfunc(1,2);" gives "myfunc".
      if (commandStr.indexOf(" ") != -1) {
        commandStr = commandStr.substring(0, commandStr.indexOf(" "));
      }
      if (commandStr.indexOf("(") != -1) {
        commandStr = commandStr.substring(0, commandStr.indexOf("("));
      }
      commandStr = StringUtils.stripChar(commandStr, ' ');
      commandStr = StringUtils.stripChar(commandStr, ';');
      commandStr = StringUtils.stripChar(commandStr, ')');
      return commandStr;
    }
  }

  // Reset the wait cursor when MATLAB finishes the command
  private class ExplorerCompletionObserver implements CompletionObserver {
    public ExplorerCompletionObserver() {
    }

    public void completed(int key, Object data) {
      setWaitCursor(false);
    }
  }

  /**
   * Simple Reload action
   */
  static class RefreshAction extends AbstractAction {
    private final Demos demos;

    public RefreshAction(Demos demos) {
      super(HelpUtils.sRes.getString("action.Refresh"));
      this.demos = demos;
    }

    public void actionPerformed(ActionEvent e) {
      // Refresh disables itself. A successful reload in LoadDemosThread turns it back on.
      setEnabled(false);
      demos.setWaitCursor(true);
      demos.populate("", sIntroPageName, true);
    }
  }

  /**
   * Simple OpenSelection action
   */
  static class OpenAction extends AbstractAction {
    private final Demos demos;

    public OpenAction(Demos demos) {
      super(HelpUtils.sRes.getString("action.Open"));
      this.demos = demos;
    }

    public void actionPerformed(ActionEvent e) {
      demos.executeCommand(2);
    }
  }

  /**
   * Simple edit demo command
   */
  static class EditDemoAction extends AbstractAction {
    private final Demos demos;
    public EditDemoAction(Demos demos) {
      super(HelpUtils.sRes.getString("action.EditDemo"));
      this.demos = demos;
    }

    public void actionPerformed(ActionEvent e) {
        // In case the tree has no items at all
        if (demos.fTree.isSelectionEmpty()) {
          return;
        }
        TreePath selectedPath = demos.fTree.getSelectionPath();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
        DemoItem demoSelection = (DemoItem)node.getUserObject();
        demos.setWaitCursor(true);
        demos.fMatlab.fevalConsoleOutput("open", new Object[] { getDemoFuncNameFromCallback(demoSelection.getCallback()) }, 0, demos.new ExplorerCompletionObserver());
    }
  }

  /**
   * Simple edit demo source code command
   */
  static class EditAction extends AbstractAction {
    private final Demos demos;
    public EditAction(Demos demos) {
      super(HelpUtils.sRes.getString("action.EditSource"));
      this.demos = demos;
    }

    public void actionPerformed(ActionEvent e) {
      // In case the tree has no items at all
      if (demos.fTree.isSelectionEmpty()) {
        return;
      }
      TreePath selectedPath = demos.fTree.getSelectionPath();
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
      DemoItem demoSelection = (DemoItem)node.getUserObject();
      demos.setWaitCursor(true);
      // The xml path goes through quoteSingleQuotes because it is placed inside a single-quoted
      // MATLAB string.
      demos.fMatlab.evalConsoleOutput(new StringBuffer().append("edit('").append(StringUtils.quoteSingleQuotes(demoSelection.getXmlFilename())).append("')").toString(),
                        demos.new ExplorerCompletionObserver());
    }
  }

  // Renders each demo node with its label and icon
  private static class DemosRenderer extends DefaultTreeCellRenderer {
    ImageIcon myIcon;
    private final Demos demos;

    private DemosRenderer(Demos demos) {
      this.demos = demos;
      myIcon = null;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      Object userObject = node.getUserObject();
      if (!(userObject instanceof DemoItem)) {
        // The hidden root holds a String, not a DemoItem, so it gets fixed text.
        setText("MathWorks Help");
      } else {
        DemoItem item = (DemoItem)node.getUserObject();
        String label = item.getLabel();
        myIcon = item.getIcon();
        setText(label);
        setIcon(myIcon);
      }
      // No tooltips for tree nodes
      setToolTipText(null);

      // Selected cells are left non-opaque and keep the default selection colours. Unselected
      // cells are repainted in the navigator colours.
      setOpaque(!selected);
      if (!selected) {
        setForeground(HelpNavigator.getTextColor());
        setBackground(HelpNavigator.getBackgroundColor());
      }
      return this;
    }
  }

}
