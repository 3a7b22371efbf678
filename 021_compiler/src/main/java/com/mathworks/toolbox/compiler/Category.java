package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.FileExtensionFilter;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.Icon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  Category holds the data that represents a category of files.
 *  The 4 built-in categories are defined as static constants:
 *  Category.MAIN,  Category.EXPORTED, ....
 * 
 */
class Category implements INamedTree, Serializable {
	/**
	 * getModelCategory matches these names ignoring case. They are also the names written to the
	 * project file.
	 */
	public final static String MAIN = "Main function";
	public final static String EXPORTED = "Exported functions";
	public final static String CPPFILES = "C/C++ files";
	public final static String OTHERFILES = "Other files";
	public final static String CLASS = "class";

	// Private fields
	private String m_categoryName;
	/**
	 * File count limits: canAcceptFiles checks only the maximum.
	 */
	private final int m_minFileCount;
	private final int m_maxFileCount;
	private final int m_cardinality; // only meant to be 1 or infinity at the moment.
	private final String m_tooltip;
	private Vector<String> m_fileTypesAllowed;
	private Vector<String> m_fileTypesExcluded;
	private Vector<String> m_files;    
	private Icon m_icon;
	private final boolean m_isModifiable;
	private final boolean m_isExported;
    /**
     * Fixed capacity of 8; the ninth addFileFilter call throws ArrayIndexOutOfBoundsException.
     */
    private FileExtensionFilter [] m_acceptableFileFilters = new FileExtensionFilter[8];
    private int numFiltersUsed = 0;
    // if (m_isModifiable TRUE)
    // then the name of this category can be edited, i.e. class categories
    // if (m_isModifiable FALSE)
    // then the name of this category cannot be edited i.e. these are the built-in categories.

	/** Constructor method for the Category class. */
	public Category(String name, int minFileCount, int maxFileCount, int cardinality, boolean isModifiable,
        boolean isExported, String tip, Icon icon){
		m_categoryName = name;
		m_minFileCount = minFileCount;
		m_maxFileCount = maxFileCount;
		m_cardinality  = cardinality;
        m_isExported = isExported;
        m_tooltip = tip;
		m_fileTypesAllowed = new Vector<String>();
		m_fileTypesExcluded = new Vector<String>();
		m_files = new Vector<String>();
		m_isModifiable = isModifiable;
		m_icon = icon;
	}

	/** Copy Constructor for the Category class. */
	public Category (Category cat){
		m_categoryName = cat.getName();
		m_minFileCount = cat.m_minFileCount;
		m_maxFileCount = cat.m_maxFileCount;
		m_cardinality  = cat.m_cardinality;
        m_tooltip = cat.m_tooltip;
        m_isExported = cat.isExported();
		// The copy starts with no files but shares the allowed and excluded lists and the filter
		// array with cat. addFileTypesAllowed or addFileTypesExcluded on either one changes both.
		m_fileTypesAllowed = cat.m_fileTypesAllowed; // use pointer
		m_fileTypesExcluded = cat.m_fileTypesExcluded; // use pointer
		m_files = new Vector<String>();
		m_isModifiable = cat.m_isModifiable;
        m_acceptableFileFilters = cat.m_acceptableFileFilters;
        numFiltersUsed = cat.numFiltersUsed;
	}


	// Accessor methods for data members
	public String   getName() { return m_categoryName; }
	public int      getMinFileCount() { return m_minFileCount; }
	public int      getMaxFileCount() { return m_maxFileCount; }
	public int      getCardinality() { return m_cardinality; }
	public String   getTooltip() { return m_tooltip; }
	/**
	 * These return new arrays, so callers cannot change the lists through them.
	 */
	public String[] getFileTypesAllowed() { return m_fileTypesAllowed.toArray(new String[0]); }
	public String[] getFileTypesExcluded() { return m_fileTypesExcluded.toArray(new String[0]); }

	/** Mutator functions for the Category Class */ 
	public void addFileTypesAllowed(String filetype) {
		m_fileTypesAllowed.addElement(filetype);
	}
	
	public void addFileTypesExcluded(String filetype) {
		m_fileTypesExcluded.addElement(filetype);
	}

    public void addFileFilter(FileExtensionFilter fef){
        m_acceptableFileFilters[numFiltersUsed++] = fef;
    }

    public FileExtensionFilter[] getFileFilters(){
        // This returns the live array of length 8. Slots from numFiltersUsed on are null.
        return m_acceptableFileFilters;
    }

	/** addFile adds a file to the category's list if it is not there yet and the category accepts it. */
	public boolean addFile(String filepath){
		// A path already present returns true without a check, even when the category is full.
		if (m_files.contains(filepath)) {
			return true;
		}
        if (!canAcceptFiles(new File[] { new File(filepath) }))
            return false;
		m_files.add(filepath);
		return true;
	}
    
	/** removes a file from the list of files. */
	public void removeFile(String filepath){
		if (m_files.contains(filepath))
			m_files.remove(filepath);
	}
    
