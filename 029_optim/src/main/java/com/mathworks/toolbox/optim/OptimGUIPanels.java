/*
 * Builds and runs the main window of an optimization tool inside og's content pane and menu bar.
 * The window has a problem area with the solver selector, run buttons, status log and final point
 * table. Beside it sit a column of collapsible option groups and a documentation pane that can be
 * shown or hidden. The constructor creates the widgets, lays out nested split panes, installs the
 * menus and restores sizes from Prefs. Run, import, reset, export and code generation send
 * requests to the "optimguiswitchyard" MATLAB function through fevalConsoleOutput, and
 * MatlabListener callbacks unpack the returned arrays into the widgets. Methods that can be
 * reached off the Swing event thread repost their work through invokeLater.
 */
package com.mathworks.toolbox.optim;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.optim.OptimGUISolvers.Solver;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.Dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Optimization Tool panels, menus, and widgets.
 *
 */

public class OptimGUIPanels extends MJPanel {

    /**
     * Fills the CENTER of infoPanel; the constructor opens it on the topic keyed "csh_fmincon"
     * from mapfile.
     */
    private HelpPanel helpPanel = new HelpPanel();
    private String mapfile = MLHelpServices.getMapfileName("optim", "helptargets");
    private Matlab fMatlab = null;

    /**
     * Set to the instance under construction before layoutPanel runs, because setSizesAndBounds
     * adds this static reference, not this, to og's content pane; each new construction replaces
     * it.
     */
    private static OptimGUIPanels sOptimGUIPanels = null; 
    private OptimGUIModels models = null ;  // MVC, keeps problemModel and optionsModel via get and set methods

    /**
     * One listener serves both the show (>>) and hide (<<) buttons and tells them apart by event
     * source.
     */
    private DisplayInfoListener fDisplayInfoListener = new DisplayInfoListener();

    // Icons for expand/contract of the option group panels
    private ImageIcon moreImageIcon;
    /**
     * Both icons are made by createMoreLessIcons in the constructor and must exist before any
     * OptionButtonListener is created, since its constructor and actionPerformed assign them to
     * the group button.
     */
    private ImageIcon lessImageIcon;

    /**
     * Stacks the option-group containers vertically in OptionsBox; layoutPanel turns on horizontal
     * maximizing so each group spans the width of the scroll pane.
     */
    private VertFlowLayout vertFlowLayout = new VertFlowLayout(3);

    /**
     * Holds one collapsible container per option group of the selected solver; updateMiddlePanel
     * empties and refills it, and OptionButtonListener resets it as the scroll pane view.
     */
    private MJPanel OptionsBox = new MJPanel();
    private MJScrollPane optionsScrollPane = new MJScrollPane();

    //----------- Main Panels ---------

    private MJPanel leftPanel = new MJPanel(new BorderLayout());  // add general stuff
    private MJPanel mainPanel = new MJPanel(new BorderLayout());  // add specific problem
    private MJPanel optionsPanel = new MJPanel(new BorderLayout());  // add specific options
    private MJPanel infoPanel = new MJPanel(new BorderLayout()); // add documentation in BorderLayout Center
    // -----------Results Panel ----------

    private MJPanel finalPointPanel = new MJPanel(new BorderLayout()); //, a BorderLayout Center holds the final point
    private MJPanel displayTablePanel = new MJPanel(new BorderLayout());  // this links to a scrollPane which holds the DisplayTable
    /**
     * Grid-bag panel filled by addTable: finalPointLabel in row 0 and displayTablePanel in row 1,
     * which takes all spare space.
     */
    private MJPanel tablePanel = new MJPanel(new GridBagLayout());
    private MJLabel finalPointLabel = new MJLabel(OptimGUI.getString("title.FinalPoint"));

    private Insets tableLabelInsets = new Insets(5, 5, 5, 5);
    private Insets noInsets = new Insets(0,0,0,0);
    /**
     * Shared constraints: layoutPanel sets anchor and gridwidth before calling addTable, which
     * sets the remaining fields, so those two steps must stay in that order.
     */
    private GridBagConstraints tablegbc = new GridBagConstraints();
    //-------------Layout Variables----------
    private MJSplitPane splitPaneMainOptions;
    /**
     * Outer split with splitPaneMainOptions on the left and infoPanel on the right; hideInfo,
     * showInfo and setSizesAndBounds remove and re-add infoPanel here.
     */
    private MJSplitPane splitPaneInfo;
    private MJSplitPane statusFinalPointSP; // separates status text area from final point area

    private OptimGUI og;
    private MJPanel saveStatePanel;

    // ----------------Layout Defaults-----------
    private int STATUS_DIVIDER_DEFAULT_LOC = 175;
    /**
     * These values apply to Windows and any platform that is neither Macintosh nor Unix; the
     * constructor overwrites width, height and the second divider on those two before reading
     * Prefs.
     */
    private int MAIN_PANEL_WIDTH = 400;
    private int DIVIDER2_DEFAULT_LOC = 890;
    private int DEFAULT_GUI_WIDTH = 1150;
    private int INFO_PANEL_PREFERRED_WIDTH = 220;
    private int DEFAULT_GUI_HEIGHT = 820;
    /**
     * hideInfo overwrites this with the panel's actual width, so a later showInfo widens the
     * window by the amount it shrank.
     */
    private int infoPanelWidth = INFO_PANEL_PREFERRED_WIDTH; // start info panel small
    private int DIVIDER1_DEFAULT_LOC = MAIN_PANEL_WIDTH;
    private int RESIZE_THRESHOLD = 50; // threshold when checking if the  main GUI can be expanded vs. resize when showing 
                                       // info panel
    private int divider1loc;
    /**
     * Read from Prefs in the constructor and applied by setSizesAndBounds; showInfo also changes
     * divider2loc before reapplying it.
     */
    private int divider2loc;
    
    //-----------Run Buttons------------

    private MJButton fStartButton;
    private MJButton fPauseResumeButton;
    private MJButton fClearResultsButton;
    /**
     * Created in createWidgetsWithStrings, placed in the File menu by setupMenus, and disabled
     * during runs by setEnabledState.
     */
    private MJMenuItem fExportMenuItem;
    private MJButton fStopButton;

    //------------Menu Items-----------
    private ImportOptionsAction fImportOptionsAction = new ImportOptionsAction("menu.importOptions");
    /**
     * The action objects are built by the field initializers, so they exist before
     * createWidgetsWithStrings and setupMenus wrap them; each takes a resource key used both for
     * its label and as its name. fPreferencesAction is assigned in the constructor, still before
     * setupMenus.
     */
    private ImportProblemAction fImportProblemAction = new ImportProblemAction("menu.importProblem");
    private OptimGUIPrefs       fPreferencesAction   = null;
    private Save2MfileAction    fSave2MfileAction    = new Save2MfileAction("menu.generateMfile");
    private ClearResultsAction  fClearResultsAction  = new ClearResultsAction("pushButton.clearResults");
    private ClearProblemFieldsAction fClearProblemFieldsAction = new ClearProblemFieldsAction("menu.clearProblemFields");
    private ResetOptimtoolAction fResetOptimtoolAction = new ResetOptimtoolAction("menu.resetOptimtool");

    private MJLabel optionLabel = new MJLabel(OptimGUI.getString("label.Options"));

    private MJCheckBoxMenuItem fShowQuickRefMenuItem = new MJCheckBoxMenuItem(OptimGUI.getString("menuItem.showQuickRef"));
    /**
     * Read-only, word-wrapping run log; every append goes through appendStatus so it happens on
     * the event thread and scrolls to the end.
     */
    private MJTextArea fStatusTA = new MJTextArea(6,30);
    private MJTextField fCurrentIterationTF = new MJTextField();
    private MJButton fShowInfo;
    private MJButton fHideInfo;
    private DefaultSortableTable fDisplayTable;  // using custom table with no-edit and get class
    private CustomModel fDisplayTableModel;
    /**
     * Cleared by the first Start, so only the second and later runs get fSeparatorStr appended
     * before them.
     */
    private boolean fFirstRun = true;
    private String fSeparatorStr; // holds line used to visually separate multiple runs in the status text

    private OptimGUIOptionWidgets optionWidgets;
    private OptimGUIProblemWidgets problemWidgets;
    private OptimGUISolvers optimSolvers;
    /**
     * Shown in the first row of the problem panel by addSolverRow and disabled during runs by
     * setEnabledState.
     */
    private MJComboBox fSolverCombo = new MJComboBox();

    /**
     * Vertical box at the top of mainPanel; updateProblemPanel and updateProblemBox replace its
     * children.
     */
    private Box problemBox = new Box(BoxLayout.Y_AXIS);
    /**
     * Package-visible menus kept as fields so setEnabledState can disable them as a whole during
     * runs.
     */
    MJMenu fileMenu;
    MJMenu helpMenu;

    //==========================
    //Constructor
    //==========================

