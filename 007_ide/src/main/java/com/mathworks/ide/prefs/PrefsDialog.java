/*
 * Keeps a static registry of preference panel classes, each tied to a dotted area path such as
 * "A.B", and shows them in one frame with a tree on the left and a card-layout content area on the
 * right. Panels registered before initialize() runs are queued in a deferred list; initialize()
 * later keeps only the classes that expose public createPrefsPanel() and
 * commitPrefsChanges(boolean). Each panel is created by reflection the first time its tree row is
 * shown, and only panels that were created are later told to commit or cancel. Static fields carry
 * the open dialog, its last bounds, the top-level branches to re-expand and the init mode from one
 * opening to the next. Work that touches the tree from another thread is posted to the AWT event
 * queue.
 */
package com.mathworks.ide.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.SimpleTreeData;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.lang.reflect.Method;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * PrefsDialog is a tree-based preferences dialog.
 */
public class PrefsDialog implements MWCommandTarget, MWCommandCenterOwner {
    
    /**
     * Supplies the button labels and the dialog title; it loads during class initialization, so a
     * missing bundle makes the class fail to load.
     */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");
    private static final String OK_STRING = sRes.getString("button.ok");
    private static final String CANCEL_STRING = sRes.getString("button.cancel");
    private static final String APPLY_STRING = sRes.getString("button.apply");
    private static final String HELP_STRING = sRes.getString("button.help");
    
    /**
     * Tags registered with the command center; doCommand dispatches on these values.
     */
    private static final int OK_COMMAND = 10;
    private static final int CANCEL_COMMAND = 11;
    private static final int APPLY_COMMAND = 12;
    private static final int HELP_COMMAND = 13;
    
    /**
     * Values for sInitOption; only INIT_STANDALONE changes behavior, in showItem, where an
     * already-open item also gets expanded.
     */
    public static final int INIT_ALL = 0;
    public static final int INIT_STANDALONE = 1;
    
    private MWFrame fFrame;
    private MWTreeView fTree;
    private MWPanel fContentPanel;
    private MWLabel fPrefAreaLabel;
    private CardLayout fCardLayout;
    
    /**
     * fRegistrants is the list the tree is built from (the static sPanelRegistrants vector
     * itself); fOpenRegistrants holds, in opening order, those whose panel has been created, and
     * only they receive commitPrefsChanges.
     */
    private Vector fRegistrants;
    private Vector fOpenRegistrants;
    private MWCommandCenter fCenter;
    
    /**
     * Item id of the last selected row and of its parent, or -1 for none; SelectionListener uses
     * them to pick a row again when the selection is lost.
     */
    private int fItemId = -1;
    private int fParentId = -1;

    private static Vector sPanelRegistrants = null;
    private static Vector sExpandList = null;
    /**
     * Flat list of pairs: the area at an even index, the class name at the following odd index.
     */
    private static Vector sDeferredRegistrants = null;
    private static PrefsDialog sPrefsDialog = null;
    private static boolean sIsInited = false;
    private static int sInitOption = INIT_ALL;
    /**
     * Only decides whether commitChanges prints stack traces; nothing here sets it to true.
     */
    private static boolean sIsBeta = false;

    /**
     * Frame bounds recorded on OK or Cancel and reused by the next dialog, so it reopens where it
     * was closed.
     */
    private static Rectangle sBounds = null;

    private static void initialize() {
        // Runs once; the panels registered before it are taken from the deferred list.
        if (!sIsInited) {
            sIsInited = true;
            sPanelRegistrants = new Vector();
            sExpandList = new Vector();
            if (sDeferredRegistrants != null) {
                // Reads the list two entries at a time, so [A, X, B, Y] gives (A, X) and (B, Y);
                // the i + 1 bound skips an unpaired trailing entry.
                for (int i = 0; i + 1 < sDeferredRegistrants.size(); i += 2) {
                    String registrant = (String) sDeferredRegistrants.elementAt(i + 1);
                    // A class without the required methods is dropped without a message here, even
                    // though its installPrefs already ran at registration.
                    if (prefsMethodsExist(registrant)) {
                        sPanelRegistrants.addElement(new PanelRegistrant((String) sDeferredRegistrants.elementAt(i), registrant));
                    }
                }
                // Cleared so that later registerPanel calls take the direct path.
                sDeferredRegistrants = null;
            }
        }
    }

