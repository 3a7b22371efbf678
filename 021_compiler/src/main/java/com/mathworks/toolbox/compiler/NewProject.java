/*
 * Runs a single shared Swing frame in which the user picks a product and a deployment target and
 * enters a project name and folder, then creates and opens the new project through ProjectMgr. The
 * product tree panel on the left reports selections to valueChanged, which fills the right pane
 * with a ProjectLayout list of that item's children. Both text fields and the one frame are
 * static, so getInstance (which builds the frame and runs prjInit on the event dispatch thread)
 * must run before showWindow or newProjectDialog touch them. Edits to either field and tree
 * selections recompute whether OK is enabled, and OK validates, may confirm an overwrite and then
 * builds the project.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileFilter;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class NewProject 
   extends MJFrame
   implements TreeSelectionListener, ActionListener {

   // New project dialog components
   private MJLabel     lblPrjName   = new MJLabel();
   /**
    * Static so the static newProjectDialog can refill it; it stays null until prjInit runs, which
    * is why validateOKButton checks it for null.
    */
   private static MJTextField  stxtPrjName;
   private MJLabel     lblPrjLoc;
   private static MJTextField  stxtPrjLoc;
   private MJButton    btnPrjLoc    = new MJButton();
   private MJButton    btnHelp;
   private MJButton    btnOK        = new MJButton();
   private MJButton    btnCancel    = new MJButton();
   private MJScrollPane     scrlPrjTypes = new MJScrollPane();
   private MJPanel     pnlInputData = new MJPanel();
   private MJPanel     pnlButtons   = new MJPanel();
   private MJScrollPane     scrlProjects = new MJScrollPane();

   /**
    * Left pane tree of products; it is given this frame when built, and its current selection
    * decides whether OK may be enabled.
    */
   private ProductPanel productTreePanel;
   /**
    * Right pane list of targets; it is assigned only in valueChanged, so it stays null until the
    * first tree selection.
    */
   private ProjectLayout targetTypesPanel;
   private FlowLayout flowLayout1 = new FlowLayout();

   /**
    * Set only by main; when true, closing the frame ends the JVM instead of just hiding it.
    */
   private static boolean sStartedFromMain = false;

/**
 * The one frame that getInstance builds on first use; showWindow and the button handlers reach the
 * frame through it.
 */
