package com.mathworks.toolbox.simulink.manifests;

import com.mathworks.mde.difftool.DiffReportGroup;
import com.mathworks.mde.difftool.FileComparisonListener;
import com.mathworks.mde.difftool.FileListComparison;
import com.mathworks.mde.difftool.FileTypeComparison;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Comparison class for zip files.
 */
public class ZipFileComparison implements FileTypeComparison 
{
	ArrayList<String> fExtensions;		// list of extensions supported
	FileListComparison fComparison;		// the comparison used to compare the two zip files
	
	/**
	 * Constructor for this FileTypeComparison
	 */
	public ZipFileComparison()
	{
		fExtensions = new ArrayList<String>();
		// Both extensions use the same ZipFileSource listing of archive entries.
		fExtensions.add(".zip");
		fExtensions.add(".jar");
	}
	
	// implementor of FileTypeComparison methods 

	public Collection<String> getExtensions() 
	{
		return fExtensions;
	}//end getExtensions

	public String getDataTypeName() 
	{
		return "ZipFile";
	}//end getDataTypeName

	public String getParentDataTypeName() 
	{
		return "Binary";
	}//end getParentDataTypeName

	public void compareFiles(String aNameA, String aNameB, FileComparisonListener aCallBack) 
	{
		ZipFileSource sourceA = new ZipFileSource(aNameA);
		ZipFileSource sourceB = new ZipFileSource(aNameB);
		// Each call replaces the previous comparison. Unlike manifests, both sources are fully
		// loaded before they are passed in.
		fComparison = new FileListComparison(sourceA, sourceB, aCallBack, true);
	}//end compareFiles

	// static helpers

	public static void register ()
	{
		// create the object and register it with the DiffReportGroup.  
		ZipFileComparison jImp = new ZipFileComparison();
		DiffReportGroup.getInstance().registerFileTypeHandler(jImp);
	}//end register

}//end class ZipFileComparison