    /**
     * showPrefsDialog - displays preferences dialog with "prefsArea"
     * selected (if "prefsArea" exists).
     * @param prefsArea The name of the preference area to be initially selected.
     **/
    public static void showPrefsDialog(String prefsArea) {
        // Only delegates to MLPrefsDialogServices; no state in this class is touched here.
        MLPrefsDialogServices.showPrefsDialog(prefsArea);
    }

    /**
     * showPrefsDialog - displays preferences dialog with "prefsArea"
     * selected (if "prefsArea" exists).
     * @param prefsArea The name of the preference area to be initially selected.
     * @param initOption 0 if the entire tree is to be visible;
     *                   1 if only the current preference panel is to be visible.
     **/
    public static void showPrefsDialog(String prefsArea, int initOption) {
        MLPrefsDialogServices.showPrefsDialog(prefsArea, initOption);
    }

    /**
     * showPrefsDialog - displays preferences dialog with no pre-selected area.
     **/
    public static void showPrefsDialog() {
        MLPrefsDialogServices.showPrefsDialog();
    }

    /**
     * Opens the dialog on the registered panels with "prefsArea" selected, or brings the open one
     * forward to that area: what the engine's preferences command calls back.
     **/
    public static void openPrefsDialog(String prefsArea, int initOption) {
        // Must run first, because sPanelRegistrants is built here and is then handed to the
        // constructor.
        initialize();
        // Stored before either branch so that showItem sees the new mode when it runs for this
        // request.
        sInitOption = initOption;
        if (sPrefsDialog == null) {
            // The constructor stores itself in sPrefsDialog, so no assignment is needed here.
            new PrefsDialog(sPanelRegistrants, prefsArea);
        } else {
            sPrefsDialog.fFrame.toFront();
            // The one-argument overload validates, so a switch away from a current panel that
            // fails validation can be refused.
            sPrefsDialog.showRegistrant(prefsArea);
        }
    }


    /**
     * registerPanel - registers preferences panels with preferences dialog.
     * A registered class is expected to provide the following public
     * static methods:
     *
     * createPrefsPanel() - returns the preferences panel component.
     *
     * initPrefsPanel() - used to initialize contents of preferences panel
     *
     * validatePrefsPanel() - used to verify acceptable user input.
     *                        returns true if input is valid.
     *                        returns false if input is invalid.
     *
     * commitPrefsChanges(boolean commit) - called with true to commit
     *                                      changes, false when the dialog
     *                                      is cancelled.
     *
     * An optional installPrefs() method is called on registration.
     *
     * @param prefsArea The area where the panel is to be placed in the
     *                  preferences dialog tree.
     * @param registrant The name of the class to be registered.
     **/
    public static void registerPanel(String prefsArea, String registrant) {
        // Before initialization the pair is only queued and installPrefs runs at once, without
        // checking for the required methods; that filtering happens later in initialize().
        if (!sIsInited) {
            if (sDeferredRegistrants == null) {
                sDeferredRegistrants = new Vector();
            }
            sDeferredRegistrants.addElement(prefsArea);
            sDeferredRegistrants.addElement(registrant);
            callClassMethod(registrant, "installPrefs", false);
        } else {
            // Has no effect here, because sIsInited is already true in this branch.
            initialize();
            // Classes without the required methods are neither added nor installed. An open
            // dialog's tree was built in its constructor, so a panel added now first appears in
            // the next dialog.
            if ( prefsMethodsExist(registrant)) {
                PanelRegistrant panelRegistrant = new PanelRegistrant(prefsArea, registrant);
                sPanelRegistrants.addElement(panelRegistrant);
                callClassMethod(registrant, "installPrefs", false);
            }
        }
        // On every call, in either branch, the pair is also passed to each declared method named
        // addInitPanel of the registrar class, invoked statically; setAccessible lets private ones
        // run. Any failure, including a missing class, is printed and then ignored.
        try {
            Class theClass = Class.forName("com.mathworks.mlwidgets.prefs.PrefsDialogRegistrar");
            Method[] methods = theClass.getDeclaredMethods();
            int i;
            for (i=0; i<methods.length; i++) {
                if (methods[i].getName().equals("addInitPanel")) {
                    Object[] arguments = new Object[] { prefsArea, registrant };
                    methods[i].setAccessible(true);
                    methods[i].invoke(null, arguments);
                }
            }
        } catch (Exception ingore) {
            ingore.printStackTrace();
        }
    }