	/** removes all files from this category. */
	public void removeAllFiles(){
		m_files.removeAllElements();
	}

    /** canAcceptFiles checks to see if the passed in files meet the constraints
     *  on the category: the maximum file count and the accepted file filters.
     *  Only the file names are checked.
     */
    public boolean canAcceptFiles(File [] files){
        // A null or empty array is never accepted.
        if (files == null || files.length==0) return false;
	    // check to make sure that the number of files does not break the cardinality constraints:
		if(m_maxFileCount - m_files.size() - files.length < 0){
  			return false;
        }
            // now check to see if all of the files have extensions that will be accepted.
        for (int i=0; i<files.length; i++){
            // A file passes if any filter accepts it. k reaching numFiltersUsed means none did, so
            // a category with no filters rejects every file.
            int k=0;
            for (k=0; k<numFiltersUsed; k++){
                if (m_acceptableFileFilters[k].accept(files[i]))
                    break;
            }
            if (k == numFiltersUsed) return false;
        }
        return true;
    }

	/** getChildren returns all the files that are part of this category */
	public Vector<String> getChildren(){
        return m_files;
    }

	/** setName allows the user to change the name of the category. */
	public void setName(String newname){
		// Built-in categories silently keep their name.
		if (m_isModifiable){
			m_categoryName = newname;
		}
	}

	public String toString(){
		return getName();
	}

	public Icon getIcon(){
		return m_icon;
	}

	public boolean isModifiable(){
        // false is for the built-in categories
        // true is for classes
		return m_isModifiable;
	}

    /** getModelCategory contructs a category based on the name passed to it.
        This is used basically to take away the work involved in creating the
        built-in categories; any other name yields a class category.
     */
    public final static Category getModelCategory(String name){
        Category retCat;
        // Built-ins get the canonical constant as name whatever the case passed in. Any other name
        // keeps its case and becomes a modifiable class category with minimum 1 and cardinality
        // Integer.MAX_VALUE.
        if (name.compareToIgnoreCase(MAIN) == 0){
            retCat = new Category(MAIN, 1, 1, 1, false, true, Utils.sRes.getString("Category.mainTip"), null);
            retCat.addFileFilter(FileFilters.MLEXES);
        } else if (name.compareToIgnoreCase(EXPORTED) == 0) {
            // category for exporting files
            retCat = new Category(EXPORTED, 1, Integer.MAX_VALUE, 1, false, true, Utils.sRes.getString("Category.exportedTip"), null);
            retCat.addFileFilter(FileFilters.MLEXES);
        } else if (name.compareToIgnoreCase(OTHERFILES) == 0) {
            // the miscellaneous files category:
            retCat = new Category(OTHERFILES, 0, Integer.MAX_VALUE, 1, false, false, Utils.sRes.getString("Category.otherTip"), null);
            retCat.addFileFilter(FileFilters.ALLFILES);
        } else if(name.compareToIgnoreCase(CPPFILES) == 0)  {
            // category for C/C++ files
                retCat = new Category(CPPFILES, 0, Integer.MAX_VALUE, 1, false, false, Utils.sRes.getString("Category.cfilesTip"), null);
            retCat.addFileFilter(FileFilters.C_CPPFILES);
        } else {
            retCat = new Category(name, 1, Integer.MAX_VALUE, Integer.MAX_VALUE, true, true, Utils.sRes.getString("Category.classTip"), null);
            retCat.addFileFilter(FileFilters.MLEXES);
        }

        return retCat;
    }
        
	/** toXML returns the xml representation of the category as it should be written in 
		the project file.
	*/
	public String toXML(String indent){	
        final String spacingString = "  ";

		// Paths are written here as stored; only getXMLNode passes them through the macro map.
		String xmlString = "" + indent + "<category name=\"" + getName() + "\"> " +
            "<!-- Do not modify the value of the name attribute, unless it is a class name. -->" + "\n";
		for(int i = 0; i < getChildren().size(); i++) {
			xmlString += indent + spacingString + "<file>" + getChildren().elementAt(i) + "</file>\n";
		}
		xmlString += indent + "</category>\n";
		
		return xmlString;
	}

    public Node getXMLNode(Document doc) throws Exception {
        String categoryNote = Utils.sRes.getString("Category.categoryNote");
		Element el = doc.createElement("category");
        el.setAttribute("name",getName());
	    el.appendChild(doc.createComment(categoryNote));
		for(int i = 0; i < getChildren().size(); i++) {
			Element file = doc.createElement("file");
	        // Each path is macroized with the MacroMap of the project ProjectMgr currently holds,
	        // not one tied to this category.
	        file.appendChild(doc.createTextNode(ProjectMgr.getInstance().getProject().getMacroMap().macroize(getChildren().get(i))));
		    el.appendChild(file);
		} 			
	    return el;
    }

    boolean isExported(){
        return m_isExported;
    }

}
