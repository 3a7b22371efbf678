package com.mathworks.toolbox.simulink.manifests;

import com.mathworks.mde.difftool.DiffReportGroup;
import com.mathworks.mde.difftool.FileComparisonListener;
import com.mathworks.mde.difftool.FileListComparison;
import com.mathworks.mde.difftool.FileTypeComparison;

import java.util.ArrayList;
import java.util.Collection;

public class ManifestFileComparison implements FileTypeComparison 
{
	ArrayList<String> fExtensions;		// list of extensions supported
	FileListComparison fComparison;		// the comparison used to compare the two manifests
	
	/**
	 * Constructor for this FileTypeComparison
	 */
	public ManifestFileComparison()
	{
		fExtensions = new ArrayList<String>();
		fExtensions.add(".smf");
	}//end constructor
	
	// implementor of FileTypeComparison methods 

	public Collection<String> getExtensions() 
	{
		// Returns the field itself, not a copy, so a caller's changes alter the extensions this
		// handler claims.
		return fExtensions;
	}//end getExtensions

	public String getDataTypeName() 
	{
		return "SimulinkManifest";
	}//end getDataTypeName

	public String getParentDataTypeName() 
	{
		return "Text";
	}//end getParentDataTypeName

	public void compareFiles(String nameA, String nameB, FileComparisonListener callBack)
	{
		// Relative names are resolved inside ManifestSource, so nameA and nameB can be given as
		// they come from the caller.
		ManifestSource sourceA = new ManifestSource(nameA);
		ManifestSource sourceB = new ManifestSource(nameB);

		// Each call replaces the previous comparison. Both sources may still be loading through
		// MATLAB callbacks when they are passed in.
		fComparison = new FileListComparison(sourceA, sourceB, callBack, true);
	}//end compareFiles

	// static helpers

	public static void register ()
	{
		// create the object and register it with the DiffReportGroup.  
		ManifestFileComparison jImp = new ManifestFileComparison();
		DiffReportGroup.getInstance().registerFileTypeHandler(jImp);
		
	}//end register

}//end class ManifestFileComparison
