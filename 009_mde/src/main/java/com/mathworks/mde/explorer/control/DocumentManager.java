package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.FileInfoProvider;
import com.mathworks.api.explorer.NewFileTemplate;
import com.mathworks.api.explorer.Project;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.desk.actions.templates.SystemBasicTemplate;
import com.mathworks.mde.desk.actions.templates.SystemComprehensiveTemplate;
import com.mathworks.mde.desk.actions.templates.SystemSimulinkTemplate;
import com.mathworks.mde.explorer.ExplorerPrefs;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.providers.DefaultInfoProvider;
import com.mathworks.mde.explorer.providers.MATFileInfoProvider;
import com.mathworks.mde.explorer.providers.MFileInfoProvider;
import com.mathworks.mde.explorer.providers.MLPRJProvider;
import com.mathworks.mde.explorer.providers.RunnableFileInfoProvider;
import com.mathworks.mde.explorer.templates.BlankMFile;
import com.mathworks.mde.explorer.templates.ClassMFile;
import com.mathworks.mde.explorer.templates.FunctionMFile;
import com.mathworks.mde.explorer.templates.MdlFile;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

/**
 * <code>DocumentManager</code> is the central component of the model of
 * the Explorer. It manages the set of open projects, and allows you to
 * create, open, and manipulate documents. It also handles plugin tasks,
 * caching (amongst other things).
 */
public final class DocumentManager {
	private static final List<FileInfoProvider> sInfoProviders = new Vector<FileInfoProvider>();
	private static final List<NewFileTemplate> sNewFileTemplates = new Vector<NewFileTemplate>();
    private static final List<Project> sProjects = new Vector<Project>();
    private static final List<Project> sTentativeProjects = new Vector<Project>();
    private static final FileSystemCache sFileSystemCache = new FileSystemCache();
    private static DocumentList sProjectListScope;

	static {
		init();
        ProjectMonitor.init();
        RefreshDaemon.init();
	}

	private DocumentManager() {
	}

	/** Called at the time the class is first initialized. Resets the registered
	 *  providers, templates and projects.
	 */
    static void init() {
    	sInfoProviders.clear();
        sNewFileTemplates.clear();
        sProjects.clear();
        sTentativeProjects.clear();
        // A project file that fails to load is logged and skipped, so the rest still open.
        for (File projectFile : ProjectListManager.getProjectFiles()) {
        	try {
	            sProjects.add(ProjectSerializer.load(projectFile));
            } catch (IOException e) {
            	Log.logException(e);
            }
        }
        sProjectListScope = new ProjectList();
        
        // When the NO_PLUGINS preference is set, the plugin providers loaded by class name are not
        // registered.
        final boolean disablePlugins = ExplorerPrefs.NO_PLUGINS.getBoolean();

        if (!disablePlugins) { // Guard with a preference
        	addInfoProvider("com.mathworks.toolbox.simulink.project.SimulinkFileInfoProvider");
        	addInfoProvider("com.mathworks.toolbox.simulink.manifests.ManifestFileInfoProvider");
        	addInfoProvider("com.mathworks.webintegration.fileexchange.ui.explorer.FileExchangeInfoProvider");
        }

        if (DocumentMode.isProjectsEnabled()) {
	        addInfoProvider(new MLPRJProvider());
        }
        // Providers are kept in registration order, so DefaultInfoProvider comes after every more
        // specific provider.
        addInfoProvider(new MFileInfoProvider());
        addInfoProvider(new MATFileInfoProvider());
        addInfoProvider(new RunnableFileInfoProvider());
        addInfoProvider(new DefaultInfoProvider());
        
        addNewFileTemplate(new BlankMFile());
        addNewFileTemplate(new FunctionMFile());
        addNewFileTemplate(new ClassMFile());
        addNewFileTemplate(new SystemBasicTemplate());
        addNewFileTemplate(new SystemComprehensiveTemplate());
        addNewFileTemplate(new SystemSimulinkTemplate());
        // MdlFile is offered only when the Simulink folder exists under the MATLAB root.
        if (isSimulinkInstalled()) {
        	addNewFileTemplate(new MdlFile());
        }

        BuildController.init();
    }

