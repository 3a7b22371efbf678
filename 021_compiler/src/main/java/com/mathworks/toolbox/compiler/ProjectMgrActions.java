/*
 * Builds the Swing actions of a compiler project manager: save, add and remove files, add
 * categories, build, package, close, properties, component info, clearing output, help and
 * renaming. Every action reads the current project through the shared tree panel field and reports
 * through display() or the output window field, both of which may be null. The actions are created
 * by field initializers before either field is set, so their constructor-time validate calls see
 * no project, and setPrjTreePanel or validateActions must run afterwards to enable them. Build
 * saves the project, prepares directories and runs mcc in MATLAB. Its listener then writes
 * build.log, moves files and re-enables build, package and component info.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.action.AbstractSaveAction;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Class that initializes all the actions of Project Manager.
 * It accesses the current project tree to perform an action on it.
 * The output window is used to show the build and packaging results.
 */
 
public class ProjectMgrActions {


    /* private variables */
    private PrjTreePanel m_prjTree;
    /**
     * One instance per action, created when this object is built; each accessor returns the same
     * instance, so every caller shares its enabled state.
     */
    private SaveAction m_save = new SaveAction();
    private AddFileAction m_addFile = new AddFileAction();
    private EditFileAction m_editFile = new EditFileAction();
    private AddClassAction m_addClass = new AddClassAction();
    private DeleteAction m_delete = new DeleteAction();
    private DeleteAllFiles m_deleteAll = new DeleteAllFiles();
    private BuildPrjAction m_build = new BuildPrjAction();
    private PackagePrjAction m_package = new PackagePrjAction();
    private RenameAction m_rename = new RenameAction();
    private CloseAction m_close = new CloseAction();
    private PropertiesAction m_prop = new PropertiesAction();
    private ComponentInfoAction m_compInfo = new ComponentInfoAction();
    private ClearOutputPane m_clearOutputPane = new ClearOutputPane();
    private HelpAction m_help = new HelpAction();
    private RenameOutputAction m_renameOutput = new RenameOutputAction();

    /**
     * May stay null; display, build, package and clear each check it before using it.
     */
    private OutputWindow m_outputWindow;

    /* Constructors */
    public ProjectMgrActions() {
        // Leaves both collaborators null, so actions whose validate needs a project stay disabled
        // until setPrjTreePanel is called.
        m_prjTree = null;
        m_outputWindow = null;
    }
    /**
     * The actions were already built by the field initializers with a null panel, so they keep
     * their constructor-time enabled state until validateActions or setPrjTreePanel runs.
     */
    public ProjectMgrActions(PrjTreePanel aPrjTreePanel, OutputWindow anOutWind) {
        m_prjTree = aPrjTreePanel;
        m_outputWindow = anOutWind;
    }

    /* Assign a Tree Panel to all the actions */
    public void setPrjTreePanel(PrjTreePanel aPrjTreePanel) {
        m_prjTree = aPrjTreePanel;
		// Re-evaluates only the project-dependent actions; edit, delete, delete-all, help and
		// clear are not touched here.
		validateActions();
    }

    /* Assign an OutputWindow to all the actions */
    public void setOutputWindow(OutputWindow anOutWind) {
        m_outputWindow = anOutWind;
		// Of all the actions, only the clear action's validate reads the output window.
		m_clearOutputPane.validate();
    }

    /**
     * Utility function to display data to the output window if there is one available
     * if not display the developer facing command prompt
     * for information purposes we do indicate here whether err or not it was
     **/
    public void display(boolean append, int err, String msg){
        // With a window, append chooses between its append and display methods; without one, the
        // message goes to a standard stream.
        if (m_outputWindow != null) {
            if ( append ) {
                m_outputWindow.append(err, msg);
            } else {
                m_outputWindow.display(err, msg);
            }
        } else {
            // Only err == 1 goes to standard error; 0, or any other value such as 2, goes to
            // standard output.
            if ( err == 1 ) {
                System.err.println( msg );
            } else {
                System.out.println( msg );
            }
        }
    }

    /**
     * Accessors
     */
    public MJAbstractAction getSaveAction() {   return m_save;   }
	/**
	 * Plain getters; the project manager wires these shared instances into its menus and toolbars.
	 */
	public MJAbstractAction getAddFileAction() { return m_addFile; }
	public MJAbstractAction getAddClassAction() { return m_addClass;}
	public MJAbstractAction getDeleteAction() {	return m_delete; }
	public MJAbstractAction getDeleteAllAction() { return m_deleteAll; }
	public MJAbstractAction getBuildPrjAction() { return m_build;  }
	public MJAbstractAction getPackagePrjAction(){ 	return m_package; }
	public MJAbstractAction getRenameAction() {		return m_rename; }
	public MJAbstractAction getCloseAction() { 	return m_close;	}
	public MJAbstractAction getPropertiesAction() { return m_prop; }
	public MJAbstractAction getComponentInfoAction() { return m_compInfo; }
	public MJAbstractAction getClearOutputWindow() { return m_clearOutputPane; }
	public MJAbstractAction getEditFileAction() { return m_editFile; }
	public MJAbstractAction getHelpAction() { return m_help; }
    public MJAbstractAction getRenameOutputAction() { return m_renameOutput; }


    /**
     * Removes every backspace of the string (s) together with the character preceding it
     * and returns the clean string.
     **/
    private static String clean( String s ) {
        // The class [^\b] matches any character except the backspace character, so each match is
        // one character plus the backspace that erases it.
        final Pattern pattern = Pattern.compile( "[^\b]\b" );
        Matcher matcher = pattern.matcher( s );
        // One replaceAll is not enough for runs of backspaces. For "ab\b\bc" the first pass
        // removes only "b\b", leaving "a\bc"; the second pass removes "a\b", giving "c". The loop
        // repeats until find() fails.
        while( matcher.find() ) {
            s = matcher.replaceAll( "" );
            matcher = pattern.matcher( s );
        }
        return s;
    }

