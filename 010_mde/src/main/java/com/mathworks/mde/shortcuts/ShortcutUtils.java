package com.mathworks.mde.shortcuts;

import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.services.Prefs;
import com.mathworks.xml.XMLUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Utility class for handling a set of DOM Documents in XML format that are 
 * used to store a user's list of shortcuts on the MATLAB Shortcuts Bar.
 */

public class ShortcutUtils implements ErrorHandler{
    
    // Resource bundles
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.shortcuts.resources.RES_Shortcuts");
    
    // Icon paths
    private static final String sMLImagePath ="/com/mathworks/mwswing/resources/matlabicon16.gif";
    private static final String sShortcutIconPath ="/com/mathworks/mde/desk/resources/shortcut.gif";
    private static final String sHelpCatImagePath ="/com/mathworks/mde/desk/resources/help_shortcuts_folder.gif";
    private static final String sGeneralCatImagePath ="/com/mathworks/mde/desk/resources/shortcut_category.gif";
    private static final String sToolbarCatImagePath ="/com/mathworks/mde/desk/resources/toolbar_shortcuts_folder.gif";
    
    private static String sXMLFileName = "shortcuts";
    private static String sJaXMLFileName = "shortcuts_ja";
    private static final String NONE;
    static {
        // The None category name is localized, so categories are matched by the name from the
        // resource bundle.
        NONE = sRes.getString("node.category.None");
    }
    private static ShortcutUtils sFavHandler = null;
    private static EventListenerList sListenerList = new EventListenerList();
    
    // DOM parsing
    private static String sSeparator = File.separator;
    private static String sLocalFilename = Prefs.getPropertyDirectory() + sSeparator + sXMLFileName + ".xml";
    private static Document sDomDoc;
    private static Element sDocumentElement;
    private static String sCategories[];
    private static String sNetworkFilename;
    
    private static DocumentBuilder sDocBuilder;
    
    private static boolean sMoving = false;
    private static boolean sSerializing = false;
    private static boolean sFirstRead = true;
    
    private static SimpleElement sSimpleRoot = null;
    /**
     * Used both for the first read and for every write, so a saved file is read back with the same
     * encoding.
     */
    private static String sEncoding = "utf-8";

    static {
        // This instance serves as the parser's error handler and as the source of every event.
        sFavHandler= new ShortcutUtils();
        // Japanese locales use a separate shortcuts file
        if (Locale.getDefault().getLanguage().equals("ja")) {
            sXMLFileName = sJaXMLFileName;
            sLocalFilename = Prefs.getPropertyDirectory() + sSeparator + sXMLFileName + ".xml";
        } 
    }
    
    /**
     * Add's a shortcut to a toolbar
     * @param name The label for the shortcut
     * @param icon The path to the icon for the shortcut
     * @param callback The callback string that executes on mouse click
     * @param categoryName The category to append the shortcut to
     */
    public static void addFavoriteToBottom(String name,
                                           String callback,
                                           String icon,
                                           String categoryName,
                                           String editable) {
        
        addShortcutToBottom(name,  callback, icon,  categoryName, editable);
    }
    
    /**
     * Add's a shortcut to a toolbar if it does not already exist
     * @param name The label for the shortcut
     * @param helpTopic The help topic string that executes on mouse click
     */
    public static void addHelpShortcut(String name, String helpTopic) {
        addShortcutToBottom(name,  helpTopic, sRes.getString("icon.Help"),  sRes.getString("xml.Help"), "true");
    }
    
    /**
     * Add's a shortcut to a toolbar if it does not already exist.
     * The shortcut will be added at the bottom of the toolbar.
     * @param name The label for the shortcut
     * @param icon The path to the icon for the shortcut
     * @param callback The callback string that executes on mouse click
     * @param categoryName The category to append the shortcut to
     * @param editable The string "true" if the shortcut can be edited, "false" otherwise
     */
    public static void addShortcutToBottom(String name,
                                           String callback,
                                           String icon,
                                           String categoryName,
                                           String editable) {
        // A null or empty category falls back to None, and a null or empty icon to the generic
        // shortcut icon.
        if (categoryName == null || categoryName.equals("")) {
            categoryName = NONE;
        }
        if (icon == null || icon.equals("")) {
            icon = sShortcutIconPath;
        }
        // A null or empty name leads to a prompt, and so does a duplicate one. Cancelling any
        // prompt (null) ends without adding anything.
        do {
            if (name != null && !name.equals(""))  {
                if (callback == null || callback.equals("")) {
                    // A missing callback becomes a disp call that shows a localized message.
                    callback = new String("disp('" + sRes.getString("callback.None") + "')");
                }
                if (exists(categoryName, name) == false) {
                    insertShortcutAtBottom(name,  callback, icon, categoryName, editable);
                    saveAndNotify(name, categoryName, ShortcutEvent.APPENDED, null, null);
                    return;
                } else {
                    String newName = null;
                    do {
                        if (exists(categoryName, name) == false) {
                            insertShortcutAtBottom(name,  callback, icon, categoryName, editable);
                            saveAndNotify(name, categoryName, ShortcutEvent.APPENDED, null, null);
                            return;
                        }
                        newName = JOptionPane.showInputDialog(null,
                                                              sRes.getString("alert.NewShortcutMsgSameName"),
                                                              sRes.getString("alert.NewShortcutTitleSameName"),
                                                              JOptionPane.ERROR_MESSAGE);
                        if (newName == null) {
                            return;
                        } else {
                            name = newName;
                            // Reset to "" so the inner loop repeats. It ends only by inserting a
                            // name not yet in the category, or by cancel.
                            newName = "";
                        }
                    } while (newName.equals(""));
                }
            }
            // Reached when the name is empty. A null answer ends the outer loop; any other answer
            // goes back through the duplicate check.
            name = JOptionPane.showInputDialog(null,
                                               sRes.getString("alert.NewShortcutMsg"),
                                               sRes.getString("alert.NewShortcutTitle"),
                                               JOptionPane.ERROR_MESSAGE);
        } while (name != null);
    }
    
