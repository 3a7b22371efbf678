/*
 * Holds one toolbox's descriptive fields, each set once by the constructor through private
 * setters, together with the XML element they came from. The constructor can receive the product
 * items directly. If it receives null, getItems builds them on its first call by turning each
 * listitem descendant of the element into a ProductItem and appending it through addItem. hasItems
 * asks the element directly rather than the array. compareTo orders products by name so arrays of
 * them can be sorted.
 */
package com.mathworks.mlwidgets.util.productinfo;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class encapsulates the information for each Toolbox, built from its
 * product information XML element.
 */
public class Product implements Comparable {

	private String fFilename;
	private String fName;
	private String fCategory;
    private boolean fProductNameEndsWithType;
	private String fIconLoc;
	private String fHelpLoc;
    private HelpAddonItem[] fHelpAddonItems;
    private PrefPanelItem[] fPrefPanelItems;
	private ProductItem[] fItems;
	/**
	 * Source of the listitem entries; hasItems and the lazy parsing both dereference it without a
	 * null check.
	 */
	private Element fDocElement;

	public Product(String filename, String name, String category, boolean productNameEndsWithType,
			String iconLoc, String helpLoc, HelpAddonItem[] helpAddonItems, PrefPanelItem[] prefPanelItems, ProductItem[] items, Element docElement) {

		setFilename(filename);
		setName(name);
		setCategory(category);
        setProductNameEndsWithType(productNameEndsWithType);
		setIconLoc(iconLoc);
		setHelpLoc(helpLoc);
		setHelpAddonItems(helpAddonItems);
		setPrefPanelItems(prefPanelItems);
		setProductItems(items);
		fDocElement = docElement;
	}

    /**
    * Needed in order to sort by name
    */
    public int compareTo(Object obj) {

        // A non-Product argument throws ClassCastException; the comparison is case-sensitive, so
        // "Zeta" sorts before "alpha" because upper-case letters have lower code points.
        Product otherProd = (Product)obj;

        return this.getName().compareTo(otherProd.getName());
    }
	private void setFilename(String filename) {
		fFilename = filename;
	}
	private void setName(String name) {
		fName = name;
	}
	private void setCategory(String category) {
		fCategory = category;
	}
    private void setProductNameEndsWithType(boolean productNameEndsWithType) {
        fProductNameEndsWithType = productNameEndsWithType;
    }
	private void setIconLoc(String iconLoc) {
		fIconLoc = iconLoc;
	}
	private void setHelpLoc(String helpLoc) {
		fHelpLoc = helpLoc;
	}

	private void setHelpAddonItems(HelpAddonItem[] helpAddonItems) {
		fHelpAddonItems = helpAddonItems;
	}

	private void setPrefPanelItems(PrefPanelItem[] prefPanelItems) {
		fPrefPanelItems = prefPanelItems;
	}

	private void setProductItems(ProductItem[] items) {
		fItems = items;
	}

	public String getFilename() {
		return fFilename;
	}
	public String getName() {
		return fName;
	}
	public String getCategory() {
		return fCategory;
	}
    public boolean getProductNameEndsWithType() {
        return fProductNameEndsWithType;
    }
	public String getIconLoc() {
		return fIconLoc;
	}
	public String getHelpLoc() {
		return fHelpLoc;
	}

	public HelpAddonItem[] getHelpAddonItems() {
		return fHelpAddonItems;
	}

	public PrefPanelItem[] getPrefsPanelItems() {
		return fPrefPanelItems;
	}

	public ProductItem[] getItems() {
		
		// Need to parse the XML again using fDocElement to extract the 
		// ProductItems for this node.		
		if (fItems == null) {
			// Parsing happens only while fItems is null, so items passed to the constructor
			// suppress it; if the element has no listitems, fItems stays null and every call
			// parses again and returns null.
			parseForItems();
		}
			
		return fItems;
	}