    /* Disable all the actions */
    public void disableAll() {
        // The clear-output action is not disabled here; it depends on the output window, not on
        // the project.
        m_save.setEnabled(false);
        m_addFile.setEnabled(false);
        m_editFile.setEnabled(false);
        m_addClass.setEnabled(false);
        m_delete.setEnabled(false);
        m_deleteAll.setEnabled(false);
        m_build.setEnabled(false);
        m_package.setEnabled(false);
        m_rename.setEnabled(false);
        m_close.setEnabled(false);
        m_prop.setEnabled(false);
        m_compInfo.setEnabled(false);
        m_help.setEnabled(false);
        m_renameOutput.setEnabled(false);
    }

    /* Revalidate the actions that depend on the project */
    public void validateActions() {
        // Edit, delete, delete-all, help and clear-output are left out; their enabled state is set
        // elsewhere.
        m_save.validate();
        m_close.validate();
        m_addFile.validate();
        m_addClass.validate();
        m_build.validate();
        m_package.validate();
        m_rename.validate();
        m_prop.validate();
        m_compInfo.validate();
        m_renameOutput.validate();
    }

    //
    // Here are all the action names defined
    //
    /**
     * Save
     **/
    class SaveAction extends AbstractSaveAction {

        /**
         * The call to validate is immediately overridden by setEnabled(false), so Save always
         * starts disabled.
         */
        public SaveAction() {
            setTip( Utils.sRes.getString( "ProjectMgrActions.saveTip" ) );
            validate();
            setEnabled( false );
        }

        /**
         * Enabled only when a panel is set, it holds a project, and the project manager reports
         * unsaved changes.
         */
        public void validate(){
            if (m_prjTree != null &&
                m_prjTree.getProject() != null &&
                ProjectMgr.getInstance().isPrjModified() ) {
                setEnabled(true);
            } else {
                setEnabled( false );
            }
        }

        /**
         * Reads the project without a null check, relying on validate having enabled the action
         * only when a project is loaded.
         */
        public void actionPerformed(ActionEvent e) {
            Project currPrj;
            currPrj = m_prjTree.getProject();
            // The flags are cleared only when the save succeeds and the project manager client is
            // on the desktop; otherwise the project stays marked modified.
            if (currPrj.save() && MatlabDesktopServices.getDesktop().hasClient(ProjectMgr.TITLE)) {
                ProjectMgr.getInstance().setDirtyFlag( false );
                ProjectMgr.getInstance().setPrjModified( false );
            }
            return;
        }
    }

    /**
     * Add Files to Category / Project
     */
    class AddFileAction extends MJAbstractAction {
        /**
         * Loaded from the classpath; a missing resource yields an icon with no image rather than
         * an exception at this point.
         */
        public final ImageIcon ICON = new ImageIcon(AddFileAction.class.getResource("/com/mathworks/toolbox/compiler/images/file_add.gif"));
        final String TITLE = Utils.sRes.getString( "ProjectMgrActions.addFileTitle" );

        /**
         * setEnabled(true) is overridden by validate, which disables the action while no project
         * is set.
         */
        public AddFileAction(){
            super();
            setButtonOnlyIcon( ICON );
            setEnabled(true);
            setName( Utils.sRes.getString( "ProjectMgrActions.addFileMenu" ) );
            validate();
        }

        /**
         * Check actions validity. If any actions shouldn't be called disable it.
         * If some actions have already been called disable.
         */
        public void validate() {
            // With no selection the action is enabled, because files are then added to the project
            // node itself.
            if (m_prjTree != null && m_prjTree.getProject() !=null ){
                TreePath[] selPaths = m_prjTree.getProjectTree().getSelectionPaths();

                if (selPaths != null) {   // some are selected
                    /* Check if all accepts at least another file */
                    for (int i=0; i< selPaths.length; i++) {
                        // A path of length 3 is project, category, file. Selecting any file node
                        // disables the action, since files are added to categories or to the
                        // project.
                        if (selPaths[i].getPathCount() > 2) {
                            setEnabled(false);

                            return;
                        }

                        // A selected category that is already full disables the action. For
                        // example, a maximum of 1 with 1 child gives 1 >= 1, so it is disabled.
                        if (((DefaultMutableTreeNode) (selPaths[i].getLastPathComponent())).getUserObject() instanceof Category){
                            Category cat = (Category) (((DefaultMutableTreeNode) (selPaths[i].getLastPathComponent())).getUserObject());
                            if (cat.getChildren().size() >= cat.getMaxFileCount()){
                                setEnabled(false);
                                return;
                            }
                        }

                    }
                }

                setEnabled(true);

            } else {
                setEnabled(false);
            }
        }

        /**
         * Two routes: a scripted test-mode route with no dialog, and a file chooser whose filters
         * and multi-select setting depend on the selected node.
         */
        public void actionPerformed(ActionEvent e) {
            if (m_prjTree !=null && m_prjTree.getProject() !=null){
                TreePath selPath = m_prjTree.getProjectTree().getSelectionPath();

                /* To allow for automated QE tests */
                if (Utils.isQeTestMode()) {
                    final File[] files = Utils.getQeTestFiles();
                    if( files == null || files.length <= 0 ) {
                        return;
                    }
                    /**
                     * just add everything in the file list specified
                     * with no additional checks since that will be done internally
                     **/
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run(){
                            for( int i = 0; i < files.length; i++ ) {
                                if( files[i].exists() ) {
                                    m_prjTree.addFileToProjectNode( files[i] );
                                }
                            }

                            // Build enablement depends on the file count of the first category, so
                            // it is rechecked after adding.
                            m_build.validate();
                        }
                    } );
                    return;

                }
                // If the MATLAB working directory is null or empty, the chooser falls back to the
                // JVM's user.dir property.
                final String currMlabDir = com.mathworks.jmi.MatlabPath.getCWD();
                String absCurDir = currMlabDir;
                if (absCurDir == null || absCurDir.length() == 0) {
                    absCurDir = System.getProperty( "user.dir" );
                }
                /* open file chooser in the current directory */
                final MJFileChooserPerPlatform fc =new MJFileChooserPerPlatform(absCurDir);
                // Turning off the accept-all filter restricts the chooser to the filters added
                // below.
                fc.setAcceptAllFileFilterUsed(false);