    /** Add's a new shortcut category 
     @param categoryName The new category
     @return A boolean inidcating if the new category was added
     */
    public static boolean addNewCategory(String categoryName) {
        if (categoryName != null && !categoryName.equals("")) {
            if (sCategories == null) {
                sCategories = getShortcutCategories();
            }
            // The comparison is exact and case-sensitive. Because getShortcutCategories always
            // lists None, a request to add None returns false here.
            for (int i = 0; i  < sCategories.length; i++) {
                if (categoryName.equals(sCategories[i])) {
                    return false;
                }
            }
            insertNewCategoryNode(categoryName);
            // Cleared so the next getShortcutCategories lists the new category.
            sCategories = null;
            saveAndNotify(null, categoryName, ShortcutEvent.NEWCATEGORY, null, null);
            return true;
        }
        return false;
    }
    
    
    /** creates a new DOM node for the FAVORITE tag
     @param name The label for the node
     @param icon The path to the icon for the node
     @param callback The callback string that executes on mouse click     
     @return node The new node
     */
    private static Node createNewNode(String name, String icon, String callback, String editable) {
        
        Node node;
        Node nameElement, callbackElement, editableElement, iconElement;
        Text nameText, callbackText, editableText, iconText;
        
        Document domDocument = getDomDocument();
        // Children are always label, icon, callback, editable; readers find them by tag name.
        node = domDocument.createElement("FAVORITE");
        nameElement = domDocument.createElement("label");
        iconElement =  domDocument.createElement("icon");
        callbackElement = domDocument.createElement("callback");
        editableElement = domDocument.createElement("editable");
        
        nameText = domDocument.createTextNode(name);
        iconText = domDocument.createTextNode(icon);
        callbackText = domDocument.createTextNode(callback);
        editableText = domDocument.createTextNode(editable);
        
        nameElement.appendChild(nameText);
        iconElement.appendChild(iconText);
        callbackElement.appendChild(callbackText);
        editableElement.appendChild(editableText);
        
        node.appendChild(nameElement);
        node.appendChild(iconElement);
        node.appendChild(callbackElement);
        node.appendChild(editableElement);
        
        return node;
    }
    
    /** creates a new editable DOM element for the FAVORITE tag
     @param doc The document that creates the element
     @param name The label for the node
     @param callback The callback string that executes on mouse click
     @param iconPath The path to the icon for the node
     */
    private static Element createFavoriteElement(Document doc, String name, String callback, String iconPath) {
        // Same layout as createNewNode, but editable is always "true".
        Element node = doc.createElement("FAVORITE");
        Element nameElement = doc.createElement("label");
        Text nameText= doc.createTextNode(name);
        Element callbackElement = doc.createElement("callback");
        Text callbackText= doc.createTextNode(callback);
        Element iconElement = doc.createElement("icon");
        Text iconText = doc.createTextNode(iconPath);
        Element editableElement = doc.createElement("editable");
        Text editableText = doc.createTextNode("true");
        nameElement.appendChild(nameText);
        callbackElement.appendChild(callbackText);
        iconElement.appendChild(iconText);
        editableElement.appendChild(editableText);
        node.appendChild(nameElement);
        node.appendChild(iconElement);
        node.appendChild(callbackElement);
        node.appendChild(editableElement);
        return node;
    }
    
    /** Creates the default favorites list
     */
    private static void createInitialFavorites() {
        // Clearing sDocumentElement makes getDocumentNode read the root of the new document.
        sDomDoc = null;
        sDocumentElement = null;
        Element node = null;
        try {
            sDomDoc = XMLUtils.createDocument("FAVORITESROOT");
        } catch(Exception e) { e.printStackTrace(); }
        Element root = sDomDoc.getDocumentElement();
        Element titleNode = sDomDoc.createElement("title");
        Text titleText = sDomDoc.createTextNode(sRes.getString("xml.Title"));
        titleNode.appendChild(titleText);
        root.appendChild(titleNode);
        
        // Categories are appended in the order Help, Toolbar, None. Both helpers return the parent
        // they were given, so all three sit directly under the root.
        Element tempElement = createHelpCategory(root, null);
        tempElement = createToolbarCategory(tempElement, null);
        
        Element noCat = sDomDoc.createElement("FAVORITECATEGORY");
        Element noCatName = sDomDoc.createElement("name");
        noCatName.appendChild(sDomDoc.createTextNode(NONE));
        noCat.appendChild(noCatName);
        tempElement.appendChild(noCat);
        
        // None starts with one shortcut, so it is not empty in a freshly created file.
        noCat.appendChild(createFavoriteElement(sDomDoc,sRes.getString("invisible.Default"), "helpview([docroot '/mapfiles/matlab_env.map'], 'matlab_shortcuts');", sRes.getString("icon.Help")));
        
        // Overwrites any existing shortcuts file.
        saveDocument();
        sCategories = null;
    }
    