    /**
     * getMethod finds only public methods and throws when one is missing; the catch turns that, or
     * a class that fails to load, into false.
     */
    private static boolean prefsMethodsExist(String registrant) {
        boolean methodsExist = false;
        try {
            Class theClass = Class.forName(registrant);
            if ( theClass.getMethod("createPrefsPanel") != null && theClass.getMethod("commitPrefsChanges", new Class[] { Boolean.TYPE }) != null) {
                methodsExist = true;    
            }
        } catch (Exception ignore) {
        }
        return methodsExist;
    }

    /**
     * Returns a handle to the PrefsDialog object, or null if there is
     * no dialog open.
     **/
    public static PrefsDialog getPrefsDialog()
    {
	// Calling this also initializes the registry, which moves any deferred registrations into
	// sPanelRegistrants.
	initialize();

        return sPrefsDialog;
    }
    
    /**
     * Hook for other classes to add WindowListener to the frame.
     **/
    public void addWindowListenerToFrame(WindowAdapter listener)
    {
        fFrame.addWindowListener(listener);
    }

    /**
     * Creates a new prefs dialog, given the registrant list and an
     * initial panel to display.
     **/
    PrefsDialog(Vector registrants, String whichToShow)
    {
	// The constructor builds the tree, then the content area, then the buttons, selects the first
	// panel and shows the frame; the instance is published early, and validatePanel returns true
	// while the frame is not yet visible.
	initialize();

	fRegistrants = registrants;
	fOpenRegistrants = new Vector();

	sPrefsDialog = this;

	// Create the main frame window.

	fFrame = new PrefsFrame(this, sRes.getString("dialog.title"));

	fFrame.setResizable(false);

        // The first dialog gets a size that depends on the platform and a centered position; later
        // ones reuse the bounds saved on close.
        if (sBounds == null) {

	    if (PlatformInfo.isWindows()) {
		fFrame.setSize(570, 460);
	    } else {
		fFrame.setSize(630, 500);
	    }

	    // Center it on the screen, but put it 1/3 there.

	    Rectangle bounds =
		new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());

	    // The origin is forced to zero, so only the screen's width and height affect the
	    // placement.
	    bounds.x = bounds.y = 0;

	    Dimension size = fFrame.getSize();

	    // Centered horizontally and with its middle a third of the way down. Example: a 1280x1024
	    // screen and a 570x460 frame give x = 640 - 285 = 355 and y = 341 - 230 = 111. Math.max
	    // keeps the corner on-screen when the frame is larger than the screen.
	    bounds.x = Math.max(0, 
		bounds.x + (bounds.width / 2) - (size.width / 2));
	    bounds.y = Math.max(0, 
		bounds.y + (bounds.height / 3) - (size.height / 2));

	    fFrame.setBounds(bounds.x, bounds.y, size.width, size.height);

        } else {
            
            fFrame.setBounds(sBounds);
        }

	// Build the panel for the tree window. It isn't plugged in until
        // later.

	fTree = new MWTreeView();
	fTree.setName("Preference Panel Tree");
	fTree.setFont(new Font("Dialog", Font.PLAIN, 12));
	// The item listener shows the panel for each new selection; the mouse adapter toggles branches
	// on double-click.
	fTree.addItemListener(new SelectionListener(this));
        fTree.addMouseListener(new TreeMouseAdapter(this));
	fTree.setPreferredTableSize(15, 2);
	// On Windows the default column width is widened by 5.
	if (PlatformInfo.isWindows()) {
	    fTree.getColumnOptions().setDefaultSize(
		fTree.getColumnOptions().getDefaultWidth() + 5);
	}

        // The tree must exist before the saved expansions below can be applied to its top-level
        // items.
        buildTree();

        TreeData data = fTree.getTreeData();
        int[] top = data.getChildren(-1);
        // Empties sExpandList so that each saved name is used only once; names are matched by
        // label against top-level items only, so deeper expansions are not restored.
        while (sExpandList.size() > 0) {
            String name = (String)sExpandList.elementAt(0);
            sExpandList.removeElementAt(0);
            for (int i=0; i<top.length; i++) {
                if (data.getItem(top[i]).equals(name)) {
                    data.expandItem(top[i]);
                }
            }
        }

	MWPanel treePanel = new MWPanel(new BorderLayout());
	treePanel.setInsets(new Insets(5, 5, 5, 5));