                FileExtensionFilter[] fileFilters=null;
                final Category currCat;
                // A missing selection or the root path means the project: an all-files filter,
                // several files may be picked, and currCat is null, which chooses the add route in
                // the callback.
                if (selPath == null || selPath.getPathCount() ==1) { //Project
                    fileFilters=new FileExtensionFilter[1];
                    fileFilters[0] = FileFilters.ALLFILES;
                    fc.setMultiSelectionEnabled(true);
                    currCat = null;
                } else {
                    DefaultMutableTreeNode node =(DefaultMutableTreeNode) selPath.getLastPathComponent();
                    /* If a File is selected use the filters of its parent category,
                         * if a Category is selected use its own filters
                         * (Tree has 3 levels).
                         */
                    Category cat;
                    // The tree has three levels, so a path of 3 is a file and its parent node
                    // holds the category; a path of 2 is the category itself.
                    if (selPath.getPathCount() ==3) { //File
                        cat = (Category)((DefaultMutableTreeNode)node.getParent()).getUserObject();
                    } else {
                        cat =(Category)node.getUserObject();
                    }
                    currCat = cat;
                    fileFilters = cat.getFileFilters();
                    // Multi-select is offered only when the category accepts more than one file; a
                    // maximum of 1 gives a single-file chooser.
                    fc.setMultiSelectionEnabled(cat.getMaxFileCount()  >1 ? true : false);
                }