	public boolean hasItems() {
		
		// getElementsByTagName matches descendants at any depth, not just direct children.
		if (fDocElement.getElementsByTagName("listitem").getLength() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	private void parseForItems() {
				
		// Loop thru all of the Toolbox's <listitem>s and create the ProductItems for 
		// each of them.
		for (int i=0;i<fDocElement.getElementsByTagName("listitem").getLength();i++) {
			// The index i is the same one createProductItemNode uses to pick its listitem, so
			// items keep document order; a failed item is appended as null.
			addItem(createProductItemNode(i));
		}	
	}

	private ProductItem createProductItemNode(int idx) {
		
		ProductItem item = null;
		String label = new String();
		String callback = new String();
		String icon = new String();
		
		try {
			// Label, callback and icon each take the text of the first matching descendant; a
			// missing tag or an empty element makes item(0) or getFirstChild return null, and the
			// resulting exception is caught below, leaving the whole item null.
			Element listItem = (Element)fDocElement.getElementsByTagName("listitem").item(idx);
			
			// Only the following attributes are set on a ProductItem 
			label = listItem.getElementsByTagName("label").item(0).getFirstChild().getNodeValue();
			callback = listItem.getElementsByTagName("callback").item(0).getFirstChild().getNodeValue();
			icon = listItem.getElementsByTagName("icon").item(0).getFirstChild().getNodeValue();
			
			NodeList dependencyValues = listItem.getElementsByTagName("dependency");
			String[] dependencies = new String[dependencyValues.getLength()];
			for (int i=0;i<dependencyValues.getLength();i++) {
				// Skip missing nodes
				if (dependencyValues.item(i) != null) {
					// An empty dependency element has no first child, so it fails the whole item
					// rather than leaving one slot null.
					dependencies[i] = dependencyValues.item(i).getFirstChild().getNodeValue();
				}
			}
			
			NodeList unsupportedPlatformValues = listItem.getElementsByTagName("unsupported-platform");
			String[] unsupportedPlatforms = new String[unsupportedPlatformValues.getLength()];
			for (int i=0;i<unsupportedPlatformValues.getLength();i++) {
				// Skip missing nodes
				if (unsupportedPlatformValues.item(i) != null) {
					unsupportedPlatforms[i] = unsupportedPlatformValues.item(i).getFirstChild().getNodeValue();
				}
			}
			
			// The icon text is passed to ProductInfoUtils.getAbsolutePath along with this
			// product's own filename.
			item = new ProductItem(label, callback, ProductInfoUtils.getAbsolutePath(icon, this.getFilename()), dependencies, unsupportedPlatforms);			
		}
		catch(Exception e) {
			// The error is only printed; the method then returns the null item.
			e.printStackTrace();
		}

		return item;
	}
	
	/**
	 * Save the information for this Product object; not implemented.
	 */
	void save() {
		
		System.out.println("Save is not yet implemented");
	}

    private void addItem(ProductItem item) {

        ProductItem[] temp = null;

        // The array grows by exactly one per call: with two items, a three-slot array is made,
        // slots 0 and 1 are copied, and the new item goes into slot 2.
        if (fItems == null) {
            fItems = new ProductItem[1];
        }
        else {
            int len = fItems.length;
            temp = fItems;
            fItems = null;
            fItems = new ProductItem[len + 1];
        }

        // Copy the current ProductItems
        if (temp != null) {
            for (int i=0;i<temp.length;i++) {
                fItems[i] = temp[i];
            }
        }

        // add the new item
        fItems[fItems.length - 1] = item;

        temp = null;
    }

    void removeItem(ProductItem item) {

        ProductItem[] temp = null;

        if (fItems == null) {
            return;
        }
        else {
            int len = fItems.length;
            temp = fItems;
            fItems = null;
            // The new array is always one slot shorter than the old one.
            fItems = new ProductItem[len - 1];
        }

        // Copy the current ProductItems (except the one to be removed)
        int j = 0;
        for (int i=0;i<temp.length;i++) {
            // Matching is by reference, not equals: removing the second of three items gives a
            // two-slot array holding the first and third.
            if (temp[i] != item) {
                fItems[j++] = temp[i];
            }
        }

        temp = null;
    }
}