    /* Creates default help shortcuts
     @param parentNode The node to insert these shortcuts as children of
     @param shortcuts If non-null, the shortcuts to include
     */
    private static Element createHelpCategory(Element parentNode, Vector shortcuts) {
        Element helpNode = sDomDoc.createElement("FAVORITECATEGORY");
        Element name = sDomDoc.createElement("name");
        name.appendChild(sDomDoc.createTextNode(sRes.getString("xml.Help")));
        helpNode.appendChild(name);
        parentNode.appendChild(helpNode);
        // Any non-null Vector, even an empty one, replaces the two default help shortcuts.
        if (shortcuts != null) {
            Element node = null;
            Element root2 = null;
            for (int i = 0; i < shortcuts.size(); i++) {
                Shortcut s = (Shortcut)shortcuts.elementAt(i);
                helpNode.appendChild(createFavoriteElement(sDomDoc, s.getLabel(), s.getCallback(), s.getIconPath()));
            }
            return parentNode;
        }
        Element fn1 = createFavoriteElement(sDomDoc,sRes.getString("help.Desktop"),"helpview([docroot '/mapfiles/matlab_env.map'], 'matlabenvironment_desktop');",sRes.getString("icon.Help"));
        Element fn2 = createFavoriteElement(sDomDoc,sRes.getString("help.Full"),"helpbrowser",sRes.getString("icon.Help"));
        helpNode.appendChild(fn1);
        helpNode.appendChild(fn2);
        
        return parentNode;
    }
    
    /* Creates default toolbar shortcuts
     @param parentNode The node to insert these shortcuts as children of
     @param shortcuts If non-empty, the shortcuts to include
     */
    private static Element createToolbarCategory(Element parentNode, Vector shortcuts) {
        Element toolbarNode = sDomDoc.createElement("FAVORITECATEGORY");
        Element name = sDomDoc.createElement("name");
        name.appendChild(sDomDoc.createTextNode(sRes.getString("xml.Toolbar")));
        toolbarNode.appendChild(name);
        parentNode.appendChild(toolbarNode);
        // A null or empty Vector keeps the two default toolbar shortcuts.
        if (shortcuts != null && shortcuts.size() != 0) {
            Element node = null;
            Element root2 = null;
            for (int i = 0; i < shortcuts.size(); i++) {
                Shortcut s = (Shortcut)shortcuts.elementAt(i);
                toolbarNode.appendChild(createFavoriteElement(sDomDoc, s.getLabel(), s.getCallback(), s.getIconPath()));
            }
            return parentNode;
        }
        
        Element fn1 = createFavoriteElement(sDomDoc,sRes.getString("toolbar.Default"),"helpview([docroot '/techdoc/env_csh/env_csh.map'], 'shortcut_on_toolbar', 'CSHelpWindow');",sRes.getString("icon.General"));
        Element fn2 = createFavoriteElement(sDomDoc,sRes.getString("toolbar.WhatsNew"),"helpview([docroot '/base/relnotes/relnotes.html']);",sRes.getString("icon.General"));
        toolbarNode.appendChild(fn1);
        toolbarNode.appendChild(fn2);
       
        return parentNode;
    }
    
    
    /** Edit a Shortcut
     @param oldName The current label for the shortcut
     @param oldCategory The current category name for the shortcut
     @param newName - The new label for the shortcut
     @param newCategory The new category name for the shortcut
     @param newCallback The new callback string that executes on mouse click
     @param newIconPath The new path to the icon for the shortcut
     @param editable The string "true" if the shortcut can be edited, "false" otherwise
     */
    public static void editShortcut(String oldName, 
                                    String oldCategory, 
                                    String newName, 
                                    String newCategory, 
                                    String newCallback, 
                                    String newIconPath,
                                    String editable) {
        Element fav = null;
        // An empty icon falls back to the category icon, not the shortcut icon that
        // addShortcutToBottom uses.
        if (newIconPath == null || newIconPath.equals("")) {
            newIconPath = sGeneralCatImagePath;
        }
        // Changing category appends a copy at the bottom of the target and removes the original.
        // The copy is always editable, whatever editable holds.
        if (oldCategory.equals(newCategory) == false) {
            insertShortcutAtBottom(newName, newCallback, newIconPath, newCategory, "true");
            remove(oldCategory, oldName);
            saveAndNotify(newName, newCategory, ShortcutEvent.EDITED, oldName, oldCategory);
        } else {
            // Within one category, only shortcuts whose editable text is "true" are changed. A
            // shortcut that is not found is added as new, which may prompt for a name.
            fav = findElement(oldCategory, oldName);
            if (fav != null) {
                // Throws if the editable element is missing or has no text.
                if (fav.getElementsByTagName("editable").item(0).getFirstChild().getNodeValue().equals("true")) {
                    setNodeValueByLabel(fav,"label", newName);
                    setNodeValueByLabel(fav,"callback", newCallback);
                    setNodeValueByLabel(fav,"icon", newIconPath);
                    saveAndNotify(newName, newCategory, ShortcutEvent.EDITED, oldName, oldCategory);
                } else {
                    System.out.println("This favorite is read-only");
                }
            } else {
                addShortcutToBottom(newName,  newCallback, newIconPath, newCategory, "true");
            }
        }
    }
    