	static boolean isSimulinkInstalled() {
		// The slashes are turned into the platform separator before the path is built.
		File simulinkDir = new File(
				Matlab.matlabRoot(), 
				"/toolbox/simulink/simulink".replace('/', File.separatorChar));
		return simulinkDir.exists() && simulinkDir.isDirectory();
	}
    
    static FileSystemCache getFileSystemCache() {
    	return sFileSystemCache;
    }

    /** Get the extension of project files created by the project manager.
     */
    public static String getProjectFileExtension() {
    	return ".mlprj";
    }

    /** Returns true if the character is valid in a project name, false
     * if not.
     * @param c The character to test.
     */
    public static boolean isValidProjectNameChar(char c) {
    	// Rejects the characters * : < > ? \ / |, which Windows does not allow in file names.
    	return "*:<>?\\/|".indexOf(c) < 0;
    }
    
    /** Returns a scope that contains all the projects */
    public static DocumentList getProjectList() {
    	return sProjectListScope;
    }

	/** Returns all projects registered with the DocumentManager.
	 */
	static List<Project> getProjects() {
		synchronized (sProjects) {
			// Returns a copy taken under the lock, so callers can iterate without holding it.
			return new Vector<Project>(sProjects);
		}
	}

    /** Returns a list of file exclusion options that should be offered in
     * the user's preferences.
     */
    public static List<String> getFileExclusionOptions() {
        return Arrays.asList("*.asv");
    }

    /** Returns a list of folder exclusion options that should be offered
     *  in the user's preferences.
     */
    public static List<String> getFolderExclusionOptions() {
        return Arrays.asList("CVS");
    }

    /** Registers a <code>FileInfoProvider</code> by class name. Nothing is
     * registered if the class cannot be found.
     * @param className Class name of the <code>FileInfoProvider</code> to add
     */
    public static void addInfoProvider(String className) {
    	// A class that cannot be found is ignored without logging. Instantiation failures,
    	// including a class that is not a FileInfoProvider, are logged, and nothing is added.
    	Class fipClass = null;
    	
		try {
		    fipClass = Class.forName(className);
		} catch (ClassNotFoundException cnfe) { }
    	
    	if (fipClass != null) {
        	try {
                addInfoProvider((FileInfoProvider) fipClass.newInstance());
            } catch (Exception e) {
                Log.logException(e);
            }
		}
    }

    public static void addInfoProvider(FileInfoProvider aInfoProvider) {
    	sInfoProviders.add(aInfoProvider);
    }
    
    static List<FileInfoProvider> getInfoProviders() {
        // An empty provider list is treated as a setup error, not as an empty result.
        if (sInfoProviders.size() == 0) {
            throw new IllegalStateException("No info providers are registered");
        }
        return new Vector<FileInfoProvider>(sInfoProviders);
    }

    /** Adds a template for creating new files.
     * @param aTemplate The template to add.
     */
    public static void addNewFileTemplate(NewFileTemplate aTemplate) {
        sNewFileTemplates.add(aTemplate);
    }

    /** Returns a list of all registered templates for creating new files.
     */
    public static List<NewFileTemplate> getNewFileTemplates() {
    	return new Vector<NewFileTemplate>(sNewFileTemplates);
    }
    

    /** Creates a new Directory as a subdirectory of a given DocumentList.
     * @param aParent The list to create a new Directory inside of.
     * @return The newly created Directory.
     * @throws IOException If the new Directory could not be created.
     */
    public static Document createNewDirectory(
        DocumentList aParent
    ) throws IOException {    
	    // Only DirectoryDocumentList parents are accepted; any other list fails the cast.
	    File parentFile = ((DirectoryDocumentList) aParent).getFile();
        File newDirFile;
        String name = "New Folder";
        int suffix = 2;
        // Tries "New Folder", then "New Folder (2)", "New Folder (3)" and so on. The bound stops
        // the suffix before it would overflow; in that case the name still exists, and mkdir fails
        // below.
        while (new File(parentFile, name).exists() && suffix < Integer.MAX_VALUE) {
            name = "New Folder (" + suffix + ")";
            suffix++;
        }
        
        newDirFile = new File(parentFile, name);
        // The existence check and mkdir are separate steps, so a folder created in between makes
        // mkdir return false and ends in the IOException.
        if (!newDirFile.exists() && newDirFile.mkdir()) {
            // The cache is told about the new folder before it is asked for its Document.
            sFileSystemCache.created(newDirFile);
	        return sFileSystemCache.retrieveSingleFile(newDirFile);
        }
        throw new IOException("Could not create " + newDirFile.getAbsolutePath());

    }