	treePanel.add(fTree, BorderLayout.CENTER);
	fFrame.add(treePanel, BorderLayout.WEST);

	// Build the content panel.

	fCardLayout = new CardLayout();
	// Cards are keyed by the prefs area string, the same key that showItem passes to
	// fCardLayout.show.
	fContentPanel = new MWPanel(fCardLayout);
        fContentPanel.setName("Preference Content Panel");

	fPrefAreaLabel = new MWLabel("");
	fPrefAreaLabel.setFont(new Font("Dialog", Font.BOLD, 12));

	MWPanel topContentPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
	topContentPanel.setInsets(new Insets(0, 0, 0, 0));
	topContentPanel.setOpaque(true);

        // The header background is Decorations color 6 darkened to 7/8 on each channel with
        // integer division, e.g. a channel of 200 becomes 7*200/8 = 175.
        Color c = Decorations.getColor(6);
        int r = 7*c.getRed()/8;
        int g = 7*c.getGreen()/8;
        int b = 7*c.getBlue()/8;
	topContentPanel.setBackground(new Color(r,g,b));

	topContentPanel.add(fPrefAreaLabel);

	MWPanel contentPanel = new MWPanel(new BorderLayout(5, 10));
	contentPanel.setInsets(new Insets(5, 5, 5, 5));
	contentPanel.add(fContentPanel, BorderLayout.CENTER);
	contentPanel.add(topContentPanel, BorderLayout.NORTH);

	fFrame.add(contentPanel, BorderLayout.CENTER);

	// Now set up the OK/Cancel command center at the bottom of the
	// dialog.

	fCenter = new MWCommandCenter(this);

	MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));

	MWButton button = new MWButton(OK_STRING);
	button.setName("OK");
	fCenter.addCommandSource(button, OK_COMMAND);
	buttonPanel.add(button);

	button = new MWButton(CANCEL_STRING);
	button.setName("Cancel");
	fCenter.addCommandSource(button, CANCEL_COMMAND);
	buttonPanel.add(button);

	button = new MWButton(APPLY_STRING);
	button.setName("Apply");
	fCenter.addCommandSource(button, APPLY_COMMAND);
	buttonPanel.add(button);

	button = new MWButton(HELP_STRING);
	button.setName("Help");
	fCenter.addCommandSource(button, HELP_COMMAND);
	buttonPanel.add(button);

	fFrame.add(buttonPanel, BorderLayout.SOUTH);

	// OK, we're set up. Initialize the selection.

	showRegistrant(whichToShow,false);

	// Finally, show the dialog.

        fFrame.addWindowListener(new MWWindowActivater(fFrame));

	fFrame.show();
    }

    private void showRegistrant(String whichToShow) {
        showRegistrant(whichToShow, true);
    }
    
    private void showRegistrant(String whichToShow, boolean isPanelValidationRequired) {
        // On the AWT event thread the work runs at once; otherwise it is posted as a
        // ShowRegistrantEvent, so the tree is only touched on that thread.
        if(MWUtils.isAWTEventQueueThread())
            doShowRegistrant(whichToShow, isPanelValidationRequired);
        else
            QueueEvent.postQueueEvent(new ShowRegistrantEvent(this, whichToShow, isPanelValidationRequired));
    }

    /**
     * Carries the area and the validation flag to the event thread, where dispatch runs
     * doShowRegistrant on the dialog.
     */
    private static class ShowRegistrantEvent extends QueueEvent {
        String fWhichToShow;
        boolean fValidate;

        public ShowRegistrantEvent(PrefsDialog prefsDlg, String whichToShow, boolean validate) {
            outer = prefsDlg;
            fWhichToShow = whichToShow;
            fValidate = validate;
        }

        private final PrefsDialog outer;

        public void dispatch() {
            outer.doShowRegistrant(fWhichToShow, fValidate);
        }
    }

    private void doShowRegistrant(String whichToShow, boolean isPanelValidationRequired) {
        // Find its location in the tree, locate it, check to make sure
        // it is valid, and if it is, select it.
        int theChoice = 0;
        // A null area leaves theChoice at 0, the first row. For "A.B" the first top-level item
        // labelled "A" is expanded so that the row "B" becomes visible, and "B" is then searched
        // for; only the first dot splits the string.
        if (whichToShow != null) {
	    TreeData tData = fTree.getTreeData();
            int spot = whichToShow.indexOf('.');
            String item = whichToShow;
            if (spot > -1) {
                String parent = whichToShow.substring(0,spot);
                item = whichToShow.substring(spot+1,whichToShow.length());
                int[] top = tData.getChildren(-1);
                for (int i=0; i<top.length; i++) {
                    if (tData.getItem(top[i]).equals(parent)) {
                        tData.expandItem(top[i]);
                        break;
                    }
                }
            }
	    // Scans the visible rows by label; the first match wins, and with no match row 0 is used.
	    Dimension tableSize = fTree.getTableSize();
            for (int i=0; i<tableSize.height; i++) {
                if ( ((String)fTree.getCellData(i,0)).equals(item)) {
                    theChoice = i;
                    break;
                }
            }
        }
        // The row is selected only when showItem accepted the switch.
        if (showItem(theChoice,isPanelValidationRequired)) {
            fTree.select(theChoice,0);
        }
    }

    /**
     * Maps the row index to an item id and uses that id directly as a position in fRegistrants, so
     * tree item ids must match registrant order. Returns false when the switch is refused.
     */
    private boolean showItem(int index, boolean isPanelValidationRequired)
    {
	// Select a registrant and show its panel, if it hasn't been
	// visited before. Otherwise, simply show it.

	int itemId = fTree.getItemId(index);

	PanelRegistrant theRegistrant = 
	    (PanelRegistrant)fRegistrants.elementAt(itemId);

	String prefsArea = theRegistrant.getPrefsArea();
	
        // The switch is refused when the current panel fails validation. It is also refused when
        // the header already names the target area and the first visible card is validly laid out.
        // If that card is invalid, execution falls through and the card is shown again. When the
        // header matches, the || short-circuits and validatePanel is not called.
        if (isPanelValidationRequired) {
            if (isPrefsAreaLabel(prefsArea) || !validatePanel(null)) {
                boolean toTakeChance = true;
                if (isPrefsAreaLabel(prefsArea)) {
                    int n = fContentPanel.getComponentCount();
                    for (int i=0; i<n; i++) {
                        if (fContentPanel.getComponent(i).isVisible()) {
                            toTakeChance = fContentPanel.getComponent(i).isValid();
                            break;
                        }
                    }
                }
                if (toTakeChance) {
                    return false;
                }
            }
        }

	// On the first visit the panel comes from createPrefsPanel, with errors reported. It is added
	// as a card under its area before initPrefsPanel runs and before the card is shown. If
	// creation returns null, nothing is recorded and true is still returned.
	if (!fOpenRegistrants.contains(theRegistrant)) {
            
	    String classname = theRegistrant.getRegistrant();

            Component thePanel = (Component)callClassMethod(classname, "createPrefsPanel", true);
            if (thePanel != null) {
                setPrefsAreaLabel(prefsArea);
                theRegistrant.setThePanel(thePanel);
                fContentPanel.add(thePanel, prefsArea);
                fOpenRegistrants.addElement(theRegistrant);
                callClassMethod(classname, "initPrefsPanel", false);
                fCardLayout.show(fContentPanel, prefsArea);
            }
	} else {

	    // OK, show it - it is already inited.

           setPrefsAreaLabel(prefsArea);
            // In standalone mode the shown item must be expanded.
            if(sInitOption == INIT_STANDALONE)
                fTree.getTreeData().expandItem(itemId);
	    fCardLayout.show(fContentPanel, prefsArea);
	}

        return true;
    }

    /*
     * We perform this method in two ways: 1. If we pass in a null area,
     * find the current panel by looking through the hierarchy of panels
     * for a visible one. 2. If we pass in an area, we find the panel that
     * has just been selected and will validate its contents.
     */
    private boolean validatePanel(String prefsArea)
    {
        Boolean isValid = null;
        String classname = null;

	if ((sPrefsDialog==null)||
            (sPrefsDialog.fFrame==null)||
            (sPrefsDialog.fFrame.isVisible()==false)) {
	    return true;
	}

	// With no area given, the first registrant whose created panel is visible is taken as the
	// current one.
	if (prefsArea== null) {
	    for (int i=0; i<fRegistrants.size(); i++) {
		    PanelRegistrant theRegistrant =
			(PanelRegistrant)fRegistrants.elementAt(i);

                    Component panel = theRegistrant.getThePanel();
		    if (panel!=null&&panel.isVisible()==true) {
			classname = theRegistrant.getRegistrant();
			prefsArea = theRegistrant.getPrefsArea();
			break;
		    }
	    }
	} else {
	    for (int i=0; i<fRegistrants.size(); i++) {
		    PanelRegistrant theRegistrant =
			(PanelRegistrant)fRegistrants.elementAt(i);

		    if (prefsArea.equals(theRegistrant.getPrefsArea())) {
			classname = theRegistrant.getRegistrant();
			break;
		    }
	    }
	}
	    
        if (classname != null)
            isValid = (Boolean)callClassMethod(classname, "validatePrefsPanel", false);

        boolean returnedIsValid;

        if (isValid == null) {
            returnedIsValid = true;
        } else {
            returnedIsValid = isValid.booleanValue();
        }

	if (returnedIsValid == false) {
	    // Validation is skipped here so that re-showing the panel cannot call validatePanel again.
	    showRegistrant(prefsArea,false);
	}
	return returnedIsValid;
    }
    
    /**
     * Invokes a public static no-argument method and returns its result, or null on any failure;
     * null also results from a void or null-returning method. Only toCheckErrors decides whether a
     * failure is reported, and the message shows null for the class when loading failed.
     */
    private static Object callClassMethod(String classname, String methodname, boolean toCheckErrors)
    {
        Class theClass = null;
        Object retVal = null;
        try {
            theClass = Class.forName(classname);
            retVal = theClass.getMethod(methodname).invoke(null);
        } catch (Exception e) {
            if (toCheckErrors) {
                System.err.println( "PrefsDialog: unable to find class " + theClass + ", with method " + methodname + "." );
                e.printStackTrace();
            }
        }
        return retVal;
    }

    private void acceptChanges(final boolean toCommit)
    {
 	// The commit runs on a new thread, so OK or Cancel returns right after the frame is disposed,
 	// without waiting for the panels.
 	new AcceptChangesThread(this, toCommit).start();
    }

    private static class AcceptChangesThread extends Thread {
 	boolean fCommit;

 	AcceptChangesThread(PrefsDialog dlg, boolean toCommit) {
            super();
            outer = dlg;
 	    fCommit = toCommit;
 	}

 	public void run() {
            outer.commitChanges(fCommit);
 	}

        private final PrefsDialog outer;
    }

    /**
     * Calls commitPrefsChanges(toCommit) on each opened class in the order opened; a failure is
     * logged and the loop moves on to the next class. Apply calls this directly on the calling
     * thread.
     */
    private void commitChanges(boolean toCommit)
    {
        for (int i=0; i<fOpenRegistrants.size(); i++) {
            String classname = ((PanelRegistrant)fOpenRegistrants.elementAt(i)).getRegistrant();
            Class theClass = null;
            try {
                theClass = Class.forName(classname);
                theClass.getMethod("commitPrefsChanges", new Class[] { Boolean.TYPE }).invoke(null, new Boolean[]{ new Boolean(toCommit) });
            }
            catch (ClassNotFoundException e) {
                System.err.println( "PrefsDialog.commitChanges: unable to find class " +
                                    theClass + ", with method commitPrefsChanges." );
            }
            catch (NoSuchMethodException e) {
                System.err.println("PrefsDialog.commitChanges: unable to find method commitPrefsChanges in class " +
                                   theClass + ".");
            }
            catch (Exception e) {
                System.err.println("PrefsDialog.commitChanges: exception detected in method commitPrefsChanges in class " +
                                   theClass + ".");
                if (sIsBeta) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isPrefsAreaLabel(String prefsArea)
    {
	// The label is the area with dots replaced by spaces, then a space and the dialog title, e.g.
	// "Editor.Display" with title T gives "Editor Display T"; matching it against the header tells
	// whether that area is showing.
	return (prefsArea.replace('.', ' ') + " " + sRes.getString("dialog.title")).equals(fPrefAreaLabel.getText());
    }
    
    private void setPrefsAreaLabel(String prefsArea)
    {
	fPrefAreaLabel.setText(prefsArea.replace('.', ' ') + " " + sRes.getString("dialog.title"));
	// Invalidating the label and validating the frame makes the layout follow the new text length.
	fPrefAreaLabel.invalidate();
	fFrame.validate();
    }

    private int findInTree(int parent, String item)
    {
	// Returns the id of the first child of parent with that label, or -1; unlike findSpotInTree it
	// never creates an item.
	int[] children = fTree.getChildren(parent);
	for (int i = 0; i < children.length; i++) {
	    if (item.equals(fTree.getItem(children[i])))
		return children[i];
	}
	return -1;
    }
    
    /**
     * Adds the labels of the expanded top-level items to the static list, which the next
     * constructor reads and clears.
     */
    private void saveExpandedState() {
        TreeData tData = fTree.getTreeData();
        int[] top = tData.getChildren(-1);
        for (int i=0; i<top.length; i++) {
            if (tData.isExpanded(top[i])) {
                sExpandList.addElement(tData.getItem(top[i]));
            }
        }
    }

    public void doCommand(int tag)
    {
	// OK closes only if the current panel validates. It clears sPrefsDialog so the next request
	// builds a new dialog, saves the bounds and expansions, and then commits asynchronously.
	// Cancel does the same without validating and commits with false. Apply commits synchronously
	// and keeps the dialog open.
	if (tag == OK_COMMAND) {
	    if (validatePanel(null)) {
                saveExpandedState();
                sPrefsDialog = null;
                sBounds = fFrame.getBounds();
		fFrame.dispose();
		acceptChanges(true);
	    }
	} else if (tag == CANCEL_COMMAND) {
            saveExpandedState();
	    sPrefsDialog = null;
            sBounds = fFrame.getBounds();
	    fFrame.dispose();
	    acceptChanges(false);
	} else if (tag == APPLY_COMMAND) {
	    if (validatePanel(null)) {
		commitChanges(true);
	    }
	} else if (tag == HELP_COMMAND) {
            MLHelpServices.displayTopic( MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlabenvironment_preferences" );
	}
    }
    
    public MWCommandCenter getCommandCenter() {
	return fCenter;
    }

    /**
     * Reuses a child with the same label, so areas sharing a prefix share one branch; a new item
     * is a branch unless isLeaf is set.
     */
    private int findSpotInTree(int parent, String item, boolean isLeaf)
    {
	// If it exists, return it, otherwise create it and return it.

	int[] children = fTree.getChildren(parent);
	for (int i = 0; i < children.length; i++) {
	    if (item.equals(fTree.getItem(children[i])))
		return children[i];
	}

	return fTree.addItem(parent, item, !isLeaf);
    }

    /**
     * Each area is split on '.' and walked from the root (-1), finding or creating each segment
     * under the previous one.
     */
    private void buildTree()
    {
	// Build the tree by splitting up the prefs area based on
	// '.' delimiters.

	for (int i = 0; i < fRegistrants.size(); i++) {
	    int lastId = -1;
	    int nextId = 0;
	    int start = 0;
	    boolean done = false;
	    String area = ((PanelRegistrant)fRegistrants.elementAt(i)).getPrefsArea();
	    while (!done) {
		boolean isLeaf = false;
		nextId = area.indexOf('.', start);
		if (nextId == -1) {
		    done = true;
		    nextId = area.length();
		    // Only the last segment can be a leaf, and it is always one when the area had a dot,
		    // since start is then past zero.
		    isLeaf = start > 0;
		    // A single-segment area is a leaf unless the next registrant's area starts with it
		    // followed by '.'. For example, "General" followed by "General.Fonts" makes General a
		    // branch. Only the next entry is checked, so children must come right after their
		    // parent.
		    if (!isLeaf && i + 1 < fRegistrants.size()) {
			String next = 
			    ((PanelRegistrant)fRegistrants.elementAt(i + 1)).getPrefsArea();
			isLeaf = !next.startsWith(area) || next.length() <= area.length() || next.charAt(area.length()) != '.';
		    }
		}
		lastId = findSpotInTree(lastId, area.substring(start, nextId), isLeaf);
		start = nextId + 1;
	    }
	}
    }

    /**
     * Returns the registrant's panel for a row, which is null until that row has been shown once.
     */
    private Component getThePanel(int index)
    {
	int itemId = fTree.getItemId(index);
	return ((PanelRegistrant)fRegistrants.elementAt(itemId)).getThePanel();
    }


    public static void main(String[] args)
    {
	// Show the dialog with no preselected area.

	showPrefsDialog();
    }


    // Support Classes

    /**
     * PrefsFrame - frame for preferences dialog.
     */
    static class PrefsFrame extends MWFrame implements MWWindowOwner {
	String fName;
        private final PrefsDialog outer;

	PrefsFrame(PrefsDialog prefsDlg, String title) {
            super(title);
            outer = prefsDlg;
	    fName = title;
	    setName("PreferencesWindow");
	}

	/**
	 * Closing the window acts exactly like Cancel.
	 */
	public int closeWindow() {
	    outer.doCommand(CANCEL_COMMAND);

	    return 0;
	}

	public void setActive(boolean flag) {}

	public String getShortName() {
	    return fName;
	}

	public String getLongName() {
	    return fName;
	}
    }


    /**
     * SelectionListener - handles selection events in the tree view by
     * displaying the corresponding panel.
     */
    static class SelectionListener implements ItemListener {
	SelectionListener(PrefsDialog prefsDlg) {
            outer = prefsDlg;
        }
	public void itemStateChanged(ItemEvent event) {
            // The same thread routing as showRegistrant: direct on the AWT event thread, otherwise
            // posted as a SelectionChangeEvent.
            if (MWUtils.isAWTEventQueueThread()) {
                doItemStateChanged(event);
            } else {
                QueueEvent.postQueueEvent(new SelectionChangeEvent(this, event));
            }
	}
	public void doItemStateChanged(ItemEvent event) {
            int index = outer.fTree.getFirstSelectedRow();
            // The code treats -2 as no selected row. With a row selected, its item and parent ids
            // are remembered before the panel is shown.
            if ( index != -2 ) {
                outer.fItemId = outer.fTree.getItemId(index);
                outer.fParentId = outer.fTree.getTreeData().getParent(outer.fItemId);
                if (outer.showItem(index,true)) {
                    String whichSelected = (String)(outer.fTree.getCellData(index,0));
                }
            } else {
                // Nothing selected: change index to parent if possible.
                SimpleTreeData data = (SimpleTreeData)outer.fTree.getTreeData();
                int newIndex;
                // With the selection lost, the last item's row is selected again if it is still
                // visible. Otherwise the code climbs to the nearest expanded ancestor, e.g. with A
                // > B > C, C selected and B collapsed, B is skipped and A's row is chosen. Row 0
                // is chosen when there is none. The climb also updates fParentId itself.
                if (data.isItemVisible(outer.fItemId) == true) {
                    newIndex = data.getItemIndex(outer.fItemId);
                } else {
                    while ((outer.fParentId != -1)&&
                           (!data.isExpanded(outer.fParentId))) {
                        outer.fParentId = data.getParent(outer.fParentId);
                    }
                    if (outer.fParentId != -1) {
                        newIndex = data.getItemIndex(outer.fParentId);
                    } else {
                        newIndex = 0;
                    }
                }
		outer.fTree.select(newIndex,0);
            }
        }
	private final PrefsDialog outer;

        private static class SelectionChangeEvent extends QueueEvent {
            ItemEvent fEvent;

            public SelectionChangeEvent(PrefsDialog.SelectionListener l, ItemEvent event) {
                super();
                outer = l;
                fEvent = event;
            }

            private final PrefsDialog.SelectionListener outer;

            public void dispatch() {
                outer.doItemStateChanged(fEvent);
            }
        }
    }

    private static class TreeMouseAdapter extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            Point theCell = outer.fTree.findCell(e.getX(), e.getY());
            int row = theCell.y;
            int col = theCell.x;
            TreeData treeData = outer.fTree.getTreeData();
            int id = outer.fTree.getItemId(row);
            // A double-click toggles a branch that has children, skipping cells reported as -2 or
            // -3. A single click only selects a branch that has children and is already expanded.
            if (e.getClickCount()==2) {

                // Ignore double clicks on headers; toggle branches with children.
            
                if (row != -2 && col != -2 && col != -3
                        && treeData.isBranch(id) && treeData.hasChildren(id)) {
                    if (treeData.isExpanded(id)) {
                        treeData.collapseItem(id);
                    } else {
                        treeData.expandItem(id);
                    }
                }
            } else {
                if (treeData.isBranch(id)) {
                    if (treeData.hasChildren(id)) {
                        if (treeData.isExpanded(id)) {
                            outer.fTree.select(row,col);
                        }
                    }
                }
            }
        }
        private TreeMouseAdapter(PrefsDialog prefsDialog) {
            super();
            outer = prefsDialog;
        }
        private final PrefsDialog outer;
    }

}