    /**Find the Element for node with tag name FAVORITECATEGORY
     * @param node  The node to look in
     * @param catName The category name to find
     * @return The last matching category Element, or null
     */
    private static Element findCategoryElement( Element node, String catName) {
        Element catElement = null;
        try {
            NodeList catList = node.getElementsByTagName("FAVORITECATEGORY");
            for (int i = 0; i < catList.getLength(); i++) {
                Element el = (Element)catList.item(i);
                NodeList tagNames = el.getElementsByTagName("name");
                for (int j = 0; j < tagNames.getLength(); j++) {
                    // Every category is scanned, and the last one whose name matches wins. An
                    // exception, such as a name element with no text, ends the scan and returns
                    // the match found so far.
                    if (tagNames.item(j).getFirstChild().getNodeValue().equals(catName)) {
                        catElement = el;
                    }
                }
            }
        } catch (Exception e) {	e.printStackTrace(); }
        return catElement;
    }
    
    /**Find the Element for node with tag name FAVORITE
     * @param categoryName  The category name to find
     * @param name The shortcut name to find
     * @return The last matching FAVORITE Element, or null
     */
    private static Element findElement(String categoryName, String name) {
        Element element = null;
        Element node = getDocumentNode();
        Element categoryNode = findCategoryElement(node, categoryName);
        
        if (categoryNode != null) {
            NodeList nodeChildren = categoryNode.getElementsByTagName("FAVORITE");
            // The last FAVORITE with a matching label wins, so with duplicate labels, edits and
            // removals hit the later one.
            for (int i = 0; i < nodeChildren.getLength(); i++) {
                Element el = (Element)nodeChildren.item(i);
                NodeList tagNames = el.getElementsByTagName("label");
                if (tagNames.item(0).getFirstChild().getNodeValue().equals(name)) {
                    element = (Element)nodeChildren.item(i);
                }
            }
            return element;
        }
        return null;
    }
    
    /** get the root node of the document
     */
    private static Element getDocumentNode() {
        
        if (sDocumentElement == null) {
            sDocumentElement = null;
            // Any failure to reach the root rebuilds, saves and announces the default favorites.
            // The recursive call then finds the new document, because createInitialFavorites sets
            // sDomDoc.
            try {
                sDocumentElement =  (getDomDocument()).getDocumentElement();
            } catch (Exception e) {
                e.printStackTrace();
                createInitialFavorites();
                notifyListeners(new ShortcutEvent(null, null, ShortcutEvent.CHANGEALL, null, null));
                sDocumentElement = getDocumentNode();
            }
        }
        return sDocumentElement;
    }
    
    /** Get the document associated with the configuration file. */
    private static Document getDomDocument() {
        // The file is parsed once per session. A missing or unparseable file leaves sDomDoc null,
        // and the defaults are then created and written to disk.
        if (sDomDoc == null) {
            sDomDoc = parseForDomDocument(sLocalFilename);
        }
        if (sDomDoc == null) {
            createInitialFavorites();
        }
        return sDomDoc;
    }
    
    /** Get the Icon Path for the shortcut category */
    public static String getIconPathForCategory(String categoryName) {
        // Compared with the localized names; every other category gets the general category icon.
        if (categoryName.equals(sRes.getString("xml.Help"))) {
            return sHelpCatImagePath;
        } else if (categoryName.equals(sRes.getString("xml.Toolbar"))) {
            return sToolbarCatImagePath;
        } else {
            return sGeneralCatImagePath;
        }
    }
    
    /** Get the Help Icon String */
    public static String getHelpIconString() {
        return sRes.getString("icon.Help");
    }
    
    /** All shortcuts are located on the local machine */
    public static Vector getNetworkShortcutsByCategory(String category) {
        return (Vector)null;
    }
    
    /** All shortcut categories are located on the local machine. */
    public static String[] getNetworkShortcutCategories() {
        return (String[])null;
    }
    
    /**
     * Network shortcut files are not supported.
     * @return Always null
     */
    
    public static String getNetworkTitle() {
        // Both branches return null; setNetworkShortcutsLocation only stores the value tested
        // here.
        if (sNetworkFilename !=  null) {
            return (String)null;
        } else {
            return (String)null;
        }
    }
    
    /**
     * Throws if the tag is missing or its element has no text child, so an empty label, icon,
     * callback or editable in the file fails here.
     */
    private static String getNodeValueByLabel(Element node, String label) {
        return node.getElementsByTagName(label).item(0).getFirstChild().getNodeValue();
    }
    
    /**
     * Variant for the tree built by the lightweight parser on the first read.
     */
    private static String getNodeValueByLabel(SimpleElement node, String label) {
        return ((SimpleElement)node.getElementsByTagName(label).item(0)).getText();
    }
    
    /**
     * Get the top level node for shortcuts with no categories
     * @return The string label for the top level node
     */
    public static String getTopLevelNodeName() {
        return NONE;
    }
    
