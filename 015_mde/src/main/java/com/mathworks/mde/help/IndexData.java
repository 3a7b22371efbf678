/*
 * Builds the help index tree for one starting letter from the XML index file of each shown
 * product, and keeps it in a tree model whose root is a blank node. populate clears the root,
 * parses each file with one shared DOM parser, and walks its indexitem elements recursively
 * through addChildrenToModel. That walk places each entry with insertChild, in the order set by
 * IndexComparator, and merges entries that repeat a label. A call to requestStop sets a flag that
 * is checked after each product and each element, so the build ends early and keeps whatever was
 * already inserted.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

//----------------------------------------------------------------------------
class IndexData
//----------------------------------------------------------------------------
{
    /**
     * Created once in the constructor around fTopNode, so views holding this model see every later
     * change made under the root.
     */
    private IndexModel  fModel;
    private IndexNode   fTopNode;
    /**
     * Set by requestStop and reset at the start of populate; it is only read between products and
     * between sibling elements, so a stop takes effect at the next such check.
     */
    private boolean     fStopRequested = false;
    private Comparator<IndexItem>  fIndexComparator = new IndexComparator<>();
    /**
     * Shared by every IndexData and built on first use in getDomDocument, so parser settings and
     * the error handler are applied only once.
     */
    private static DocumentBuilder  sDocBuilder;
     
    //------------------------------------------------------------------------
    IndexData()
    //------------------------------------------------------------------------
    {
        // The root has an empty label and no filename, because IndexItem ignores an empty
        // filename.
        fTopNode = new IndexNode(new IndexItem("", "", "", true));
        fModel = new IndexModel(fTopNode);
    }

    //------------------------------------------------------------------------
    IndexModel getTreeModel()
    //------------------------------------------------------------------------
    {
        return fModel;
    }

    //------------------------------------------------------------------------
    void clear()
    //------------------------------------------------------------------------
    { 
        // Removes the entries but keeps the root, so the model stays valid for views that already
        // hold it.
        if (fTopNode!=null)
            fTopNode.removeAllChildren();
    }

    //------------------------------------------------------------------------
    void requestStop()
    //------------------------------------------------------------------------
    {
        // Only raises the flag; populate returns at its next check, and the tree keeps the entries
        // added before that point.
        fStopRequested = true;
    }
    
    //------------------------------------------------------------------------
    void populate(HelpInfoItem[] rootFilesInfo, char curLabel)
    //------------------------------------------------------------------------
    {    
        // Cleared here, so a stop requested during an earlier build does not cancel this one.
        fStopRequested = false;
        fTopNode.removeAllChildren();
        
        // Insert the index entries of each shown product into the index model
        String helpLoc = "";
        // The letter becomes a one-character prefix; for example 'c' keeps labels such as "cat"
        // and "cell".
        String curLabelString = String.valueOf(curLabel);
        Document domDocument;
        String inputFilename;
        
        for (int i = 0; i < rootFilesInfo.length; i++)
        {
            try {
                helpLoc = rootFilesInfo[i].getHelpLoc();
                // Products with an empty help location, or that HelpInfo hides, add nothing, but
                // the stop flag is still checked for them.
                if (!helpLoc.equals("") &&
                    HelpInfo.shouldShowProduct(rootFilesInfo[i].getProductName()))
                {
                    // Both the normal and the student index file names are passed; a null result
                    // means that product has no index file and is skipped.
                    inputFilename = HelpUtils.getInputFilename(helpLoc, "helpindex.xml", "helpindex.student.xml");
                    if (inputFilename != null)
                    {
                        domDocument = getDomDocument(inputFilename);
                        if (domDocument != null)
                        {
                            Element rootNode = domDocument.getDocumentElement();
                            String productName = rootFilesInfo[i].getProductName();
                            // The top level starts with product names shown and prefix filtering
                            // on; nested levels get filtering off from the recursive call.
                            addChildrenToModel(curLabelString, rootNode, fTopNode, productName, true, true);
                        }
                    }
                }
                if (fStopRequested)
                    return;
            }
            catch (Exception ex)
            {
                // An exception is caught per product, so one bad file is printed and the remaining
                // products are still loaded.
                ex.printStackTrace();
            }
        }

    }
    
    //------------------------------------------------------------------------
    private void addChildrenToModel(String curLabel, Node parentNode, IndexNode parentIndexNode, String productName, boolean showProductName, boolean checkPrefix)
    //------------------------------------------------------------------------
    {
        Node theNode;
        boolean insertNewLabel;
        String filename;
        String labelString;
        boolean hasMoreContent;
        Node filenameAttribute;
        NamedNodeMap theAttributes;
        // Includes text and other nodes as well as elements; only children named indexitem are
        // used.
        NodeList parentNodeChildren = parentNode.getChildNodes();
        
        // Position of the previous sibling that was inserted or merged. Siblings come in sorted
        // order, so each search in insertChild starts there instead of at the first child. It
        // restarts at 0 for each nested level.
        int prevPosition = 0;
        for (int i = 0; i < parentNodeChildren.getLength(); i++)
        {
            theNode = parentNodeChildren.item(i);
            if (theNode.getNodeName().equals("indexitem"))
            {
                // An element with no child node has no label text and is skipped.
                if (theNode.getFirstChild() != null)
                {
                    theAttributes = theNode.getAttributes();
                    if (theAttributes != null)
                    {
                        // The label is the trimmed value of the first child, expected to be the
                        // text before any nested indexitem elements.
                        labelString = theNode.getFirstChild().getNodeValue();
                        labelString = labelString.trim();
                        filename = null;
                        // More than one child node means nested entries follow the label text, so
                        // this entry becomes a heading with children.
                        hasMoreContent = ((theNode.getChildNodes().getLength() > 1) ? true : false);
                        filenameAttribute = theAttributes.getNamedItem("target");
                        
                        // An entry with no target and no nested entries leads nowhere and is
                        // dropped.
                        if (filenameAttribute != null)
                            filename = filenameAttribute.getNodeValue();
                        else if (!hasMoreContent)
                            continue;

                        // Prefix filtering: a label that sorts before the letter, ignoring case,
                        // is skipped. For letter "c", "apple" is skipped, "cat" is kept, and "dog"
                        // ends the level.
                        if (checkPrefix && labelString.compareToIgnoreCase(curLabel) < 0)
                            continue;
                        else if (checkPrefix && 
                                !StringUtils.startsWith(labelString, curLabel, 0, false))
                        {
                            // Returns rather than continues, because the walk relies on the file
                            // listing top-level entries in ascending order. No later entry can
                            // start with the letter.
                            return;
                        }
                        
                        // A heading with no target of its own never shows a product name; a linked
                        // entry uses the setting passed in.
                        insertNewLabel = showProductName;
                        if (filename == null && hasMoreContent)
                            insertNewLabel = false;
                        
                        // Insert the node into the model
                        IndexNode newIndexNode = insertChild(parentIndexNode,
                                new IndexNode(new IndexItem(labelString, filename, productName, insertNewLabel)),
                                prevPosition);
                        
                        // The merged node's position is used when the entry joined an existing
                        // one, so the next search starts from the matched slot.
                        prevPosition = newIndexNode.getPosition();
                        if (hasMoreContent)
                        {
                            // Children of a linked entry never show the product name, while
                            // children of a plain heading inherit the parent's setting. Prefix
                            // filtering is off, because the letter applies only to top-level
                            // labels.
                            addChildrenToModel(
                                    curLabel, theNode,
                                    newIndexNode, productName,
                                    ((filename != null) ? false : showProductName),
                                    false);
                        }
                    }
                }
            }
            
            // Checked after every child node, so a stop also ends deep recursive walks between
            // elements.
            if (fStopRequested)
                break;
        }
    }

    //------------------------------------------------------------------------
    private IndexNode insertChild(IndexNode parentNode, IndexNode newChild,
                                  int initialPosition)
    //------------------------------------------------------------------------
    {
        // If the parent has no children, just add it and return
        if (parentNode.getChildCount() == 0)
        {
            // An empty parent needs no comparison: the child goes first and records position 0.
            parentNode.add(newChild);
            initialPosition = 0;
        }
        else
        {
            // Loop through all the current sub index entries, looking to see
            // if we find a sorted place to add the newChild
                IndexNode comparisonNode = null;
                // Scans from the given start for the first existing child that the new item sorts
                // at or before. If none is found, the position ends at the child count and
                // comparisonNode holds the last child scanned.
                for (; initialPosition < parentNode.getChildCount(); initialPosition++)
                {
                    comparisonNode = (IndexNode)parentNode.getChildAt(initialPosition);
                    // A result of 0 also stops the scan, so an item with an equal sort key lands
                    // on the existing one and is then checked for a merge.
                    if (fIndexComparator.compare((IndexItem)newChild.getUserObject(), (IndexItem)comparisonNode.getUserObject()) <= 0)
                        break;
                }
                
                // If we found a previous entry for this label, don't add the
                // child to the list
                if (comparisonNode != null)
                {
                    // Only the one neighbour found by the scan is checked for a duplicate, which
                    // works because equal labels sort next to each other.
                    IndexItem obj1 = (IndexItem)comparisonNode.getUserObject();
                    if (newChild.getLabel().equalsIgnoreCase(comparisonNode.getLabel()))
                    {
                        IndexItem obj2 = (IndexItem)newChild.getUserObject();
                        // If the associated filenames have same product name ...
                        if (newChild.getProduct().compareTo(comparisonNode.getProduct()) == 0)
                        {
                            // Same label and same product: the new filename is added to the
                            // existing item, the new node is dropped, and the existing node is
                            // returned so nested entries go under it.
                            obj1.addAdditionalFilename(obj2.getFilename());
                            obj1.setShowProductName(true);
                            return comparisonNode;
                        }
                        
                        // If both of the nodes have filenames = null = top-level ...
                        if (obj1.getFilename() == null && obj2.getFilename() == null)
                        {
                            // Two headings with no filename from different products share one
                            // node, and its product name is hidden.
                            obj1.setShowProductName(false);
                            return comparisonNode;
                        }
                    }
                }

                // The scan ran past the last child, so the new node is appended and records the
                // child count before adding.
                if (initialPosition >= parentNode.getChildCount())
                {
                    initialPosition = parentNode.getChildCount();
                    parentNode.add(newChild);
                }
                else
                    parentNode.insert(newChild, initialPosition);
        }
        // Records where the node went, for use as the next sibling's search start.
        newChild.setPosition(initialPosition);
        return newChild;
    }
    
    //------------------------------------------------------------------------
    private static class IndexComparator<T extends IndexItem> implements Comparator<T>
    //------------------------------------------------------------------------
    {
        public int compare(T  o1, T  o2)
        {
            // Labels that differ only by case are not equal here, yet compareToIgnoreCase returns
            // 0 for them, so insertChild treats them as a match. With equal labels, an item
            // without a filename sorts first, and two linked items sort by product name ignoring
            // case. For example, ("plot", null) comes before ("plot", "a.html", "Toolbox").
            if (!o1.getLabel().equals(o2.getLabel()))
                return o1.getLabel().compareToIgnoreCase(o2.getLabel());
            else if (o1.getFilename() == null && o2.getFilename() == null)
                return 0;
            else if (o1.getFilename() == null)
                return -1;
            else if (o2.getFilename() == null)
                return 1;
            else
                return o1.getProductName().compareToIgnoreCase(o2.getProductName());
        }
    }

    //------------------------------------------------------------------------
    private static IndexComparator getIndexComparatorInstance()
    //------------------------------------------------------------------------
    {
        return new IndexComparator<>();
    }

    //------------------------------------------------------------------------
    private static Document getDomDocument(final String inputFilename)
    //------------------------------------------------------------------------
    {
        // Stays null when the builder cannot be made or the parse fails, and populate skips a null
        // document.
        Document thisDomDocument = null;
        
        try
        {
            if (sDocBuilder == null) 
            {
                // -- Build a shared parser that rethrows parse errors
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Turns off external general and parameter entities and loading of the external
                // DTD, so parsing reads only the named file.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                sDocBuilder = factory.newDocumentBuilder();
                // Warnings are ignored. Errors and fatal errors are rethrown, so a malformed file
                // stops the parse instead of giving a partial document.
                sDocBuilder.setErrorHandler(new ErrorHandler() {
                    public void warning(SAXParseException exception) {}
                    public void error(SAXParseException exception) throws SAXException { throw exception; }
                    public void fatalError(SAXParseException exception) throws SAXException { throw exception; }
                });
            }
            // try-with-resources closes the reader even when parsing throws.
            try (FileReader reader = new FileReader(inputFilename))
            {
                thisDomDocument = sDocBuilder.parse(new InputSource(reader));
            }
            catch (SAXParseException ex)
            {
                // A rethrown parse error ends up here; with assertions off, nothing is returned
                // for that file.
                assert(false);
            }
            catch (FileNotFoundException ex)
            {
                assert(false);
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }

        // Null for a file that could not be read or parsed.
        return thisDomDocument;
    }

}
