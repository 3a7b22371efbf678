package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Macroization and demacroization utilities
 * 
 */
class MacroizationUtils implements MacroMap
{
    /**
     * internal-format projectdir macro
     */
    static public final String PROJECTDIR_MACRO = "$(PROJECTDIR)";

    /**
     * internal-format matlabroot macro
     */
    static public final String MATLABROOT_MACRO = "$(MATLABROOT)";

    /**
     * String value of matlabroot
     */
    static public final String MATLABROOT_VALUE = FileUtils.toJavaPath(Matlab.matlabRoot());

    // private stuff
    private HashMap<String,String> macroMap;


    /**
     * Constructor
     * @param projectDirValue absolute dir path for default project dir
     */
    public MacroizationUtils(String projectDirValue)
    {
	// add the default macros
	macroMap = new HashMap<String,String>(/* capacity */ 2, /* loadFactor */ 1);
	
	// Only PROJECTDIR is kept in the map; MATLABROOT is handled separately.
	macroMap.put(PROJECTDIR_MACRO, FileUtils.toJavaPath(projectDirValue));
    }


    /**
     * generate a macro-path corresponding to an absolute path
     */
    private String generateMacroPath(String absolute,
				     String pathCandidate,
				     String macroCandidate)
    {
	String path = null;

	String relPath = 
	    Utils.getRelativePath(absolute, pathCandidate);

	// If the relative result still begins with the absolute path, with backslashes as '/', no
	// relative path exists and the input is kept. Case is ignored on Windows. A result such as
	// "src/a.m" becomes "$(PROJECTDIR)/src/a.m".
	if( !relPath.regionMatches(PlatformInfo.isWindows(), 0, 
				   absolute.replace('\\', '/'), 0, absolute.length()) )
	    {
		path = macroCandidate + "/" + relPath;
	    } 
	else
	    {
		// no relative path found, so no macro
		path = absolute;
	    }

	return path;
    }

    
    /**
     * build an macroized absolute path
     * @param path java or internal format
     * @return macroized absolute java path. can return input if no valid
     * relative path can be found.
     */
    public String macroize(String path)
    {
	String result = path;

	// already internal-format macroized
	if( path.startsWith("$") )
	    {
		return result;
	    }

	// clean up input path into java format
	path = FileUtils.toJavaPath(path);

	// iterate through the macro map
	Set macroKeys = macroMap.keySet();
	
	// The project directory is tried before MATLABROOT, so a path under both gets PROJECTDIR.
	for ( Iterator i = macroKeys.iterator(); i.hasNext(); )
	    {
		String macro = (String)i.next();
		String macroValue = macroMap.get(macro);
		File f = new File(macroValue);
		File p = new File(path);
		
		if( Utils.isAncestor(f, p) )
		    {
			return generateMacroPath(path, macroValue, macro);
		    }
	    }

	// other reasons to macroize

	// MATLABROOT
	File matlabrootFile = new File(MATLABROOT_VALUE);
	if( Utils.isAncestor(matlabrootFile, new File(path)) )
	    {
		return generateMacroPath(path, MATLABROOT_VALUE, MATLABROOT_MACRO);
	    }
	
	// HOME
	try 
	    {
		String homePath = System.getenv("HOME");
		
		// This applies only when the project directory lies under HOME. Then any path under HOME
		// is written relative to the project directory.
		if ( homePath != null &&
		     Utils.isAncestor(new File(homePath), new File(macroMap.get(PROJECTDIR_MACRO))) )
		    
		    {
			if( Utils.isAncestor(new File(homePath), new File(path)) )
			    {
				return generateMacroPath(path, macroMap.get(PROJECTDIR_MACRO), PROJECTDIR_MACRO);
			    }
		    }
	    } 
	catch (Exception e)
	    {
		Log.logException(e);
	    }
	
	// The path comes back in Java format, not as the original input.
	return path;
    }


    /** 
     * get absolute path for an internal-format path 
     * @param s internal-format path
     * @return java-format absolute path
     */
    public String demacroize(String s)
    {
	String result = null;

	Set macroKeys = macroMap.keySet();
	String slocal = FileUtils.toJavaPath(s);

	// replace the macros with absolute paths
	for ( Iterator i = macroKeys.iterator(); i.hasNext(); )
	    {
		String macro = (String)i.next();
		String javaMacro = FileUtils.toJavaPath(macro);
		String macroValue = FileUtils.toJavaPath(macroMap.get(macro));
		
		// Every occurrence is replaced, not only a leading one.
		slocal = slocal.replace(javaMacro, macroValue);
	    }

    // one-off cases: matlabroot
	slocal = slocal.replace(MATLABROOT_MACRO, MATLABROOT_VALUE);

	result = slocal;

	return result;
    }
}