    /** Creates a file in the given parent directory using the given
     * new file template. The file will be given a unique name derived
     * from the template's default name. This will happen in a new thread. 
     * @param argTemplate The template to use to generate the new file.
     * @param argParent The parent directory in which we should create
     *        the file. Will be a Directory or Project.
     * @param finishCode Code that will be called with the new file's generated
     *        Document.
     * @param exceptionHandler Code that will be called if an IOException
     *        is triggered when generating the file.
     */
	public static void createNewFile(
		final NewFileTemplate argTemplate, 
		final DocumentList argParent,
		final ParameterRunnable<Document> finishCode,
		final ParameterRunnable<IOException> exceptionHandler) {

		// All file work runs off the calling thread, and both callbacks are posted to the event
		// dispatch thread. The IllegalArgumentException for other parent types is not caught here,
		// so neither callback runs for it.
		new Thread() {
			public void run() {
				try {
				    File parentDir;
				    if (argParent instanceof DirectoryDocumentList) {
				    	parentDir = ((DirectoryDocumentList) argParent).getFile();
				    } else if (argParent instanceof ProjectDocumentList) {
				    	parentDir = ((ProjectDocumentList) argParent).getProject().getProjectFile().getParentFile();
				    } else {
				    	throw new IllegalArgumentException("You can only add a file to a directory or a project");
				    }
					String defaultFileName = argTemplate.getDefaultFileName(parentDir);
					
                    // The name is split at the last dot. "untitled.m" gives "untitled" and ".m";
                    // "a.b.m" gives "a.b" and ".m"; a name with no dot gets an empty extension.
                    int lastDotIndex = defaultFileName.lastIndexOf(".");
                    String name = defaultFileName;
                    String extension = "";
                    if (lastDotIndex >= 0) {
                        name = defaultFileName.substring(0, lastDotIndex);
                        extension = defaultFileName.substring(lastDotIndex);
                    }
                    File newFile = FileUtils.getNextNamedFile(parentDir, name, extension, false, "", new FileFilter[0]);
                    
                    // The template receives the file name without its extension
                    String docName = newFile.getName();
                    lastDotIndex = docName.lastIndexOf(".");
                    if (lastDotIndex >= 0) {
                    	docName = docName.substring(0, lastDotIndex);
                    }
                    argTemplate.writeDefaultContent(newFile, docName);
                    
                    // The cache learns of the file before it is added to a project and before its
                    // Document is looked up for finishCode.
                    sFileSystemCache.created(newFile);
                    if (argParent instanceof ProjectDocumentList) {
                    	addFilesToProject(
                    		((ProjectDocumentList) argParent).getProject(), 
                    		Arrays.asList(new File[] { newFile }));
                    }
                    
					MJUtilities.runOnEventDispatchThread(
						finishCode, 
						sFileSystemCache.retrieveSingleFile(newFile));
				} catch (final IOException e) {
					MJUtilities.runOnEventDispatchThread(exceptionHandler, e);
				}
			}
		}.start();
	}

	/** Updates a new file with a given template. If the file already exists,
	 * its contents will be erased! This method should only be called immediately
	 * after a new file has been created. It won't add or remove the file from 
	 * a project.
	 * @param aDocument The document
	 * @param argTemplate The template to use to generate the new file.
	 */
	public static void updateNewFile(Document aDocument, NewFileTemplate argTemplate) throws IOException {
		// The template gets the file name without its last extension, as in createNewFile.
		String document_name = aDocument.getFile().getName();
		int lastDotIndex = document_name.lastIndexOf(".");
        if (lastDotIndex >= 0) {
            document_name = document_name.substring(0, lastDotIndex);
        }
        argTemplate.writeDefaultContent(aDocument.getFile(), document_name);
        
        sFileSystemCache.changed(aDocument.getFile());
	}

