/*
 * Holds a project's packaging settings: the package name, whether the MCR installer is included
 * and where it is, and a list of extra files. getXMLNode writes them into a DOM packaging element.
 * The MCR location is written as the keyword default when it matches defaultLoc; that path and
 * every extra file otherwise go through the current project's MacroMap. So getXMLNode needs a
 * project open in ProjectMgr whenever there are extra files or a non-default included MCR
 * location.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Packaging
{
    /**
     * This initial value is always replaced, because both constructors end in the three-argument
     * one.
     */
    String m_pkgName=".";
    /**
     * Computed once when the class loads: matlabRoot/toolbox/compiler/deploy/<arch>/<installer
     * name>.
     */
    final static public String defaultLoc=Matlab.matlabRoot()+File.separator+"toolbox"+File.separator+"compiler"+File.separator+"deploy"+File.separator+
										  Utils.getArch()+File.separator+Utils.getMCRInstallerName();
    Vector<String> m_additionalFiles;
    boolean	   m_includeMCR;
    String	   m_mcrLoc = defaultLoc;

    /**
     * Keyword matched case-insensitively by mcrLoc and setMCRLocation, and written to the XML when
     * the location equals defaultLoc.
     */
    final String DEFAULT="default";


    // Assumes later on that the mcrLocation is valid because it is found in the default location

    public Packaging(String pkgName)
    {
    	// The MCR is included only if the default installer file exists on disk when this object
    	// is created.
    	this(pkgName, (new File(defaultLoc)).exists(), defaultLoc);
    }

    public Packaging(String name, boolean includeMCR, String mcrLoc)
    {
        m_pkgName = name;
        m_additionalFiles = new Vector<String>();
        m_includeMCR  = includeMCR;
        m_mcrLoc = mcrLoc;
    }

    public String getName()
    {
    	return m_pkgName;
    }
    
    /**
     * Returns the stored Vector itself, so a caller's changes to it change this object's list.
     */
    public Vector<String> getAdditionalFiles()
    {
        return m_additionalFiles;
    }

    public boolean isMCRIncluded()
    {
        return m_includeMCR;
    }


    // Returns an empty string if the location is the default one

    public String mcrLoc()
    {
    	// Returns "" only when the MCR is included and the stored location is literally default in
    	// any case, as with new Packaging("p", true, "DEFAULT"); when the MCR is excluded, the
    	// stored value comes back as it is.
    	if (isMCRIncluded() && m_mcrLoc.compareToIgnoreCase(DEFAULT)==0)
    		return "";
    	return m_mcrLoc;
    }


    public void setName(String name)
    {
        m_pkgName = name;
    }

    public void setMCRLocation(String mcrLoc)
    {
    	// Also sets the include flag: setMCRLocation("Default") includes the MCR at defaultLoc,
    	// while null or "" excludes it and stores that value.
    	if (mcrLoc != null && mcrLoc.length()!= 0)
    		m_includeMCR = true;
    	else
    		m_includeMCR = false;
    	m_mcrLoc = (mcrLoc != null && mcrLoc.compareToIgnoreCase(DEFAULT)==0 ? defaultLoc : mcrLoc);
    }

    public void setIncludeMCR(boolean flag)
    {
    	m_includeMCR = flag;
    }
    
    public void addFiles(String str)
    {
        // Duplicates are checked with a case-sensitive equals; a new entry goes at the end.
        if (!m_additionalFiles.contains(str))
            m_additionalFiles.insertElementAt(str,m_additionalFiles.size());
    }


    public void setAdditionalFiles(Vector<String> vs)
    {
        // Stores the given Vector as is, with no duplicate check.
        m_additionalFiles = vs;
    }

    public Node getXMLNode(Document doc)
    {
        Node nDef, n1;

    	// Output shape: packaging holds name, mcr with an include attribute and, only when
    	// included, a location child, then additional_files with one file element per entry.
    	nDef = (Node)doc.createElement("packaging");
    	n1 = (Node)doc.createElement("name");
    	n1.appendChild(doc.createTextNode(getName()));
    	nDef.appendChild(n1);

    	Element nMCR = doc.createElement("mcr");
    	nMCR.setAttribute("include", (m_includeMCR?"true":"false"));
    	if (m_includeMCR)
        {
        	n1 = (Node)doc.createElement("location");
        	String sMCRLocation = DEFAULT;

        	// A location equal to defaultLoc under Utils.StrcmpPerPlatform is saved as default;
        	// any other location is macroized.
        	if ((Utils.StrcmpPerPlatform(m_mcrLoc, defaultLoc))!=0)
        	{
        		// Save the path with a macro

        		MacroMap map = ProjectMgr.getInstance().getProject().getMacroMap();
        		sMCRLocation = map.macroize(m_mcrLoc);
        	}

        	n1.appendChild(doc.createTextNode(sMCRLocation));
        	nMCR.appendChild(n1);
        }
        nDef.appendChild(nMCR);

        Element nAdFiles = doc.createElement("additional_files");

        // Each extra file is written in its macroized form, in list order; the map is fetched
        // again for each file.
        for (String addFile : m_additionalFiles)
        {
        	Element f1 = doc.createElement("file");
        	MacroMap map = ProjectMgr.getInstance().getProject().getMacroMap();
        	f1.appendChild(doc.createTextNode(map.macroize(addFile)));
        	nAdFiles.appendChild(f1);
        }
        nDef.appendChild(nAdFiles);

        return nDef;
    }
}