    public OptimGUIPanels(OptimGUI og, String solverParameter, boolean newSolverDialog){

	this.og = og;
        models = OptimGUIModels.getOptimGUIModels();
	helpPanel.displayTopic(mapfile, "csh_fmincon"); 
        optionWidgets = new OptimGUIOptionWidgets(this.og, this);
        problemWidgets = new OptimGUIProblemWidgets(this);
        optimSolvers = new OptimGUISolvers(this, this.og, solverParameter, newSolverDialog);
        fPreferencesAction = new OptimGUIPrefs(this, OptimGUI.getString("menu.preferences"));

        //set component names for testing
        fCurrentIterationTF.setName("CurrentIterationTF");
        fStatusTA.setName("StatusTA");
        fShowQuickRefMenuItem.setName("ShowQuickRefMenuItem");

        // Macintosh and Unix get smaller defaults; on Unix, for example, the first divider
        // defaults to 350 and the window to 1050 by 775, while other platforms keep 400 and 1150
        // by 820.
        if (PlatformInfo.isMacintosh()) {
            MAIN_PANEL_WIDTH = 400;
            DIVIDER1_DEFAULT_LOC = MAIN_PANEL_WIDTH;
    	    DIVIDER2_DEFAULT_LOC = 780;
            DEFAULT_GUI_WIDTH = 990;
            DEFAULT_GUI_HEIGHT = 690;
        }
        else if (PlatformInfo.isUnix()) {
            MAIN_PANEL_WIDTH = 350;
            DIVIDER1_DEFAULT_LOC = MAIN_PANEL_WIDTH;
    	    DIVIDER2_DEFAULT_LOC = 790;
            DEFAULT_GUI_WIDTH = 1050;
            DEFAULT_GUI_HEIGHT = 775;
        }

	// Saved divider positions take precedence over the platform defaults, which is why the
	// defaults are adjusted first.
	divider1loc = Prefs.getIntegerPref("OptimTool.div1Loc", DIVIDER1_DEFAULT_LOC);
	divider2loc = Prefs.getIntegerPref("OptimTool.div2Loc", DIVIDER2_DEFAULT_LOC);

        // fMatlab stays null when isMatlabAvailable returns false; every request this class sends
        // to MATLAB goes through it.
        if (Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab();
        }

        fSeparatorStr = OptimGUI.getString("label.sep");

	// Must be set before layoutPanel, whose last step, setSizesAndBounds, adds sOptimGUIPanels to
	// og and packs it.
	sOptimGUIPanels = this;
        // Creates the run buttons, the export item and the show/hide buttons that layoutPanel,
        // setupMenus and the listener registrations below all use.
        createWidgetsWithStrings();
        createMoreLessIcons();
	// The table and its model must exist before clearResults resets them and before layoutPanel
	// wraps the table in a scroll pane.
	fDisplayTableModel = new CustomModel();
	fDisplayTable = new DefaultSortableTable(fDisplayTableModel);
        fDisplayTable.setName("DisplayTable");
	fDisplayTable.getTableHeader().setReorderingAllowed(false);
	clearResults();
        fCurrentIterationTF.setEditable(false);
	fStatusTA.setEditable(false);
	fStatusTA.setLineWrap(true);
	fStatusTA.setWrapStyleWord(true);
        
	layoutPanel();
        
	setupMenus(); // sets up the menu objects on the frame
	
        // Listeners are attached after layoutPanel and setupMenus, once every button and menu item
        // they refer to has been created.
        initRunButtons();
	fShowInfo.addActionListener(fDisplayInfoListener);
	fHideInfo.addActionListener(fDisplayInfoListener);
	fShowQuickRefMenuItem.addActionListener(new ShowQuickRefMenuItemListener());
        // One RunButtonListener serves Start, Pause/Resume and Stop and picks the branch from the
        // event source.
        RunButtonListener rbl = new RunButtonListener();
	fStartButton.addActionListener(rbl);
        fPauseResumeButton.addActionListener(rbl);
	fStopButton.addActionListener(rbl);
    }

    //==================================
    // getSolverCombo()
    //==================================
    
    public MJComboBox getSolverCombo() {
        return this.fSolverCombo;
    }
	
    //==================================
    // initGUI()
    //==================================

    public void safeInitGUI( Hashtable<Object, String> problemModel, Hashtable<String, String> optionsModel) {
        // Can be called from any thread; off the event thread the hashtables are captured in an
        // InitGUILater and applied later, so the widgets may not be updated yet when this returns.
        if (SwingUtilities.isEventDispatchThread())
            initGUI(problemModel, optionsModel);
        else
            SwingUtilities.invokeLater( new InitGUILater( problemModel, optionsModel ));
    }

    /**
     * Carries the two models to initGUI on the event thread.
     */
    private class InitGUILater implements Runnable {

        Hashtable problemModel;
        Hashtable<String, String> optionsModel;
        
        public InitGUILater( Hashtable problemModel, Hashtable<String, String> optionsModel ) {
            this.problemModel = problemModel; 
            this.optionsModel = optionsModel;
        }

        public void run () {
            initGUI(problemModel, optionsModel);
        }
    }

    /**
     * The order matters: the solver choice listener is attached first, then og.updateOptimGUI
     * receives both models, and setDisregardOptionChanges(false) comes last, once the models are
     * in place.
     */
    private void initGUI ( Hashtable problemModel, Hashtable<String, String> optionsModel ) {

        optimSolvers.addChoiceListener();
        og.updateOptimGUI(problemModel, optionsModel);
        og.setDisregardOptionChanges(false); // set the problem and options, then resume listening
    }

    //======================================
    // Private layout methods
    //======================================/
    
    private void addTable(){
        // Puts finalPointLabel in row 0 at its natural size with 5-pixel insets, then
        // displayTablePanel in row 1 with weights 1 and BOTH fill, so the table takes all spare
        // height and width.
        tablegbc.gridx = 0;
        tablegbc.gridy = 0;
        tablegbc.weightx = 0;
        tablegbc.weighty = 0;
        tablegbc.insets = tableLabelInsets;
        tablegbc.fill = GridBagConstraints.NONE;
        tablePanel.add(finalPointLabel, tablegbc);

        tablegbc.gridy = 1;
        tablegbc.weightx = 1;
        tablegbc.weighty = 1;
        tablegbc.insets = noInsets;
        tablegbc.fill = GridBagConstraints.BOTH;
        tablePanel.add(displayTablePanel, tablegbc);
    }
    
    

    //==================================================
    //                getters
    //==================================================
    public void updateProblemBox(MJPanel problemPanel) {
        // Replaces every child of problemBox with the one given panel; revalidate and repaint are
        // called on that panel, not on the box.
        problemBox.removeAll();
        problemBox.add(problemPanel);
        problemPanel.revalidate();
        problemPanel.repaint();
    }

    public OptimGUISolvers getOptimSolvers() {
        return optimSolvers;
    }
    public OptimGUIProblemWidgets getProblemWidgets() {
        return problemWidgets;
    }

    public OptimGUIOptionWidgets getOptionWidgets() {
        return optionWidgets;
    }

    public HelpPanel getHelpPanel() {
        return helpPanel;
    }

    //==================================================
    //         Actions and listeners
    //==================================================

    private void initRunButtons() {
	
	// Start stays enabled; RunButtonListener enables these two only when a run starts with a
	// pausable solver, and stopActionDoIt disables them again.
	fPauseResumeButton.setEnabled(false);
	fStopButton.setEnabled(false);
    }

    private void setEnabledState(boolean state) {  // enabled state: during runs or running script

        // Disables or re-enables the controls that must not change during a run, including both
        // whole menus and the selected solver's widgets through setEnableDuringRun. When state is
        // true, the solver's enableConditionally is also called; disabling has no matching call.
        fClearProblemFieldsAction.setEnabled(state);
        fResetOptimtoolAction.setEnabled(state);
	fClearResultsButton.setEnabled(state);
        fSolverCombo.setEnabled(state);
	fExportMenuItem.setEnabled(state);
        fPreferencesAction.setEnabled(state);
  	fSave2MfileAction.setEnabled(state);
        fileMenu.setEnabled(state);
        helpMenu.setEnabled(state);
        Solver currentSolver = getOptimSolvers().getSelectedSolver();
        currentSolver.setEnableDuringRun(state);

        if (state) {
            currentSolver.enableConditionally();
        } 
    }
    /**
     * Keeps the Show quick reference check box in step with the >> and << buttons; any source
     * other than fShowInfo is treated as the hide button.
     */
    private class DisplayInfoListener implements ActionListener {
	public void actionPerformed(ActionEvent event){
	    Object source = event.getSource();
	    if(source == fShowInfo) {
		showInfo();
		fShowQuickRefMenuItem.setState(true);
	    }
	    else {
		hideInfo();
		fShowQuickRefMenuItem.setState(false);
	    }
	}
    }