	/** Creates a new, tentative Project and returns it. This is intended 
	 * to facilitate the scenario where you need to create a blank project 
	 * and then immediately add files in some GUI. The project has to be
	 * committed or deleted afterwards.
	 * @see DocumentManager#deleteTentativeProject(Project)
	 * @see DocumentManager#commitTentativeProject(Project)
	 */
    public static Project createTentativeProject() {
        // With no creation root configured, the project goes into MATLAB's current folder.
        File createRoot = DocumentMode.getProjectCreationRoot();
        if (createRoot == null) {
	        createRoot = new File(MatlabPath.getCWD());
        }
        
        String projectName = createRoot.getName();
        if (projectName == null) {
	        projectName = FileUtils.getNextUntitledFile(
	        	createRoot, 
	        	getProjectFileExtension(), 
	        	new FileFilter[0]).getName();
        } else if (new File(createRoot, projectName + getProjectFileExtension()).exists()) {
	        projectName = FileUtils.getNextNamedFile(
	        	createRoot, 
	        	projectName, 
	        	getProjectFileExtension(), 
	        	true, 
	        	"", 
	        	new FileFilter[0]).getName();
        }
        
        // The extension is added only when the chosen name lacks it.
        if (!projectName.endsWith(getProjectFileExtension())) {
	        projectName = projectName + getProjectFileExtension();
        }
        
        Project newProject = new ProjectImpl(new File(createRoot, projectName));
        // The project is entered into both lists under one lock, so isTentative never sees it in
        // one list but not the other.
        synchronized (sProjects) {
	        sProjects.add(newProject);
	        sTentativeProjects.add(newProject);
        }
        DocumentNotifier.notifyProjectCreate(newProject);
        return newProject;
    }

    /** Commits a tentative Project that was returned by <code>createTentativeProject</code>.
     * If you don't like calling this, feel free not to, but you'll have to remove the 
     * tentative project if you decide you don't like it anymore.
     * @param aProject The project that was returned from <code>createTentativeProject</code>.
     * @throws IOException If the tentative project could not be saved to disk
     * @see #createTentativeProject
     * @see #deleteTentativeProject(Project) 
     */
    public static void commitTentativeProject(Project aProject) 
	throws IOException {
        synchronized (sProjects) {
	        // The project leaves the tentative list before saveIfNotTentative is called, so
	        // isTentative is already false for it when it is saved.
	        sTentativeProjects.remove(aProject);
        }
    		    	
   		ProjectSerializer.saveIfNotTentative(aProject);
        ProjectListManager.addProjectFile(aProject.getProjectFile());
    }

    /** Destroys a tentative Project that was returned by <code>createTentativeProject</code>.
     * @param aProject The tentative project to remove.
     * @see #createTentativeProject
     * @see #commitTentativeProject(Project) 
     */
    public static void deleteTentativeProject(Project aProject) {
        // Both lists share the sProjects lock. A tentative project was never given to
        // ProjectListManager, so nothing is removed there.
        synchronized (sProjects) {
            sTentativeProjects.remove(aProject);
	        sProjects.remove(aProject);
        }
        DocumentNotifier.notifyProjectRemove(aProject);
    }

    /** Checks whether a Project is tentative, in which case it was returned by
     * <code>createTentativeProject</code> and nobody has yet called <code>commitTentativeProject</code>
     * or <code>deleteTentativeProject</code> on it.
     * @param aProject The project to test.
     * @return True if the project is tentative, false if it is not.
     * @see #createTentativeProject
     * @see #commitTentativeProject(Project) 
     * @see #deleteTentativeProject(Project) 
     */
    public static boolean isTentative(Project aProject) {    	
    	synchronized (sProjects) {
	        return sTentativeProjects.contains(aProject);
        }
    }
    
