package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.xml.XMLUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Project
{
    private       final String              m_name;
    private       final String              m_location;
    private       final CompilerFlags       m_flags;
    private       final Vector<Category>    m_categories;
    private       final Packaging           m_pkg;
    final         private MacroizationUtils macroMap;

    public  static final int                APPROX_MCR_SIZE = 54915200;

    public Project(final String name, final String location, final Target tgt, MacroizationUtils mUtils){
	// Flags and categories come from the target; a null Packaging makes the other constructor
	// create the default package.
	this(name, location, new CompilerFlags(null, tgt.getWrapper(), tgt.getLink(), tgt.getAdditionalProperties()), tgt.getCategories(),null,mUtils);
    }

    public Project(final String name, final String location, final CompilerFlags flags, final Vector<Category> categories, final Packaging pkg, MacroizationUtils mUtils)
    {

        // initialize location
        assert location != null && location.length() > 0;
        // Ensures m_location ends with a separator.
        if(location.endsWith(File.separator))
            this.m_location = location;
        else
            this.m_location = location + File.separator;
        macroMap = mUtils;
        assert name != null && name.length() > 0;

        // remove extension if it was passed in
        String nameNoExt = getNameWithoutExt(name);

        // m_name always ends in ".prj"; save() writes the file under this name in m_location.
        m_name = nameNoExt + ".prj";

        // initialize packaging information
        if (pkg != null)
            m_pkg = pkg;
        else
            m_pkg = new Packaging(nameNoExt + "_pkg");

        // initialize categories
        m_categories = new Vector<Category>(categories);

        // initialize flags
        assert flags != null;

        m_flags      = flags;

        //initialize project paths.  If they weren't passed in, then use projectDir/name/src and  projectDir/name/distrib
        if(m_flags.get_intermediateDir() == null || m_flags.get_intermediateDir().length() == 0){
            // Defaults are made absolute from the project location. Location "/work/" and name
            // "demo.prj" give "/work/demo/src" and "/work/demo/distrib".
            m_flags.set_intermediateDir(new File(m_location, nameNoExt +
                                                             File.separator +
                                                             "src").getAbsolutePath());
        }
        if(m_flags.get_outputDir() == null || m_flags.get_outputDir().length() == 0){
            m_flags.set_outputDir(new File(m_location, nameNoExt +
                                                       File.separator +
                                                       "distrib").getAbsolutePath());
        }
        //if the output name was not set, set it to the project name
        if(m_flags.get_outputName() == null || m_flags.get_outputName().length() == 0){
            //for java, the output should start with a lowercase letter.
            if(m_flags.getWrapperType().equalsIgnoreCase("java")){
                // Java outputs start lowercase: "MyProj" becomes "myProj". Needs a non-empty name,
                // since charAt(0) throws on an empty one and the assert above only runs with
                // assertions enabled.
                m_flags.set_outputName( java.lang.Character.toLowerCase(nameNoExt.charAt(0)) + nameNoExt.substring(1));
            }else{
                m_flags.set_outputName(nameNoExt);
            }
        }
    }

    public String getNameWithoutExt(String name){
        String nameNoExt = name;
        // Drops the last four characters when the name is longer than four and ends in "prj" in
        // any case. "demo.PRJ" becomes "demo"; a bare ".prj" is kept as is.
        if(  name.length() > 4 && name.substring(name.length()-3).compareToIgnoreCase("prj") == 0){
            nameNoExt = name.substring(0, name.length()-4);
        }
        return nameNoExt;
    }

    /**
    * Returns the object that converts paths to their 'macroized' equivalents
    * @return 	the MacroizationUtils of this project
    */ 
    public MacroizationUtils getMacroMap(){
       return macroMap;
    }
    /** Returns flags */
    public CompilerFlags getFlags(){
        return m_flags;
    }

    public Packaging getPackageInfo(){
        return m_pkg;
    }

    /** Get categories */
    public Vector<Category> getCategories(){
        return m_categories;
    }

    /** Get category at index i */
    public Category getCategory(int i) {
        Category myCat;
        // Any index at or past the end gives null; a negative index still makes elementAt throw.
        if (i < m_categories.size())
            myCat = m_categories.elementAt(i);
        else
            myCat = null;

        return myCat;
    }

    /** Get project name */
    public String getName(){
        return m_name;
    }

    /** Get project location - where on disk the project *.prj file is */
    public String getLocation(){
        return m_location;
    }

    /** return true if the main category has containers.  If the main category is empty, the project is probably not compilable */
    public boolean isBuildable(){
        // Category 0 is the main category. This throws if there are no categories.
        return m_categories.elementAt(0).getChildren().size() > 0;
    }

    public boolean hasFiles(){
	    for(int i = 0; i < m_categories.size(); ++i){
		    if(m_categories.elementAt(i).getChildren().size() > 0){
			    return true;
            }
        }
        return false;
    }

    public void addCategory(Category category){
        int index = m_categories.size();
        // Keeps "C/C++ files" last and "Other files" just before it, and puts any other category
        // ahead of both. Needs at least one category, and two when the last one is "C/C++ files",
        // because elementAt(size-1) and elementAt(size-2) are read without a size check.
        if(category.getName().compareToIgnoreCase("C/C++ files") == 0){// then it just goes at the end
            index = m_categories.size();
        }else if(category.getName().compareToIgnoreCase("Other files") == 0){//then if the last is not "C/C++ files" then we want to bump it up back a spot.
            if( m_categories.elementAt(m_categories.size()-1).toString().compareToIgnoreCase("C/C++ files") == 0){
                index = m_categories.size() - 1;
            }else{
                index = m_categories.size();
            }
        }else{//put it before the C/C++ files or the "other files" or the end, whichever is most reasonable.
            if( m_categories.elementAt(m_categories.size() - 1).toString().compareToIgnoreCase("C/C++ files") == 0 ){
                if(m_categories.elementAt(m_categories.size() - 2).toString().compareToIgnoreCase("Other files") == 0){
                    index = m_categories.size() - 2;
                }else{
                    index = m_categories.size() - 1;
                }
            }else if(m_categories.elementAt(m_categories.size() - 1).toString().compareToIgnoreCase("Other files") == 0){
                index = m_categories.size() - 1;
            }
        }

	    // Only the first category is checked. If its trimmed name matches the new name under the
	    // platform's comparison, the new category goes in at index 0, ahead of it, and the slot
	    // chosen above is not used.
	    int skip = 0;
	    if(skip < m_categories.size()){
	        String matchName = m_categories.elementAt(skip).toString().trim();
            String requestedName = category.getName();
            if( Utils.StrcmpPerPlatform(matchName, requestedName) == 0)
                index = skip;
	    }
          m_categories.insertElementAt(category, index);
    }

    /** make sure the project is in a valid state before being saved */
    public boolean validate() {

        // Empty dirs are filled as in the constructor but from the output file name prefix instead
        // of the project name. The checks below are: a wrapper and wrapper type must be set;
        // "main"/"WinMain" need exactly three categories with "Main function" first;
        // "lib"/"cpplib"/"mlib" need exactly three with "Exported functions" first; "excel" needs
        // exactly three. "main" and the library types are compared case-sensitively.
        if(m_flags.get_intermediateDir() == null || m_flags.get_intermediateDir().length() == 0){
            m_flags.set_intermediateDir(new File(m_location + File.separator + m_flags.get_outputFileNamePrefix() + File.separator + "src").getAbsolutePath());
        }
        if(m_flags.get_outputDir() == null || m_flags.get_outputDir().length() == 0){
            m_flags.set_outputDir(new File(m_location + File.separator + m_flags.get_outputFileNamePrefix() + File.separator + "distrib").getAbsolutePath());
        }
        // project must have a valid wrapper type
        if (getFlags().getWrapper() == null || getFlags().getWrapperType() == null)
            return false;
        // application targets must have one and only one required category
        if ((getFlags().getWrapperType().compareTo("main") == 0 || getFlags().getWrapperType().compareToIgnoreCase("WinMain") == 0)
            && (m_categories.size() !=3 || m_categories.elementAt(0).getName().compareToIgnoreCase("Main function") != 0))
            return false;

        // library targets must have one and only one required category
        if ((getFlags().getWrapperType().compareTo("lib") == 0 || getFlags().getWrapperType().compareTo("cpplib") == 0|| getFlags().getWrapperType().compareTo("mlib") == 0)
            && (m_categories.size() !=3 || m_categories.elementAt(0).getName().compareToIgnoreCase("Exported functions") != 0))
            return false;

        // excel targets must have one and only one required category
        if ( getFlags().getWrapperType().compareTo("excel") == 0
            && m_categories.size() != 3)
            return false;

        // Any other wrapper type passes with any number of categories.
        return true;
    }

    /**
     * The deploy directory always comes first and is written with "/" and a literal $(MATLABROOT).
     * Each search path is then macroized through the macro map of ProjectMgr's current project,
     * not through this.macroMap.
     */
    private Node generateMLPathNode(Document doc) {
        Element matlabpathRoot = doc.createElement("MATLABPath");
        // Clones the array so the loop works on its own copy of the search path.
        String [] searchDirs = MatlabPath.getSearchPath().clone();
        Element toolboxRootDir = doc.createElement("Directory");
        toolboxRootDir.appendChild(doc.createTextNode("$(MATLABROOT)"+"/toolbox/compiler/deploy"));
        matlabpathRoot.appendChild(toolboxRootDir);

        for (int ii=0; ii < searchDirs.length; ++ii){
            Element path =doc.createElement("Directory");
            String searchPath = searchDirs[ii];
            // store each search path in its macroized form
            path.appendChild(doc.createTextNode(ProjectMgr.getInstance().getProject().getMacroMap().macroize(searchPath)));         
            matlabpathRoot.appendChild(path);
        }
        return matlabpathRoot;
    }
    /** convert project to xml string */
    public String toXML() throws Exception {


        // Children go under <project> in this order: a comment holding the file name, flags,
        // file_info with categories in index order, packaging, MATLABPath.
        Document doc = XMLUtils.createDocument("project");
        Element root = doc.getDocumentElement();

        Comment prjname = doc.createComment(m_name);
        root.appendChild(prjname);

        Node fgNode = m_flags.getXMLNode(doc);
        root.appendChild(fgNode);

        Element fileInfoNode = doc.createElement("file_info");
        for (int ii=0; ii < m_categories.size(); ++ii){
            Category cat = getCategory(ii);
            fileInfoNode.appendChild(cat.getXMLNode(doc));
        }
        root.appendChild(fileInfoNode);

        Node packagingInfoNode = m_pkg.getXMLNode(doc);
        root.appendChild(packagingInfoNode);

        root.appendChild(generateMLPathNode(doc));

        return Utils.XMLNode2String(doc);
    }

    /** Save the project to disk
     *  @return true if the save was successful.  If false, an error was reported (most likely, the file could not be
     * created
     * */
    public synchronized boolean save()
    {

        // The first category's name becomes the wrapper's default class before writing, so at
        // least one category must exist.
        m_flags.getWrapper().setDefaultClass(m_categories.elementAt(0).getName());
        File dir = new File(getLocation()).getAbsoluteFile();
        if (!dir.exists()) {
            MJLabel lab = new MJLabel(dir.getAbsolutePath() + ": " + Utils.sRes.getString("Project.dirNotExist"));
            switch (MJOptionPane.showConfirmDialog(null, lab, Utils.sRes.getString("Project.dirCreation"), MJOptionPane.YES_NO_OPTION)) {
                case MJOptionPane.YES_OPTION:
                {

                    if (!new File(getLocation()).mkdirs())
                    {
                        lab = new MJLabel(dir.getAbsolutePath() + ": " + Utils.sRes.getString("couldNotCreateDir"));
                        MJOptionPane.showMessageDialog(null, lab);
                        return false;
                    }
                    break;
                }
                case MJOptionPane.NO_OPTION: {
                    return false;
                }
            }
        }

        String goodXMLProjectString;
        Writer out = null;

        try {
            goodXMLProjectString = this.toXML();
        } catch (DeploymentProjectManagerException ee) {
            OutputWindow.getInstance().display(1, ee.getMessage());
            return false;
        } catch (Exception ee) {
            OutputWindow.getInstance().display(1, ee.getMessage());
            return false;
        }
        File inProjFile = new File(getLocation(), getName());
        try {
            // UTF8 is Java's alias for UTF-8. An existing project file is overwritten.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(inProjFile), "UTF8"));
            out.write(goodXMLProjectString);
        } catch (UnsupportedEncodingException e1) {
            OutputWindow.getInstance().display(1, Utils.sRes.getString("Project.couldNotWrite"));
            return false;
        } catch (IOException e) {
            OutputWindow.getInstance().display(1, Utils.sRes.getString("Project.couldNotOpen"));
            if (out != null) {
                try { out.close(); } catch (IOException ce) { }
            }
            return false;
        }

        try{
            out.close();
        }catch(IOException e){
            OutputWindow.getInstance().display(1, Utils.sRes.getString("Project.couldNotClose"));
            return false;
        }

        return true;
    }

    public boolean checkFileValidity() {
        Category cat;
        boolean good = true;
        for (int ii=0; ii < m_categories.size(); ++ii){
            cat = m_categories.elementAt(ii);
            for(int j=0; j < cat.getChildren().size(); j++){
                // Every missing file is reported, not just the first; the result is false if any
                // is missing.
                if(!FileUtils.fileExists((cat.getChildren()).elementAt(j))){
                    ProjectMgr.getInstance().getOutputWindow().append(1, (cat.getChildren()).elementAt(j) + ": "+ Utils.sRes.getString("Project.fileNotExists") + "\n");
                    good = false;
                }
            }
        }

        return good;
    }

    public Vector<File> getFilesFromDir(File dir, FileFilter filter){
        Vector<File> ret;
        ret = new Vector<File>();
        // dir must be a listable directory, since listFiles returns null otherwise. The filter
        // applies only at the top level; subdirectories are taken whole with a null filter.
        for(File f : dir.listFiles(filter)){
            if(f.exists()){
                if(f.isFile()){
                    ret.add(f);
                }
                if(f.isDirectory()){
                    ret.addAll(getFilesFromDir(f, null));
                }
            }
        }
        return ret;
    }
    /** Get files needed at deployment time
     * @return a Vector (of File objects) of  the Strings tha are the paths of the files needed to deploy -
     * this is relative to the project working directory (NOT including the package name
     * (directory) level
     * */
    public Vector<File> getFilesToPackage() {
        return getFilesToPackage(false);
    }

    /** Get files needed to deploy the project.
     *  @param isForInstallerBuild currently not used
     *  @return a Vector (of File objects) of  the Strings tha are the paths of the files needed to deploy -
     * this is relative to the project working directory (NOT including the package name
     * (directory) level
     * */
    public Vector<File> getFilesToPackage(boolean isForInstallerBuild) {
        File mcr;
        Vector<String> intermediateFiles = null;
        //if the project is a windows build and an installation script could be created, the installation script is needed
        File installer;
        // Entries are added in a fixed order: install script, COM registration exe, additional
        // files that exist, MCR, generated files, then the .xla. The install script, generated
        // files and .xla are bare names relative to the output dir; the registration exe is a full
        // path under MATLAB root; additional files and the MCR keep the path they were given.
        Vector<File> retFiles = new Vector<File>(3);

        // add in _install.bat for MATLAB deployment
        if ((installer = createInstallScript()) != null)
            retFiles.add(new File(installer.getName()));

        // add in the COM registration EXE
        if(m_flags.getWrapperType().compareToIgnoreCase("com") == 0 || m_flags.getWrapperType().compareToIgnoreCase("excel") == 0){
            retFiles.add(new File(Matlab.matlabRoot() + File.separator + "toolbox" + File.separator + "compiler" + File.separator + "deploy" +
                                  File.separator + Utils.getArch() + File.separator + "MCRRegCOMComponent.exe"));
        }

        // add in any extra files
        for(int j=0; j < m_pkg.getAdditionalFiles().size(); j++){
            File f = new File(m_pkg.getAdditionalFiles().elementAt(j));
            // add additional file
            if(f.exists())
                retFiles.add(f);
        }

        // add mcr installer or files
        if(m_pkg.isMCRIncluded()){
            // A relative MCR location is resolved against the project location.
            if (m_pkg.mcrLoc() != null && m_pkg.mcrLoc().length() > 0){
                mcr = new File(m_pkg.mcrLoc());
                if(!(mcr).isAbsolute())
                    mcr = new File(m_location, m_pkg.mcrLoc());
            }else{// fall back to the MCR installer shipped with MATLAB
                Utils.sRes.getString("Project.mcrNotSpecified");
                mcr = new File(Matlab.matlabRoot() + File.separator + "toolbox" + File.separator + "compiler" + File.separator + "deploy" + File.separator + Utils.getArch() + File.separator + "MCRInstaller" + (PlatformInfo.isWindows() ? ".exe" : ".zip"));
            }

            // If the MCR fails validation, a warning is shown and packaging goes on without it.
            if(Utils.validateMCR(mcr.getPath()))
                retFiles.add(mcr);
            else{
                MJLabel problem = new MJLabel(Utils.sRes.getString("Project.invalidMCR"));
                MJOptionPane.showMessageDialog(null, problem, Utils.sRes.getString("Error"), MJOptionPane.WARNING_MESSAGE);
            }
        }

        //  add in generated files (depending on target type)
        //this will get the list of files in the distribution directory that we will need
        intermediateFiles = getDistribFileNames();
        for(int iter = 0; iter < intermediateFiles.size(); iter++){
            retFiles.add(new File(intermediateFiles.elementAt(iter)));
        }
        //if the project type is excel, than a spreadsheet will be generated
        if((m_flags.getWrapperType().compareToIgnoreCase("excel") == 0)){
            // The .xla is added only if it already exists in the output dir, and then as a bare
            // name.
            String outDir = m_flags.get_outputDir();
            if (!(new File(outDir).isAbsolute()))
                outDir = new File(m_location, outDir).getAbsolutePath();
            if(new File(outDir, m_flags.get_outputFileNamePrefix() + ".xla").exists())
                retFiles.add(new File(m_flags.get_outputFileNamePrefix() + ".xla"));
        }
        return retFiles;
    }

    /** return an array of if file names for all the files that should be in the distribution directory, and generated as part
     * of the compilation step.  This is NOT including the scripts added for packaging (like install/unistall scripts)
     * @return file array of files in the distribution directory at the time of project compile.
     */
    public File[] getGeneratedFiles2DistribArray(){
        Vector<String> distribFiles = getDistribFileNames();
        File[] ret = new File[distribFiles.size()];
        for(int i = 0; i < distribFiles.size(); i++){
            ret[i] = new File(distribFiles.elementAt(i));
        }
        return ret;
    }

    /** returns a vector of the names of the files that should be in the distribution directory, and generated as part
     * of the compilation step.  This is NOT including the scripts added for packaging (like install/unistall scripts)
     * @return Vector of Strings of files names of files that should be in the distribution directory
     */
    public Vector<String> getDistribFileNames(){
        String ext, prefix;
        Vector<String> intermediateFiles;
        Vector<String> props = null;
        // moveFilesToDistrib copies every name listed here from the intermediate dir. Each entry
        // must be produced there, or the copy is reported as failed.
        intermediateFiles = new Vector<String>(2);
        ext = Utils.getTargetExt( m_flags.getWrapperType());
        prefix = m_flags.get_outputFileNamePrefix();
        //the main target is always added in.
        String mainOut = prefix;
        // add supporting libraries for COM which require that the version information be complete.
        if(m_flags.getWrapperType().compareToIgnoreCase("com") == 0|| m_flags.getWrapperType().compareToIgnoreCase("excel") == 0){
            // COM and Excel outputs carry the version from additional property 0 with dots made
            // underscores. For example, prefix "mycomp" and version "1.0" give "mycomp_1_0" plus
            // the target extension. createInstallScript builds the same name with ".dll", so the
            // two must change together.
            mainOut+="_"+ (m_flags.getWrapper().getAdditionalProps(0)).replace('.','_');
        }
        if (ext != null && ext.length() > 0)
            mainOut += "." + ext;
        intermediateFiles.add(mainOut);
        if(m_flags.get_externalCTF()){
            intermediateFiles.add(prefix + ".ctf");
        }
        if((m_flags.getWrapperType().compareToIgnoreCase("main") != 0 && m_flags.getWrapperType().compareToIgnoreCase("WinMain") != 0)){
            if(m_flags.getWrapperType().compareToIgnoreCase("lib") ==0 || m_flags.getWrapperType().compareToIgnoreCase("cpplib") ==0){
                intermediateFiles.add(prefix + ".h");
                intermediateFiles.add(prefix + ".exports");
                if(PlatformInfo.isWindows()){
                    intermediateFiles.add(prefix + ".lib");
                }
            }else if(m_flags.getWrapperType().compareToIgnoreCase("excel") == 0){
                intermediateFiles.add(prefix+".bas");
            }else if(m_flags.getWrapperType().compareToIgnoreCase("dotnet") == 0){
                intermediateFiles.add(prefix + "Native.dll");
                //if the user selected remote
                props = m_flags.getWrapper().getAdditionalProps();
                // Only a dotnet wrapper whose third additional property is "remote" gets the
                // I<prefix>.dll and I<prefix>Native.dll interface files.
                if(props.size() >= 3 && props.elementAt(2).compareToIgnoreCase("remote") == 0){
                    intermediateFiles.add("I" + prefix + ".dll");
                    intermediateFiles.add("I" + prefix + "Native.dll");
                }
            }else if(m_flags.getWrapperType().compareToIgnoreCase("java") == 0){
                // "doc" names a directory, not a file.
                intermediateFiles.add("doc");
            }
        }else{// applications get a wrapper shell script except on platform 1
            if(PlatformInfo.getPlatform() != 1)
            {
                intermediateFiles.add("run_" +prefix + ".sh");
            }
        }
        // readme.txt is listed for every wrapper type.
        intermediateFiles.add("readme.txt");

        return intermediateFiles;
    }

    /**
     * Make a separate method for packaging the project so that it can be called from the command line interface
     */
    public void packagePrj() {
        File outFile = new File(m_location, m_flags.get_outputDir());
        String pkgDirPath = outFile.getAbsolutePath();
        //if the outputFile was not specified as an absolute path, put it in the project dir.
        outFile = new File(m_flags.get_outputDir(), m_pkg.getName());
        if(!outFile.isAbsolute()) {
          outFile = new File(m_location, outFile.getPath());
        }
        if (outFile.exists())
            outFile.delete();
        // Generate the file string for zipping
        zipFilesUsingML(outFile.getAbsolutePath(), getFilesToPackage());
        
        String msg = getPackageInfo().getName() + " " + Utils.sRes.getString("ProjectMgrActions.packagingCompleted") + " " + outFile.getParent();
        ProjectMgr.getInstance().getOutputWindow().append(0, msg);
    }

    /**
     * Names that start with the output prefix are accepted unless they end in .c, .cpp, .h or
     * .hpp. Any other name is accepted unless it ends in mccexcludedfiles.log. With prefix "demo":
     * "demo.c" is rejected, "demo.dll" is accepted, "mccExcludedFiles.log" is rejected and
     * "notes.txt" is accepted. Outside platform 1 the prefix and extension checks are
     * case-sensitive.
     */
    class ProjFileFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {
            // platform 1 compares names case-insensitively
            if(PlatformInfo.getPlatform() == 1){
                if(name.toLowerCase().startsWith(m_flags.get_outputFileNamePrefix().toLowerCase())){
                    if(name.toLowerCase().endsWith(".c") || name.toLowerCase().endsWith(".cpp") || name.toLowerCase().endsWith(".h") || name.toLowerCase().endsWith(".hpp")){
                        return false;
                    }
                    return true;
                }
            }else{
                if(name.startsWith(m_flags.get_outputFileNamePrefix())){
                    if(name.endsWith(".c") || name.endsWith(".cpp") || name.endsWith(".h") || name.endsWith(".hpp")){
                        return false;
                    }
                    return true;
                }
            }
            return !name.toLowerCase().endsWith("mccexcludedfiles.log");
        }
    }

    public boolean moveFilesToDistrib() {
        File intermediate = new File(m_flags.get_intermediateDir());
        // Relative intermediate and output dirs are resolved against the project location.
        if(!intermediate.isAbsolute()){
            intermediate = new File(m_location, m_flags.get_intermediateDir());
        }
        File output = new File(m_flags.get_outputDir());
        if(!output.isAbsolute()){
            output = new File(m_location, m_flags.get_outputDir());
        }

        //nothing to copy when the intermediate and output dirs are the same

        if (intermediate.equals(output))
            return true;

        // Copying continues after a failure; the result is false if any single copy failed or
        // threw.
        boolean allSuccessful = true;
        //this will get the list of files in the distribution directory that we will need
        Vector<String> intermediateFiles = getDistribFileNames();
        if(intermediateFiles != null){
            for(int iter = 0; iter < intermediateFiles.size(); iter++){
                try {
                    OutputWindow.getInstance().append(0, Utils.sRes.getString("Project.copying") + " " + new File(intermediate, intermediateFiles.elementAt(iter)).getAbsolutePath() + " -> " + output.getAbsolutePath() +"\n");
                    boolean currResult;
                    currResult = Utils.copyFileWithPermissions(new File(intermediate, intermediateFiles.elementAt(iter)), new File(output, intermediateFiles.elementAt(iter)));
                    if(!currResult){
                        OutputWindow.getInstance().append(1, new File(intermediate, intermediateFiles.elementAt(iter)).getAbsolutePath() +  ":" + Utils.sRes.getString("Project.couldNotCopyFile") + "\n\n");
                    }
                    allSuccessful &= currResult;
                } catch (Exception e) {
                    OutputWindow.getInstance().append(1, intermediateFiles.elementAt(iter) +  ": " + Utils.sRes.getString("Project.couldNotCopyFile"));
                    allSuccessful = false;
                }
            }
        }
        return allSuccessful;
    }

    //this will ensure that the intermediate and output paths are not files, nor have a parent that is a file
    //the failure error message is displayed here already.
    public boolean validateDirectories() {
        //first, find the nearest existing ancestor of the intermediate dir; it must not be a file
        File ancestor = new File(m_flags.get_intermediateDir());
        boolean found = false;
        // Walks up to the nearest existing ancestor. For "/a/b/c" where "/a/b" is a file, the
        // error names "/a/b". If no ancestor exists, the check passes.
        while(ancestor !=null){
            if(ancestor.exists()){
                found= true;
                break;
            }
            ancestor = ancestor.getParentFile();
        }

        if(found && ancestor.isFile()){
            showErrorMessageDialog(m_flags.get_intermediateDir(), Utils.sRes.getString("GeneralProp.intermediateDirError"), ancestor.getAbsolutePath(), Utils.sRes.getString("GeneralProp.intermediateDirAdvice"));
            return false;
        }
        //do the same thing to see if the output dir paths are fine.
        ancestor = new File(m_flags.get_outputDir());
        found = false;
        while(ancestor !=null){
            if(ancestor.exists()){
                found= true;
                break;
            }
            ancestor = ancestor.getParentFile();
        }

        if(found && ancestor.isFile()){
            showErrorMessageDialog(m_flags.get_outputDir(), Utils.sRes.getString("GeneralProp.outputDirError"), ancestor.getAbsolutePath(), Utils.sRes.getString("GeneralProp.outputDirAdvice"));
            return false;
        }

        //Check that the application output does not collide with the intermediate dir
        File outputDir = new File(m_flags.get_intermediateDir());
        File testFile = new File(m_flags.get_outputDir(),
                m_flags.get_outputName());

        // Only non-Windows "main" targets are checked. testFile is <outputDir>/<outputName>, so an
        // intermediate dir under that path is rejected.
        if(m_flags.getWrapperType().compareToIgnoreCase("main") == 0 && !PlatformInfo.isWindows() && Utils.isAncestor(testFile, outputDir)){

            showErrorMessageDialog(testFile.getAbsolutePath(),
                                              Utils.sRes.getString("GeneralProp.applicationNameError"),
                                              null,
                                              Utils.sRes.getString("GeneralProp.applicationNameAdvice"));
            return false;
        }
        return true;
    }
    // try to create a simple install script and return the file
    private File createInstallScript() {
        // Returns null outside Windows, so getFilesToPackage leaves the script out. The script is
        // rewritten each call, and any write error also returns null.
        if (!PlatformInfo.isWindows())
            return null;
        String instDir = m_flags.get_outputDir();
        if (!(new File(instDir).isAbsolute()))
            instDir = new File(m_location, instDir).getAbsolutePath();
        File scriptFile = new File(instDir, "_install.bat");

        String wrapperType = m_flags.getWrapperType();
        String script = "echo off\n" +
                        "echo Deploying project " + m_flags.get_outputFileNamePrefix();
        // Only COM and Excel projects carry a version in the echo line.
        if (wrapperType.compareToIgnoreCase("com") == 0 || wrapperType.compareToIgnoreCase("excel") == 0)
            script += ", version " + m_flags.getWrapper().getAdditionalProps(0);
        script += ".\n";

        // Add a run of MCRInstaller.exe if it exists
        script += "IF EXIST MCRInstaller.exe (\n" +
                  "echo Running MCRInstaller\n" +
                  "MCRInstaller.exe\n" +
                  ")\n";

        // Register the COM component
        if (wrapperType.compareToIgnoreCase("com") == 0 || wrapperType.compareToIgnoreCase("excel") == 0) {
            script += "echo Registering the component...\n" +
                      "IF EXIST MCRRegCOMComponent.exe (\n" +
                      "MCRRegCOMComponent.exe " + m_flags.get_outputFileNamePrefix() + "_" + m_flags.getWrapper().getAdditionalProps(0).replace('.','_') + ".dll \n" +
                      ") ELSE (\n" +
                      "regsvr32 " + m_flags.get_outputFileNamePrefix() + "_" + m_flags.getWrapper().getAdditionalProps(0).replace('.','_') + ".dll \n" +
                      ")\n";
        }
        script += "echo Installation complete.\n" +
                  "echo Please refer to the documentation for any additional setup steps.\n";

        FileOutputStream f = null;
        try {
            f = new FileOutputStream(scriptFile, false);
            f.write(script.getBytes());
            f.close();
        } catch (Exception e) {
            if (f != null) {
                try { f.close(); } catch (IOException ce) { }
            }
            return null;
        }
        return scriptFile;
    }

     /** use ML statements (MatlabMCR.evalConsoleOutput)  to 'zip' a vector of file names
      *  @param fileName name of the zip file to create
      *  @param filesToZip Vector of files to zip
      *  @return always true; the zip command runs asynchronously
      */
    public boolean zipFilesUsingML(String fileName, Vector<File> filesToZip) {
        MatlabMCR mcr = new MatlabMCR();
        // double single quotes so the name stays inside the MATLAB string literal
        String zipCmd = "zip('"+fileName.replace("'", "''")+"',"+Utils.vec2cell(filesToZip)+")";
 
        // This eval is non-blocking
        CompletionObserver co = new CompletionObserver() {
                public void completed(int nargout, Object eval) {}
        };
        // The observer does nothing and true is always returned, so callers cannot learn whether
        // the zip succeeded.
        mcr.evalConsoleOutput(zipCmd, co);
        return true;
    }

    int getNumberOfExportedCategories()
    {
        int numExported = 0;
        int numCategories = getCategories().size();

        while (numCategories-- > 0) {
            Category category = getCategory(numCategories);
            if (category.isExported()) {
                ++numExported;
            }
        }

        return numExported;
    }

    int getIndexOfLastExportedCategory()
    {
        // Scans from the end, so the highest exported index wins. -1 is returned when no category
        // is exported.
        int lastExportedIndex = -1;
        int numCategories = getCategories().size();

        while (numCategories-- > 0) {
            Category category = getCategory(numCategories);
            if (category.isExported()) {
                lastExportedIndex = numCategories;
                break;
            }
        }

        return lastExportedIndex;
    }

    Category getModelMutableCategory()
    {
        int    index    = getIndexOfLastExportedCategory();
        return (index >= 0 && getCategory(index).isModifiable()) ?
            getCategory(index) : null;
    }

    private void showErrorMessageDialog(String path, String errorMessage, String conflictingPath, String advice){
        MJLabel problem = null;
        String dialogMessage;
        // The conflicting path is shown in parentheses only when it is non-empty. The HTML wrapper
        // lets <br/> break lines in the label.
        if(conflictingPath != null && conflictingPath.length() != 0){
            dialogMessage = "<html><br/>" + path + ": "+ errorMessage +
                "<br/>" + " (" + conflictingPath+ "). " + advice + "</html>";
        }else{
            dialogMessage ="<html><br/>" + path + ": "+ errorMessage +
                                "<br/>" + advice + "</html>";
        }
        problem = new MJLabel(dialogMessage);
        MJOptionPane.showMessageDialog(null, problem, Utils.sRes.getString("Error"), MJOptionPane.ERROR_MESSAGE);
    }
}