                // Null entries in a category's filter array are skipped rather than passed to the
                // chooser.
                for (int i=0; i< fileFilters.length; i++) {
                    if (fileFilters[i] != null) {
                        fc.addChoosableFileFilter(fileFilters[i]);
                    }
                }
                // The result arrives through this listener, not as a return value; files are added
                // only when the state is APPROVE_OPTION and a selected file exists.
                fc.showOpenDialog(null, new ChangeListener(){
                    public void stateChanged(ChangeEvent e) {
                        final MJFileChooserPerPlatform chooser = (MJFileChooserPerPlatform) e.getSource();
                        if ((chooser.getState()==javax.swing.JFileChooser.APPROVE_OPTION)
                            && (chooser.getSelectedFile()!=null)){
                            // The tree is changed later on the Swing event thread rather than
                            // inside the chooser's state-change callback.
                            SwingUtilities.invokeLater( new Runnable() { public void run(){
                                File[] selectedFiles = null;

                                // A single-select chooser is read with getSelectedFile and wrapped
                                // in a one-element array, so both branches below receive an array.
                                if (!chooser.isMultiSelectionEnabled()) {
                                    selectedFiles = new File[1];
                                    selectedFiles[0] =chooser.getSelectedFile();

                                } else {
                                    selectedFiles = chooser.getSelectedFiles();

                                }
                                /* Even if only one file is selected make sure that the add functions gets an array */
                                if (currCat != null) {
                                    // The category route passes null as the node, leaving the tree
                                    // panel to pick the target node.
                                    m_prjTree.addFilesToNode(null, selectedFiles);

                                } else {
                                    for (int i=0; i< selectedFiles.length; i++) {
                                        m_prjTree.addFileToProjectNode(selectedFiles[i]);
                                    }
                                }
                                /* Validate the build action */
                                m_build.validate();
                            }
                            });
                        }
                    }
                } );
            }
        }
    }

    /**
     * Edit a File.
     * Opens a User Specified Editor
     */
    class EditFileAction extends MJAbstractAction {

        /**
         * Starts disabled and has no validate, so only code elsewhere that calls setEnabled can
         * enable it.
         */
        public EditFileAction(){
            setEnabled(false);
            setName( Utils.sRes.getString("ProjectMgrActions.editFile") );
            setTip( Utils.sRes.getString("ProjectMgrActions.editFileTip") );

        }

        public void actionPerformed(ActionEvent e) {
            if (m_prjTree == null) {
                return;
            }
            m_prjTree.editFile();
        }
    }

    /**
     * Add a category
     */
    class AddClassAction extends MJAbstractAction {
        public final ImageIcon ICON = new ImageIcon(AddClassAction.class.getResource("/com/mathworks/toolbox/compiler/images/class_addnew.gif"));

        public AddClassAction(){
            super();
            setButtonOnlyIcon( ICON );
            setEnabled(true);
            setName( Utils.sRes.getString("ProjectMgrActions.addClass") );
            setTip( Utils.sRes.getString("ProjectMgrActions.addClassTip") );
			validate();
        }

		/**
		 * The wrapper types listed below disable adding categories; any other type enables it. For
		 * example, "com" is enabled and "WINMAIN" is disabled, because only the WinMain test
		 * ignores case.
		 */
		public void validate(){
			if (m_prjTree != null && m_prjTree.getProject() !=null) {
			    /* Check if the wrapper allows multiple categories */
				String aWrap = m_prjTree.getProject().getFlags().getWrapperType();
				if (aWrap.compareTo("main") !=0 && aWrap.compareToIgnoreCase("WinMain") != 0 &&
					aWrap.compareTo("lib") !=0 && aWrap.compareTo("cpplib") != 0 &&
					aWrap.compareTo("mlib") != 0 && aWrap.compareTo("excel") != 0) {
					setEnabled(true);

				} else {
					setEnabled(false);
				}

			} else {
				setEnabled(false);
			}
		}

        public void actionPerformed(ActionEvent e) {
            if (m_prjTree == null) {
                return;
            }
            m_prjTree.addCategory();
        }
    }

    /**
     * Delete a categories and files from a category
     */
    class DeleteAction extends MJAbstractAction {
        public final ImageIcon ICON = new ImageIcon(DeleteAction.class.getResource("/com/mathworks/toolbox/compiler/images/edit_delete.gif"));

        /**
         * The Delete key with no modifiers is bound as its accelerator; it starts disabled.
         */
        public DeleteAction(){
            super();
            setButtonOnlyIcon( ICON );
            setEnabled( false );
            setName( Utils.sRes.getString("ProjectMgrActions.removeMenu" ) );
            setTip( Utils.sRes.getString("ProjectMgrActions.removeTip" ));
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        }

        /**
         * Empty, so the enabled state stays whatever other code last set.
         */
        public void validate() {
        }

        public void actionPerformed(ActionEvent e) {
            if (m_prjTree == null) {
                return;
            }

            m_prjTree.deleteCurrentNode();
            // Deleting can empty the first category, so build enablement is rechecked.
            m_build.validate();
        }
    }

    /**
     * Delete all files from a category or the proj if a Node is a proj
     */
    class DeleteAllFiles extends MJAbstractAction {
        public final ImageIcon ICON = new ImageIcon(DeleteAllFiles.class.getResource("/com/mathworks/toolbox/compiler/images/edit_delete.gif"));

        public DeleteAllFiles(){
            super();
            setButtonOnlyIcon( ICON );
            setEnabled( false );
            setName( Utils.sRes.getString("ProjectMgrActions.deleteAllMenu") );
            setTip( Utils.sRes.getString("ProjectMgrActions.deleteAllMenuTip") );
			validate();
        }

        /**
         * Empty; enabling is left to other code.
         */
        public void validate() {
        }

        public void actionPerformed(ActionEvent e) {
            if (m_prjTree == null) {
                return;
            }
            m_prjTree.deleteAllFilesFromCurrentNodes();
            // Both build and package are rechecked, since removing files can change whether either
            // can proceed.
            m_build.validate();
            m_package.validate();
        }
    }

    /**
     *  Build Project After Saving it.
     *  The project gets saved and then is built with the mcc command.
     */
    class BuildPrjAction extends MJAbstractAction {
        public final ImageIcon ICON = new ImageIcon(BuildPrjAction.class.getResource("/com/mathworks/toolbox/compiler/images/project_build.gif"));
        public BuildPrjAction() {
            super();
            setButtonOnlyIcon( ICON );
            setName(Utils.sRes.getString("ProjectMgrActions.buildMenu") );
            setTip(Utils.sRes.getString("ProjectMgrActions.buildTip") );
            // Uses the platform menu-shortcut modifier plus B, for example Ctrl+B or Cmd+B.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, MENU_SHORTCUT_KEY_MASK ));
			validate();
        }

		/**
		 * Enabled only when the first category holds at least one file; the others are ignored.
		 * For example, first category empty and second with 3 files gives disabled. Assumes the
		 * project has at least one category.
		 */
		public void validate() {
			if (m_prjTree != null && m_prjTree.getProject() !=null) {
				/* check that there are some files in the Proj */
				boolean fileExists = true;
				Category mainCat = m_prjTree.getProject().getCategories().elementAt(0);
				if (mainCat.getChildren().size() <=0) {
					fileExists = false;
				}

				setEnabled(fileExists);

			} else {
				setEnabled(false);
			}
		}

        /**
         * Steps in order: save, create directories, check the options file, log the command,
         * validate the files, disable build and package, switch the working directory, delete
         * stale outputs, then run mcc with a listener that restores everything.
         */
        public void actionPerformed(ActionEvent e) {
            if (m_prjTree == null) {
                return;
            }
            // Saving first means the project file that mcc -F reads holds the current settings.
            if (m_prjTree.getProject().save() && MatlabDesktopServices.getDesktop().hasClient(ProjectMgr.TITLE)) {
                ProjectMgr.getInstance().setPrjModified( false );
            }

            CompilerFlags cf = m_prjTree.getProject().getFlags();
            File inter, outDir;
            String loc = m_prjTree.getProject().getLocation();

            // A relative intermediate dir is resolved against the project location; "build" with
            // location "/p" gives "/p/build".
            if(new File(cf.get_intermediateDir()).isAbsolute())
                inter = new File(cf.get_intermediateDir()).getAbsoluteFile();
            else
                inter = new File(loc, cf.get_intermediateDir());

            // A failure to create the intermediate dir shows a dialog and aborts the build.
            if (!inter.exists()) {
                if (!inter.mkdirs()) {
                    MJOptionPane.showMessageDialog(null, new MJLabel(inter.getAbsolutePath() + ": " + Utils.sRes.getString("Project.couldNotCreateDir")));
                    return;
                }
            }

            if(new File(cf.get_outputDir()).isAbsolute())
                outDir = new File(cf.get_outputDir()).getAbsoluteFile();
            else
                outDir = new File(loc, cf.get_outputDir());

            // Unlike the intermediate dir, a failure here only shows a dialog and the build
            // continues.
            if (!outDir.exists()) {
                if (!outDir.mkdirs()) {
                    MJOptionPane.showMessageDialog(null, new MJLabel(outDir.getAbsolutePath() + ": " + Utils.sRes.getString("Project.couldNotCreateDir")));
                }
            }

            // A null or blank path falls back to the default options file.
            String optsFile = m_prjTree.getProject().getFlags().get_optsFilePath();

            if (optsFile == null || optsFile.trim().length()==0) {
                optsFile = Utils.getDefaultOptsFile();
            }

            // Only java and dotnet wrappers skip the options-file check; for any other type a
            // missing or non-regular file logs a message and stops the build, after the save and
            // directory creation have already happened.
            if (m_prjTree.getProject().getFlags().getWrapperType().compareToIgnoreCase("java") !=0 &&
				m_prjTree.getProject().getFlags().getWrapperType().compareToIgnoreCase("dotnet") !=0) {
	            /* check that there is an valid opts file specified or opts file was empty */
    	        if (!((new File(optsFile)).exists() && (new File(optsFile)).isFile() )) {
        	        display(false, 0, Utils.sRes.getString("ProjectMgrActions.noOptsFile"));
            	    return;
	            }
            }
            /* build a cmd to be displayed in the log window; quotes are doubled for the MATLAB string */
            String mbParam = "mcc -F '" + new File( m_prjTree.getProject().getLocation(),
                                                   m_prjTree.getProject().getName()).getAbsolutePath().replace("'", "''") + "'";

			// The timestamp uses the local default zone, for example "2000-01-31 13:05:09" for
			// that pattern.
			Calendar dateToday = Calendar.getInstance(TimeZone.getDefault());
			SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			String today="";
			df.setTimeZone(TimeZone.getDefault());

            // Wraps mcc output in pre tags so the HTML output pane keeps its line breaks and
            // spacing.
            final String HTML_ECLOSE = "\n\n<pre>\n";
            final String HTML_STOP = "\n</pre>\n\n";
            /* Display the command as hyperlink to a matlab command */
            display( false, 0, Utils.sRes.getString("ProjectMgrActions.buildOutput") +
                                    "( " + df.format( dateToday.getTime() ) + ").<p/><p/>" +
                                    "<a href=\"matlab:" + mbParam + "\">" + mbParam + "</a>" + "<p/><p/>" );

            if (m_outputWindow != null) {
                m_outputWindow.setStatus(Utils.sRes.getString("ProjectMgrActions.progressStatus"));
            }

            /* validate */
            if ( !m_prjTree.getProject().checkFileValidity() ){            
                display( true, 1, Utils.sRes.getString("ProjectMgrActions.didNotBuildDueToPrj") );
                if (m_outputWindow != null) {
                    m_outputWindow.setStatus(Utils.sRes.getString("ProjectMgrActions.completedStatus"));
                }
                m_build.setEnabled( true );
                m_package.validate();
                return;
            }

            // Build and package stay disabled until the listener re-enables build and rechecks
            // package.
            setEnabled(false);
            m_package.setEnabled(false);
            /* Set to wait cursor while Matlab running */
            final String currMlabDir = com.mathworks.jmi.MatlabPath.getCWD();
            synchronized (currMlabDir) {
                // mcc runs with the project folder as the MATLAB working directory.
                MatlabPath.setCWD(m_prjTree.getProject().getLocation());
                if (MatlabDesktopServices.getDesktop().hasClient(ProjectMgr.TITLE)) {
                    ProjectMgr.getInstance().setCursor(new Cursor (Cursor.WAIT_CURSOR));
                }
                
                if (m_outputWindow != null) {
                    m_outputWindow.setCursor(new Cursor (Cursor.WAIT_CURSOR));
                }

                /* delete any files that because of reassigning filenames may be moved
                 * with the next build.
                 */
                Project currPrj = m_prjTree.getProject();
                // Same rule as above: a relative output dir is placed under the project location.
                File dir = new File(currPrj.getFlags().get_outputDir());
				if (!dir.isAbsolute()){
					dir = new File(currPrj.getLocation(), currPrj.getFlags().get_outputDir());
				}
                // Existing distribution files in the output dir are deleted so that stale copies
                // cannot remain after the rebuild.
                Vector files = currPrj.getDistribFileNames();
                for (int i=0; i< files.size(); i++) {
                    File f = new File(dir, (String)files.elementAt(i));
                    if (f.exists()) {
                        f.delete();
                    }
                }
                Matlab mlab = new Matlab();
                mlab.eval(mbParam, new MatlabListener() {
                    public void matlabEvent( MatlabEvent evt ) {
                        // The status is mapped through Matlab.getExecutionStatus; 0 means success
                        // and picks error flag 0, anything else picks 1.
                        int intStatus = evt.getStatus();
						Object result = evt.getResult();

                        // A null result shows nothing in the window; build.log is still written,
                        // empty.
                        if(result != null){
                            final boolean append = true;
							display(append, Matlab.getExecutionStatus(intStatus) == 0 ?
                                    0 : 1,
                                    HTML_ECLOSE +
                             	    clean(result.toString()) +
                                    HTML_STOP);
                        }

                        /* cleaning up - save the build.log for later examination */
                    	CompilerFlags cf = m_prjTree.getProject().getFlags();
                    	File inter;
                    	String loc = m_prjTree.getProject().getLocation();

                    	if(new File(cf.get_intermediateDir()).isAbsolute())
                        	inter = new File(cf.get_intermediateDir()).getAbsoluteFile();
                    	else
                        	inter = new File(loc, cf.get_intermediateDir());

					    // build.log is overwritten on every build, since append is false.
					    File buildLog = new File(inter.getAbsolutePath(),"build.log");
					    FileOutputStream fos = null;
					    try {
							fos = new FileOutputStream(buildLog, false);
                            fos.write((result != null ? clean(result.toString()) : "").getBytes());
                            fos.close();
	                    } catch (FileNotFoundException ef) {
    	                    // A log failure replaces the window contents, because display is
    	                    // called with append false.
    	                    display(false,1,Utils.sRes.getString("ProjectMgrActions.couldNotCreateLogFile"));
	                    } catch (IOException ei) {
    	                    display(false,1,Utils.sRes.getString("ProjectMgrActions.couldNotCreateLogFile"));
        	            } finally {
        	                if (fos != null) {
        	                    try {
        	                        fos.close();
        	                    } catch (IOException ec) {
        	                    }
        	                }
        	            }

						// Check for errors.
                        if (Matlab.getExecutionStatus(intStatus) == 0){
			                // Success messages appear only when the move into distribution
			                // succeeds; a failed move shows neither message.
			                if (m_prjTree.getProject().moveFilesToDistrib()){
                                display( true, 0,
                                Utils.sRes.getString("ProjectMgrActions.compilationCompleted") + " " +
                                m_prjTree.getProject().getFlags().get_outputDir() + ".\n\n"  );
                                display( true, 0,
                                Utils.sRes.getString("ProjectMgrActions.packageInfo") );
			                }
                        } else {
                            display( true, 1, Utils.sRes.getString("ProjectMgrActions.errors") );
                        }
						/* Complete */
						if(m_outputWindow != null){
							m_outputWindow.setStatus(Utils.sRes.getString("ProjectMgrActions.completedStatus"));
						}
	                    // The completion steps run on success and on error alike: build
	                    // re-enabled, package and component info rechecked because the output file
	                    // may now exist, working directory and cursors restored.
	                    m_build.setEnabled(true);
						/* Validate the build Action */
						m_package.validate();
						m_compInfo.validate();
						/* restore the previous directory */
	                    MatlabPath.setCWD(currMlabDir);

                        //restore default cursor
                    	if (MatlabDesktopServices.getDesktop().hasClient(ProjectMgr.TITLE)) {
                        	ProjectMgr.getInstance().setCursor(new Cursor (Cursor.DEFAULT_CURSOR));
						}

                        if (m_outputWindow != null) {
                        m_outputWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						}
                    }
                });
                /* end of mlab eval */
            }
        }

    }

    /**
     * Packages the application.
     */
    class PackagePrjAction extends MJAbstractAction {
        public final ImageIcon ICON = new ImageIcon(PackagePrjAction.class.getResource("/com/mathworks/toolbox/compiler/images/icon_package.gif"));

        public PackagePrjAction(){
            super();
            setButtonOnlyIcon( ICON );
            setEnabled( true );
            setName( Utils.sRes.getString("ProjectMgrActions.packageMenu") );
            setTip( Utils.sRes.getString("ProjectMgrActions.packageTip") );
            // Platform menu-shortcut modifier plus P; validate runs right after and may disable
            // it.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,  MENU_SHORTCUT_KEY_MASK ));
			validate();
        }

		/**
		 * Validate this action. If the build output exists then package is enabled.
		 */
		public void validate() {

			// Enabled only when the expected build output exists in the resolved output dir.
			if (m_prjTree != null && m_prjTree.getProject() !=null) {
				boolean fileExists = false;

				File fn = new File(m_prjTree.getProject().getFlags().get_outputDir());
				if (!fn.isAbsolute()){
					fn = new File(m_prjTree.getProject().getLocation(),
				              	  m_prjTree.getProject().getFlags().get_outputDir());
				}

                CompilerFlags flags = m_prjTree.getProject().getFlags();
                String extName = Utils.getTargetExt(flags.getWrapperType());
                String name = flags.get_outputFileNamePrefix();
				// Expected name: prefix, then for com or excel "_" plus the first additional
				// property with dots turned to underscores, then "." plus the target extension if
				// there is one. If getTargetExt returned "dll", prefix "mycomp" and property "1.0"
				// give "mycomp_1_0.dll".
				String tmpName = new String(name);

				if ((flags.getWrapperType().compareToIgnoreCase("com") ==0) ||
					(flags.getWrapperType().compareToIgnoreCase("excel") == 0)) {
					tmpName += "_" + flags.getWrapper().getAdditionalProps(0).replace('.','_');
				}

                if (extName != null && extName.length() > 0) {
                    tmpName += ("." + extName);
                }

                if( new File(fn, tmpName).exists()){
					fileExists = true;
				}
				setEnabled(fileExists);
			} else {
				setEnabled(false);
			}
		}

        /**
         * Shows the window, prints the header and file list, then runs package_prj in MATLAB and
         * reports the result asynchronously.
         */
        public void actionPerformed(ActionEvent e) {
            if (m_prjTree == null) {
                return;
            }
            if (m_outputWindow != null) {
                m_outputWindow.showWindow();

            }
            // Writes through the project manager's own output window rather than m_outputWindow.
            ProjectMgr.getInstance().getOutputWindow().append( 0, "\n\n" );
            if (m_outputWindow != null) {
                m_outputWindow.setStatus(Utils.sRes.getString("ProjectMgrActions.packageProgress" ) );
            }

            /** private helper class variables  **/
            CompilerFlags cFlags;
            Project ourProject;
            String packageFileNameStr, packageFileName;
            String outDir;
            File packageFile;

            ourProject = m_prjTree.getProject();

            cFlags = ourProject.getFlags();
            outDir = cFlags.get_outputDir();
            packageFileNameStr = ourProject.getPackageInfo().getName();

            String currMlabDir = MatlabPath.getCWD();
            // Resolves the package path. With outDir "distrib", name "app.zip" and location "/p",
            // the first File is relative, so it becomes "/p/distrib/app.zip".
            packageFile = new File( outDir,  packageFileNameStr );
            outDir = ( new File(outDir).isAbsolute()) ? cFlags.get_outputDir() : new File(ourProject.getLocation(), cFlags.get_outputDir()).getAbsolutePath();
            packageFile = ( packageFile.isAbsolute() ) ? packageFile : new File(outDir, packageFileNameStr);
            packageFileName = packageFile.getAbsolutePath();

            //start clean (not further cleaning required here).
            if( packageFile.exists() ) {
                packageFile.delete();
            }

            /* check packaging */
            Vector packageFiles = ourProject.getFilesToPackage( false );
			Calendar dateToday = Calendar.getInstance(TimeZone.getDefault());
            SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getDefault());

            display(false, 0,
            Utils.sRes.getString("ProjectMgrActions.packagingOutput") +
            "( " + df.format( dateToday.getTime() ) + ").<p/><p/>");

            ProjectMgr.getInstance().getOutputWindow().append( 0, Utils.sRes.getString("Project.files2package") + "\n" );
            for( int i=0; i<packageFiles.size(); i++ ) {
                ProjectMgr.getInstance().getOutputWindow().append( 0, "\t" + packageFiles.elementAt(i) + "\n" );
            }

            MatlabMCR mlab = new MatlabMCR();
            // Builds package_prj('<package path>', <cell of files>, '<output dir>'); quotes in
            // both paths are doubled for MATLAB strings.
            String evalString = "package_prj('" + packageFile.getAbsolutePath().replace("'", "''") + "',"
                                                    + Utils.vec2cell(packageFiles) + ",'" + outDir.replace("'", "''") + "');";

            // The observer moves to the Swing event thread with invokeLater before touching the
            // output window.
            mlab.eval( evalString, new CompletionObserver(){
                    public void completed( final int status, final Object m ){
                        SwingUtilities.invokeLater( new Runnable() {
                            public void run() {
                                if( Matlab.getExecutionStatus( status ) == 0 ) {
                                    ProjectMgr.getInstance().getOutputWindow().append( 0, clean((String) m) );
                                    NumberFormat nf = NumberFormat.getInstance();
                                    nf.setMaximumFractionDigits(3);
                                    // FileParts is read as folder, name and extension. On Windows
                                    // the extension is forced to ".exe"; elsewhere a dot is put
                                    // before a non-empty extension.
                                    String fps[] = Utils.FileParts(packageFileName);
                                    if (PlatformInfo.isWindows()){
                                        fps[2] = ".exe";
                                    } else{
                                        if (fps[2].length() >0){
                                            fps[2] = "." +fps[2];
                                        }
                                    }

                                    // Size is bytes / 1024 as KB, shown in MB above 1024 KB, with
                                    // at most 3 decimals. For example, 3,500,000 bytes is 3417.97
                                    // KB, shown as "3.338 MB".
                                    double size = (new File(fps[0], fps[1]+fps[2])).length() /1024.0;
                                    String sizeStr ;
                                    if(size>1024.0){
                                        sizeStr = nf.format(size/1024.0) + " MB";
                                    }else{
                                        sizeStr = nf.format(size) + " KB";
                                    }

                                    // The reported folder comes from the raw output-dir setting
                                    // and the package name, not from the resolved packageFileName.
                                    ProjectMgr.getInstance().getOutputWindow().append( 0,
                                        (new File(fps[0], fps[1]+fps[2])).getName() +" " +
                                        Utils.sRes.getString("ProjectMgrActions.packagingCompleted") + " " +
                                        (new File(m_prjTree.getProject().getFlags().get_outputDir(),
                                        m_prjTree.getProject().getPackageInfo().getName())).getParent() + "\n" );
                                    ProjectMgr.getInstance().getOutputWindow().append( 0, Utils.sRes.getString("Project.zipSize") +
                                                          "  " + sizeStr );
                                } else {
                                   // On failure the MATLAB output is appended with the error flag;
                                   // the size report is skipped.
                                   ProjectMgr.getInstance().getOutputWindow().append( 1, Utils.sRes.getString("Error") + ": " + clean((String) m) );
                                }
                                /* Change status to ready */
                                if (m_outputWindow != null) {
                                    m_outputWindow.setStatus(Utils.sRes.getString("ProjectMgrActions.packageCompleted"));
                                }
                                return;
                            }
                        });
                    }
                }
            );
        }
    }

    /**
     * Rename a Node (category).
     */
    class RenameAction extends MJAbstractAction {
        public final ImageIcon ICON = new ImageIcon(PackagePrjAction.class.getResource("/com/mathworks/toolbox/compiler/images/edit_rename.gif"));

        /**
         * Starts disabled; its validate is empty, so other code must enable it.
         */
        public RenameAction(){
            super();
            setButtonOnlyIcon(ICON);
            setName( Utils.sRes.getString("ProjectMgrActions.renameClassMenu") );
            setTip( Utils.sRes.getString("ProjectMgrActions.renameClassTip") );
            setEnabled(false);
            validate();
        }

		public void validate() {
		}

        public void actionPerformed(ActionEvent e) {
            if (m_prjTree == null) {
                return;
            }
            m_prjTree.renameNode();
        }
    }

    /**
     * Close the Project
     */
    class CloseAction extends MJAbstractAction {
        public final ImageIcon ICON = new ImageIcon(PackagePrjAction.class.getResource("/com/mathworks/toolbox/compiler/images/edit_close.gif"));

        public CloseAction(){
            super();
            setButtonOnlyIcon( ICON );
            setEnabled( true );
            setName( Utils.sRes.getString("ProjectMgrActions.closePrjMenu") );
            setTip( Utils.sRes.getString("ProjectMgrActions.closePrjTip") );
            // Platform menu-shortcut modifier plus W; the action is always enabled.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,  MENU_SHORTCUT_KEY_MASK ));
        }

		public void validate() {
			setEnabled(true);
		}

        public void actionPerformed(ActionEvent e) {
            if (m_prjTree == null) {
                return;
            }
            // The prompt appears only when MATLAB is available, the manager client is on the
            // desktop and the project is modified; otherwise the project closes at once.
            if (Matlab.isMatlabAvailable() && MatlabDesktopServices.getDesktop().hasClient(ProjectMgr.TITLE) && ProjectMgr.getInstance().isPrjModified()) {
                int confirm = MJOptionPane.showConfirmDialog(null, new MJLabel(Utils.sRes.getString("ProjectMgr.saveQ")),
                                Utils.sRes.getString("ProjectMgr.saveTitle"),
                                MJOptionPane.YES_NO_CANCEL_OPTION);
                // Cancel keeps the project open. No closes without saving. Yes saves, clearing the
                // flags only on success, and closes whether or not the save worked.
                if (confirm == MJOptionPane.CANCEL_OPTION) {
                    return;
                } else if (confirm == MJOptionPane.YES_OPTION) {
                    if (m_prjTree.getProject().save() && MatlabDesktopServices.getDesktop().hasClient(ProjectMgr.TITLE)) {
						ProjectMgr.getInstance().setPrjModified( false );
						ProjectMgr.getInstance().setDirtyFlag( false );

                    }
                }
            }
            ProjectMgr.getInstance().close();
        }
    }

    /**
     * Show the properties dialog with the corresponding property object.
     */

    class PropertiesAction extends MJAbstractAction {
        public final ImageIcon ICON = new ImageIcon(PackagePrjAction.class.getResource("/com/mathworks/toolbox/compiler/images/properties.gif"));

        public PropertiesAction(){
            super();
            setButtonOnlyIcon( ICON );
            setEnabled( true );
            setName( Utils.sRes.getString("ProjectMgrActions.prjPropsMenu") );
            setTip( Utils.sRes.getString("ProjectMgrActions.prjPropsTip") );
            validate();
        }

        /**
         * Enabled whenever a project is loaded.
         */
        public void validate() {
            if (m_prjTree != null && m_prjTree.getProject() !=null) {
				setEnabled(true);
            } else {
                setEnabled(false);
            }
        }

        public void actionPerformed(ActionEvent e) {
            if (m_prjTree == null) {
                return;
            }
			try{
            	Properties.getInstance(m_prjTree.getProject()).showProperties();
			}catch ( DeploymentProjectManagerException dpme ){
				display(false, 1, dpme.getMessage() );
			}
        }
    }

    /**
     * Display Component Info about the current build.
     */
    class ComponentInfoAction extends MJAbstractAction {
        public final ImageIcon ICON = new ImageIcon(PackagePrjAction.class.getResource("/com/mathworks/toolbox/compiler/images/component_info.gif"));

        public ComponentInfoAction(){
            super();
            setButtonOnlyIcon( ICON );
            setEnabled( true );
            setName( Utils.sRes.getString("ProjectMgrActions.compInfoMenu") );
            setTip( Utils.sRes.getString("ProjectMgrActions.compInfoTip") );
			validate();
        }

		/**
		 * Enabled only for com or excel wrappers (case-sensitive here) whose expected output file
		 * exists. The name rule matches the one the package action uses, so "mycomp_1_0.dll" must
		 * be in the output dir.
		 */
		public void validate(){
            if (m_prjTree != null && m_prjTree.getProject() !=null){
                String aWrap = m_prjTree.getProject().getFlags().getWrapperType();
                if( aWrap.compareTo("com") != 0 && aWrap.compareTo("excel")!=0 ) {
                    setEnabled( false );
                    return;
                } else {
					/* Check if the build has succeeded */
					boolean fileExists= false;
					File fn = new File(m_prjTree.getProject().getFlags().get_outputDir());
					if (!fn.isAbsolute()){
						fn = new File(m_prjTree.getProject().getLocation(),
						              m_prjTree.getProject().getFlags().get_outputDir());
					}
                	CompilerFlags flags = m_prjTree.getProject().getFlags();
                	String extName = Utils.getTargetExt(flags.getWrapperType());
                	String name = flags.get_outputFileNamePrefix();
					String tmpName = new String(name);
					if ((flags.getWrapperType().compareToIgnoreCase("com") ==0) ||
						(flags.getWrapperType().compareToIgnoreCase("excel") == 0)) {
						tmpName += "_"+flags.getWrapper().getAdditionalProps(0).replace('.','_');
					}

                    if (extName != null && extName.length() > 0) {
                        tmpName += ("." + extName);
					}

					if( new File(fn, tmpName).exists()){
						fileExists= true;
					}
					setEnabled(fileExists);
                    }
                } else {
                    setEnabled(false);
				}
		}

        public void actionPerformed(ActionEvent e) {
            if (m_prjTree == null) {
                return;
            }
            String aWrap = m_prjTree.getProject().getFlags().getWrapperType();
            // For prefix "a'b" and wrapper "com" the command is compinfo('a''b','com'); quotes are
            // doubled.
            String mbParam= "compinfo('" + m_prjTree.getProject().getFlags().get_outputFileNamePrefix().replace("'", "''") + "','" + aWrap.replace("'", "''") + "');";
            MatlabMCR mlab = new MatlabMCR();

            mlab.eval(mbParam, new CompletionObserver() {
                    public void completed(int status, final Object m) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run(){
                                // Only a non-zero status produces output here: a fixed error line
                                // followed by the cleaned MATLAB text. Success appends nothing.
                                if (Matlab.getExecutionStatus(status) != 0) {
                                    final boolean append = true;
                                    display(append, 1, "\n\n" + "Error displaying component info." + "\n\n");
                                    /* Display output */
                                    display(append, 1, clean(m.toString()));
                                }
			    }
				});
                    }
                });
            }
		}

    /**
     * Clear OutputWindow
     */
    class ClearOutputPane extends MJAbstractAction {
        public final ImageIcon ICON = new ImageIcon(ProjectMgrActions.class.getResource("/com/mathworks/toolbox/compiler/images/clear_text_area.gif"));

        /**
         * Constructed before any output window is assigned, so it starts disabled until
         * setOutputWindow revalidates it.
         */
        public ClearOutputPane() {
            super();
            setButtonOnlyIcon( ICON );
            setName(Utils.sRes.getString("ProjectMgrActions.clearOutWindowMenu") );
            setTip(Utils.sRes.getString("ProjectMgrActions.clearOutWindowTip") );
            validate();
        }

        /**
         * Enabled only when a window is set, its client is registered on the desktop and it is
         * currently showing.
         */
        public void validate() {
			if ( m_outputWindow != null &&
					MatlabDesktopServices.getDesktop().hasClient(OutputWindow.TITLE) ) {
				if( MatlabDesktopServices.getDesktop().isClientShowing(OutputWindow.TITLE) ) {
                    setEnabled(true);
                } else {
                    setEnabled(false);
                }
            } else {
                setEnabled(false);
			}
        }

        /**
         * Does not check that the window is showing, only that it is set and registered.
         */
        public void actionPerformed(ActionEvent e) {
            if ( m_outputWindow != null &&
                  MatlabDesktopServices.getDesktop().hasClient(OutputWindow.TITLE)) {
                m_outputWindow.clear();
            }
        }
    }

        /**
         * Access "helpview" in Matlab to display the needed help
         *
         */
        public class HelpAction extends MJAbstractAction {
            public final ImageIcon ICON = new ImageIcon(ProjectMgrActions.class.getResource("/com/mathworks/mwswing/resources/help.gif"));
            String m_helpLoc,m_id;

            /**
             * The default map is "compiler/compiler.map" joined with the platform separator, with
             * the topic id used for opening a project.
             */
            public HelpAction(){
                this( "compiler" + File.separator + "compiler.map", "deployment_tool_project_open");
            }
            /**
             * The given location is stored with "toolbox" and a separator in front.
             */
            public HelpAction(String helplocation, String MapId) {
                super();
                setButtonOnlyIcon( ICON );
                m_helpLoc = "toolbox" + File.separator + helplocation;
                m_id  = MapId;

                setName( Utils.sRes.getString("ProjectMgrActions.HelpMenu"));
                setEnabled(true);
            }

            /**
             * A null argument keeps the current value. A non-null map replaces the whole stored
             * location, without the "toolbox" prefix the constructor adds.
             */
            public void setParams( String helpMap, String MapId ){
                if( helpMap != null ){
                    m_helpLoc = helpMap;
                }
                if( MapId != null ){
                    m_id  = MapId;
                }
            }

            /**
             * Builds helpview(fullfile(docroot,'toolbox','<location>'),'<id>','CSHelpWindow') and
             * runs it in MATLAB with console output.
             */
            public void actionPerformed(ActionEvent e) {
                Matlab mlab = new Matlab();
                mlab.evalConsoleOutput( "helpview(fullfile(docroot,'toolbox','" + m_helpLoc + "'), " +
										"'"+m_id+"','CSHelpWindow'"+");");
            }
		}

	/**
	 * Rename the selected node.
 	 */
    class RenameOutputAction extends MJAbstractAction {

        /**
         * Starts disabled; its validate is empty, so enabling is left to other code.
         */
        public RenameOutputAction() {
            super();
            setName(Utils.sRes.getString("ProjectMgrActions.defaultRenameOutputMenu") );
            setTip(Utils.sRes.getString("ProjectMgrActions.defaultRenameOutputTip") );
            setEnabled(false);
            validate();
        }

        public void validate() {
        }

        public void actionPerformed(ActionEvent e) {
            if (m_prjTree != null) {
                // Calls the same tree rename as RenameAction; only the menu text and tip differ.
                m_prjTree.renameNode();
            }
        }
    }
}