    /** Adds Files to the given Project and saves it unless it is tentative,
     * as well as notifying listeners.
     * @param anAddTo The project to add the file to.
     * @param aFiles The files to add to the project.
     * @throws IOException If the project couldn't be saved
     */
    public static void addFilesToProject(final Project anAddTo, final List<File> aFiles) throws IOException {
 		((ProjectImpl) anAddTo).addFiles(aFiles); 
		
		// Listeners are notified only after a successful save. If the save throws, the files stay
		// added in memory but no event fires.
		ProjectSerializer.saveIfNotTentative(anAddTo);	
        DocumentNotifier.notifyAddToProject(anAddTo, aFiles);  	
    }

    /** Replaces a File in the given Project by another file and notifies listeners.
     * The project is saved unless it is tentative.
     * @param anAddTo The project to add the file to.
     * @param aOld The file to remove from the project. 
     * @param aNew The file to add to the project.
     * @throws IOException If the project couldn't be saved
     */
	public static void replaceFileInProject(Project anAddTo, File aOld, File aNew) throws IOException {
 		((ProjectImpl) anAddTo).removeFiles(Arrays.asList(new File[] {aOld})); 
 		((ProjectImpl) anAddTo).addFiles(Arrays.asList(new File[] {aNew})); 
		
		ProjectSerializer.saveIfNotTentative(anAddTo);	
		
		// The project contents are reported as changed, with the new file's Document added and the
		// old one removed.
		DocumentNotifier.notifyChanges(
			DocumentUtils.getProjectContents(anAddTo), 
			Arrays.asList(new Document[] { getFileSystemCache().retrieveSingleFile(aNew) }), 
			Arrays.asList(new Document[] { getFileSystemCache().retrieveSingleFile(aOld) }), 
			new Vector(0));  	
	}
    
    /** Removes Files from the given Project and saves it unless it is tentative. 
     * @param aProject The project to remove the file from.
     * @param aFiles The files to remove from the project.
     * @throws IOException If the project couldn't be saved
     */
    public static void removeFilesFromProject(final Project aProject, final List<File> aFiles) 
    throws IOException {
    	((ProjectImpl) aProject).removeFiles(aFiles);
    	
    	ProjectSerializer.saveIfNotTentative(aProject);
        DocumentNotifier.notifyRemoveFromProject(aProject, aFiles);
    }