private static NewProject sInstance;
static {
    try {
        // A failure here is logged with the exception message between markers and is not rethrown,
        // so the class still loads and the frame can still be built.
        ProjectDefinitions.initialize();
    } catch (Exception e) {
        Log.printLn("Could not initialize DEPLOYTOOL. Please restart MATLAB.");
        Log.printLn("If the problem persists, please contact the technical support and provide the following information: ");
        Log.printLn("=====BEGIN HERE=====");
        Log.printLn(e.getMessage());
        Log.printLn("=====END HERE=====");
    }
}


   /**
    * Private so that frames come only from getInstance; the Swing setup is handed to the event
    * queue because prjInit builds components.
    */
   private NewProject() {

      Runnable runnable = new Runnable () {
	  public void run() {
	      // Class Invariant
	      if (!SwingUtilities.isEventDispatchThread()) {
		  throw new AssertionError ();
	      }
	      prjInit();
	  }
      };

      // prjInit checks that it runs on the event dispatch thread and throws AssertionError
      // otherwise, so the work must go through this queue rather than be called directly.
      SynchronousInvokeUtility.queueSynchronousEvent (new SynchronousInvokeUtility.SynchronousEventAdapter (runnable), false);

      // Applies only when started from main: closing the frame then exits the process.
      if (sStartedFromMain) {
         setDefaultCloseOperation(EXIT_ON_CLOSE);
      }
   }

   /**
    * Lazily creates the frame on the first call and returns the same one afterwards; the null
    * check is not synchronized.
    */
   public static NewProject getInstance() {
     if (sInstance == null) {
       sInstance = new NewProject();
     }
     return sInstance;
   }
   
   /**
    * Needs getInstance to have run first, since it dereferences sInstance; it shows the frame only
    * if hidden and always brings it to the front.
    */
   public static void showWindow() {
     if (!(sInstance.isVisible())) {
       sInstance.setVisible(true);
     }
     sInstance.toFront();
   }
  
   /**
    * Makes sure the frame exists, then on the event dispatch thread resets the name to the next
    * free untitled .prj name in the MATLAB current folder and the location to that folder before
    * showing the frame.
    */
   public static void newProjectDialog() {
     getInstance();

     Runnable runnable = new Runnable () {
	 public void run() {
	     // Class Invariant
	     if (!SwingUtilities.isEventDispatchThread()){
		 throw new AssertionError ();
	     }
	     // Asks FileUtils for the next untitled file with the "prj" extension in the current
	     // folder, so a name already on disk there is not offered again.
	     File untitledFile = 
	       FileUtils.getNextUntitledFile(new File(MatlabPath.getCWD()), "prj", new FileFilter[0]);
	     String untitledFileName = untitledFile.getName();
	     stxtPrjName.setText(untitledFileName);
	     stxtPrjLoc.setText(MatlabPath.getCWD());
	     
	     NewProject inst = sInstance;
	     showWindow();
	 }
     };

     SynchronousInvokeUtility.queueSynchronousEvent (new SynchronousInvokeUtility.SynchronousEventAdapter (runnable), false);
  }

   /**
    * Standalone entry point: the flag must be set before newProjectDialog builds the frame, or the
    * exit-on-close setting would not be applied.
    */
   public static void main(String[] args) {
      sStartedFromMain = true;
      newProjectDialog();
   }

  
    /**
     * Create the current project object and update the view.
     */
    private void createProjectObject(Target prjType) {
      // Uses the same ".prj"-suffixed name that the overwrite check in the OK handler tested.
      String prjName = getPrjFileName();
      
      // The location is trimmed here, like the name.
      String prjLoc = stxtPrjLoc.getText().trim();

      // Create project  
      Project newProject = new Project(prjName, prjLoc, prjType, new MacroizationUtils(prjLoc));
      // Opens the new project in the project manager; the invalidate then validate pair afterwards
      // makes the manager refresh its view of the opened project.
      ProjectMgr.getInstance(sStartedFromMain).open(newProject);
      
      ProjectMgr.getInstance(sStartedFromMain).invalidate();
      ProjectMgr.getInstance(sStartedFromMain).validate();

   } // createProjectObject(Target)

    /** The trimmed project name, with ".prj" appended if needed. */
    private String getPrjFileName() {
      // Trims before testing the suffix, so " model " becomes "model.prj".
      String prjName = stxtPrjName.getText().trim();
      
      // append ".prj" if needed
      if ((prjName.length() < 4) || 
          (prjName.substring(prjName.length() - 4).compareToIgnoreCase(".prj") != 0)) {
         // Appended when the name is shorter than four characters or its last four differ from
         // ".prj" ignoring case: "abc" gives "abc.prj", "Test.PRJ" is kept, and "model" gives
         // "model.prj".
         prjName += ".prj";
      }
      return prjName;
   }

   // Initializer
   private void prjInit() {
      // Builds every component of the frame; it is run once from the constructor on the event
      // dispatch thread.
      MJPanel mainPanel = new MJPanel(new GridBagLayout());
      
      // Only windowClosed reacts: it hides the shared frame so that the next showWindow reuses it.
      addWindowListener(new WindowListener() {
          public void windowOpened(WindowEvent e) {}
          public void windowClosing(WindowEvent e) {}
          public void windowClosed(WindowEvent e) {
              NewProject.getInstance().setVisible(false);
          }
          public void windowIconified(WindowEvent e) {}
          public void windowDeiconified(WindowEvent e) {}
          public void windowActivated(WindowEvent e) {}
          public void windowDeactivated(WindowEvent e) {}
          });
      
      // The fields are created here rather than at declaration, so listeners and layout below must
      // come after these lines.
      stxtPrjName = new MJTextField("Untitled.prj");
      stxtPrjLoc = new MJTextField(MatlabPath.getCWD());
      
      // Every insert or removal in the name rechecks the OK button, so OK is disabled as soon as
      // the name becomes blank.
      stxtPrjName.getDocument().addDocumentListener(new DocumentListener() {
          public void changedUpdate(DocumentEvent evt) {}
          public void insertUpdate(DocumentEvent evt) {
              validateOKButton();
          }
          public void removeUpdate(DocumentEvent evt) {
              validateOKButton();
          }
          });
      
      setName("autopilot.pnl.prj.new_project_dialog");
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = new Dimension(500, 500);
      // Centres a fixed 500 by 500 frame: on a 1920 by 1080 screen the origin is (710, 290).
      setBounds((screenSize.width-frameSize.width)/2, (screenSize.height-frameSize.height)/2,frameSize.width, frameSize.height);
      setResizable(false);
      setTitle(Utils.sRes.getString("NewPrj.title"));
      setIconImage(Toolkit.getDefaultToolkit().getImage(NewProject.class.getResource("/com/mathworks/mwswing/resources/matlabicon.gif")));
      // Created after the name field exists, so a selection event from the tree can already reach
      // validateOKButton without the field being null.
      productTreePanel = new ProductPanel(this, ProjectDefinitions.sProjects);
      
      stxtPrjLoc.getDocument().addDocumentListener(new DocumentListener() {
          public void changedUpdate(DocumentEvent evt) {}
          public void insertUpdate(DocumentEvent evt) {
              validateOKButton();
          }
          public void removeUpdate(DocumentEvent evt) {
              validateOKButton();
          }
          });
      
      // Makes Enter in the frame act on OK.
      getRootPane().setDefaultButton(btnOK);
      
      // field names
      lblPrjLoc   = new MJLabel(Utils.sRes.getString("Location"));
      lblPrjName.setToolTipText(Utils.sRes.getString("NewPrj.compName"));
      lblPrjName.setText(Utils.sRes.getString("NewPrj.name"));
      
      btnOK.setForeground(Color.black);
      btnOK.setText(Utils.sRes.getString("OK"));
      // Starts disabled; the call to validateOKButton at the end of prjInit sets its real state.
      btnOK.setEnabled(false);
      btnOK.setMnemonic('O');
      btnOK.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              
              // Check to see if the Project Type is of type Target
              if (targetTypesPanel.getSelectedTarget() instanceof Target) {
                  // Reached only when the right pane's selection is a Target; while that pane
                  // lists products, OK does nothing.
                  String validated = validateInputs();
                  
                  // Validate input names
                  if (validated != null && validated.length() > 0) {
                      MJOptionPane.showMessageDialog(null, 
                              new MJLabel(validated),  // message
                              Utils.sRes.getString("Error"), // title
                              MJOptionPane.ERROR_MESSAGE);
                      return;
                  }
                  
                  // Validate existence of project
                  File prjFile = new File(stxtPrjLoc.getText().trim(), getPrjFileName());
                  // Tests the file that would be written, with ".prj" added, so "abc" is checked
                  // as "abc.prj" in the trimmed location.
                  if (prjFile.exists()) {
                      int res = MJOptionPane.showConfirmDialog(null, 
                              new MJLabel(stxtPrjName.getText() + ": " + Utils.sRes.getString("NewPrj.prjExist")),
                              Utils.sRes.getString("NewPrj.overwritePrj"),
                              MJOptionPane.YES_NO_OPTION);
                      // Only an explicit No cancels; Yes and closing the dialog both go on to
                      // create the project.
                      if (res == MJOptionPane.NO_OPTION) return;
                  }
                  
                  // Unless it is kind of standalone deployment project
                  // type the wrapper name.
                  Target prjType = 
                      new Target((Target)targetTypesPanel.getSelectedTarget());
             
                  // Wrappers named main, WinMain, lib, cpplib or mlib (ignoring case) leave the
                  // copied target alone; any other wrapper gets its first category named after the
                  // project.
                  if ((prjType.getWrapper().compareToIgnoreCase("main")      != 0) &&
                      (prjType.getWrapper().compareToIgnoreCase("WinMain")   != 0) &&
                      (prjType.getWrapper().compareToIgnoreCase("lib")       != 0) &&
                      (prjType.getWrapper().compareToIgnoreCase("cpplib")    != 0) &&
                      (prjType.getWrapper().compareToIgnoreCase("mlib")      != 0)) {
                      
                      // Generate a name for the first wrapper
                      String fileNameOnly = Utils.FileParts(stxtPrjName.getText().trim())[1];
                      // Capitalises the first letter of the project's file name part, so
                      // "myComp.prj" names the first category "MyComp"; validateInputs has already
                      // rejected an empty name part.
                      fileNameOnly = Character.toUpperCase(fileNameOnly.charAt(0)) +
                         fileNameOnly.substring(1);
                      prjType.getCategory(0).setName(fileNameOnly);
                  }
                  
                  // The project type is accepted.
                  createProjectObject(prjType);
                  // Hides the frame only after the project was created; every early return above
                  // leaves it open for correction.
                  sInstance.setVisible(false);
              }
          }
          });
      
      // The help button looks up a topic in the compiler help map file under the platform's file
      // separator.
      btnHelp = Utils.getHelpButton("compiler" + File.separator + "compiler.map", "new_deployment_project_dialog");
      
      btnPrjLoc.setText(Utils.sRes.getString("browse"));
      btnPrjLoc.addActionListener(this);
      lblPrjLoc.setText(Utils.sRes.getString("Location"));
      btnCancel.setText(Utils.sRes.getString("Cancel"));

      btnCancel.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              sInstance.setVisible(false);
          }
          });

      // added for autopilot
      stxtPrjName.setName("autopilot.txt.prj.new_project_dialog.name");
      stxtPrjLoc.setName("autopilot.txt.prj.new_project_dialog.location");
      btnPrjLoc.setName("autopilot.btn.prj.new_project_dialog.location");
      btnHelp.setName("autopilot.btn.prj.new_project_dialog.help");
      btnOK.setName("autopilot.btn.prj.new_project_dialog.OK");
      btnCancel.setName("autopilot.btn.prj.new_project_dialog.cancel");
      
      // Organize the layout
      pnlInputData.setLayout(new GridBagLayout());
      scrlPrjTypes.setAutoscrolls(true);
      flowLayout1.setAlignment(FlowLayout.RIGHT);
      flowLayout1.setHgap(10);
      
      // Two column grid: labels on the left hug the east edge, fields stretch to fill, and the
      // Browse button sits in a third column beside the location.
      pnlInputData.add(lblPrjName,
          new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
          GridBagConstraints.NONE, new Insets(10, 10, 5, 5),
          0, 0));
      
      pnlInputData.add(stxtPrjName,
          new GridBagConstraints(1, 0, 1, 1, 1, 0,
          GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL,
          new Insets(5, 5, 5, 10), 0, 0));
      
      pnlInputData.add(lblPrjLoc,
          new GridBagConstraints(0, 1, 1, 1, 0, 0,
          GridBagConstraints.EAST, GridBagConstraints.NONE,
          new Insets(5, 10, 5, 10), 0, 0));
      
      pnlInputData.add(stxtPrjLoc,
          new GridBagConstraints(1, 1, 1, 1, 1, 0,
          GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL,
          new Insets(5, 5, 5, 5), 0, 0));
      
      pnlInputData.add(btnPrjLoc,
          new GridBagConstraints(2, 1, 1, 1, 0, 0,
          GridBagConstraints.WEST,
          GridBagConstraints.NONE,
          new Insets(5, 5, 5, 10), 0, 0));
      
      pnlButtons.setLayout(new GridBagLayout());

      MJLabel spaceHolder = new MJLabel("");
      // The empty label takes all spare width (weightx 1), pushing OK, Cancel and Help to the
      // right edge.
      pnlButtons.add(spaceHolder,
          new GridBagConstraints(0, 0, 1, 1, 1, 0,
          GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL,
          new Insets(0, 0, 0, 0), 0, 0));
      
      pnlButtons.add(btnOK,
          new GridBagConstraints(1, 0, 1, 1, 0, 0,
          GridBagConstraints.CENTER,
          GridBagConstraints.NONE,
          new Insets(5, 10, 5, 5), 0, 0));
      
      pnlButtons.add(btnCancel,
          new GridBagConstraints(2, 0, 1, 1, 0, 0,
          GridBagConstraints.CENTER,
          GridBagConstraints.NONE,
          new Insets(5, 5, 5, 5), 0, 0));

      pnlButtons.add(btnHelp,
          new GridBagConstraints(3, 0, 1, 1, 0, 0,
          GridBagConstraints.CENTER,
          GridBagConstraints.NONE,
          new Insets(5, 5, 5, 10), 0, 0));

      scrlPrjTypes.getViewport().add(productTreePanel);
      scrlProjects.getViewport().add(targetTypesPanel);
      
      // Both scroll panes take half the width and all spare height, while the input row and button
      // row below span both columns.
      mainPanel.add(scrlPrjTypes,
          new GridBagConstraints(0, 0, 1, 1, 0.5, 1,
          GridBagConstraints.CENTER,
          GridBagConstraints.BOTH,
          new Insets(10, 10, 5, 5), 0 ,0));
      
      mainPanel.add(scrlProjects,
          new GridBagConstraints(1, 0, 1, 1, 0.5, 1,
          GridBagConstraints.CENTER,
          GridBagConstraints.BOTH,
          new Insets(10, 5, 5, 10), 0 ,0));
                
      mainPanel.add(pnlInputData,
          new GridBagConstraints(0, 1, 2, 1, 1, 0,
          GridBagConstraints.CENTER,
          GridBagConstraints.HORIZONTAL,
          new Insets(0, 0, 0, 0), 0, 0));
      
      mainPanel.add(pnlButtons,
          new GridBagConstraints(0, 2, 2, 1, 1, 0,
          GridBagConstraints.CENTER,
          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      
      getContentPane().add(mainPanel);
      // Sets the initial enabled state of OK from the fields and the tree selection as built.
      validateOKButton();
   }

   // Validate the inputs
   private String validateInputs() {
      
      // Compares the raw, untrimmed text, so a blank but non-empty entry passes this check and is
      // caught by the later tests.
      if ((stxtPrjName.getText().compareTo("") == 0) || (stxtPrjLoc.getText().compareTo("") == 0)) {
         return (Utils.sRes.getString("NewPrj.nameORlocEmpty"));
      }
      
      // Check the integrity of the project location
      File prjLoc = new File(stxtPrjLoc.getText());
      // The location must already exist; nothing here creates the folder.
      if (!prjLoc.exists()) {
         return (Utils.sRes.getString("NewPrj.locNotExist"));
      }
      
      // Check for the validity of project name and extension
      String[] nameComps = Utils.FileParts(stxtPrjName.getText().trim());
      
      // Any non-blank first part from FileParts is reported as a name that holds folders.
      if ((nameComps[0] != null) && (nameComps[0].trim().length() > 0)) {
         return (Utils.sRes.getString("NewPrj.prjNameHasDirs"));
      }
      
      String prjName = nameComps[1];
      // The name part must be ASCII letters, digits or underscores and start with a letter or
      // underscore: "abc_1" passes, "1abc" and "my proj" fail.
      if ((prjName == null) || (prjName.trim().length() == 0) || 
            !Pattern.matches("[\\p{Alnum}_]+", prjName) ||  
            !( ((prjName.charAt(0) >= 'A') && (prjName.charAt(0) <= 'Z')) ||
               ((prjName.charAt(0) >= 'a') && (prjName.charAt(0) <= 'z')) ||
               (prjName.charAt(0) == '_')) ) {
         return (Utils.sRes.getString("NewPrj.invalidPrjName"));
      }
      
      if ((nameComps[2] != null) && 
            (nameComps[2].trim().length() != 0) && 
            (nameComps[2].trim().compareToIgnoreCase("prj") != 0)) {
         prjName += "." + nameComps[2];
      } 
      
      return null;
   }
   
    private void validateOKButton() {
        // OK is enabled only when the tree's selection is a Product and both fields hold non-blank
        // trimmed text; the null checks cover calls made while prjInit is still building
        // components.
        if ((productTreePanel == null) || !(productTreePanel.getSelectedProduct() instanceof Product) ||
                (stxtPrjName == null) || (stxtPrjName.getText() == null) || 
                (stxtPrjName.getText().trim().length() == 0) || 
                (stxtPrjLoc == null) || (stxtPrjLoc.getText() == null) || 
                (stxtPrjLoc.getText().trim().length() == 0)) {            
            btnOK.setEnabled(false);
            return;
        } 
        btnOK.setEnabled(true);
    }
    
    /**
     * Right pane list for one tree item: a Product shows its children, while a ProductCategory
     * shows its products, filtered by license.
     */
    private class ProjectLayout extends MJPanel {
        MJList list;
        public ProjectLayout(INamedTree tree) {
            jbInit(tree);
        }
        private void jbInit(INamedTree tree) {
            setLayout(new FlowLayout(FlowLayout.LEFT));
            setBackground(Color.WHITE);
            // Rebuilds the list from scratch; the double-click handler calls this again after
            // removing the old list.
            if(tree instanceof Product) {
                list = new MJList(tree.getChildren());
            }
            else if (tree instanceof ProductCategory) {
                Vector targets = new Vector();
                for(int i = 0; i < tree.getChildren().size(); i++) {
                    Product prod = (Product) tree.getChildren().elementAt(i);
                    // A product is kept when MATLAB is not available or its license is present, so
                    // outside MATLAB every product is listed.
                    if(!Matlab.isMatlabAvailable() || MLLicenseChecker.hasLicense(prod.getLicenseName())) {
                        targets.add(prod);
                    }
                }
                list = new MJList(targets);
            }
            list.setName("autopilot.list.prj.new_project_dialog.project_list");
            list.setBackground(getBackground());
            new ImageListRenderer();
            // Preselects the first row so getSelectedTarget has a value without a click.
            list.setSelectedIndex(0);
            list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            list.setCellRenderer(new ImageListRenderer());
            add(list);
            list.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // Double clicks only; single clicks are handled by the list's own selection.
                    if ( e.getClickCount() >= 2) {
                        int index = list.locationToIndex(e.getPoint());
                        Object o = list.getSelectedValue();
                        
                        list.getModel().getElementAt(index);
                        if(o instanceof Product) {
                            // Drilling into a product swaps the list in place, showing that
                            // product's children, and relayouts and repaints the panel.
                            ProjectLayout.this.remove(list);
                            ProjectLayout.this.jbInit((Product)o);
                            ProjectLayout.this.revalidate();
                            ProjectLayout.this.repaint();
                        }
                        else if(o instanceof Target) {
                            // Double-clicking a target acts as OK, but only when OK is enabled, so
                            // all the same validation runs.
                            if (btnOK.isEnabled()){
                                btnOK.doClick();
                            }
                        }
                    }
                }
            });
        }
        
        /**
         * Returns a Product or Target depending on what the list holds, or null when nothing is
         * selected.
         */
        public Object getSelectedTarget() {
            return list.getSelectedValue();
        }
        /**
         * Draws each row as a label with the item's trimmed name and its icon.
         */
        class ImageListRenderer extends MJLabel implements ListCellRenderer {
            public ImageListRenderer() {
                setOpaque(true);
                setHorizontalAlignment(LEFT);
                setVerticalAlignment(CENTER);
            }
            
            public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                
                // Uses the list's selection colours for the selected row and its normal colours
                // otherwise.
                if (isSelected) {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                } else {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }
                
                // Every list value must be an INamedTree, since the cast is unchecked.
                INamedTree prodCat = (INamedTree) value;
                setText(prodCat.getName().trim());
                if (prodCat.getIcon() != null) {
                    setIcon(prodCat.getIcon());
                }
                return this;
            }

        }
    }
    
    
   
   ///////////////////////////////////////////////////////////////////////////////////////////
   // Target type tree 
   public void valueChanged(TreeSelectionEvent e) {
      // Handles selections from the product tree on the left.
      if (e.getSource() instanceof MJTree) { // it must be, but check anyway
         DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) ((MJTree) e.getSource()).getLastSelectedPathComponent();
         if (selectedNode == null) return;
         DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selectedNode.getParent();
         if (selectedNode.getUserObject() instanceof INamedTree) { 
            // A new panel is built for each selection, and adding it to the viewport replaces the
            // previous view.
            targetTypesPanel = new ProjectLayout((INamedTree) selectedNode.getUserObject());
            
            scrlProjects.getViewport().add(targetTypesPanel);
            // Choosing a category leaves only products on the right, so OK is disabled; choosing a
            // product lets the field checks decide.
            if (!(selectedNode.getUserObject() instanceof Product)) {
                btnOK.setEnabled(false);
            } else {
                validateOKButton();
            }
         }
      }
   }
   
   public void actionPerformed(ActionEvent e) {
      // Starts the chooser at the typed location, falling back to the MATLAB current folder and
      // then to the JVM working folder when each is blank.
      String initDir = stxtPrjLoc.getText().trim().length() > 0 ?
          stxtPrjLoc.getText().trim() : 
          MatlabPath.getCWD();

      if (initDir == null || initDir.trim().length() == 0) {
	  initDir = System.getProperty("user.dir");
      }

      File initSelectedItem = new File(initDir);
      
      // Show the folder chooser dialog
      MJFolderChooser downBrowse = new MJFolderChooser(this,
          Utils.sRes.getString("NewPrj.prjDir"));
      downBrowse.setInitialDirectory(initSelectedItem);

      
      // The chooser reports the chosen folder as the action command, which replaces the location
      // text, and then OK is rechecked.
      downBrowse.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              String selectedFile = e.getActionCommand();
	      stxtPrjLoc.setText(selectedFile);
	      validateOKButton();
          }
      });
      
      
      
      // Opens the folder chooser with the starting folder and listener set above.
      downBrowse.browse();
   }
   
   // Returns the help button of the dialog
   public static Component findHelpButton (Container parent) {
      
      // Depth first search for a button whose text equals the localized "Help" string; null input
      // gives null.
      Container c = parent;
      if (c == null) {
         return (null);
      }
      
      // A match at the current level is returned at once, before any children are searched.
      if ((c instanceof JButton) &&
            (((JButton) c).getText() != null) &&
            (((JButton)c).getText().equals(Utils.sRes.getString("Help")))) {
         return ((Component)c);
      }
      
      // Recurse down
      int i;
      // Children are searched in order and the first matching button found is returned.
      Component[] comps = c.getComponents();
      for (i = 0; i < comps.length; i++) {
         // Check for containers
         if (!(comps[i] instanceof Container)) {
            return (null);
         }
         // Each recursive result is checked against the same text test before it is returned, so a
         // null from a branch moves the search on to the next child.
         Component comp = findHelpButton((Container) comps[i]);
         if ((comp instanceof JButton) &&
               (((JButton)comp).getText() != null) &&
               (((JButton)comp).getText().equals(Utils.sRes.getString("Help")))) {
            return (comp);
         }
      }
      
      return (null);
   }
   
} // class New Project