    /** See if the shortcut already exists
     */
    private static boolean exists(String categoryName, String name) {
        // Goes through getShortcutsByCategory, so the first call of a session may read the file or
        // trigger migration.
        Enumeration localShortcuts = getShortcutsByCategory(categoryName).elements();
        while (localShortcuts.hasMoreElements() == true) {
            Shortcut s = (Shortcut)localShortcuts.nextElement();
            if (s.getLabel().equals(name) == true) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gets the shortcuts for a specified category.
     * The shortcuts found on the XML documents are the custom shortcuts.
     * @param category The category to be found
     * @return A Vector of Shortcuts in the order that they appear in the XML file.
     */
    public static Vector getShortcutsByCategory(String category) {
        Vector shortcuts = new Vector();
        
        File file = new File(sLocalFilename);
        // the first read uses the lightweight parser on the saved file
        if (sFirstRead == true && file.exists()) {
            try {
                FileInputStream fileStream = new FileInputStream(sLocalFilename);
                InputStreamReader streamReader = new InputStreamReader(fileStream, sEncoding);
                BufferedReader buff = new BufferedReader(streamReader);
                try {
                    sSimpleRoot = (new SimpleDOMParser()).parse(buff);
                } finally {
                    buff.close();
                }
                SimpleNodeList catList = sSimpleRoot.getElementsByTagName("FAVORITECATEGORY");
                for (int i = 0; i < catList.getLength(); i++) {
                    SimpleElement el = (SimpleElement)catList.item(i);
                    SimpleNodeList tagNames = el.getElementsByTagName("name");
                    for (int j = 0; j < tagNames.getLength(); j++) {
                        if (((SimpleElement)tagNames.item(j)).getText().equals(category)) {
                            SimpleNodeList children = el.getElementsByTagName("FAVORITE");
                            for (int k = 0; k < children.getLength(); k++) {                                
                                SimpleElement favNode =(SimpleElement)children.item(k);
                                String name = getNodeValueByLabel(favNode, "label");
                                String iconPath = getNodeValueByLabel(favNode, "icon");
                                String callback = getNodeValueByLabel(favNode, "callback");
                                boolean isEditable = getNodeValueByLabel(favNode, "editable").equals("true");
                                Shortcut s = new Shortcut(name, callback, iconPath, isEditable);
                                shortcuts.addElement(s);
                            }
                        }
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        } else {
            try {
                NodeList catList = getDocumentNode().getElementsByTagName("FAVORITECATEGORY");
                for (int i = 0; i < catList.getLength(); i++) {
                    Element el = (Element)catList.item(i);
                    NodeList tagNames = el.getElementsByTagName("name");
                    for (int j = 0; j < tagNames.getLength(); j++) {
                        if (tagNames.item(j).getFirstChild().getNodeValue().equals(category)) {
                            NodeList children = el.getElementsByTagName("FAVORITE");
                            for (int k = 0; k < children.getLength(); k++) {                                
                                Element favNode =(Element)children.item(k);
                                String name = getNodeValueByLabel(favNode, "label");
                                String iconPath = getNodeValueByLabel(favNode, "icon");
                                String callback = getNodeValueByLabel(favNode, "callback");
                                boolean isEditable = getNodeValueByLabel(favNode, "editable").equals("true");
                                Shortcut s = new Shortcut(name, callback, iconPath, isEditable);
                                shortcuts.addElement(s);
                            }
                        }
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        // Migration runs only on the first call of the session, and only when that call asks for
        // the Toolbar or Help category and finds it empty. The shortcuts from the old-named
        // categories are then copied into new Toolbar and Help categories, which are appended to
        // the root.
        boolean doIt = false;
        if ((category.equals(sRes.getString("xml.Toolbar")) || category.equals(sRes.getString("xml.Help"))) && 
            shortcuts.size() == 0 && sFirstRead == true) {
            // Cleared before the nested calls below, so they read the DOM instead of the file and
            // cannot start the migration again.
            sFirstRead = false;
            Element tempRoot =  getDomDocument().getDocumentElement();
            
            // For the toolbar, a null or empty Vector gives the two default shortcuts. For help,
            // only null gives defaults, so an empty old help category yields an empty new one.
            tempRoot = createToolbarCategory(tempRoot, getShortcutsByCategory(sRes.getString("xml.ToolbarOld")));
            tempRoot = createHelpCategory(tempRoot, getShortcutsByCategory(sRes.getString("xml.HelpOld")));
            
            doIt = true;
        }
        // the toolbar and help categories were rebuilt from the old ones, so save and re-read them
        if (doIt == true) {
            saveDocument();
            sCategories = null;
            // sFirstRead is false by now, so this re-read goes to the DOM and recurses no further.
            shortcuts = getShortcutsByCategory(category);
        }
        // Set on every path, so the file branch above is taken at most once per session.
        sFirstRead = false;
        return shortcuts;
    }
    
    /** 
     * Gets the shortcut category called "Toolbar Shortcuts"
     * This category would be displayed for the Shortcuts Bar
     * @return The string label for the top level node
     */
    public static String getDefaultToolbarCategoryName() {
        return sRes.getString("xml.Toolbar");
    }
    
    /** 
     * Gets the shortcut category called "Help Shortcuts"
     * This category would be displayed for the Shortcuts Bar
     * @return The string label for the top level node
     */
    public static String getDefaultHelpCategoryName() {
        return sRes.getString("xml.Help");
    }
    
    /**
     * Gets a set of all of the local shortcut categories.
     * The category with no name is always included.
     * @return An array of Strings that contain all of the category names
     */
    public static String[] getShortcutCategories() {
        boolean noCatProblem = false;
        // The array is cached. Code that adds, removes or reorders categories must set sCategories
        // to null.
        if (sCategories == null) {
            try {
                NodeList catList = getDocumentNode().getElementsByTagName("FAVORITECATEGORY");
                // Each slot holds the name of one category, or the last name if a category has
                // several. If None is absent it is appended. For example, Help, Toolbar and Foo
                // give [Help, Toolbar, Foo, None], length 4.
                sCategories = new String[catList.getLength()];
                for (int i = 0; i < catList.getLength(); i++) {
                    Element el = (Element)catList.item(i);
                    NodeList tagNames = el.getElementsByTagName("name");
                    for (int j = 0; j < tagNames.getLength(); j++) {
                        String caz = tagNames.item(j).getFirstChild().getNodeValue();
                        if (caz.equals(NONE)) {
                            noCatProblem = true;
                        }
                        sCategories[i] = caz;
                    }
                }
                if (noCatProblem == false) {
                    String[] categories = sCategories;
                    sCategories = new String[categories.length + 1];
                    for (int i = 0; i < categories.length; i++) {
                        sCategories[i] = categories[i];
                    }
                    sCategories[sCategories.length -1] = NONE;
                }
            } catch (Exception e) { }
        }
        return sCategories;
    
    }
    
    
    /**
     * Get the title in the Shortcut file.
     * @return The title string located in the Shortcut file
     */
    
    public static String getTitle() {
        // Throws if the document has no title element or the title has no text.
        Node title = getDocumentNode().getElementsByTagName("title").item(0).getFirstChild();
        return(title.getNodeValue());
    }
    
    /** Inserts a new node for the catgory*/
    private static void insertNewCategoryNode(String categoryName) {
        // Uses sDomDoc directly, so the document must already be loaded. The new category is
        // appended after every existing one.
        Node category = sDomDoc.createElement("FAVORITECATEGORY");
        Element catName = sDomDoc.createElement("name");
        catName.appendChild(sDomDoc.createTextNode(categoryName));
        category.appendChild(catName);
        Element tempElement = getDocumentNode();
        tempElement.appendChild(category);
        sCategories = null;
    }
    
    /** Inserts a new node before the referenceElement
     * @param newElement The new Node to insert
     * @param parent The parent to insert into
     * @param referenceElement The Element to insert before
     */
    private static void insertElement(Element newElement, Element parent, Element referenceElement) {
        parent.insertBefore(newElement, referenceElement);
    }
    
    /** Inserts a new shortcut at the bottom of the category
     @param name The label for the node
     @param icon The path to the icon for the node
     @param callback The callback string that executes on mouse click
     @param categoryName The category to append the shortcut to
     @param editable Set to "true" if the node is editable
     */
    private static void insertShortcutAtBottom(String name, String callback, String icon, String categoryName, String editable) {
        // A missing category is created first. The shortcut then goes after the existing ones.
        Element node = getDocumentNode();
        Element categoryNode = findCategoryElement(node, categoryName);
        
        if (categoryNode == null) {
            insertNewCategoryNode(categoryName);
            categoryNode = findCategoryElement(node, categoryName);
        }
        
        insertNodeAtBottom(categoryNode, createNewNode(name, icon, callback, editable));
    }
    
    /** Inserts a new shortcut at the top of the category
     @param name The label for the node
     @param icon The path to the icon for the node
     @param callback The callback string that executes on mouse click
     @param categoryName The category to append the shortcut to
     @param editable Set to "true" if the node is editable
     */
    private static void insertShortcutAtTop(String name, String callback, String icon, String categoryName, String editable) {
        Element node = getDocumentNode();
        Element categoryNode = findCategoryElement(node, categoryName);
        
        if (categoryNode == null) {
            insertNewCategoryNode(categoryName);
            categoryNode = findCategoryElement(node, categoryName);
        }
        // The new FAVORITE goes before the category's first child, which is the name element.
        // Lookups use getElementsByTagName, so it still counts as the first shortcut.
        categoryNode.insertBefore(createNewNode(name, icon, callback, editable),  categoryNode.getFirstChild());
    }
    
    /** Inserts a new FAVORITE node at the bottom of the parent element
     * @param parent The parent to insert into
     * @param newElement The Node to insert
     */
    private static void insertNodeAtBottom(Element parent,  Node newElement) {
        parent.appendChild(newElement);
    }
    
    // move a shortcut or category up the list
    static void moveUp(String name,  String category) {
        // The last event argument is the category the shortcut moved into, or null if it stayed
        // where it was.
        saveAndNotify(name, category, ShortcutEvent.MOVEDUP, null,  move(name, category, true));
    }
    
    // move a shortcut or category down the list
    static void moveDown(String name, String category) {
        saveAndNotify(name, category, ShortcutEvent.MOVEDDOWN, null,  move(name, category, false));
    }
    
    // move a shortcut or category; returns the new category if a shortcut changed category
    private static String move(String name, String category, boolean moveUp) {
        String categories[] = null;
        String catz = null;
        Element tempParent = null;
        String oldCat = null;
        categories = getShortcutCategories();
        if (category == null) {                                    // this must be a category move
            Element categoryNode = findCategoryElement(getDocumentNode(), name);
            for (int i = 0; i < categories.length; i++) {
                if (name.equals(categories[i])) {
                    
                    // Categories are listed in document order, so moving up inserts this category
                    // before the previous one. None is stepped over when another category lies
                    // before it: with [Help, Toolbar, None, Foo], moving Foo up targets Toolbar
                    // and gives [Help, Foo, Toolbar, None].
                    if (moveUp == true && i > 0) {  // move any category
                        catz = categories[i-1];
                        if (catz.equals(NONE) && (i-2) != -1) {  // none always on bottom
                            catz = categories[i-2];
                        }
                        
                        Element tempCatNode = findCategoryElement(getDocumentNode(), catz);
                        insertElement(categoryNode, getDocumentNode(), tempCatNode);
                        sCategories = null;
                        return oldCat;
                    } else if (moveUp == false && i < categories.length-1) {  //move any category -- None always last
                        catz = categories[i+1];
                        if (catz.equals(NONE) && ((i + 2) < categories.length)) {  // none always on bottom
                            catz = categories[i+2];
                        }
                        Element val = findCategoryElement(getDocumentNode(), catz);
                        insertElement(val, getDocumentNode(), categoryNode);
                        sCategories = null;
                        return oldCat;
                    }
                }
            }
        } else {
            // a shortcut at the first or last position of its category is moved
            // into the neighbouring category
            Element categoryNode = findCategoryElement(getDocumentNode(), category);
            
            NodeList children = categoryNode.getElementsByTagName("FAVORITE");
            for (int i = 0; i < children.getLength(); i++) {
                Element el = (Element)children.item(i);
                NodeList tagNames = el.getElementsByTagName("label");
                if (tagNames.item(0).getFirstChild().getNodeValue().equals(name)) {
                    Element child = (Element)children.item(i);
                    if (moveUp == true) {
                        // Within a category, the shortcut swaps with its neighbouring FAVORITE via
                        // insertBefore. The NodeList is live, but the method returns right after
                        // the change.
                        if (i != 0) {
                            insertElement(child, categoryNode, (Element)children.item(i-1));
                            return oldCat;
                        } else {
                            // see if we have to move category up
                            for (int j = 0; j < categories.length; j++) {
                                if (categories[j].equals(category) && j > 0) {
                                    oldCat = categories[j-1];
                                    // At the top of its category, the shortcut is recreated as
                                    // editable at the bottom of the previous category, and the
                                    // original is removed.
                                    insertShortcutAtBottom(name,  getNodeValueByLabel(child, "callback"), getNodeValueByLabel(child, "icon"), categories[j-1], "true");
                                    remove(category, name);
                                    return oldCat;
                                }
                            }
                        }
                    } else {
                        if (i < children.getLength()-1) {
                            insertElement((Element)children.item(i+1), categoryNode, child);
                            return oldCat;
                        } else {
                            // see if we have to move category down
                            for (int j = 0; j < categories.length; j++) {
                                if (categories[j].equals(category) && j < categories.length-1) {
                                    // At the bottom of its category, the shortcut is recreated as
                                    // editable at the top of the next category.
                                    insertShortcutAtTop(name,  getNodeValueByLabel(child, "callback"), getNodeValueByLabel(child, "icon"), categories[j+1], "true");
                                    oldCat = categories[j+1];
                                    remove(category, name);
                                    return oldCat;
                                }
                            }
                        }
                    }
                }
            }
            return oldCat;
        }
        return oldCat;
    }
    
    /**
     * Parses the local shortcuts file to create a DOM document
     * @param filename The filename reported if parsing fails
     * @return A Document representing the parsed XML
     */
    private static Document parseForDomDocument(String filename) {
        Document doc = null;
        try {
            // One DocumentBuilder is built lazily and reused for every parse.
            if(sDocBuilder == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // do not resolve external entities or DTDs
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                } catch (Exception fe) { }
                // A parser that rejects any of the features above is still used; that exception is
                // ignored.
                sDocBuilder = factory.newDocumentBuilder();
                sDocBuilder.setErrorHandler(sFavHandler);
            }    
        
            // parse the shortcut files
            try {
                // Always parses sLocalFilename; the filename argument appears only in the message.
                // A missing file returns null without any message.
                FileInputStream fis = new FileInputStream(sLocalFilename);
                try {
                    doc = sDocBuilder.parse(fis);
                } finally {
                    fis.close();
                }
            } catch (SAXParseException spe) {
                System.out.println("Could not parse " + filename);
            } catch (FileNotFoundException fnfe){
            }
        } catch(Exception e) { e.printStackTrace(); }
        return doc;
    }
    
    /** Remove a node */
    private static void removeNode(Node node, Element parent) {
        // A null node or parent does nothing, so removing an unknown shortcut changes nothing, yet
        // removeShortcut still saves and notifies.
        if (parent != null && node != null) {
            parent.removeChild(node);
        }
    }
    
    /**
     * Remove a Shortcut
     * @param categoryName The category name of the shortcut
     * @param name The label of the shortcut
     */
    public static void removeShortcut(String categoryName, String name) {
        remove(categoryName, name);
        saveAndNotify(name, categoryName, ShortcutEvent.REMOVED, null, null);
        // re-create the emptied None category at the end
        if (categoryName.equals(NONE) && (getShortcutsByCategory(NONE)).size() == 0) {
            removeShortcutCategory(NONE);
            insertNewCategoryNode(NONE);
        }
        saveDocument();
        
    }
    
    /** 
     * Remove all shortcuts in the category
     * @param categoryName The category name
     */
    static void removeShortcutCategory(String categoryName) {
        // Removes the category element together with all its shortcuts. If several categories
        // share the name, only the last is removed.
        Element node = getDocumentNode();
        Element categoryNode = findCategoryElement(node, categoryName);
        // delete the parent node
        if (categoryNode != null) {
            node.removeChild(categoryNode);
            sCategories = null;
            saveAndNotify(null, categoryName, ShortcutEvent.REMOVEDCAT, null, null);
        }
    }
    
    /**
     * Remove a FAVORITE node
     */
    private static void remove(String categoryName, String name) {
        Element node = getDocumentNode();
        Element categoryNode = findCategoryElement(node, categoryName);
        removeNode(findElement(categoryName, name), categoryNode);
    }
    
    // restore defaults if the user wants...
    static void restoreDefaults() {
        // Rewrites the file with the defaults and sends CHANGEALL so listeners reload everything.
        createInitialFavorites();
        notifyListeners(new ShortcutEvent(null, null, ShortcutEvent.CHANGEALL, null, null));
    }
    
    private static void saveAndNotify(String name, String category, int changeType, String oldName, String oldCat) {
        saveDocument();
        notifyListeners(new ShortcutEvent(name, category, changeType, oldName, oldCat));
    }
    
    /** saves the XML document to the disk; a partly written file is deleted
     */
    private static void saveDocument() {
        OutputStreamWriter fos = null;
        try {
            FileOutputStream outStream = new FileOutputStream(sLocalFilename);
            fos = new OutputStreamWriter(outStream, sEncoding);
            XMLUtils.serializeXML(sDomDoc, fos, sEncoding);
            fos.close();
        } catch (Exception e) {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e2) { e2.printStackTrace(); }
            
            File deleteFile = new File(sLocalFilename);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        }
    }
    
    public static void setNetworkShortcutsLocation(String location) {
        sNetworkFilename = location;
    }
    
    /**
     * The element must already have a text child; its value is replaced, not created.
     */
    private static void setNodeValueByLabel(Element node, String label, String value) {
        Node update = node.getElementsByTagName(label).item(0);  // should only be one label
        update.getFirstChild().setNodeValue(value); //update value
    }

    /**
     * Adds a listener that is notified when the shortcuts change
     */
    public static void addFavoritesListener(ActionListener listener) {
        // The Class is looked up once and cached; it is the same object as ActionListener.class.
        sListenerList.add(actionListenerClass == null ? (actionListenerClass = classForName("java.awt.event.ActionListener")) : actionListenerClass, listener);
    }
    
    /*
     * Removes a listener added with addFavoritesListener
     */
    public static void removeFavoritesListener(ActionListener listener) { 
        sListenerList.remove(actionListenerClass == null ? (actionListenerClass = classForName("java.awt.event.ActionListener")) : actionListenerClass, listener);
    }
    
    /*
     * Notifies the registered listeners
     */
    private static void notifyListeners(ShortcutEvent e) { 
        fireFavoritesChangedPerformed(e);
    }
    
    /*
     * Fires the event to the registered listeners, last added first
     */
    private static void fireFavoritesChangedPerformed(ShortcutEvent e) { 
        // EventListenerList stores class and listener pairs. Walking from the end notifies the
        // most recently added listener first.
        Object[] listeners = sListenerList.getListenerList();
        
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == (actionListenerClass == null ? (actionListenerClass = classForName("java.awt.event.ActionListener")) : actionListenerClass)) {
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }
    
    /**
     * Parser messages are only printed. A fatal error still ends the parse with an exception,
     * which parseForDomDocument turns into a null document.
     */
    public void error(SAXParseException spe) {
        System.out.println(spe.getLocalizedMessage());
    }
    
    public void fatalError(SAXParseException spe) {
        System.out.println(spe.getLocalizedMessage());
    }
    
    public void warning(SAXParseException spe) {
        System.out.println(spe.getLocalizedMessage());
    }
    
    static Class actionListenerClass;
    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError.
     */
    static  Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    public static class ShortcutEvent extends ActionEvent{
        
        /**
         * Change kinds returned by getType. EDITED fills the old name and category; MOVEDUP and
         * MOVEDDOWN put the destination category in the old-category field.
         */
        public static final int APPENDED = 0;
        public static final int REMOVED = 1;
        public static final int NEWCATEGORY = 2;
        public static final int CHANGEALL = 3;
        public static final int EDITED = 4;
        public static final int REMOVEDCAT = 5;
        public static final int MOVEDUP = 6;
        public static final int MOVEDDOWN = 7;
        
        private int  fType = APPENDED;
        private String fName = null;
        private String fCategory = null;
        private String fOldName = null;
        private String fOldCat = null;
        
        
        /**
         * The source is always the shared ShortcutUtils instance, with id 0 and command
         * "FavoriteChanged". Listeners tell changes apart only by getType.
         */
        public ShortcutEvent(String name, String category, int type, String oldName, String oldCat) {
            super(sFavHandler, 0, "FavoriteChanged");
            fName = name;
            fCategory = category;
            fType = type;
            fOldName = oldName;
            fOldCat = oldCat;
        }
        
        public int  getType() {
            return fType;
        }
        
        public String getName() {
            return fName;
        }
        
        public String getCategory() {
            return fCategory;
        }
        
        public String getOldName() {
            return fOldName;
        }
        
        public String getOldCategory() {
            return fOldCat;
        }
    } // end of ShortcutEvent nested class
} // end of ShortcutUtils class