    /** Adds the files and directories contained in a list to a Project recursively
     * and asynchronously.
     * @param argProject The project to add to.
     * @param argScope The DocumentList of contents to add
     * @param argExceptionHandler Code to call if an IOException occurs
     * @param argFinishCode Code to call when everything's finished
     */
	public static void addRecursiveAsynchronously(
		final Project argProject,
		final DocumentList argScope,
		final ParameterRunnable<IOException> argExceptionHandler,
		final Runnable argFinishCode) {

		new Thread() {
			public void run() {
				final Holder<Integer> counter = new Holder<Integer>();
				counter.set(0);
				addRecursive(argProject, argScope, counter, argExceptionHandler);
				if (argFinishCode != null) {
					// The counter counts scopes still being listed. Each addRecursive increments
					// it before its asynchronous listing starts, and decrements only after its
					// subdirectories have been handed to addRecursive, which increments for them
					// first. So it reaches zero only after the whole tree is done.
					while (counter.get() > 0) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							throw new IllegalStateException(e);
						}
					}
					argFinishCode.run();
				}
			}
		}.start();
	}
	
	private static void addRecursive(
		final Project argProject, 
		final DocumentList argScope,
		final Holder<Integer> argCounter,
		final ParameterRunnable<IOException> argExceptionHandler) {
		// Listing callbacks may run on other threads, so the counter is changed only under its own
		// lock.
		synchronized (argCounter) {
			argCounter.set(argCounter.get() + 1);
		}
		argScope.getDocumentsAsynchronously(new AsyncReceiver<Document>() {
			public boolean receive(Document d) {
				if (!d.isDirectory() && !isFileExcluded(d)) {
					try {
						addFilesToProject(argProject, Arrays.asList(new File[] { d.getFile() }));
					} catch (IOException e) {
						argExceptionHandler.run(e);
					}
				}
				return true;
			}
			public void finished() {
				// Subdirectories are walked only once this directory's own files have all been
				// received. Excluded folders are skipped along with everything below them.
				for (DocumentList list : argScope.getChildrenSynchronously()) {
					if (!isDirectoryExcluded(list)) {
						addRecursive(argProject, list, argCounter, argExceptionHandler);
					}
				}
				synchronized (argCounter) {
					argCounter.set(argCounter.get() - 1);
				}
			}
		});
	}

	private static boolean isDirectoryExcluded(DocumentList argList) {
		File f = ((DirectoryDocumentList) argList).getFile();

		for (String excl : ExplorerPrefs.BUILTIN_PROJECT_FOLDER_EXCL.getStringList()) {
			// Folders are matched by exact, case-sensitive name, against the built-in and custom
			// lists.
			if (excl.equals(f.getName())) {
				return true;
			}
		}
		for (String excl : ExplorerPrefs.CUSTOM_PROJECT_FOLDER_EXCL.getStringList()) {
			if (excl.equals(f.getName())) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isFileExcluded(Document aDocument) {
		for (String excl : ExplorerPrefs.BUILTIN_PROJECT_FILE_EXCL.getStringList()) {
			// Blank entries are skipped, and a pattern must match the whole document name.
			if (excl.trim().length() > 0) {
				Pattern pattern = DocumentUtils.compileFileExclusion(excl);
				Matcher matcher = pattern.matcher(aDocument.getName());
				if (matcher.matches()) {
					return true;
				}
			}
		}
		for (String excl : ExplorerPrefs.CUSTOM_PROJECT_FILE_EXCL.getStringList()) {
			if (excl.trim().length() > 0) {
				Pattern pattern = DocumentUtils.compileFileExclusion(excl);
				Matcher matcher = pattern.matcher(aDocument.getName());
				if (matcher.matches()) {
					return true;
				}
			}
		}
		return false;		
	}	

	/** Grabs a DocumentContext representing the ProjectListPath property
	 * of the Explorer.
	 */
	public static DocumentContext openProjectList() {
		return new DocumentContextImpl(sProjectListScope);
	}

    /** Opens a <code>DocumentList</code> representing the contents of a Project.
     * @param argFile The project file to open. This will
     *        ideally be an absolute path.
     */
    public static DocumentList openProject(File argFile) throws IOException {
        // Iterates over a copy so other threads can change the list meanwhile. File.equals
        // compares path strings, so a relative path does not match the absolute path of a project
        // already open, and a second copy is loaded.
        for (Project p : new Vector<Project>(sProjects)) {
        	if (p.getProjectFile().equals(argFile)) {
        		return DocumentUtils.getProjectContents(p);
        	}
        }
        
        // The project is loaded outside the lock; only the registration happens under it.
        Project p = ProjectSerializer.load(argFile);
        synchronized (sProjects) {
        	sProjects.add(p);
			ProjectListManager.addProjectFile(argFile);	
        }
        
        DocumentNotifier.notifyProjectOpen(p);
        return DocumentUtils.getProjectContents(p);
    }

    /** Removes a project from the list of projects and fires ProjectRemoved
     *  events and whatnot.
     */
    public static void removeProject(Project argProject) throws IOException {
    	synchronized (sProjects) {
	        sProjects.remove(argProject);
	        ProjectListManager.removeProjectFile(argProject.getProjectFile());
        }
        
        DocumentNotifier.notifyProjectRemove(argProject);
    }
    
    /** Removes a project from the list of projects and replaces it by a given
     * path, firing ProjectReplace events and all other that.
     * @param argProject The project to replace
     * @param argNewPath The file to replace it with.
     */
    public static void replaceProject(Project argProject, File argNewPath)
    throws IOException {
    	Project newProject;
    	
    	// The old project is removed before the new one is loaded. If the load throws, the old
    	// project stays removed and no replace event fires.
    	synchronized (sProjects) {
    		sProjects.remove(argProject);
			ProjectListManager.removeProjectFile(argProject.getProjectFile());
			newProject = ProjectSerializer.load(argNewPath);
	        sProjects.add(newProject);
	        ProjectListManager.addProjectFile(argNewPath);
        }
        
        DocumentNotifier.notifyProjectReplace(argProject, newProject);
    }

    /** Retrieves a <code>DocumentContext</code> containing the contents
     * of the directory pointed to by the given <code>File</code>, which
     * is presumed to point to a directory.
     */
    public static DocumentContext open(File aFile) {
		// Throws for anything that is not a directory instead of returning an empty context.
		if (!DocumentUtils.isDirectory(aFile)) {
			throw new IllegalArgumentException("Not a directory: " + aFile);
		}
		return new DocumentContextImpl(new DirectoryDocumentList(aFile));
	}

	/** Retrieves a <code>DocumentContext</code> containing the contents
	 * of the given <code>DocumentList</code>.
	 */
	public static DocumentContext open(DocumentList aList) {
		return new DocumentContextImpl(aList);
	}

	/** Checks to see whether a document list is still a valid one. For example, if
	 * you have a project and you remove it while browsing through one of its inner
	 * directories, it'll still be valid.
	 * @param aScope The document list to test.
	 * @return true if the scope is valid, false otherwise.
	 */
	public static boolean isValid(DocumentList aScope) {
		if (aScope instanceof ProjectDocumentList) {
			// A project scope stays valid while its project is registered, and a directory scope
			// while its folder exists. Any other scope counts as valid.
			return sProjects.contains(DocumentUtils.getProject(aScope));
		} else if (aScope instanceof DirectoryDocumentList) {
			return ((DirectoryDocumentList) aScope).getFile().exists();
		} else {
			return true;
		}
	}

	/** Refreshes a set of <code>Document</code>s. The set need
	 * not be all the <code>Document</code>s in a single
	 * <code>DocumentContext</code>.
	 */
	public static void refresh(List<Document> argScope) {
		// Documents are grouped by their parent directory list, so the cache gets one call per
		// directory.
		for (Map.Entry entry : 
			DocumentUtils.groupByDirectory(
				argScope.toArray(new Document[argScope.size()])).
				entrySet()) {

			sFileSystemCache.contentsChanged(
				((DirectoryDocumentList) entry.getKey()).getFile(),
				DocumentUtils.documentsToFiles((List) entry.getValue()));
		}
	}

	/** Refreshes a single <code>DocumentList</code>. The
	 * scope has to be a <code>DocumentList</code> used
	 * to navigate a file system (i.e. a project list, a project,
	 * or a directory).
	 */
	public static void refresh(DocumentList argScope) {
		// For a project, only the project's files are refreshed, grouped by folder. For the
		// project list, each project file is refreshed in its own folder. For a directory, the
		// whole folder is refreshed. Other scopes are ignored.
		if (argScope instanceof ProjectDocumentList) {
			List<File> files = ((ProjectDocumentList) argScope).getProject().getFiles();
			for (Map.Entry entry : 
				DocumentUtils.groupByDirectory(
					files.toArray(new File[files.size()])).
					entrySet()) {

				sFileSystemCache.contentsChanged(
					(File) entry.getKey(),
					(Collection) entry.getValue());
			}
		} else if (argScope instanceof ProjectList) {
            for (Project p : new Vector<Project>(sProjects)) {
            	sFileSystemCache.contentsChanged(
            		p.getProjectFile().getParentFile(), 
            		Arrays.asList(new File[] { p.getProjectFile() }));
            }
		} else if (argScope instanceof DirectoryDocumentList) {
			sFileSystemCache.contentsChanged(
				((DirectoryDocumentList) argScope).getFile());
		}
	}

	/** Returns an icon corresponding to a file.
	 * @param argFile The file to get an icon for
	 */
	public static Icon getFileIcon(File argFile) {
		return sFileSystemCache.getInfo(argFile).getIcon();
	}

    /** Retrieves an existing <code>Document</code> given a 
     * file that points to it.
     */
    public static Document retrieveDocument(File argFile) {
        return sFileSystemCache.retrieveSingleFile(argFile);
    }
}