    /**
     * The menu item has already toggled its own state when this runs, so the new state picks
     * showInfo or hideInfo, and those methods set the arrow buttons' visibility.
     */
    private class ShowQuickRefMenuItemListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
	    if(fShowQuickRefMenuItem.getState()) {
		showInfo();
	    }
	    else {
		hideInfo();
	    }
	}
    }

    private void hideInfo() {
	// Shrinks the window by exactly the info panel's current width (for example from 1370 to 1150
	// when it is 220 wide) and keeps that width for the next showInfo. The first divider location
	// is saved before and restored after, because both split panes resize proportionally and the
	// narrower window would otherwise move it. The preference lets setSizesAndBounds restore the
	// same choice at the next start.
	fShowInfo.setVisible(true);
        Prefs.setBooleanPref("OptimTool.showInformation", false);
	int loc = splitPaneMainOptions.getDividerLocation();
        Rectangle GUIOptimBounds = og.getBounds();
	infoPanelWidth = infoPanel.getWidth();
	splitPaneInfo.remove(infoPanel);
        GUIOptimBounds.width -=  infoPanelWidth;
        og.setBounds(GUIOptimBounds);
	splitPaneMainOptions.setDividerLocation(loc);
        fShowInfo.requestFocus(); // prevent focus from lingering on hidden button
    }

    private void showInfo() {
	// The >> button is hidden while the panel shows, and the choice is stored for
	// setSizesAndBounds at the next start.
	fShowInfo.setVisible(false);
        Prefs.setBooleanPref("OptimTool.showInformation", true);


        Rectangle GUIOptimBounds = og.getBounds();
        Rectangle screen = WindowUtils.getVirtualScreenBounds();
      
	// With infoPanelWidth 220, a window at x 100 and width 1150 on a 1920-wide screen gives 1300 <
	// 1920, so width becomes 1370 and the outer divider goes just past the left split pane. On a
	// 1280-wide screen 1300 > 1280, so width becomes 1150 + 220 - 50 = 1320 and divider2loc moves
	// 50 pixels left.
	if (GUIOptimBounds.x + GUIOptimBounds.width +  RESIZE_THRESHOLD > screen.width) {
            GUIOptimBounds.width = GUIOptimBounds.width + infoPanelWidth - RESIZE_THRESHOLD;
            divider2loc -= RESIZE_THRESHOLD;
        } else {
            divider2loc = splitPaneMainOptions.getWidth() + 1;
            GUIOptimBounds.width += infoPanelWidth;
        }
        // og is hidden while infoPanel is re-added and its bounds change, and is shown again
        // before the outer divider is positioned.
        og.setVisible(false);
	splitPaneInfo.add(infoPanel);
        og.setBounds(GUIOptimBounds);
        og.setVisible(true);
	splitPaneInfo.setDividerLocation(divider2loc);
        fHideInfo.requestFocus(); // prevent focus from lingering on hidden button
    }

    private void createMoreLessIcons(){
	Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Both the expand and contract images go through this one filter; the second argument, -1,
        // selects the transparent branch of IconButtonImageFilter.filterRGB.
        IconButtonImageFilter grayfilter = new IconButtonImageFilter(16777215, -1); // white becomes transparent

	// more icon
	Image image = (new ImageIcon(getClass().getResource("resources/expand.gif"))).getImage();
	// createImage over a FilteredImageSource gives an image whose pixels pass through filterRGB
	// when it is produced.
	Image img2 = toolkit.createImage(new FilteredImageSource(image.getSource(), grayfilter));
	moreImageIcon = new ImageIcon(img2);

	//less icon
	image = (new ImageIcon(getClass().getResource("resources/contract.gif"))).getImage();
	img2 = toolkit.createImage(new FilteredImageSource(image.getSource(), grayfilter));
	lessImageIcon = new ImageIcon(img2);
    }

    // Button listener for option sets. Uses an instance of ButtonGroup to track status, names, etc.

    private class OptionButtonListener implements ActionListener{
        /**
         * Toggles one option group: while expanded, panel is the CENTER child of container below
         * the header button; while collapsed, only the button remains. The constructor sets
         * expanded to false and then calls actionPerformed(null), which flips it, so each group
         * starts expanded with the contract icon, replacing the expand icon set just before.
         */
        MJButton button;
        MJPanel container, panel;
        boolean expanded;
        public OptionButtonListener(MJButton theButton, String name, MJPanel cont, MJPanel theGroupPanel){
            button = theButton;
            button.setText(OptimGUI.getString(name));
            button.setName(name);
            // Shrinks the button height to 80 percent on Windows and 85 percent elsewhere; the
            // compound assignment truncates back to int, so a 25-pixel height becomes 20 and a
            // 23-pixel height becomes 19.
            Dimension d = button.getPreferredSize();
            if(PlatformInfo.isWindows()) {
                d.height *= 0.8;
            }
            else {
                d.height *= 0.85;
            }
            button.setPreferredSize(d);
            button.setHorizontalAlignment(SwingConstants.LEFT);
            container = cont;
            panel = theGroupPanel;
            expanded = false;

            button.setIcon(moreImageIcon);
            ((ButtonGroup.ButtonGroupPanel)panel).connectButton(button);
            // actionPerformed never reads its event, so passing null is allowed here.
            actionPerformed(null);
        }

        /**
         * Whichever branch runs, the options scroll pane is pointed at OptionsBox again and asked
         * to show the button's bounds, so the clicked header stays in view after the group's
         * height changes.
         */
        public void actionPerformed(ActionEvent event){

            if (expanded) {
                container.remove(panel);
                button.setIcon(moreImageIcon);
                expanded = false;
            } else {
                container.add(panel, BorderLayout.CENTER);
                button.setIcon(lessImageIcon);
                expanded = true;
            }
            optionsScrollPane.setViewportView(OptionsBox); // do not scroll to the middle panel
            optionsScrollPane.scrollRectToVisible(button.getBounds()); // scroll so just button is in view
        }

        /**
         * The container is touched only while the group is expanded; a collapsed group just
         * records newPanel, and the next expand shows it.
         */
        public void updatePanel(MJPanel newPanel) {
            if (expanded) {
                container.remove(panel);
                container.add(newPanel, BorderLayout.CENTER);
                container.revalidate();
            }
            panel = newPanel;
        }

        public boolean getExpandedState() {
            return expanded;
        }
    }
    
    private class RunButtonListener implements ActionListener {
	public void actionPerformed(ActionEvent event){
	    Object source = event.getSource();

	    // Start does nothing at all when the selected solver reports missing required fields.
	    // Otherwise it marks og busy, clears the table and disables editing, writes a separator
	    // before any run after the first, and sets the running mode before the request is sent.
	    if (source == fStartButton){
                if(optimSolvers.selectedSolverHasRequiredFields()) {

                    og.setBusySignal(true);
                    clearResults(); 

                    setEnabledState(false);  // a run occurs: or we run a script

                    // format the status area to distinguish between different runs
                    if(fFirstRun)
                        fFirstRun = false;
                    else
                        appendStatus(fSeparatorStr);

                    // Pause and Stop are both enabled only when the solver's run info allows
                    // pausing; otherwise they keep the disabled state left by initRunButtons or
                    // stopActionDoIt.
                    og.setRunMode(OptimGUI.RUN_MODE_RUNNING);

                    // some solvers can be paused, others cannot
                    if (optimSolvers.getSelectedSolver().getRunInfo().getAllowRunToBePaused()){
                        fPauseResumeButton.setEnabled(true);
                        fStopButton.setEnabled(true);
                    }

                    fStartButton.setEnabled(false);
      
                    // Clears the iteration field and calls plotChecksAction(false) on the PlotFcns
                    // option before the request goes out.
                    fCurrentIterationTF.setText("");
                    ((OptimGUIOptionWidgets.PlotFunctions)optionWidgets.getOption("PlotFcns")).plotChecksAction(false);
                    // The request names "optimguirun" and passes the changed problem and option
                    // models. It asks for 7 outputs, matching slots 0 to 6 that CompleteRun reads,
                    // and CompleteRun is notified when the call finishes.
                    fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] 
                        {"optimguirun", models.getChangedProblemModelAndClear(), models.getChangedOptionModelAndClear()}, 7, new CompleteRun()); 
    	        }
            }

	    else if(source == fPauseResumeButton){
		// The button's current label picks the branch. While it reads Pause, a click only requests
		// the paused mode with a message, and pauseActionDoIt switches the label to Resume later.
		// While it reads Resume, the running mode is set and the label goes back to Pause at once.
		if(fPauseResumeButton.getText().equals(OptimGUI.getString("pushButton.Pause"))){
		    og.setRunMode(OptimGUI.RUN_MODE_PAUSED,OptimGUI.getString("msg.pauseRequested"));
		} else { 
		    og.setRunMode(OptimGUI.RUN_MODE_RUNNING);
		    fPauseResumeButton.setText(OptimGUI.getString("pushButton.Pause"));
		    fPauseResumeButton.setMnemonic(KeyEvent.VK_E);
		}
	    } else { // stop button
		// Sets the stopped mode with a message and clears the busy signal; the buttons are reset
		// by stopActionDoIt, not here.
		og.setRunMode(OptimGUI.RUN_MODE_STOPPED, OptimGUI.getString("msg.stopRequested"));
                og.setBusySignal(false);
	    }
	}
    }

    private class CompleteRun implements MatlabListener {
        public void matlabEvent(MatlabEvent event) {
            // A nonzero status means the request itself failed, and only the terminated message is
            // reported. Otherwise the result is seven objects: slot 0 an error text, slots 1 and 2
            // value arrays, slot 3 a text appended to the status, and slots 4 to 6 arrays whose
            // first element holds a count, with -1 used as a flag.
            if (event.getStatus() != 0) {
                og.setRunMode(OptimGUI.RUN_MODE_STOPPED, OptimGUI.getString("msg.Terminated"));
            } else {
                Object results[] = (Object[]) event.getResult();

                String errorMsg = (String) results[0];
                double xVals[] = null, fcnVals[] = null;
                
                String finalObjFcnStr = (String) results[3];    

                // A non-empty error text ends the run with that text and leaves the table alone;
                // the busy signal is still cleared at the end.
                if (errorMsg.length() > 0) { 
                    og.setRunMode(OptimGUI.RUN_MODE_STOPPED, errorMsg + "\n"); // append what process returned from run
                } else {

                    Solver currentSolver = optimSolvers.getSelectedSolver();
                    currentSolver.setSolverHasBeenSuccessfullyRun(); // retrieved some results  (so store plots)

                    boolean isMOO = currentSolver.getSolverName().equals("gamultiobj");

                    double xErr[] = (double[]) results[4];
                    double fchErr[] = (double[]) results[5];
                    double fuErr[] = (double[]) results[6];

                    // If slot 4's count is -1, both arrays stay null and the table later shows the
                    // two no-results rows. Otherwise slot 1 is kept only when slot 5's count is
                    // not -1, and slot 2 only when slot 6's count is not -1.
                    int xErrLength = (int)xErr[0]; 
                    int fchErrLength = (int)fchErr[0]; 
                    int fuErrLength = (int)fuErr[0]; 

                    if (xErrLength == -1){
                        xVals = null;
                        fcnVals = null;
                    } else {
                        if (fchErrLength != -1)
                            fcnVals = (double[]) results[1]; // got some values
                        if (fuErrLength != -1)
                            xVals = (double[]) results[2];
                    }

                    // The score text is the first element of xVals, so it stays empty when xVals
                    // is null or has no elements; for xVals {3.5, ...} it becomes "3.5".
                    int fLen = 0;
                    double rawF = 0.0;
                    String finalObjFcnScoreStr = "";
                    if(xVals != null) {
                        fLen = xVals.length; // do we have values to display?
                        if (fLen != 0) { 
                            rawF = xVals[0];
                            finalObjFcnScoreStr = "" + rawF;
                        }
                    }

                    clearResultsDoIt(); // clear the table and headers (updating headers before clearing table causes problems)
                    
                    // For gamultiobj the objective value line is included only when slot 6's count
                    // is 0, and the table gets the counts from slots 4, 6 and 5, with the slot 2
                    // array passed as the parameter named fcnVals and the slot 1 array as the one
                    // named xVals. Other solvers always include the line and pass slots 4 and 5
                    // with the slot 1 array.
                    if (isMOO) {
                        if (fuErrLength == 0 ){
                            og.setRunMode(OptimGUI.RUN_MODE_STOPPED,
                            OptimGUI.getString("msg.objFcnVal") + " " + finalObjFcnScoreStr + "\n" + finalObjFcnStr + "\n"); // append what process returned from run
                        } else {
                            og.setRunMode(OptimGUI.RUN_MODE_STOPPED, finalObjFcnStr + "\n"); // append what process returned from run
                        }

                        displayMogaValuesInTable(xErrLength, fuErrLength, fchErrLength, xVals, fcnVals);

                    } else {
                        og.setRunMode(OptimGUI.RUN_MODE_STOPPED,
                        OptimGUI.getString("msg.objFcnVal") + " " + finalObjFcnScoreStr + "\n" + finalObjFcnStr + "\n"); // append what process returned from run
                        displayValuesInTable(xErrLength, fchErrLength, fcnVals);
                    }
                }
            }
            // Runs after every outcome of the request, failed or not.
            og.setBusySignal(false);
        }
    }


  //-----accessory methods for run monitor----

    private void clearResults() {
	// Works from any thread: off the event thread the clearing is posted through a
	// RunnableClearResults.
	if (SwingUtilities.isEventDispatchThread())
	    clearResultsDoIt();
	else
	    SwingUtilities.invokeLater(new RunnableClearResults());
    }

    private class RunnableClearResults implements Runnable {
	public void run(){
	    clearResultsDoIt();
	}
    }

    private void clearResultsDoIt() {
	// rows and updating column headers
	// defaults are autoresize ON, number columns with no headers
	fDisplayTableModel.setNumRows(0);
	// Removing the rows and then setting one empty header leaves a single blank column;
	// AUTO_RESIZE_LAST_COLUMN is restored because both display methods switch resizing off.
	fDisplayTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN); 
	fDisplayTableModel.setColumnIdentifiers(new Object[] {""});

    }

    private void displayValuesInTable(int numXRows, int numFcnCols, double fcnVals[]) {
	
        // fcnVals is column-major with numXRows rows, and an index column is prepended when there
        // is more than one row (offset 1). With numXRows 2 and numFcnCols 3 the table is 2 by 4,
        // headers are the index header then "1", "2", "3", and row 1, column 3 holds fcnVals[1 +
        // 2*2] = fcnVals[5]. If fcnVals is non-null but either count is 0, nothing is added and
        // the cleared table remains.
        finalPointLabel.setText(OptimGUI.getString("title.FinalPoint"));
        int offset = 0;
	// A null array yields two text rows in the single blank column left by clearResultsDoIt.
	if (fcnVals == null){
	    fDisplayTableModel.addRow(new Object[] {OptimGUI.getString("label.noresults1")});
	    fDisplayTableModel.addRow(new Object[] {OptimGUI.getString("label.noresults2")});
	    fDisplayTable.setModel(fDisplayTableModel);
	} else if (numFcnCols != 0 && numXRows != 0){

	    if(numXRows > 1)
		offset = 1;
	    Double tableData[][] = new Double[numXRows][numFcnCols+offset];
	    String headers[] = new String[numFcnCols+offset];

	    for(int colIndex = 0; colIndex < numFcnCols; colIndex++)  { // loop through the columns
		for(int rowIndex = 0; rowIndex < numXRows; rowIndex++)  { // loop through the rows
		    tableData[rowIndex][colIndex+offset] = fcnVals[rowIndex + colIndex * numXRows];
		}  // rows
		// This is the 1-based column number, or if a row is also displayed,
		// this is the data column, which is also 1-based
		headers[colIndex+offset] = ""+ (colIndex + 1); 
	    } // columns

	    if (numXRows > 1){
                headers[0] = OptimGUI.getString("header.index");

                for(int rowIndex = 0; rowIndex < numXRows; rowIndex++)  // loop through the rows
                    tableData[rowIndex][0] = rowIndex + 1.0;
            }

	    // A single value column gets a special header: with one row its only header is blanked,
	    // and with several rows the value header replaces "1" beside the index column.
	    if(numFcnCols == 1) {
		if(numXRows == 1) //one row, no index
		    headers[0] = "";
		else
		    headers[1] = OptimGUI.getString("header.value");
	    }

	    // fixed column widths
	    fDisplayTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    // Auto-resize is switched off first, so columns keep fixed widths and wide results are
	    // reached through the always-visible horizontal scroll bar.
	    fDisplayTableModel.setDataVector(tableData, headers);
	    fDisplayTable.setModel(fDisplayTableModel);
            // if we have a row index, then fix width
            TableColumn indexColumn = fDisplayTable.getColumnModel().getColumn(0);

            // The 58-pixel width is pinned only when an index column exists; with offset 0, column
            // 0 holds data and keeps its default width.
            if (offset != 0){
                indexColumn.setMinWidth(58);
                indexColumn.setMaxWidth(58);
            }
        }
	fDisplayTable.repaint();
    }

    private void displayMogaValuesInTable(int numXRows, int numFcnCols, int numXCols, double fcnVals[], double xVals[]) {

	// Lays out one row per point: an index column, then numFcnCols columns headed f1, f2, ...,
	// then numXCols columns headed x1, x2, ...; both arrays are column-major with numXRows rows.
	// With 3 rows, 2 f columns and 4 x columns there are 7 columns, and x2 of row 0 is xVals[0 +
	// 1*3] = xVals[3]. Nothing is added when numXCols or numXRows is 0.
	finalPointLabel.setText(OptimGUI.getString("title.finalFunctionAndParetoFrontPoints"));
	if (fcnVals == null){
	    fDisplayTableModel.addRow(new Object[] {OptimGUI.getString("label.noresults1")});
	    fDisplayTableModel.addRow(new Object[] {OptimGUI.getString("label.noresults2")});
	    fDisplayTable.setModel(fDisplayTableModel);
	} else if (!(numXCols == 0 || numXRows == 0)) {

            // The extra column holds the 1-based row number stored as a Double, so CustomModel
            // reports Double for it as for the data columns.
            Double tableData[][] = new Double[numXRows][numFcnCols+numXCols+1]; // for the index
            String headers[] = new String[numFcnCols+numXCols+1];

            for(int colIndex = 0; colIndex < numFcnCols; colIndex++)  { // loop through the fcn columns
                for(int rowIndex = 0; rowIndex < numXRows; rowIndex++)  { // loop through the row
                    tableData[rowIndex][colIndex+1] = fcnVals[rowIndex + colIndex * numXRows];
                }
                headers[colIndex + 1] = "f" + (colIndex + 1);
            }

            for(int colIndex = 0; colIndex < numXCols; colIndex++)  { // loop through the column
                for(int rowIndex = 0; rowIndex < numXRows; rowIndex++)  { // loop through the row
                    tableData[rowIndex][colIndex+numFcnCols+1] = xVals[rowIndex + colIndex * numXRows];
                }
                headers[colIndex + numFcnCols+1] = "x" + (colIndex + 1);
            }
            headers[0] = OptimGUI.getString("header.index");

            for(int rowIndex = 0; rowIndex < numXRows; rowIndex++)  // loop through the rows
                tableData[rowIndex][0] = rowIndex + 1.0;
            
            // fixed column widths
            fDisplayTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            fDisplayTableModel.setDataVector(tableData, headers);
            fDisplayTable.setModel(fDisplayTableModel);
            // fix width of the row index column
            TableColumn indexColumn = fDisplayTable.getColumnModel().getColumn(0);
            indexColumn.setMinWidth(58);
            indexColumn.setMaxWidth(58);
        }
	fDisplayTable.repaint();
    }

    /**
     * Callable from any thread; off the event thread the text is captured in a SetIterationLater.
     */
    public void setIteration(String iteration) {
	if (SwingUtilities.isEventDispatchThread())
	    fCurrentIterationTF.setText(iteration);
	else 
	    SwingUtilities.invokeLater(new SetIterationLater(iteration));
    }

    private class SetIterationLater implements Runnable {
	String msg;
	public SetIterationLater(String msg) {
	    this.msg = msg;
	}
	public void run() {
	    fCurrentIterationTF.setText(msg);
	}
    }

    /**
     * Public entry point for status text; it inherits the thread handling of appendStatus.
     */
    public void appendResultsText(String resultsText) {
	appendStatus(resultsText);
    }

    /**
     * Thread-aware wrapper around pauseActionDoIt.
     */
    public void pauseAction(String msg) {
	if (SwingUtilities.isEventDispatchThread()) {
	    pauseActionDoIt(msg);
	} else
	    SwingUtilities.invokeLater(new PauseActionDoItLater(msg));
    }

    private class PauseActionDoItLater implements Runnable {
	String msg;
	public PauseActionDoItLater(String msg) {
	    this.msg = msg;
	}
	public void run() {
	    pauseActionDoIt(msg);
	}
    }

    /**
     * Logs the message and relabels the button Resume, the label that RunButtonListener checks to
     * choose its resume branch; mnemonic E is kept for both labels.
     */
    public void pauseActionDoIt(String msg) {
	appendStatus(msg);
	fPauseResumeButton.setText(OptimGUI.getString("pushButton.Resume"));
	fPauseResumeButton.setMnemonic(KeyEvent.VK_E);
    }

    /**
     * Thread-aware wrapper around stopActionDoIt.
     */
    public void stopAction(String msg) {
	if (SwingUtilities.isEventDispatchThread()) {
	    stopActionDoIt(msg);
	} else
	    SwingUtilities.invokeLater(new StopActionDoItLater(msg));
    }

    private class StopActionDoItLater implements Runnable {
	String msg;
	public StopActionDoItLater(String msg) {
	    this.msg = msg;
	}
	public void run() {
	    stopActionDoIt(msg);
	}
    }

    private void stopActionDoIt(String msg) {

        // Returns the panel to its idle state: controls re-enabled, message logged, Start enabled,
        // Stop and Pause/Resume disabled, and the toggle relabelled Pause so the next run starts
        // from the pause branch.
        setEnabledState(true); // run has stopped, reenable widgets
        appendStatus(msg);
	fStopButton.setEnabled(false);
	fStartButton.setEnabled(true); 
	fPauseResumeButton.setEnabled(false);
	fPauseResumeButton.setText(OptimGUI.getString("pushButton.Pause"));
	fPauseResumeButton.setMnemonic(KeyEvent.VK_E);
    }


    // Replaces pixels whose color matches oldRgb with the opaque color newRgb,
    // or with a transparent pixel when newRgb is -1

    public class IconButtonImageFilter extends RGBImageFilter {
	private int newRgb;
	private int oldRgb;

	public IconButtonImageFilter(int oldRgb, int newRgb) {
	    this.newRgb = newRgb;
	    this.oldRgb = oldRgb;           
	    canFilterIndexColorModel = true;  // the filter may be applied to the color table of indexed images
	}
	
	/**
	 * Compares only the red, green and blue parts of the pixel with those of oldRgb and ignores
	 * alpha, so a matching pixel is replaced whatever its transparency; pixels that do not match
	 * come back unchanged.
	 */
	public int filterRGB(int x, int y, int rgb) {
	    // getRGBdefault is the standard 8-bits-per-channel ARGB model, so getRed, getGreen and
	    // getBlue just extract bytes of the packed int.
	    DirectColorModel directColorModel =
		(DirectColorModel) ColorModel.getRGBdefault();
	    int r = directColorModel.getRed(rgb);
	    int g = directColorModel.getGreen(rgb);
	    int b = directColorModel.getBlue(rgb);
	    boolean match;   
	    match = (r == directColorModel.getRed(oldRgb)) & 
		(g == directColorModel.getGreen(oldRgb)) &
		(b == directColorModel.getBlue(oldRgb));
	    if (match) { // 0 means transparent, '0xff000000' sets full opacity
		if (newRgb == -1) 
		    return 0;
		else
		    return 0xff << 24 | newRgb;
	    } else return rgb;  // unchanged
	}
    }

    private void createWidgetsWithStrings() {
    //Start button
        fStartButton = new MJButton(OptimGUI.getString("pushButton.Start"));
        fStartButton.setName("Start");
        fStartButton.setMnemonic(KeyEvent.VK_S);

     //Clear Results button
        fClearResultsButton = new
            MJButton(fClearResultsAction);
        fClearResultsButton.setName("ClearResults");
        fClearResultsButton.setMnemonic(KeyEvent.VK_C);
    //Resume button
        fPauseResumeButton = new MJButton(OptimGUI.getString("pushButton.Resume"));
        fPauseResumeButton.setName("Resume");
        // The preferred size is measured with the Resume label and kept after switching the text
        // to Pause, so the button keeps its width when its label toggles; its component name stays
        // "Resume".
        Dimension strutDim = fPauseResumeButton.getPreferredSize();
        fPauseResumeButton.setText(OptimGUI.getString("pushButton.Pause"));
        fPauseResumeButton.setPreferredSize(strutDim);
        fPauseResumeButton.setMnemonic(KeyEvent.VK_E);
    //Stop button
        fStopButton = new MJButton(OptimGUI.getString("pushButton.Stop"));
        fStopButton.setName("Stop");
        fStopButton.setMnemonic(KeyEvent.VK_S);
        
    // Export Menu
        fExportMenuItem = new MJMenuItem(new Export2WSAction(OptimGUI.getString("menu.export2ws")));
        fExportMenuItem.setName("export2ws");
    // info button
        fShowInfo = new MJButton(">>");
	// Both arrow buttons take the option label's height so they fit the title rows of the options
	// and info panels without making them taller; the width stays that of the >> button.
	Dimension preferredDims = fShowInfo.getPreferredSize();
	preferredDims.height =  optionLabel.getPreferredSize().height;
	fShowInfo.setPreferredSize(preferredDims);
        fShowInfo.setName(">>");
        fShowInfo.setToolTipText(OptimGUI.getString("tt.showQuickRef"));
        fShowInfo.setBorderPainted(false);
    // else hide info
        fHideInfo = new MJButton("<<");
	fHideInfo.setPreferredSize(preferredDims);
        fHideInfo.setName("<<");
        fHideInfo.setToolTipText(OptimGUI.getString("tt.hideQuickRef"));
        fHideInfo.setBorderPainted(false);
    
    }

    class ImportProblemAction extends AbstractAction {
        /**
         * The resource key is both the label lookup and the component name, as in the other
         * actions here.
         */
        public ImportProblemAction(String cmdString) {
            super(OptimGUI.getString(cmdString));
            setName(cmdString);
        }

        /**
         * Marks og busy and asks for "optimguiImportProblem" with 3 outputs; CompleteImportProblem
         * reads slots 0 to 2.
         */
        public void actionPerformed(ActionEvent e) {
            og.setBusySignal(true);
            fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] {"optimguiImportProblem"}, 3, new CompleteImportProblem());

        }
    }
 
    private class CompleteImportProblem implements MatlabListener {
        public void matlabEvent(MatlabEvent event) {
            // A failed request clears busy here. On success the solver-changed dialog is turned
            // off and both tables go to safeUpdateProblemAndOptions, and this listener leaves the
            // busy signal as it is. A non-empty error text only clears busy and logs nothing.
            if (event.getStatus() != 0) {
                og.setRunMode(OptimGUI.RUN_MODE_STOPPED, OptimGUI.getString("msg.Terminated"));
                og.setBusySignal(false);
            } else {
                Object results[] = (Object[]) event.getResult();
                String errorMsg = (String) results[0];
                if (errorMsg.length() == 0) { 
                    og.setShowSolverChangedDialog(false);
                    safeUpdateProblemAndOptions((Hashtable)results[1], (Hashtable<String, String>)results[2]);
                } else {
                    og.setBusySignal(false);
                }
            }
        }
    }

    /**
     * Public name for safeUpdateProblem; the options table is passed on with the problem table to
     * problemWidgets.updateProblem.
     */
    public void safeUpdateProblemAndOptions(Hashtable problemModel, Hashtable<String, String> optionsModel) {
        safeUpdateProblem(problemModel, optionsModel);
    }

    private void safeUpdateProblem(Hashtable problemModel, Hashtable<String, String> optionsModel) {

        if (SwingUtilities.isEventDispatchThread()) {
            problemWidgets.updateProblem(problemModel, optionsModel);
        } else {
            SwingUtilities.invokeLater( new UpdateProblemLater(problemModel, optionsModel));
        }
    }

    private class UpdateProblemLater implements Runnable {
        Hashtable problemHash;
        Hashtable<String, String> optionHash;

        public UpdateProblemLater( Hashtable problemHash,  Hashtable<String, String> optionHash) {
            this.problemHash = problemHash; 
            this.optionHash = optionHash;
        }

        public void run() {
            problemWidgets.updateProblem(problemHash, optionHash);
        }
    }

    class ImportOptionsAction extends AbstractAction {
        public ImportOptionsAction(String cmdString) {
            super(OptimGUI.getString(cmdString));
            setName(cmdString);
        }

        /**
         * Requests "optimguiImportOptions" with 2 outputs: slot 0 an error text and slot 1 the
         * options table.
         */
        public void actionPerformed(ActionEvent e) {
            og.setBusySignal(true);
            fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] {"optimguiImportOptions"}, 2, new CompleteImportOption());
        }
    }

    private class CompleteImportOption implements MatlabListener {
        public void matlabEvent(MatlabEvent event) {
            // Same handling as CompleteImportProblem without the dialog switch: when the error
            // text is empty, the options go to updateGUIOptionsAndResetModel on the event thread.
            if (event.getStatus() != 0) {
                og.setRunMode(OptimGUI.RUN_MODE_STOPPED, OptimGUI.getString("msg.Terminated"));
                og.setBusySignal(false);
            } else {
                Object results[] = (Object[]) event.getResult();
                String errorMsg = (String) results[0];
                if (errorMsg.length() == 0) { 
                    safeUpdateOptions((Hashtable<String,String>)results[1]);
                } else {
                    og.setBusySignal(false);
                }
            }
        }
    }

    private void safeUpdateOptions( Hashtable<String, String> optionsModel) {
        if (SwingUtilities.isEventDispatchThread()) {
            optionWidgets.updateGUIOptionsAndResetModel(optionsModel);
        } else {
            SwingUtilities.invokeLater( new UpdateOptionsLater( optionsModel));
        }
    }

    private class UpdateOptionsLater implements Runnable {
        Hashtable<String, String> optionsModel;

        public UpdateOptionsLater(Hashtable<String, String> optionsModel) {
            this.optionsModel = optionsModel; 
        }

        public void run() {
            optionWidgets.updateGUIOptionsAndResetModel(optionsModel);
        }
    }

    class Export2WSAction extends AbstractAction {
        /**
         * Unlike the other actions, the label arrives already translated and no component name is
         * set.
         */
        public Export2WSAction(String menuName) {
            super(menuName);
        }

        /**
         * Sends both changed models to "exportopt2wsdlg" with no outputs and a null observer, so
         * nothing here reacts when it finishes and the busy signal is not touched.
         */
        public void actionPerformed(ActionEvent e) {
            ((OptimGUIOptionWidgets.PlotFunctions)optionWidgets.getOption("PlotFcns")).plotChecksAction(false);
            fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] {"exportopt2wsdlg", OptimGUIModels.getOptimGUIModels().getChangedProblemModelAndClear(), models.getChangedOptionModelAndClear()}, 0, (CompletionObserver) null); 
        }
    }

    class Save2MfileAction extends AbstractAction {
	public Save2MfileAction(String cmdString) {
	    super(OptimGUI.getString(cmdString));
	    setName(cmdString);
	}

	/**
	 * Requests "optimguiGeneratemfile" with the changed models and 1 output; CompleteSave2Mfile
	 * treats the result as a single String rather than an array.
	 */
	public void actionPerformed(ActionEvent e) {
            ((OptimGUIOptionWidgets.PlotFunctions)optionWidgets.getOption("PlotFcns")).plotChecksAction(false);
            fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] {"optimguiGeneratemfile", OptimGUIModels.getOptimGUIModels().getChangedProblemModelAndClear(), models.getChangedOptionModelAndClear()}, 1, new CompleteSave2Mfile());
	}
    }

    private class CompleteSave2Mfile implements MatlabListener{
        public void matlabEvent(MatlabEvent event) {
            // Only non-empty text is logged; a failed request reports the terminated message, and
            // this listener does not change the busy signal.
            if (event.getStatus() != 0) {
                og.setRunMode(OptimGUI.RUN_MODE_STOPPED, OptimGUI.getString("msg.Terminated"));
            } else {
                String results = (String) event.getResult();
                if (results.length() > 0) { 
                    appendStatus(results); // append what process returned
                }
            }
        }
    }

    class ClearResultsAction extends AbstractAction {
        public ClearResultsAction(String cmdString) {
            super(OptimGUI.getString(cmdString));
            setName(cmdString);
        }

        /**
         * Empties the status log, the iteration field and the table, after calling
         * setStatusCleared(true) on og. The event is never read, so the other actions call this
         * with null, and busy is set and cleared within the same call.
         */
        public void actionPerformed(ActionEvent e) {
            og.setBusySignal(true);
            og.setStatusCleared(true);
            fStatusTA.setText("");
            fCurrentIterationTF.setText("");
            clearResultsDoIt();
            og.setBusySignal(false);
        }
    }

    class ClearProblemFieldsAction extends AbstractAction {
        public ClearProblemFieldsAction(String cmdString) {
            super(OptimGUI.getString(cmdString));
            setName(cmdString);
        }

        /**
         * Clears the current solver's problem fields, resets the results through
         * ClearResultsAction and clearResults, and then sends "clearProblemFields" with the solver
         * name.
         */
        public void actionPerformed(ActionEvent e) {
            og.setBusySignal(true);

            optimSolvers.clearCurrentSolverProblemFields();

            fCurrentIterationTF.setText("");
            fClearResultsAction.actionPerformed(null);
            clearResults();

            fMatlab.fevalConsoleOutput("optimguiswitchyard",new Object[] {"clearProblemFields", optimSolvers.getSolverName()}, 0, new CompleteClearProblemFields());
        }
    }

    private class CompleteClearProblemFields implements MatlabListener{
        public void matlabEvent(MatlabEvent event) {
                // Status and result are ignored; only the busy signal is cleared.
                og.setBusySignal(false);
        }
    }

    class ResetOptimtoolAction extends AbstractAction {
        public ResetOptimtoolAction(String cmdString) {
            super(OptimGUI.getString(cmdString));
            setName(cmdString);
        }

        /**
         * Resets everything here before asking MATLAB. Problem fields and the objective history
         * are cleared, results emptied, option defaults restored inside a
         * setDisregardOptionChanges(true)/(false) pair, and "fmincon" selected with solverChanged.
         * The "resetOptimtool" request returns 2 outputs, and CompleteResetOptimtool applies the
         * slot 1 options table.
         */
        public void actionPerformed(ActionEvent e) {

            og.setBusySignal(true);

            problemWidgets.clearAllProblemFields();
            ((OptimGUIProblemWidgets.ProblemComboBox)problemWidgets.getProblemField("objective")).clearHistory();
            fCurrentIterationTF.setText("");
            fClearResultsAction.actionPerformed(null);
            clearResults();
            og.setDisregardOptionChanges(true);
            optionWidgets.resetDefaults();
            og.setDisregardOptionChanges(false);
            optimSolvers.setSolver("fmincon");
            optimSolvers.solverChanged();
            fMatlab.fevalConsoleOutput("optimguiswitchyard",new Object[] {"resetOptimtool"}, 2, new CompleteResetOptimtool());
        }
    }

    private class CompleteResetOptimtool implements MatlabListener {
        public void matlabEvent(MatlabEvent event) {
            // Mirrors CompleteImportOption, but on success it goes to
            // completeResetOptimtoolActions, which also refreshes the selected solver.
            if (event.getStatus() != 0) {
                og.setRunMode(OptimGUI.RUN_MODE_STOPPED, OptimGUI.getString("msg.Terminated"));
                og.setBusySignal(false);
            } else {
                Object results[] = (Object[]) event.getResult();
                String errorMsg = (String) results[0];
                if (errorMsg.length() == 0) { 
                    safeCompleteResetOptimtoolActions((Hashtable<String, String>)results[1]);
                } else {
                    og.setBusySignal(false);
                }
            }
        }
    }

    private void safeCompleteResetOptimtoolActions( Hashtable<String, String> optionsModel) {
        if (SwingUtilities.isEventDispatchThread()) {
            completeResetOptimtoolActions(optionsModel);
        } else {
            SwingUtilities.invokeLater( new CompleteResetOptimtoolActionsLater( optionsModel));
        }

    }

    private class CompleteResetOptimtoolActionsLater implements Runnable {
        Hashtable<String, String> optionsModel;

        public CompleteResetOptimtoolActionsLater(Hashtable<String, String> optionsModel) {
            this.optionsModel = optionsModel; 
        }

        public void run() {
            completeResetOptimtoolActions(optionsModel);
        }
    }


    /**
     * Runs only on the event thread, reached through safeCompleteResetOptimtoolActions.
     */
    private void completeResetOptimtoolActions(Hashtable<String, String> optionsModel) {
        optionWidgets.updateGUIOptionsAndResetModel(optionsModel); // need to recall to update the middle strip
        getOptimSolvers().getSelectedSolver().solverSelectedActions(false); // reset the visible panel (enables text fields, etc.)
    }

    class CloseAction extends AbstractAction {
        public CloseAction(String cmdString) {
            super(OptimGUI.getString(cmdString));
            setName(cmdString);
        }

        /**
         * Bound to Ctrl+W in setupMenus as well as to its menu item.
         */
        public void actionPerformed(ActionEvent e) {
            og.dispose();
        }
    }

    class HelpAction extends AbstractAction {
        public HelpAction(String cmdString) {
            super(OptimGUI.getString(cmdString));
            setName(cmdString);
        }

        /**
         * Sends "optimhelpviewer" with no outputs and no observer.
         */
        public void actionPerformed(ActionEvent e) {

            fMatlab.fevalConsoleOutput("optimguiswitchyard",new Object[] {"optimhelpviewer"}, 0, (CompletionObserver) null);
        }
    }

    class AboutAction extends AbstractAction {
        public AboutAction(String cmdString) {
            super(OptimGUI.getString(cmdString));
            setName(cmdString);
        }

        /**
         * Same pattern as HelpAction, with "optimabout".
         */
        public void actionPerformed(ActionEvent e) {
            
            fMatlab.fevalConsoleOutput("optimguiswitchyard",new Object[] {"optimabout"}, 0, (CompletionObserver) null);
        }
    
    }


    public void setupMenus() {
        // Builds the File and Help menus from the shared action objects, so disabling an action in
        // setEnabledState also greys its menu item; the export entry is the prebuilt
        // fExportMenuItem, which setEnabledState disables directly. Separators split
        // reset/clear/import, preferences, export/generate and close.
        MJMenuBar menuBar = new MJMenuBar();
	MJMenuItem currentMenuItem;

        fileMenu = new MJMenu(OptimGUI.getString("menu.file"));
	fileMenu.setName("menu.file");

	helpMenu = new MJMenu(OptimGUI.getString("menu.help"));
	helpMenu.setName("menu.help");

        currentMenuItem = new MJMenuItem(fResetOptimtoolAction);
        currentMenuItem.setMnemonic(KeyEvent.VK_R);
        fileMenu.add(currentMenuItem);
        currentMenuItem = new MJMenuItem(fClearProblemFieldsAction);
        currentMenuItem.setMnemonic(KeyEvent.VK_C);
        fileMenu.add(currentMenuItem);

        currentMenuItem = new MJMenuItem(fImportOptionsAction);
        currentMenuItem.setMnemonic(KeyEvent.VK_I);
        fileMenu.add(currentMenuItem);
        currentMenuItem = new MJMenuItem(fImportProblemAction);
        currentMenuItem.setMnemonic(KeyEvent.VK_M);
        fileMenu.add(currentMenuItem);
        fileMenu.addSeparator();

        currentMenuItem = new MJMenuItem(fPreferencesAction);
        currentMenuItem.setMnemonic(KeyEvent.VK_P);
        fileMenu.add(currentMenuItem);
       	fileMenu.addSeparator();        

        fExportMenuItem.setMnemonic(KeyEvent.VK_E);
        fileMenu.add(fExportMenuItem);
        currentMenuItem = new MJMenuItem(fSave2MfileAction);
        currentMenuItem.setMnemonic(KeyEvent.VK_G);
        fileMenu.add(currentMenuItem);
        
        fileMenu.addSeparator();

        currentMenuItem = new MJMenuItem(new CloseAction("menu.close"));
        // Ctrl+W closes the tool in addition to the L mnemonic.
        currentMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK));
        currentMenuItem.setMnemonic(KeyEvent.VK_L);
        fileMenu.add(currentMenuItem);

        // Kept as a field because DisplayInfoListener and setSizesAndBounds set its state.
        fShowQuickRefMenuItem.setMnemonic(KeyEvent.VK_S);
        helpMenu.add(fShowQuickRefMenuItem);
        currentMenuItem = new MJMenuItem(new HelpAction("menuItem.OptimHelp"));
	currentMenuItem.setMnemonic(KeyEvent.VK_O);
        helpMenu.add(currentMenuItem);
        helpMenu.addSeparator();
        currentMenuItem = new MJMenuItem(new AboutAction("menuItem.AboutOptim"));
	currentMenuItem.setMnemonic(KeyEvent.VK_A);
        helpMenu.add(currentMenuItem);
      
        menuBar.add(fileMenu);
        menuBar.add(helpMenu);

        // The menu bar goes on og, not on this panel.
        og.setJMenuBar(menuBar);
    }   

    private void layoutPanel(){

        // Middle Panel

	tablegbc.anchor = GridBagConstraints.LINE_START;
	// Builds the whole component tree. splitPaneInfo holds splitPaneMainOptions and infoPanel;
	// splitPaneMainOptions holds leftPanel (a title over a scrolling mainPanel) and optionsPanel
	// (a title row over the options scroll pane). mainPanel stacks problemBox over the run solver
	// area, whose lower part is statusFinalPointSP. setSizesAndBounds must come last because it
	// packs og and positions the dividers.
	tablegbc.gridwidth = 1;

        vertFlowLayout.setMaximizeHorizontally(true);
        OptionsBox.setLayout(vertFlowLayout);

        setLayout(new BorderLayout());

        MJScrollPane message = new MJScrollPane(mainPanel);
        // Each scroll step of the problem area moves 20 pixels.
        message.getVerticalScrollBar().setUnitIncrement(20);
      
        Box hb = new Box(BoxLayout.X_AXIS);
        MJPanel titlePanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));

        MJLabel mainTitle = new MJLabel(OptimGUI.getString("label.mainLabel"));
        Font font = mainTitle.getFont(); 
        mainTitle.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));  // make title bold
        titlePanel.add(mainTitle);
        hb.add(titlePanel); 

        leftPanel.add(hb, BorderLayout.NORTH);

        leftPanel.add(message, BorderLayout.CENTER);

        mainPanel.add( problemBox, BorderLayout.NORTH);
                
        //-----Run solver Panel----
        MJPanel runSolverPanel = new MJPanel(new BorderLayout());

	runSolverPanel.setBorder(BorderFactory.createTitledBorder(OptimGUI.getString("label.runSolver")));
	MJPanel runAreaPanel = new MJPanel(new BorderLayout());
	MJPanel buttonRowPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));

        buttonRowPanel.add(fStartButton);
        buttonRowPanel.add(fPauseResumeButton);
        buttonRowPanel.add(fStopButton);

        Insets plainInset = new Insets(0,5,5,5);
        Insets fieldInset = new Insets(0,0,5,5);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.anchor = GridBagConstraints.LINE_START;
    
        MJPanel statusPanel = new MJPanel();

	statusPanel.setLayout(gbl);
	// iteration panel
 	gbc2.gridx = 0;
 	gbc2.gridy = 0;
	gbc2.weightx = 0;
	gbc2.gridwidth = 1;
 	gbc2.insets = plainInset;
 	gbc2.fill = GridBagConstraints.NONE;
	gbc2.anchor = GridBagConstraints.LINE_START;

	// Row 0 of statusPanel: the label in column 0 at natural size, the iteration field in column 1
	// with weight 1 so it alone takes extra width, and the Clear Results button in column 2.
	gbc2.gridx = 0;
	statusPanel.add(new MJLabel(OptimGUI.getString("label.currentIteration")), gbc2);

	gbc2.insets = fieldInset;
	gbc2.gridx = 1;
	gbc2.weightx = 1;  
	gbc2.fill = GridBagConstraints.HORIZONTAL;
	statusPanel.add(fCurrentIterationTF, gbc2);

	gbc2.gridx = 2;
	gbc2.weightx = 0;
	gbc2.insets = fieldInset;
	gbc2.fill = GridBagConstraints.NONE;	
	gbc2.anchor = GridBagConstraints.LINE_START;
	statusPanel.add(fClearResultsButton, gbc2);

        // status area
	MJPanel statusAreaPanel = new MJPanel(new BorderLayout());

	// The status log scrolls both ways as needed; its 50 by 50 minimum is set further down, before
	// the split pane is built.
	MJScrollPane sc = new MJScrollPane(fStatusTA, MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	statusAreaPanel.add(sc, BorderLayout.CENTER);

        // final point panel

	MJScrollPane displayS = new MJScrollPane(fDisplayTable, MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	// The horizontal scroll bar is always present because the display methods turn auto-resize
	// off; the small 100 by 18 viewport keeps the scroll pane's preferred size low, so the split
	// pane divider rather than the row count decides its height.
	fDisplayTable.setPreferredScrollableViewportSize(new Dimension(100,18));
	displayTablePanel.add(displayS,BorderLayout.CENTER);

	addTable();
	finalPointPanel.add(tablePanel, BorderLayout.CENTER);
	
        // Starts empty; clearSaveStatePanel and addToSaveStatePanel manage the check boxes shown
        // above the run buttons.
        saveStatePanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));

	//iteration panel and buttons  
	MJPanel runButtonPanel = new MJPanel(new BorderLayout());

        runButtonPanel.add(buttonRowPanel, BorderLayout.NORTH);
	runButtonPanel.add(statusPanel, BorderLayout.SOUTH);
	
        runAreaPanel.add(saveStatePanel, BorderLayout.NORTH);

        runAreaPanel.add(runButtonPanel, BorderLayout.SOUTH);
        	
	runSolverPanel.add(runAreaPanel, BorderLayout.NORTH);

        //display scrollpane
	MJScrollPane displayS2 = new MJScrollPane(finalPointPanel, MJScrollPane.VERTICAL_SCROLLBAR_NEVER, MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER); 

	// Both halves get a 50 by 50 minimum, which the divider respects when dragged; the one-touch
	// arrows can still collapse either side.
	sc.setMinimumSize(new Dimension(50,50));
	displayS2.setMinimumSize(new Dimension(50,50));
	statusFinalPointSP = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT, sc, displayS2);
	statusFinalPointSP.setOneTouchExpandable(true);
	statusFinalPointSP.setProportionalResizeEnabled(true); // to keep the results area in proportion when the dialog is resized
        statusFinalPointSP.setDividerSize(10); // wider divider, easier to grab
	runSolverPanel.add(statusFinalPointSP, BorderLayout.CENTER);
        mainPanel.add(runSolverPanel, BorderLayout.CENTER);

        //-----options title panel------------
        Box ob = new Box(BoxLayout.X_AXIS);
	MJPanel optionTextPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        Font font2 = optionLabel.getFont(); 
	optionLabel.setFont(new Font(font2.getName(), Font.BOLD, font2.getSize())); //make bold

	
	optionTextPanel.add(optionLabel);

	ob.add(optionTextPanel);
	//----Info Button -----
	ob.add(Box.createHorizontalGlue());
	// Horizontal glue pushes the >> button to the right end of the options title row; the info
	// title places << the same way.
	MJPanel optionInfoButtonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
	optionInfoButtonPanel.add(fShowInfo);
	ob.add(optionInfoButtonPanel);

        optionsPanel.add(ob, BorderLayout.NORTH);
	optionsScrollPane.setViewportView(OptionsBox);
        optionsScrollPane.getVerticalScrollBar().setUnitIncrement(20);
        optionsPanel.add(optionsScrollPane, BorderLayout.CENTER);

        
      
	//-------information panel--
	Box hb2 = new Box(BoxLayout.X_AXIS); 
	MJPanel infoTitlePanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
	MJLabel infoTitle = new MJLabel(OptimGUI.getString("label.OptionDescriptions"));
	Font font3 = infoTitle.getFont(); 
	infoTitle.setFont(new Font(font3.getName(), Font.BOLD, font3.getSize())); //make bold
	infoTitlePanel.add(infoTitle);
	hb2.add(infoTitlePanel);
	hb2.add(Box.createHorizontalGlue());
	MJPanel infoInfoButtonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
	infoInfoButtonPanel.add(fHideInfo);

	hb2.add(infoInfoButtonPanel); 

	infoPanel.add(hb2, BorderLayout.NORTH);
	
	infoPanel.add(helpPanel, BorderLayout.CENTER);
	// Proportional resizing on both split panes is why hideInfo saves and restores the first
	// divider around its window resize.
	splitPaneMainOptions =   new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, leftPanel, optionsPanel); 
	splitPaneMainOptions.setProportionalResizeEnabled(true); // to keep the results area in proportion when the dialog is resized
	splitPaneInfo = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, splitPaneMainOptions, infoPanel);
	splitPaneInfo.setProportionalResizeEnabled(true); // to keep the results area in proportion when the dialog is resized
	add(splitPaneInfo, BorderLayout.CENTER);
	setSizesAndBounds();
    }

   public void updateMiddlePanel(Solver theSelectedSolver) {
        // Rebuilds the options column for a solver: each option group becomes a ButtonGroup whose
        // container holds a header button and the group's widgets, appended to OptionsBox in
        // order. removeAll drops the previous containers together with their listeners.
        OptionsBox.removeAll();

        OptimGUIGroup theOptions[] = theSelectedSolver.getOptionGroups();
        for (OptimGUIGroup currentOption: theOptions) {
            MJPanel buttonGroup = new ButtonGroup(currentOption).getContainer();
            OptionsBox.add(buttonGroup);

        }

        OptionsBox.revalidate();
        OptionsBox.repaint();
    }

    public void updateProblemPanel(Solver theSelectedSolver) {

        // problemPanel always gets the solver row at grid row 0. If the first group has an empty
        // name, its rows go into problemPanel from row 1, under the selector and without a border.
        // Later unnamed groups get their own borderless panel, and named groups get a titled
        // border; each row's addToPanel returns the next free row.
        problemBox.removeAll();

	GridBagLayout gbl = new GridBagLayout();
	// One GridBagLayout and one GridBagConstraints are reused for every panel here, so values set
	// by addSolverRow, such as gridwidth 10, remain in gbc when the first rows are added.
	GridBagConstraints gbc = new GridBagConstraints();
        MJPanel problemPanel = new MJPanel();
        MJPanel currentPanel;

	problemPanel.setLayout(gbl);

        addSolverRow(problemPanel, gbc);
        problemBox.add(problemPanel);


        OptimGUIGroup theProblems[] = theSelectedSolver.getProblemGroups();
        for (int i = 0; i < theProblems.length; i++){
	    currentPanel = new MJPanel();
	    currentPanel.setLayout(gbl);

	    MJPanel panToUse = currentPanel;
	    int row = 0;

            if (theProblems[i].getName().equals("")) { 
                if (i==0) {
                    panToUse = problemPanel;
                    row++;
                }
            } else {
                panToUse.setBorder(BorderFactory.createTitledBorder(theProblems[i].getName()));
            }
                
	    OptimGUIProblemWidgets.ProblemPanelRow theProblemRows[] = theProblems[i].getProblemPanelRows();

            // for each OptimGUIProblemPanelRow create appropriate widget
            for(OptimGUIProblemWidgets.ProblemPanelRow currentRow: theProblemRows) {
                row = currentRow.addToPanel(panToUse, gbc, row);
            }

            // For the first unnamed group panToUse is problemPanel again; AWT removes a component
            // from its current parent before adding it, so problemPanel stays the single first
            // child instead of appearing twice.
            problemBox.add(panToUse);
	}
        problemBox.revalidate();
        problemBox.repaint();
     }

    /**
     * Both save-state methods revalidate mainPanel, not only saveStatePanel, so the run controls
     * below the strip are laid out again when its height changes.
     */
    public void clearSaveStatePanel() {
        saveStatePanel.removeAll();    
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    public void addToSaveStatePanel(MJCheckBox thisButton){
	saveStatePanel.add(thisButton);
	mainPanel.revalidate();
        mainPanel.repaint();
    }

     
    private void addSolverRow(MJPanel problemPanel, GridBagConstraints gbc ) {

        // The Solver label spans grid columns 0 to 1 at its natural size, and the combo starts at
        // column 2, spans 10 columns with weight 1 and fills horizontally, so it takes the
        // remaining width.
        gbc.gridx = 0; 
	gbc.gridy = 0; 
	gbc.insets = new Insets(10,10,5,0);  // top left bot right
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0;
        gbc.gridwidth = 2;
        problemPanel.add(new MJLabel(OptimGUI.getString("label.Solver")), gbc);
            
        gbc.gridx = 2;
	gbc.insets = new Insets(10,5,5,10); // top left bot right
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridwidth = 10;             
        problemPanel.add(fSolverCombo, gbc);  

    }
    
    private class ButtonGroup {

       /**
        * Builds one collapsible option group: container keeps the header button in NORTH, and
        * OptionButtonListener adds or removes the ButtonGroupPanel in CENTER. The panel has a
        * 5-pixel strut in row 0 and one entry per option key.
        */
       private MJPanel container = new MJPanel(new BorderLayout());
   
        public ButtonGroup(OptimGUIGroup theGroup){
            GridBagConstraints gbc2 = new GridBagConstraints();

            OptimGUIPanels.ButtonGroup.ButtonGroupPanel bgp = new
                OptimGUIPanels.ButtonGroup.ButtonGroupPanel(gbc2);

            String options[] = theGroup.getOptionKeys();

            int row = 1;  // row 0 holds the vertical strut
            for( String currentOptionKey: options) { 
                // A "Separator" key adds a horizontal line spanning four grid columns and one row;
                // its width may grow without limit while its height stays fixed.
                if(currentOptionKey.equals("Separator")){
                    JSeparator up = new JSeparator();
                    up.setMaximumSize(new Dimension(Integer.MAX_VALUE,up.getPreferredSize().height));
                    gbc2.gridx = 0;
                    gbc2.gridy = row;
                    gbc2.insets = new Insets(0,0,5,0);
                    gbc2.weightx = 0;
                    gbc2.gridwidth = 4;
                    bgp.add(up, gbc2);
                    row++;
                }
                else{
                    // A key is looked up first among the option widgets, then among the problem
                    // fields; a key found in neither is shown as a plain label with the key text
                    // and still advances the row. A widget that is found adds itself and returns
                    // the next free row.
                    OptimGUIOptionWidgets.OptimGUIOption theOptionWidget = optionWidgets.getOption(currentOptionKey);
                    if (theOptionWidget == null) {
                        OptimGUIProblemWidgets.OptimGUIProblemFieldWidget theProblemWidget = problemWidgets.getProblemField(currentOptionKey);
                        if (theProblemWidget == null) {
                            bgp.add(new MJLabel(currentOptionKey), gbc2);
                            row++;
                        } else {
                            row = theProblemWidget.addToPanel(bgp, gbc2, row); // problem option
                        }
                    } else {
                        row = theOptionWidget.addToPanel(bgp, gbc2, row);
                    }
                }
            }
            // The header button is created only after every row is in bgp, and the listener's
            // constructor expands the group once.
            MJButton theButton = new MJButton();
	    OptionButtonListener buttonListener = new OptionButtonListener(theButton, theGroup.getName(), container, bgp);
	    theButton.addActionListener(buttonListener);
            container.add(theButton, BorderLayout.NORTH);
        }
        
        public MJPanel getContainer() {
            return container;
	}
        
        private class ButtonGroupPanel extends MJPanel {

            MJButton button;

            GridBagLayout gbl = new GridBagLayout();

            public ButtonGroupPanel(GridBagConstraints gbc) {
                // Sets anchor WEST, weight 0 and cell (0, 0) on the caller's constraints and
                // places a 5-pixel strut there; these values stay in gbc2 for the rows ButtonGroup
                // adds afterwards.
                setLayout(gbl);


                gbc.anchor = GridBagConstraints.WEST;
                gbc.weightx = 0;
                gbc.gridy = 0;
                gbc.gridx = 0;

                add(Box.createVerticalStrut(5), gbc);
            }
            public void connectButton(MJButton theButton) {
                button = theButton;
            }
        }
    }

    /**
     * Revalidates and repaints og's root pane so the whole layout is redone once the window is
     * open.
     */
    public void OGWindowOpened() {
        og.getRootPane().revalidate();
        og.getRootPane().repaint();    
    }

    private void appendStatus(String msg) {

	// Every append to the status log in this class ends up here, running directly on the event
	// thread or through AppendStatusLater otherwise.
	if (SwingUtilities.isEventDispatchThread()) {
	    appendStatusAndSetCaretPosToEnd(msg);
	} else {
	    SwingUtilities.invokeLater(new AppendStatusLater(msg));
	}
    }

    private void appendStatusAndSetCaretPosToEnd(String msg) {

        fStatusTA.append(msg);
	// Moving the caret to the end of the text makes the text area scroll to the newest message.
	fStatusTA.setCaretPosition(fStatusTA.getText().length());

    }

    private class AppendStatusLater implements Runnable {
	
	String msg;

	public AppendStatusLater(String msg) {

	    this.msg = msg;
	}

	public void run() {

	    appendStatusAndSetCaretPosToEnd(msg);
	}
    }

    public void savePreferences() {
        // Stores the window bounds, all three divider locations and the current virtual screen
        // size under the keys setSizesAndBounds reads; the saved screen size lets the next start
        // tell whether the display layout changed.
        Rectangle GUIOptimBounds = og.getBounds();
        Prefs.setIntegerPref("OptimTool.x_location", GUIOptimBounds.x);
        Prefs.setIntegerPref("OptimTool.y_location", GUIOptimBounds.y);
        Prefs.setIntegerPref("OptimTool.width", GUIOptimBounds.width);
        Prefs.setIntegerPref("OptimTool.height", GUIOptimBounds.height);
	Prefs.setIntegerPref("OptimTool.div1Loc", splitPaneMainOptions.getDividerLocation());
	Prefs.setIntegerPref("OptimTool.div2Loc", splitPaneInfo.getDividerLocation());
	Prefs.setIntegerPref("OptimTool.statusDivLoc", statusFinalPointSP.getDividerLocation());
        Rectangle screen = WindowUtils.getVirtualScreenBounds();
        Prefs.setIntegerPref("OptimTool.ScreenWidth", screen.width);
        Prefs.setIntegerPref("OptimTool.ScreenHeight", screen.height);
    }

    private void setSizesAndBounds() {

        // Sets the size and position of the GUI from Prefs, using defaults if Prefs have never been defined.
        // Also handles the case of starting the GUI in screen settings not the same as those when the GUI
        // was last closed; in that case, a negative position is moved back to the default corner.

        int defaultXPos = 25, defaultYPos = 25;

	// Adds the panel to og and packs it before reading Prefs, so the components have sizes before
	// bounds and dividers are applied.
	og.getContentPane().add(sOptimGUIPanels);
	og.pack();

        Rectangle GUIOptimBounds = new Rectangle();
	Rectangle screen = WindowUtils.getVirtualScreenBounds();
        GUIOptimBounds.x      = Prefs.getIntegerPref("OptimTool.x_location", defaultXPos);
        GUIOptimBounds.y      = Prefs.getIntegerPref("OptimTool.y_location", defaultYPos);
        GUIOptimBounds.width  = Prefs.getIntegerPref("OptimTool.width", DEFAULT_GUI_WIDTH);
        // The default height is capped to the screen: on a 768-pixel-high screen with the non-Mac,
        // non-Unix default it is min(820, 768 - 25) = 743.
        GUIOptimBounds.height = Prefs.getIntegerPref("OptimTool.height", Math.min(DEFAULT_GUI_HEIGHT, screen.height - defaultYPos));

        // -1 never matches a real screen size, so at the first start the position check below
        // always runs.
        int lastScreenWidth = Prefs.getIntegerPref("OptimTool.ScreenWidth", -1);
        int lastScreenHeight = Prefs.getIntegerPref("OptimTool.ScreenHeight", -1);

        boolean infoDesired = Prefs.getBooleanPref("OptimTool.showInformation", true);

	// use the defaults if the screen size has changed
	if((screen.width != lastScreenWidth) || (screen.height != lastScreenHeight)) {
	    // put on upper left corner of the screen 
	    if(GUIOptimBounds.x < 0) // e.g. third monitor lost
                GUIOptimBounds.x = defaultXPos;
	    // Only negative coordinates are moved back to 25; other saved positions are kept even
	    // after the screen size changes.
	    if(GUIOptimBounds.y < 0)  
                GUIOptimBounds.y = defaultYPos;
        }

	// When the info pane is not wanted, infoPanel is removed from splitPaneInfo and the >> button
	// shown before og receives its bounds; otherwise the button is hidden and the menu check box
	// ticked.
	if (infoDesired) { 
            fShowInfo.setVisible(false);
            fShowQuickRefMenuItem.setState(true);
        } else { // info doesn't appear
            fShowQuickRefMenuItem.setState(false);
            splitPaneInfo.remove(infoPanel);
            fShowInfo.setVisible(true);
        } 

        og.setBounds(GUIOptimBounds);
	statusFinalPointSP.setDividerLocation(Prefs.getIntegerPref("OptimTool.statusDivLoc",
									  STATUS_DIVIDER_DEFAULT_LOC));

        // The dividers are set last, after og has its final bounds, using values the constructor
        // read from Prefs or from the platform defaults.
        splitPaneMainOptions.setDividerLocation(divider1loc);
	splitPaneInfo.setDividerLocation(divider2loc);


    }

    /**
     * DefaultSortableTable model with no-edit and get class
     */
    class CustomModel extends DefaultTableModel {

        /**
         * Reports the class of the first non-null value in the column, or Object when the column
         * is empty or all null; the Double cells written by the display methods therefore report
         * Double, which JTable uses to choose a number renderer.
         */
        public Class getColumnClass(int columnIndex) {
            Class returnValue = Object.class;

            for (int i = 0, n = getRowCount(); i < n; ++i) {
                Object value = getValueAt(i, columnIndex);
                if (value != null) {
                    returnValue = value.getClass();
                    break;
                }
            }
            return returnValue;
        }
        
        /**
         * No cell can be edited, whatever the row or column.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
    
    public boolean needToResetDefaults(String solver) {

	int status;
	// When the solver-changed dialog flag returned by OptimGUI.getOptimGUI() is on, the message is
	// formatted with the solver name as argument {0} and shown as an optional yes/no dialog tied
	// to the "OptimTool.displayNewSolverDefaultOptionsDialog" preference. Yes stores true and
	// turns the flag off, No stores false, and any other status leaves the stored value alone.
	if(OptimGUI.getOptimGUI().getShowSolverChangedDialog()) {
	    String inputMsg = OptimGUI.getString("msg.SolverChanged"); 
	    MessageFormat mf = new MessageFormat(inputMsg);
	    String msg = mf.format(new Object[]{solver});
	    status = Dialogs.showOptionalConfirmDialog(null, msg, OptimGUI.getString("title.NewSolver"), 
						       JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, "OptimTool.displayNewSolverDefaultOptionsDialog", 10, true);
	    if (status == JOptionPane.YES_OPTION) { //  user wants defaults
		OptimGUI.getOptimGUI().setShowSolverChangedDialog(false);
		Prefs.setBooleanPref("OptimTool.newSolverDefaultOptions", true);
	    } else if (status == JOptionPane.NO_OPTION) {
		Prefs.setBooleanPref("OptimTool.newSolverDefaultOptions", false);

	    }
	}
     
        // Whether or not the dialog ran, the answer is the stored preference, which is false if it
        // was never set.
        return Prefs.getBooleanPref("OptimTool.newSolverDefaultOptions", false);
    }

}
