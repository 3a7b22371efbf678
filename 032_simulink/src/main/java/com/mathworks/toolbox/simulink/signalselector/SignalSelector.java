/*
 * Lets a user pick which signals (port handles) feed each input of a block, either as checkboxes
 * allowing many picks or as radio buttons allowing one. The model hierarchy tree sits on the left,
 * and a card panel on the right shows the signals as a column-wrapped list, a detailed table or an
 * alert. populate() sends a "Populate" request to the MATLAB function signalselector.
 * PopulateObserver turns the reply into DataCheckbox objects, keyed both ways to port handles and
 * relative paths, then filters and lays them out. Clicks, keys and context-menu commands update
 * checkbox state locally and send AddSelection, RemoveSelection, SwitchSelection or
 * RemoveSingleSelection requests. Each window activation repopulates unless the previous populate
 * failed.
 */
package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.toolbox.simulink.signalviewer.SVTree;
import com.mathworks.toolbox.simulink.signalviewer.Simulink;
import com.mathworks.util.Assert;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 *
 * SignalSelector is a MW Command Panel that creates a SignalSelector window.
 * Purpose of SignalSelector is to select signals from a set of available signals.
 * 
 */
public class SignalSelector extends MWCommandPanel implements ActionListener,
                                                              ItemListener,
                                                              MouseListener,
                                                              MouseMotionListener
{
    // Construction Parameters and model reference state
    private double      fModelHandle = -1;
    /**
     * Handle of the block whose inputs are being configured; it is the second argument of every
     * signalselector request (Close, Populate and every selection request).
     */
    private double      fBlockHandle = -1;
    /**
     * Count of entries in fInputChoice, replaced by updateNumPorts from each populate reply.
     */
    private int         fNumInputs = -1;
    /**
     * Text placed before each 1-based input number in fInputChoice; with prefix "Input" and three
     * inputs the entries are "Input 1", "Input 2" and "Input 3".
     */
    private String      fPortPrefix = null;
    /**
     * Switches to generator wording and to the three-entry list option set, disables the
     * follow-links toggle, and makes updateListOption do nothing.
     */
    private boolean     fIsForGenerator = false;
    /**
     * When true, the lock flag from MATLAB is ignored: fLockUI is never set and
     * processSingleSelection never blocks.
     */
    private boolean     fFloating = false;
    /**
     * Set from each populate reply; while true the alert card replaces the list and detailed
     * cards.
     */
    private boolean     fCascadeModelRef = false;
    private boolean     fShowModelRef = false;
    /**
     * When set on a non-floating selector, single clicks only clear the table selection and send
     * nothing to MATLAB.
     */
    private boolean     fLockUI = false;

    // Misc. Members
    private boolean     fValidMouseClick = false;
    private String      fPrefix = "/com/mathworks/toolbox/simulink/signalselector/resources/";
    /**
     * Set when a populate reply carries a nonzero message id and cleared by a successful reply;
     * window activation skips repopulating while it is set.
     */
    private boolean     fPopulateError = false;
    /**
     * Last tree node that was pressed, read by the encoded-path getters; 0 is the root model.
     */
    private int         fActiveTreeNodeItem = 0; // Default 0 for root model
    /**
     * Block handle saved by updateModelTree just before the tree is cleared; the next populate
     * uses it once and resets it to -1.
     */
    private double      fSelectedBlockHandleBeforeReset = -1.0;

    // Port Table
    private Hashtable   fPortsTable;
    /**
     * fPortsTable maps DataCheckbox to its Double port handle, fReverseTable maps the handle back
     * for selectPorts, and fRelPathTable maps DataCheckbox to its relative path; each populate
     * reply builds all three afresh.
     */
    private Hashtable   fReverseTable;
    private Hashtable   fRelPathTable;
    /**
     * 0 is checkbox mode (many selections), 1 is radio mode (one selection); the constructor picks
     * 0 for any nonzero type.
     */
    private int         fCBType;
    /**
     * Exclusive group handed to every DataCheckbox in radio mode; null in checkbox mode.
     */
    private MWExclusiveGroup  fGroup;
    /**
     * Port handle currently selected in radio mode, -1 when none; it is sent as the old port in
     * SwitchSelection and RemoveSingleSelection. It stays null in checkbox mode.
     */
    private Double      fPrevPort;

    // Data Tables
    private DataCheckbox[]  fCheckbox;
    /**
     * fCheckbox holds every signal from the last reply in reply order, and fMatches holds the
     * subset passing the match filter. fDetailedData rows run parallel to fCheckbox (checkbox,
     * path, testpoint Boolean, type), and fMatchedData holds the rows of the matches.
     */
    private DataCheckbox[]  fMatches;
    private Object[][]      fDetailedData;
    private Object[][]      fMatchedData;
    /**
     * Supplies every visible string and also the names of the card panels, so a card name must be
     * looked up the same way wherever it is selected.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.signalselector.resources.RES_SignalSelector");

    // Matlab
    private Matlab      fMatlab = Simulink.getSimulinkInstance();
    /**
     * Each typed key stops and restarts this timer; when it fires, fMatchSequence is cleared so
     * the next key begins a new prefix.
     */
    private Timer       fTimer = new Timer(500, new LocalTimerListener(), "Key Timer");
    /**
     * Prefix typed so far for keyboard search, null when none is pending.
     */
    private String      fMatchSequence;

    // GUI Elements
    private SVTree                       fModelTree;
    private MWChoice                     fInputChoice;
    private MWLabel                      fListLabel;
    private MWChoice                     fListOption;
    /**
     * Last list option chosen while fListOption was enabled, restored when the tree selection
     * leaves a model reference.
     */
    private int                          fCurrentListOptionIndex = 0;
    private MWPanel                      fMaskLinkPanel;
    private MWButton                     fLookUnderMasksButton;
    private MWButton                     fFollowLinksButton;
    private MWPanel                      fViewsPanel;
    private MWButton                     fListViewButton;
    private MWButton                     fDetailedViewButton;
    private MWPanel                      fLevelsPanel;
    private MWButton                     fCurrentLevelButton;
    private MWButton                     fCurrentAndBelowLevelsButton;
    private MWCardPanel                  fSignalPanel;
    private SignalTable                  fSignalTable;
    private SignalDetailed               fSignalDetailed;
    /**
     * Column count of the detailed view and width of every fDetailedData and fMatchedData row.
     */
    private int                          NUM_COLS = 4;
    private MWToolTip                    fTableTip;
    /**
     * Tip shown when the pointer is over the table but not over a signal cell.
     */
    private String                       TABLE_TOOLTIP = sRes.getString("tooltip.Table");
    private MWToolTip                    fDetailedTip;
    private String                       DETAILED_TOOLTIP = sRes.getString("tooltip.Detailed");
    /**
     * Placed before the generator string in the tip of a signal connected to another source.
     */
    private static final String          fTipPrefix = sRes.getString("tooltip.Prefix");
    private MWMenu                       fContextMenu;
    /**
     * DataCheckbox under the pointer when the context menu opened; the Properties and signal-log
     * commands read it and then reset it to null.
     */
    private Object                       fContextObj;

    // Command Types
    private static final int CHECK_ALL        = 1;
    /**
     * These ids serve both as context-menu item ids and as doCommand arguments; PROPERTIES and
     * SIGNAL_LOG are also used to find their menu items for enabling.
     */
    private static final int UNCHECK_ALL      = 2;
    private static final int CHECK_SELECTED   = 3;
    private static final int UNCHECK_SELECTED = 4;
    private static final int PROPERTIES       = 5;
    private static final int SIGNAL_LOG       = 6;
    /**
     * Index of the "Testpointed" entry, which exists only in the four-entry non-generator list;
     * populate maps index 3 to SignalType "Testpointed".
     */
    private static final int SHOW_TESTPOINTED_IDX = 3;

    /**
     * Pressing Enter here raises an action event that actionPerformed routes to
     * findMatchingSignals.
     */
    private MWTextField                  fMatchField;

    private MWButton                     fHelpButton;
    private MWButton                     fCloseButton;

    // For generator icon
    private Image fGenImage     = null;
    /**
     * Returns the image loaded at the end of the constructor; this class only stores it.
     */
    public Image getGenImage()  { return fGenImage; }


    private void doHelp() 
    {
        // Opens the "signal_selector" topic through the Simulink map file under the documentation
        // root.
        MLHelpServices.displayTopic(HelpPrefs.getDocRoot() + "/mapfiles/simulink.map",
				    "signal_selector");
    }
    private void doClose() 
    {
        // Does not dispose the frame itself; it sends "Close" with the block handle to
        // signalselector without a completion observer, so the result is not awaited. Both the
        // close button and window closing come here.
        Object closeArgs[] = new Object[2];
        closeArgs[0] = new String("Close");
        closeArgs[1] = new Double(fBlockHandle);
        fMatlab.feval("signalselector", closeArgs, (CompletionObserver) null);   
    }

    // Signals matching timer to seperate key input
    private class LocalTimerListener implements ActionListener
    {
	public void actionPerformed(ActionEvent e)
	{
	    // Ends the current keyboard prefix so that the next key starts a new search.
	    fMatchSequence = null;
	}
    }

    // Key Listener
    private class LocalKeyListener extends KeyAdapter
    {
	/**
	 * Stopping the timer first keeps it from clearing the prefix partway through a burst of keys.
	 * A space is appended to the prefix like any other character, and in checkbox mode it also
	 * toggles the selected signals.
	 */
	public void keyTyped(KeyEvent e)
	{
	    fTimer.stop();

	    if(!e.isActionKey() && e.getKeyChar() != '\n')
	    {
		char c = e.getKeyChar();
		// Typing "e" then "n" before the timer fires gives "en", and the search moves to the first
		// matching label that starts with "en", ignoring case.
		fMatchSequence = fMatchSequence == null ? "" + c :fMatchSequence + c;
		locateMatchedSequence(fMatchSequence);
	    }

	    // Radio mode has no keyboard toggle; selection there happens by clicking.
	    if(e.getKeyChar() == ' ' && fCBType == 0)
		processMultiSelection();

	    fTimer.start();
	}
    }

    // Locate the matched signal
    private void locateMatchedSequence(String s)
    {
	// Searches fMatches in order for the first label that starts with s, ignoring case, then
	// selects and scrolls to that checkbox in both the list table and the detailed view so that
	// either card shows it. When nothing matches, both views stay as they are.
	boolean matched = false;
	int index = 0;

	if((fMatches == null || fMatches.length <= 0))
	    return;

	int length = fMatches.length;

	for(index = 0; index < length; index++)
	{
	    String temp = s.toLowerCase();

	    if(fMatches[index].getLabel().toLowerCase().startsWith(temp))
	    {
		matched = true;
		break;
	    }
	}

	if(matched)
	{
	    DataCheckbox cb = fMatches[index];
	    int i, j, tR=0, tC=0;
	    int height = fSignalTable.getData().getHeight();
	    int width = fSignalTable.getData().getWidth();

	    // The list table is filled column by column (see adjustTableContents), so columns form the
	    // outer loop when searching for the cell that holds the same checkbox object.
	    for(i=0; i < width; i++)
	    {
		for(j=0; j < height; j++)
		{
		    DataCheckbox c = (DataCheckbox) (fSignalTable.getData().getData(j, i));
		    if(c == cb)
		    {
			tR = j; 
			tC = i;
			break;
		    }
		}
	    }
	    
	    fSignalTable.select(tR, tC);
	    fSignalTable.scrollToCell(tR, tC);

	    // Detailed view
	    int sdh = fSignalDetailed.getData().getHeight();

	    // The detailed view holds one row per match, with the checkbox in column 0.
	    for(j=0 ; j< sdh; j++)
	    {
		DataCheckbox c = (DataCheckbox) (fSignalDetailed.getData().getData(j, 0));
		if(c == cb)
		{
		    tR = j;
		    break;
		}
	    }

	    fSignalDetailed.setSelectedIndex(tR);
	    fSignalDetailed.scrollToCell(tR, 0);
	}
    }

    /**
     * Card index 0 is treated as the list view; any other card sends selection queries to the
     * detailed view.
     */
    private boolean IsSignalTableSelected()
    { return (fSignalPanel.getSelectedIndex() == 0); }

    /**
     * The checked state of the first selected item decides the action for the whole selection: if
     * it is checked, every selected signal is unchecked, otherwise every one is checked. With a
     * checked signal first and an unchecked one second, both become unchecked.
     */
    private void processMultiSelection()
    {
	Object o = null;
	boolean state = false;

	if(IsSignalTableSelected())
	    o = fSignalTable.getFirstSelectedItem();
	else
	{
	    int indices[] = fSignalDetailed.getSelectedIndexes();

	    // With no selected row, o stays null and state stays false, so CHECK_SELECTED runs on an
	    // empty selection.
	    if(indices != null && indices.length > 0)
		o = fSignalDetailed.getData().getData(indices[0], 0);
	}

	if(o instanceof DataCheckbox)
	    state = ((DataCheckbox) o).getState();

	if(state)
	    doCommand(UNCHECK_SELECTED);
	else
	    doCommand(CHECK_SELECTED);
    }

    private void doPropertiesCommand()
    {
	if(fContextObj != null && fContextObj instanceof DataCheckbox)
	{
            // Sends set_param(portHandle, 'OpenSigPropDialog', 'on') for the port behind the
            // right-clicked checkbox.
            Double portHandle = (Double) fPortsTable.get((DataCheckbox)fContextObj);
            Object propertiesArgs[] = new Object[3];
            propertiesArgs[0] = portHandle;
            propertiesArgs[1] = new String("OpenSigPropDialog");
            propertiesArgs[2] = new String("on");
            fMatlab.feval("set_param", propertiesArgs, (CompletionObserver) null); 
	}

	fContextObj = null;
    }

    /**
     * Sends "Create" to modelrefsiglog with the model-reference block from getModelRefBlock, the
     * relative path of the right-clicked signal and the parent model-reference block handle of the
     * tree selection.
     */
    private void doSigalLogCommand()
    {
	if(fContextObj != null && fContextObj instanceof DataCheckbox)
	{
            String modelRefPath = (String) fRelPathTable.get((DataCheckbox)fContextObj);
            Object modelRefSigLogArgs[] = new Object[4];
            modelRefSigLogArgs[0] = new String("Create");
            modelRefSigLogArgs[1] = new Double(getModelRefBlock());
            modelRefSigLogArgs[2] = modelRefPath;
	    modelRefSigLogArgs[3] = new Double(getParentMRBlockHandleFromSelectedSubsystem());
            fMatlab.feval("modelrefsiglog", modelRefSigLogArgs, (CompletionObserver) null); 
	}
	fContextObj = null;
    }

    //  Process Commands 
    public void doCommand(int cmdNum)
    {
	// PROPERTIES and SIGNAL_LOG return early; the remaining commands build a checkbox array and
	// apply one state. CHECK_ALL and UNCHECK_ALL use fCheckbox, which includes signals hidden by
	// the match filter, while the other commands use the selection of the active card.
	boolean selected = false;
	Object o = null;
	DataCheckbox cb[];

	if(cmdNum == SIGNAL_LOG)
	{ doSigalLogCommand(); return; }

	if(cmdNum == PROPERTIES)
	{ doPropertiesCommand(); return; }

	if(cmdNum == CHECK_ALL || cmdNum == UNCHECK_ALL)
	    cb = fCheckbox;
	else
	{
	    if(IsSignalTableSelected())
	    {
		Enumeration e = fSignalTable.getSelectedCells();
		int count = 0;

		// Two passes over the selected cells: the first counts the DataCheckbox cells so the array
		// has exactly that length, and the second fills it while skipping cells of any other type.
		while(e.hasMoreElements())
		{
		    if((e.nextElement()) instanceof DataCheckbox)
			count++;
		}

		cb = new DataCheckbox[count];
		e = fSignalTable.getSelectedCells();

		int i = 0;
		while(e.hasMoreElements())
		{
		    o = e.nextElement();
		    if(o instanceof DataCheckbox)
			cb[i++] = (DataCheckbox) o;
		}
	    }
	    else
	    {
		// One slot per selected detailed row, each filled from that row's checkbox column.
		int rows[] = fSignalDetailed.getSelectedIndexes();
		int numRows = rows.length;
		cb = new DataCheckbox[numRows];
		for(int i=0; i < numRows; i++)
		{
		    o = fSignalDetailed.getData().getData(rows[i], 0);
		    if(o instanceof DataCheckbox)
			cb[i] = (DataCheckbox) o;
		}
	    }
	}

	// Only the four check and uncheck commands reach here; they reduce to a single target state.
	switch(cmdNum)
	{
	case CHECK_ALL:
	case CHECK_SELECTED:
	    selected = true;
	    break;
	case UNCHECK_ALL:
	case UNCHECK_SELECTED:
	    selected = false;
	    break;
	}

	// Radio mode ignores bulk commands; its context menu also lacks these items.
	if(cb != null && fCBType == 0)
	    selectCheckbox(cb, selected);
    }

    public void actionPerformed(ActionEvent e) 
    {
	// Routes the help and close buttons, Enter in the match field and, in checkbox mode only,
	// action events from either table, which toggle the selection as a space key does.
	Object o = e.getSource();

	if(o == fHelpButton)
	    doHelp();
	else if(o == fCloseButton)
	    doClose();
	else if(o == fMatchField)
	    findMatchingSignals();
	else if(fCBType == 0 && (o == fSignalTable || o == fSignalDetailed))
	    processMultiSelection();
    }

    // Show only the signals whose labels contain the match field text
    private void findMatchingSignals()
    {
	// populate has already emptied both tables before its request, so returning here with no
	// signals leaves them empty.
	if(fCheckbox == null || fCheckbox.length == 0)
	    return;

	fSignalTable.getData().setHeight(0);
	fSignalDetailed.getData().setHeight(0); 

	// The filter is a case-sensitive substring test on the field text with every '*' removed, so
	// "*speed*" becomes "speed" and matches "engine speed" but not "Speed". An empty field matches
	// every signal.
	String str = fMatchField.getText();  
	String pattern = new String();

	for(int i = 0; i < str.length(); i++) 
	{
	    char c = str.charAt(i);
	    // Asterisks are dropped rather than treated as wildcards, so "a*b" searches for the
	    // substring "ab".
	    if(c == '*') 
		pattern += "";
	    else 
		pattern += c;
	}
	
	int count = 0;
	for(int i = 0; i < fCheckbox.length; i++) 
	{
	    if(fCheckbox[i].getLabel().indexOf(pattern) >= 0)
		count++;
	}

	if(count > 0)
	{
	    fMatches = new DataCheckbox[count];
	    fMatchedData = new Object[count][NUM_COLS];
	    
	    int index = 0;
	    for(int i = 0; i < fCheckbox.length; i++) 
	    {
		if(fCheckbox[i].getLabel().indexOf(pattern) >= 0) 
		{
		    fMatches[index] = fCheckbox[i];
		    // These list cells are temporary: adjustTableContents clears the list table and lays
		    // the matches out again in columns.
		    fSignalTable.setCellData(index, 0, fCheckbox[i]);

                    // detailed view of the table
		    fMatchedData[index] = fDetailedData[i];
		    fSignalDetailed.addItem(fDetailedData[i]);

		    index++;
		}
	    }
	}
	else
	{
	    // With no matches both views stay empty, and keyboard search returns at once because
	    // fMatches is null.
	    fMatches = null;
	    fMatchedData = null;
	}

	adjustTableContents();
    }

    private String getTipString(DataCheckbox cb)
    {
	// A signal connected to another source shows the prefix plus its generator string in quotes;
	// any other signal shows the connected or unconnected text according to its checked state.
	String r;

	if(cb.isConnectedToOtherSource())
	    r = fTipPrefix + " '" + cb.getGenString() + "'";
	else
	{
	    if(cb.getState())
		r = sRes.getString("tooltip.Connected");
	    else
		r = sRes.getString("tooltip.Unconnected");
	}

	return r;
    }

    private boolean isFloatingScope()
    {
	return fFloating;
    }

    // MouseMotionLister Events
    public void mouseMoved(MouseEvent e)
    {
	// Changes the tip only when the text actually differs, ignoring case; collapse is called
	// before the text is replaced.
	if(e.getSource() == fSignalTable)
	{
	    Point p = fSignalTable.findCell(e.getX(), e.getY());

	    if(p.x > -1 && p.y > -1)
	    {
		Object o = fSignalTable.getCellData(p.y, p.x);
		if(o instanceof DataCheckbox)
		{
		    String s = getTipString((DataCheckbox) o);

		    if(!fTableTip.getText().equalsIgnoreCase(s))
		    {
			fTableTip.collapse();
			fTableTip.setText(s);
		    }
		}
	    }
	    else
	    {
		if(!fTableTip.getText().equalsIgnoreCase(TABLE_TOOLTIP))
		{
		    fTableTip.collapse();
		    fTableTip.setText(TABLE_TOOLTIP);
		}
	    }
	}
	else if(e.getSource() == fSignalDetailed)
	{
	    Point p = fSignalDetailed.findCell(e.getX(), e.getY());	

	    if(p.x > -1 && p.y > -1)
	    {
		// The detailed view always reads column 0, the checkbox, whichever column the pointer is
		// over.
		Object o = fSignalDetailed.getCellData(p.y, 0);
		if(o instanceof DataCheckbox)
		{
		    String s = getTipString((DataCheckbox) o);

		    if(!fDetailedTip.getText().equalsIgnoreCase(s))
		    {
			fDetailedTip.collapse();
			fDetailedTip.setText(s);
		    }
		}
	    }
	    else
	    {
		if(!fDetailedTip.getText().equalsIgnoreCase(DETAILED_TOOLTIP))
		{
		    fDetailedTip.collapse();
		    fDetailedTip.setText(DETAILED_TOOLTIP);
		}
	    }
	}	
    }
    public void mouseDragged(MouseEvent e) {}

    // MouseListener events
    public void mousePressed(MouseEvent e)
    {
        // Records the tree node under the press, and also checks for a popup here as well as on
        // release, since AWT reports the popup trigger on press on some platforms and on release
        // on others.
        Object eventObject = e.getSource();
        if (eventObject == fModelTree)
        {
            // Remember the node last selected in the tree
            int id = getFirstNode();
            if (id != -1)
            {
                // getFirstNode returns the tree's last selected item and -1 when there is none;
                // the -1 case leaves the previous node in place.
                fActiveTreeNodeItem = getFirstNode();
            }
        }
        fValidMouseClick = false;
        
        if(!e.isPopupTrigger())
	{
	    if(eventObject == fSignalTable)
	    {
		if(fSignalTable.isContent(e.getX(), e.getY()))
		    fValidMouseClick = true;
	    }
	    else if(eventObject == fSignalDetailed)
	    {
		if(fSignalDetailed.isContent(e.getX(), e.getY()))
		    fValidMouseClick = true;
	    }
	}
	
        processContextEvents(e);
	
    }
    public void mouseReleased(MouseEvent e)
    {
	Object eventObject = e.getSource();

        // A toggle needs a non-popup press and a release that are both on table content; both
        // tables are repainted after every release, whatever happened.
        if(fValidMouseClick && !e.isPopupTrigger())
	{
	    if(eventObject == fSignalTable)
	    {
		if(fSignalTable.isContent(e.getX(), e.getY()))
		    processSingleSelection();
	    }
	    else if(eventObject == fSignalDetailed)
	    {
		if(fSignalDetailed.isContent(e.getX(), e.getY()))
		    processSingleSelection();
	    }
	}
	
        fValidMouseClick = false;
        processContextEvents(e);
        fSignalTable.repaint();
        fSignalDetailed.repaint();
    }

    // Process context menu Events
    private void processContextEvents(MouseEvent e)
    {
        // On a popup trigger, the menu is attached to the table under the pointer, and the
        // checkbox in the clicked cell, if any, becomes fContextObj. Items are then enabled to
        // match, and the menu is shown at the pointer.
        if(e.isPopupTrigger())             
        {
	    Object o = e.getSource();
	    if(fContextMenu != null)
	    {
		fContextObj = null;
		if(o == fSignalTable)
		{
		    fContextMenu.attachTo(fSignalTable);

		    Point p = fSignalTable.findCell(e.getX(), e.getY());

		    if(p.x > -1 && p.y > -1)
		    {
			o = fSignalTable.getCellData(p.y, p.x);
			if(o instanceof DataCheckbox)
			{
			    DataCheckbox cb = (DataCheckbox) o;
			    fContextObj = o;
			}
		    }

                    // In the list view, Properties is enabled only for a signal outside a model
                    // reference; signal logging is enabled only inside one.
                    fContextMenu.findMenuComponent(PROPERTIES).setEnabled(fContextObj != null && !isModelRefBlockOrChildModelRefBlock(getSelectedBlockHandle()));
		    fContextMenu.findMenuComponent(SIGNAL_LOG).setEnabled(fContextObj != null && isModelRefBlockOrChildModelRefBlock(getSelectedBlockHandle()));
		    fContextMenu.show(fSignalTable, e.getX(), e.getY());
		}    
		else if(o == fSignalDetailed)
		{
		    fContextMenu.attachTo(fSignalDetailed);

		    Point p = fSignalDetailed.findCell(e.getX(), e.getY());

		    if(p.x > -1 && p.y > -1)
		    {
			o = fSignalDetailed.getCellData(p.y, 0);
			if(o instanceof DataCheckbox)
			{
			    DataCheckbox cb = (DataCheckbox) o;
			    fContextObj = o;
			}
		    }

		    // In the detailed view, Properties is enabled for any signal cell, whatever the tree
		    // selection.
		    fContextMenu.findMenuComponent(PROPERTIES).setEnabled(fContextObj != null);
		    fContextMenu.findMenuComponent(SIGNAL_LOG).setEnabled(fContextObj != null && isModelRefBlockOrChildModelRefBlock(getSelectedBlockHandle()));
		    fContextMenu.show(fSignalDetailed, e.getX(), e.getY());
		}    
	    }
        }
        

    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    private void processSingleSelection()
    {
	// A lock on a non-floating selector clears the selection in both tables and sends nothing.
	// Otherwise the code acts only when exactly one item is selected. Checkbox mode flips that
	// item. In radio mode a checked item is removed and an unchecked one becomes the single
	// selection.
	int selected = 0;

	if(!isFloatingScope() && fLockUI)
	{
	    fSignalTable.select(-1, 0);
	    fSignalDetailed.select(-1, 0);
	    return;
	}

	if(IsSignalTableSelected())
	{
	    Enumeration e = fSignalTable.getSelectedCells();

	    while(e.hasMoreElements())
	    {
		Object c = e.nextElement();
		selected++;
	    }
	}
	else
	    selected = fSignalDetailed.getSelectedIndexes().length;

	// In radio mode with port 12.0 checked, clicking that signal sends RemoveSingleSelection;
	// clicking another signal sends SwitchSelection with 12.0 as the old port.
	if(selected == 1)
	{
	    Object o = null;

	    if(IsSignalTableSelected())
		o = fSignalTable.getFirstSelectedItem();
	    else
	    {
		int indices[] = fSignalDetailed.getSelectedIndexes();
		o = fSignalDetailed.getData().getData(indices[0], 0);
	    }

	    if(o instanceof DataCheckbox)
	    {
		DataCheckbox cb = (DataCheckbox) o;
		DataCheckbox temp[] = {cb};

		if(fCBType == 0)
		    selectCheckbox(temp, !cb.getState());
		else
		{
		    if(temp.length == 1)
		    {
			if(temp[0].getState())
			    removeSingleSelection(cb);
			else
			    selectRadioButton(cb);
		    }
		    else
			selectRadioButton(cb);
		}
	    }
	}
    }

    // ItemListener Events
    public void itemStateChanged(ItemEvent e) 
    {
	// The mask and link toggles rebuild the tree before populate runs, so populate picks up the
	// block handle saved before the reset. A tree change repopulates only on SELECTED, ignoring
	// deselection events. Of the two view buttons, only the list-view button has an item listener,
	// so the card is chosen from its state.
	Object o = e.getSource();
	boolean populate = false;

	// Update the tree before repopulating
	if(o == fLookUnderMasksButton || o == fFollowLinksButton)
            updateModelTree();

	if( o == fLookUnderMasksButton ||
	    o == fFollowLinksButton ||
	    o == fCurrentLevelButton  || 
	    o == fCurrentAndBelowLevelsButton ||
	    o == fListOption ||
	    o == fInputChoice)
	    populate = true;

	if(o == fInputChoice)
	{
	    // A new input has its own selection, so the table selection of the previous input is
	    // cleared.
	    fSignalTable.select(-1, 0);
	    fSignalDetailed.select(-1, 0);
	    // In radio mode the previous input's port is not one that a switch on this input replaces.
	    if(fCBType == 1)
		fPrevPort = new Double(-1);
	}

	if(o == fModelTree && e.getStateChange() == ItemEvent.SELECTED)
	    populate = true;

	// populate only sends the request; when the reply arrives, PopulateObserver chooses the card
	// again.
	if(populate)
	    populate();

	if (fCascadeModelRef)
	{
	    // Cascaded model references show the alert panel
	    fSignalPanel.selectPanel("Display Alert Panel");
	}
	else
	{
	    if(o == fListViewButton)
	    {
		if (fListViewButton.getState())
		{
		    fSignalPanel.selectPanel(sRes.getString("panel.List"));
		}
		else
		{
		    fSignalPanel.selectPanel(sRes.getString("panel.Detailed"));
		}
	    }
	}
    }

    /**
     * Get the handle of the block selected in the tree.
     *
     * @return                the handle of the selected block, -1.0 if nothing is selected
     */
    private double getSelectedBlockHandle()
    {
        // Returns the handle of the first selected tree item, or -1.0 when nothing is selected.
        double modelRefBlockHandle = -1.0;
        int id = fModelTree.getFirstSelectedItem();
        if (id >= 0)
        {   
            modelRefBlockHandle = fModelTree.getHandlefromId(id);
        }
        return modelRefBlockHandle;
    }
      
    /**
     * Get the parent modelref block handle of the seleted system. 
     * 
     * @return                     The modelref block handle in the parent model of the
     *                             selected system, -1.0 if nothing is selected. 
     */
    public double getParentMRBlockHandleFromSelectedSubsystem() 
    {
        // Returns -1.0 when nothing is selected; the result is the last argument of every
        // selection request and of the signal-log request.
        double mrHandle = -1.0;
        int id = fModelTree.getFirstSelectedItem();
        if (id >= 0)
        {   
            mrHandle = fModelTree.getParentMRBlockHandlefromId(id);
        }
        return mrHandle;
    }
    /**
     * Get the model reference block handle 
     * 
     * @return  The Modelreference block handle, if the selected node is 
     *          modelreferenece block. 
     *          or  the parent block modelreference block that has the chain
     *               from root model to the selected model. 
     *          or  -1.0 if the selection doesnt involve modelreference browser. 
     */
    public double getModelRefBlock() 
    {
        // Returns the selected node's handle when it is a model-reference block, otherwise the
        // parent model-reference block when that is one. When neither holds, it returns the
        // selected node's own handle, and -1.0 only when nothing is selected.
        double modelRefBlockHandle=-1.0;
        int id = fModelTree.getFirstSelectedItem();
        if (id >= 0) 
        {
            modelRefBlockHandle = fModelTree.getHandlefromId(id);
            if (fModelTree.isModelRefBlock(modelRefBlockHandle))
            {
                return modelRefBlockHandle;
            }
            else 
            { 
                double mrBlock = getParentMRBlockHandleFromSelectedSubsystem();
                modelRefBlockHandle = fModelTree.isModelRefBlock(mrBlock) ? mrBlock
                        : modelRefBlockHandle;
            }
        }
        else
        { 
            modelRefBlockHandle=-1.0;
        }
        return modelRefBlockHandle;
    }

    /**
     * Check whether the selected block is a modelreference block or
     * For nested reference status of the simulink block 
     * whether the 'Model Reference Block' is selected or 
     * whether a subsystem inside the referenced model is selected.  
     */
    public boolean isModelRefBlockOrChildModelRefBlock(double modelRefBlockHandle) 
    {
        // The argument is tested only in the first check; the fallback looks at the parent
        // model-reference block of the current tree selection, not of the given handle.
        boolean status=false; 
        if (fModelTree.isModelRefBlock(modelRefBlockHandle))
        {
            status=true;
        }
        else
        {
            double mrBlock = getParentMRBlockHandleFromSelectedSubsystem();
            status = fModelTree.isModelRefBlock(mrBlock) ? true : false;
        }
        return status;
    }
    /**
     * Returns the last selected node in the tree
     * @return The selected node, -1 if no nodes are selected
     */
    public int getFirstNode()
    {
        // Called from mousePressed to record fActiveTreeNodeItem.
        return fModelTree.getLastSelectedItem();
    }
    /**
     * Get the encoded path of the active tree node if it is a model reference
     * block, otherwise the encoded path of its parent node.
     * @return the encoded path string.
     */
    public String getEncodedPathFromSelectedNode() 
    {
        // Works from fActiveTreeNodeItem, the last node pressed, rather than the current tree
        // selection, and asserts that it is not -1.
        int nodeId = fActiveTreeNodeItem;
        Assert._assert(nodeId != -1, "ModelRef: Invalid tree node item");
        String encodedPathToModelRefBlockInParent = "";
        double blkHandle = fModelTree.getHandlefromId(nodeId);
        if (fModelTree.isModelRefBlock(blkHandle))
        {
            encodedPathToModelRefBlockInParent = fModelTree.getEncodedPathFromNodeId(nodeId);
        }
        else
        {
            encodedPathToModelRefBlockInParent = getEncodedPathFromParentSelectedNode();
        }
            
        return encodedPathToModelRefBlockInParent;
    }
    /**
     * Get the Path of the parent from the selected model. 
     * @return the encoded path string of the parent node.
     */
    public String getEncodedPathFromParentSelectedNode()
    {
        // Get the parentId 
        int parentId = fModelTree.getParentId(fActiveTreeNodeItem); 
        // Encoded path of the parent of the last node pressed.
        return fModelTree.getEncodedPathFromNodeId(parentId); 
    }
    private Integer getInputNumber()
    {
        // The choice index is zero-based while MATLAB receives a 1-based input number: index 0
        // sends 1.
        return new Integer(fInputChoice.getSelectedIndex() + 1);
    }

    public void selectInputNumber(int number)
    {
	// Takes a 1-based input number, the inverse of getInputNumber.
	fInputChoice.select(number - 1);
    }

    public boolean getUILockStatus()
    {
	return fLockUI;
    }

   public void updateUILockStatus(double value)
    { 
	if(!isFloatingScope())
	{
	    // The value is truncated to int and only 1 locks, so 1.7 locks and 0 or 2 unlock. A
	    // floating selector ignores the call.
	    fLockUI = (int) value == 1 ? true : false;
	    fSignalTable.repaint();
	    fSignalDetailed.repaint();
	}
    }

    // Select an array of  signals/ports
    public void selectPorts(double[] portHandles, boolean selected)
    {
	// Handles are looked up in fReverseTable as Double keys, so each must equal a handle from the
	// last populate reply. Checkbox mode sends one Add or Remove request for the whole array.
	// Radio mode selects only the first handle, printing a warning when more are given, and it
	// cannot deselect.
	if(fCBType == 0)
	{
	    DataCheckbox cb[] = new DataCheckbox[portHandles.length];
	    for(int i=0; i < portHandles.length; i++)
	    {
		Double key = new Double(portHandles[i]);
		cb[i] = (DataCheckbox) fReverseTable.get(key);
	    }
	    selectCheckbox(cb, selected);
	}
		else if(selected)
		{
			if (portHandles.length > 1)
			{
				System.out.println(sRes.getString("warning.SelectionMode1"));
			}
			Double key = new Double(portHandles[0]);
			selectRadioButton((DataCheckbox) fReverseTable.get(key));    
			
		}
 else
        {
            // Unselecting is not supported for radio buttons
            System.out.println(sRes.getString("warning.SelectionMode2"));
        }
    }

    private void selectCheckbox(DataCheckbox[] cb, boolean flag)
    {
	// Ports and paths are read before any state changes. The checkboxes are updated and repainted
	// before the request is sent, and the request is not awaited, so the display changes before
	// MATLAB has handled it.
	Double[] ports = new Double[cb.length];
	String[] relPaths = new String[cb.length];

	for(int i=0; i < cb.length; i++)
	{
	    ports[i] = (Double) fPortsTable.get(cb[i]);
	    relPaths[i] = (String) fRelPathTable.get(cb[i]);
	}

	for(int i=0; i < cb.length; i++)
	{
	    cb[i].setState(flag);
	    // A newly checked signal drops the generator string it was given at populate time.
	    if(flag == true)
		cb[i].setGenString(null);
	}

	fSignalTable.repaint();
	fSignalDetailed.repaint();

	Object selectArgs[] = new Object[6];
        selectArgs[0] = new String(flag == true ? "AddSelection" : "RemoveSelection");
	selectArgs[1] = new Double(fBlockHandle);
	selectArgs[2] = getInputNumber();
	selectArgs[3] = ports;
	selectArgs[4] = relPaths;
        selectArgs[5] = new Double(getParentMRBlockHandleFromSelectedSubsystem());

	fMatlab.feval("signalselector", selectArgs, (CompletionObserver) null); 
    }

    private void removeSingleSelection(DataCheckbox cb)
    {
	// Uncheck the current selection
	cb.setState(false);
	
	// Find the signal selected
	Double oldPortHandle = fPrevPort;
	Double portHandle = (Double) fPortsTable.get(cb);
	String relPath = (String) fRelPathTable.get(cb);
	
	fSignalTable.repaint();
	fSignalDetailed.repaint();

	Object selectArgs[] = new Object[7];
	selectArgs[0] = new String("RemoveSingleSelection");
	selectArgs[1] = new Double(fBlockHandle);
	selectArgs[2] = getInputNumber();
	selectArgs[3] = oldPortHandle;
	selectArgs[4] = portHandle;
	selectArgs[5] = relPath; 
        selectArgs[6] = new Double(getParentMRBlockHandleFromSelectedSubsystem());
	fMatlab.feval("signalselector", selectArgs, (CompletionObserver) null); 
	// The removed port is no longer selected, so the next switch has no port to replace.
	fPrevPort = new Double(-1);
        populate();
    }


    /**
     * Sends SwitchSelection with fPrevPort as the old port and then records the new one. With port
     * 12.0 selected, picking port 15.0 sends old 12.0 and new 15.0, and fPrevPort becomes 15.0.
     */
    private void selectRadioButton(DataCheckbox cb)
    {
	// Choose the new checkbox
	cb.setState(true);
	
	// Find the signal selected
	Double oldPortHandle = fPrevPort;
	Double portHandle = (Double) fPortsTable.get(cb);
	String relPath = (String) fRelPathTable.get(cb);
	
	fSignalTable.repaint();
	fSignalDetailed.repaint();

	Object selectArgs[] = new Object[7];
	selectArgs[0] = new String("SwitchSelection");
	selectArgs[1] = new Double(fBlockHandle);
	selectArgs[2] = getInputNumber();
	selectArgs[3] = oldPortHandle;
	selectArgs[4] = portHandle;
	selectArgs[5] = relPath; 
        selectArgs[6] = new Double(getParentMRBlockHandleFromSelectedSubsystem());

	fMatlab.feval("signalselector", selectArgs, (CompletionObserver) null); 
	fPrevPort = portHandle;
    }

    private void updateListOption()
    {
	// For a selection at or under a model reference, the list is forced to "Testpointed" and
	// disabled; when the selection moves away, the choice is re-enabled and the saved index
	// restored. Generator mode is skipped, and its list has only three entries, so
	// SHOW_TESTPOINTED_IDX would not exist there.
	if(!fIsForGenerator)
	{
	    if (isModelRefBlockOrChildModelRefBlock(getSelectedBlockHandle()))
	    {
		fListOption.select(SHOW_TESTPOINTED_IDX);
		fListOption.setEnabled(false);	
	    }
	    else if(!fListOption.isEnabled())
	    {
		fListOption.setEnabled(true);
		fListOption.select(fCurrentListOptionIndex);
	    }    
	}
    }
    private void showNoTestPointedPanel(int numPorts)
    {
	// If ModelReference Block is selected and it has no loggable signals !!
        if((numPorts == 0)
           && (isModelRefBlockOrChildModelRefBlock(getSelectedBlockHandle())))
	{
	    fSignalPanel.selectPanel(sRes.getString("panel.NoTestPointed"));
	}
    }

    private class PopulateObserver implements CompletionObserver
    {
	/**
	 * A nonzero message id sets fPopulateError and leaves the previous tables and maps untouched.
	 * Otherwise values holds parallel per-port arrays: handle, label, checked flag (1 means
	 * checked), generator label, path, testpoint ("on" counts as true), type and relative path. It
	 * also holds three arrays of which only element 0 is read: input count, cascade flag and lock
	 * flag.
	 */
	public void completed(int msgID, Object val)
	{
	    Matlab matlab = fMatlab;

	    if(msgID != 0)
	    {
		fPopulateError = true;
		return;
	    }

	    fPopulateError = false;

	    Object[] values = (Object[]) val;
	    double[] portHandle = (double[]) values[0];
	    String[] label      = (String[]) values[1];
	    double[] boolData   = (double[]) values[2];
	    String[] genLabel   = (String[]) values[3];
	    String[] path       = (String[]) values[4];
	    String[] testPoint  = (String[]) values[5];
	    String[] type       = (String[]) values[6];
	    double[] boolData1  = (double[]) values[7];
	    String[] relPaths   = (String[]) values[8];
	    double[] boolData2  = (double[]) values[9];
	    double[] boolData3  = (double[]) values[10];

	    int count = 0;

	    // New maps on every reply mean checkboxes from earlier replies can no longer be reached by
	    // handle.
	    fPortsTable   = new Hashtable();
	    fReverseTable = new Hashtable();
	    fRelPathTable = new Hashtable();

	    fCheckbox       = new DataCheckbox[portHandle.length];
	    fDetailedData   = new Object[portHandle.length][NUM_COLS];

	    // Set the model ref properties
	    fCascadeModelRef = (int) boolData2[0] == 1 ? true : false;
	    // The lock applies only when the flag is 1 and the selector is not floating.
	    fLockUI = (int) boolData3[0] == 1 && !isFloatingScope(); 

	    // If cascading, select the proper panel first
	    if (fCascadeModelRef)
	    {
		fSignalPanel.selectPanel("Display Alert Panel");
	    }
	    // Otherwise select the List/Detailed card panel
	    else
	    {
		if (fListViewButton.getState())
		{
		    fSignalPanel.selectPanel(sRes.getString("panel.List"));
		}
		else
		{
		    fSignalPanel.selectPanel(sRes.getString("panel.Detailed"));
		}
	    }
	    
	    // Check for "no testpointed signals" condition
	    showNoTestPointedPanel(portHandle.length);

	    for(int i=0; i < portHandle.length; i++)
	    {
		// Each checkbox joins fGroup, which is null in checkbox mode, so only radio mode shares a
		// group.
		DataCheckbox cb = new DataCheckbox(label[i], (int) boolData[i] == 1 ? true : false, fGroup);
		Double pH = new Double(portHandle[i]);
		fPortsTable.put(cb, pH);
		fReverseTable.put(pH, cb);
		fRelPathTable.put(cb, relPaths[i]);
		cb.setGenString(genLabel[i]);
		fCheckbox[i] = cb;

		// detailed view of the table
		fDetailedData[i][0] = cb;
		fDetailedData[i][1] = path[i];
		fDetailedData[i][2] = new Boolean(testPoint[i].equalsIgnoreCase("on"));
		fDetailedData[i][3] = type[i];
	    
		// In radio mode the single checked port becomes fPrevPort, and a second checked port
		// throws, ending the handling of this reply. With no checked port, fPrevPort keeps its
		// previous value.
		if((int) boolData[i] == 1)
		{
		    count++;

		    if(fCBType == 1)
		    {
			if(count == 1)
			    fPrevPort = new Double(portHandle[i]);
			else
			    throw new RuntimeException("More than one Radio Button selected.");
		    }
		}
	    }

	    updateListOption();
	    // Set the matched Elements
	    fMatches = fCheckbox;
	    fMatchedData = fDetailedData;
	    findMatchingSignals();
	    
	    // The input count in the reply can grow or shrink fInputChoice.
	    updateNumPorts((int) boolData1[0]);
	}
    }

    private int getMaxTextWidth(DataCheckbox[] data)
    {
	// Pixel width of the widest label plus 50 for the box and padding; an empty array gives 49. It
	// is called with every signal, not just the matches, so filtering does not change the column
	// width.
	int max = -1;
	FontMetrics fm = getFontMetrics(getFont());

	for(int i=0; i < data.length; i++)
	{
	    if(max < fm.stringWidth(data[i].getLabel()))
		max = fm.stringWidth(data[i].getLabel());
	}

	return max + 50;
    }

    private void adjustTableContents()
    {
	int row = 0, index = 0;

	// Lays out the matches column by column. Rows equal the visible height divided by the default
	// row height, minus one, with at least 1; columns equal count / rows + 1. With height 200 and
	// row height 18 that gives 10 rows; 25 matches then need 3 columns, filled 10, 10 and 5. With
	// exactly 20 matches a third, empty column still appears.
	fSignalTable.getData().setHeight(0);
	if((fMatches == null || 
	    fMatches.length <= 0))
	    return;

	int count = fMatches.length;

	Rectangle r = fSignalTable.getBounds();
	int defaultRowHeight     = fSignalTable.getRowOptions().getDefaultHeight();

	row = r.height / defaultRowHeight - 1;
	if(row <= 0)
	    row = 1;

	int width = count / row + 1;

	int tWidth = getMaxTextWidth(fCheckbox);

	fSignalTable.getColumnOptions().setDefaultWidth(tWidth);
	fSignalTable.getData().setWidth(width);
	fSignalTable.getData().setHeight(row);
	
	for(int i=0; i < width; i++)
	{
	    for(int j=0; j < row; j++)
	    {
		fSignalTable.setCellData(j, i, fMatches[index++]);
		if(index == count)
		    return;
	    }
	}
    }

    public void updateTitleBar(String label)
    {
	// The parent is cast to MWFrame, so this works only after CreateSelectorWindow has put the
	// panel in its frame. Newlines in the label become spaces so that the title stays on one line.
	MWFrame p = (MWFrame) getParent();

	String title = "";
	String newTitle;

	if(fIsForGenerator)
	    newTitle = sRes.getString("frame.PortSelector") + " " + label;
	else
	    newTitle = sRes.getString("frame.SignalSelector") + " " + label;

	newTitle = newTitle.replace('\n', ' ');
	p.setTitle(newTitle);
    }

    public void updateNumPorts(int numPorts)
    {
	// Growth appends entries numbered after the old count, and shrinking removes from the end. A
	// selection past the new end moves to the last entry: with 4 entries, index 3 selected and
	// numPorts 2, entries 3 and 2 go and index 1 is selected. The choice is enabled only when it
	// has more than one entry.
	int od = fInputChoice.getItemCount();
	int sel = fInputChoice.getSelectedIndex();

	fNumInputs = numPorts;
	if(numPorts > od)
	{
	    for(int i=od; i < fNumInputs; i++)
		fInputChoice.add(fPortPrefix + " " + (i+1));
	}
	else if(numPorts < od)
	{
	    for(int i = od -1; i >= fNumInputs; i--)
		fInputChoice.remove(i);
	}

	if(sel >= fNumInputs)
	{
	    sel = fNumInputs - 1;
	    fInputChoice.select(sel);
	}
	
	fInputChoice.setEnabled(fInputChoice.getItemCount() > 1);	
    }

    private void updateModelTree()
    {
	// The selected handle must be saved before removeAll, which clears the selection. Subsystems
	// are always shown, and masks and links are added to the options when their toggles are on.
	fSelectedBlockHandleBeforeReset = getSelectedBlockHandle();         
        fModelTree.removeAll();
    
        int options = SVTree.SHOW_SUBSYSTEMS; 
        if (fLookUnderMasksButton.getState())
        {
            options|=SVTree.LOOK_UNDER_MASKS;
        }
        if (fFollowLinksButton.getState())
        {
            options|=SVTree.FOLLOW_LINKS;
        }
        fModelTree.setModifiers(options);
        fModelTree.populate();
    }

    public void populate()
    {
        // Use the block handle saved before the tree was reset, if any;
        // otherwise the block selected in the tree

	double selectedBlockHandle = -1;
	// The saved handle is used once; otherwise the tree selection is used, falling back to the
	// root model handle when nothing is selected.
	if (fSelectedBlockHandleBeforeReset != -1)
	{
	    selectedBlockHandle = fSelectedBlockHandleBeforeReset;
	    fSelectedBlockHandleBeforeReset = -1;
	}
	else
	{
	    // Get selected block handle, if its not -1, use it
	    selectedBlockHandle = getSelectedBlockHandle();
	    if (selectedBlockHandle < 0) // Invalid selection
	    {
		// Fall back to the model handle
		selectedBlockHandle = fModelHandle;
	    }
	}

        updateListOption();
        // Arguments: the action name, block handle, 1-based input number and the block to search
        // from, then name/value pairs. LookUnderMasks is "all" or "off", FollowLinks "on" or
        // "off", SearchDepth "1" for the current level or "inf" for all levels below, and
        // SignalType follows the list index. In generator mode the three entries map to All, Named
        // and Selected by position.
        Object populateArgs[] = new Object[12];
	populateArgs[0] = "Populate";
	populateArgs[1] = new Double(fBlockHandle);
	populateArgs[2] = getInputNumber();
	populateArgs[3] = new Double(selectedBlockHandle);
	populateArgs[4] = "LookUnderMasks";
	populateArgs[5] = fLookUnderMasksButton.getState()
			  ? "all" : "off";
        populateArgs[6] = "FollowLinks";
        populateArgs[7] = fFollowLinksButton.getState()
			  ? "on" : "off";
        populateArgs[8] = "SearchDepth";
        populateArgs[9] = fCurrentLevelButton.getState()
			  ? "1" : "inf";
        populateArgs[10] = "SignalType";
	switch(fListOption.getSelectedIndex())
	{
	case 0: populateArgs[11] = "All";        break;
	case 1: populateArgs[11] = "Named";      break;
	case 2: populateArgs[11] = "Selected";   break;
	case 3: populateArgs[11] = "Testpointed";break;
	}
	// Both tables are emptied before the request so old rows are not shown while waiting; the
	// reply rebuilds them.
	fSignalTable.getData().setHeight(0);
	fSignalDetailed.getData().setHeight(0);

	// While the list is disabled its forced testpointed index is not saved, so the user's earlier
	// choice can still be restored.
	if(fListOption.isEnabled())
	    fCurrentListOptionIndex = fListOption.getSelectedIndex();
	
	// The request runs without waiting; PopulateObserver handles the reply.
	fMatlab.feval("signalselector", populateArgs, 11, new PopulateObserver()); 
    }

    private MWPanel createMaskLinkGroup()
    {
	MWPanel  maskLinkPanel;
	
	maskLinkPanel = new MWPanel();
	// Icons are loaded from the resource path in fPrefix; the follow-links toggle is disabled for
	// a generator.
	MWImageResource maskIcon = new MWImageResource(fPrefix + "LookUnderMasksIcon.gif", this);
	fLookUnderMasksButton = new MWButton(maskIcon);
	fLookUnderMasksButton.setBehavior(1);
	fLookUnderMasksButton.addItemListener(this);
	MWToolTip tip = new MWToolTip(fLookUnderMasksButton, sRes.getString("tooltip.LookUnderMasks"));

	MWImageResource linkIcon = new MWImageResource(fPrefix + "FollowLinksIcon.gif", this);
	fFollowLinksButton = new MWButton(linkIcon);
	fFollowLinksButton.setEnabled(!fIsForGenerator);
        fFollowLinksButton.setBehavior(1);
	fFollowLinksButton.addItemListener(this);
	tip = new MWToolTip(fFollowLinksButton, sRes.getString("tooltip.FollowLinks"));
	
	maskLinkPanel.setLayout(new GridLayout(1, 2, 0, 0));
	maskLinkPanel.add(fFollowLinksButton);
	maskLinkPanel.add(fLookUnderMasksButton);

	return maskLinkPanel;
    }

    private MWPanel createViewsGroup()
    {
	MWPanel viewsPanel;
	MWExclusiveGroup viewsGroup;
	MWImageResource  icon;

	viewsPanel = new MWPanel();

	// The two view buttons share an exclusive group, with the list view on at the start.
	viewsGroup = new MWExclusiveGroup();
	icon = new MWImageResource(fPrefix + "ListViewIcon.gif",
		this);
	fListViewButton = new MWButton(icon);
	fListViewButton.setGroup(viewsGroup);
	fListViewButton.setState(true);
	fListViewButton.addItemListener(this);
	MWToolTip tip = new MWToolTip(fListViewButton, sRes.getString("tooltip.ListView"));

	icon = new MWImageResource(fPrefix + "DetailedViewIcon.gif",
		this);
	fDetailedViewButton = new MWButton(icon);
	fDetailedViewButton.setGroup(viewsGroup);
	tip = new MWToolTip(fDetailedViewButton, sRes.getString("tooltip.DetailedView"));

	viewsPanel.setLayout(new GridLayout(1, 2, 0, 0));
	viewsPanel.add(fListViewButton);
	viewsPanel.add(fDetailedViewButton);

	return viewsPanel;
    }

    private MWPanel createLevelsGroup()
    {
	MWPanel levelsPanel;
	MWExclusiveGroup viewsGroup;
	MWImageResource  icon;

	levelsPanel = new MWPanel();

	// The current-level button starts on, so the first populate sends SearchDepth "1".
	viewsGroup = new MWExclusiveGroup();
	icon = new MWImageResource(fPrefix + "CurrentLevelIcon.gif",
		this);
	fCurrentLevelButton = new MWButton(icon);
	fCurrentLevelButton.setGroup(viewsGroup);
	fCurrentLevelButton.setState(true);
	fCurrentLevelButton.addItemListener(this);
	MWToolTip tip = new MWToolTip(fCurrentLevelButton, sRes.getString("tooltip.CurrentSystem"));

	icon = new MWImageResource(fPrefix + "CurrentAndBelowIcon.gif",
		this);
	fCurrentAndBelowLevelsButton = new MWButton(icon);
	fCurrentAndBelowLevelsButton.setGroup(viewsGroup);
	tip = new MWToolTip(fCurrentAndBelowLevelsButton, sRes.getString("tooltip.CurrentAndBelow"));

	levelsPanel.setLayout(new GridLayout(1, 2, 0, 0));
	levelsPanel.add(fCurrentLevelButton);
	levelsPanel.add(fCurrentAndBelowLevelsButton);

	return levelsPanel;
    }

    private MWPanel getAlertPanel(String alertMsg)
    {
	// Create an alert panel showing the given message
	MWLabel msg = new MWLabel();
	// Used to build the nested-reference alert card and the no-testpointed card.
	msg.setText(alertMsg);
	msg.setAlignment(1);
        MWPanel alertPanel = new MWPanel(new MWBorderLayout(0, 0));
        alertPanel.setInsets(new Insets(0, 0, 0, 0));
        alertPanel.add(msg, BorderLayout.WEST);
	return alertPanel;
    }

    private MWCardPanel createSignalViewPanel()
    {
	// Builds four cards keyed by name: list table, nested-reference alert, no-testpointed alert
	// and detailed table, with the list shown first. Both tables send mouse, motion, item and
	// action events to this panel, have their own key listeners, and draw DataCheckbox cells with
	// CellRenderer. Their selection mode depends on fCBType.
	MWCardPanel cp = new MWCardPanel("", 5);
	cp.setMargins(new Insets(0, 0, 0, 0));

	fSignalTable = new SignalTable();
        fSignalTable.getTableStyle().setHGridVisible(false);
	fSignalTable.getTableStyle().setVGridVisible(false);

	fSignalTable.getColumnOptions().setHeaderVisible(false);
	fSignalTable.getRowOptions().setHeaderVisible(false);
	fSignalTable.setCursorType(0);

	if(fCBType == 0)
	    fSignalTable.getSelectionOptions().setMode(3);
	else
	    fSignalTable.getSelectionOptions().setMode(1);
	fSignalTable.getSelectionOptions().setSelectBy(0);
	fSignalTable.getTableStyle().setCustomHilite(true);

        fSignalTable.setTableBackground(Decorations.getColor(2));
        fSignalTable.getTableStyle().setBackground(Decorations.getColor(2));

	// The list table starts as 1 by 1; adjustTableContents sizes it once signals arrive.
	fSignalTable.getData().setHeight(1);
	fSignalTable.getData().setWidth(1);

	fSignalTable.getVScrollbarOptions().setVisibility(1);
	fSignalTable.getHScrollbarOptions().setVisibility(0);
	fSignalTable.getHScrollbarOptions().setMode(1);
        fSignalTable.addMouseListener(this);
	fSignalTable.addItemListener(this);
	fSignalTable.addActionListener(this);
	fSignalTable.addKeyListener(new LocalKeyListener());
	fSignalTable.addMouseMotionListener(this);

	fSignalTable.registerCellType(DataCheckbox.class, 
				      new CellRenderer(fSignalTable,
				          this));

	fTableTip = new MWToolTip(fSignalTable, TABLE_TOOLTIP);

	cp.addPanel(sRes.getString("panel.List"), fSignalTable);

	// This card name is a literal that itemStateChanged and PopulateObserver repeat, so all three
	// must match.
	cp.addPanel("Display Alert Panel", getAlertPanel("Nested Model Reference blocks not yet supported"));
	
	// Create an alert panel for when there are no testpointed signals
	cp.addPanel(sRes.getString("panel.NoTestPointed"), getAlertPanel(sRes.getString("panel.NoTestPointed")));
	
	fSignalDetailed = new SignalDetailed();
	cp.addPanel(sRes.getString("panel.Detailed"), fSignalDetailed);

	cp.selectPanel(sRes.getString("panel.List"));

	// The column order (signal checkbox, path, testpoint Boolean drawn by CustomCellBoolean, type)
	// must match the rows built in PopulateObserver.
	fSignalDetailed.setColumnCount(NUM_COLS);
	fSignalDetailed.setBorderStyle(2);
	fSignalDetailed.getTableStyle().setEditable(false);

	fSignalDetailed.setColumnHeaderData(0, sRes.getString("header.Signal"));
	fSignalDetailed.setColumnWidth(0, 125);

	fSignalDetailed.setColumnHeaderData(1, sRes.getString("header.Path"));
	fSignalDetailed.setColumnWidth(1, 200);
	
	fSignalDetailed.setColumnHeaderData(2, sRes.getString("header.Testpoint"));
	fSignalDetailed.setColumnWidth(2, 60);

	fSignalDetailed.setColumnHeaderData(3, sRes.getString("header.Type"));
	fSignalDetailed.setColumnWidth(3, 60);

	fSignalDetailed.getColumnOptions().setHeaderSelectable(false);
	fSignalDetailed.getColumnOptions().setResizable(true);
	fSignalDetailed.getColumnOptions().setHeaderVisible(true);
	// The path column takes the extra width when the table is wider than its columns.
	fSignalDetailed.setAutoExpandColumn(1);
	fSignalDetailed.setMinAutoExpandColumnWidth(30);

	fSignalDetailed.getTableStyle().setHGridVisible(false);
	fSignalDetailed.getTableStyle().setVGridVisible(false);
	fSignalDetailed.getRowOptions().setHeaderVisible(false);
	fSignalDetailed.getSelectionOptions().setSelectBy(1);
	if(fCBType == 0)
	    fSignalDetailed.getSelectionOptions().setMode(3);
	else
	    fSignalDetailed.getSelectionOptions().setMode(1);
	fSignalDetailed.addMouseListener(this);
	fSignalDetailed.addActionListener(this);
	fSignalDetailed.addItemListener(this);
	fSignalDetailed.addKeyListener(new LocalKeyListener());
	fSignalDetailed.addMouseMotionListener(this);

	fSignalDetailed.registerCellType(DataCheckbox.class, 
				      new CellRenderer(fSignalDetailed,
				          this));
	fSignalDetailed.registerCellType(Boolean.class,
				      new CustomCellBoolean(fSignalDetailed));

	fDetailedTip = new MWToolTip(fSignalDetailed, DETAILED_TOOLTIP);

	Style style = new Style(Style.H_ALIGNMENT);
	style.setHAlignment(1);
	fSignalDetailed.setColumnStyle(2, style);
	fSignalDetailed.setColumnStyle(3, style);

	// Construct context menu
	fContextMenu = new MWMenu("", new MWCommandCenter(this));
	
	// Item ids are the command constants that doCommand dispatches on. The bulk check and uncheck
	// items exist only in checkbox mode, while Properties and signal logging are always listed and
	// enabled per popup.
	if(fCBType == 0)
	{
	    fContextMenu.addMenuItem(sRes.getString("menuitem.CheckSelectedSignals"), CHECK_SELECTED);
	    fContextMenu.addMenuItem(sRes.getString("menuitem.UncheckSelectedSignals"), UNCHECK_SELECTED);
	    fContextMenu.addSeparator();
	    fContextMenu.addMenuItem(sRes.getString("menuitem.CheckAllSignals"), CHECK_ALL);
	    fContextMenu.addMenuItem(sRes.getString("menuitem.UncheckAllSignals"), UNCHECK_ALL);
	    fContextMenu.addSeparator();
	}
	
	fContextMenu.addMenuItem(sRes.getString("menuitem.Properties"), PROPERTIES);
	fContextMenu.addMenuItem(sRes.getString("menuitem.SigalLog"), SIGNAL_LOG);
	return cp;
    }

    /**
     * Stores the parameters and chooses the mode from type: nonzero gives checkbox mode with no
     * group, zero gives radio mode with a shared group and fPrevPort -1. The mode must be set
     * before createSignalViewPanel, which reads fCBType. The layout places the hierarchy tree left
     * of the signal cards in a splitter, list controls above them, the match field below, the
     * input choice on top and help and close buttons at the bottom. The first populate runs last
     * because it reads the choice, buttons and tables built earlier.
     */
    public SignalSelector(String title, 
			  double mdlHandle, 
			  double blkHandle,
			  int numInputs, 
			  int selectedIndex, 
			  String port,
			  double type,
	                  boolean isForGenerator,
	                  boolean  showModelRef,
	                  boolean floating)
    {
        fModelHandle = mdlHandle;
        fBlockHandle = blkHandle;
	fNumInputs = numInputs;
	fPortPrefix = port;
	fIsForGenerator = isForGenerator;
        fShowModelRef = showModelRef;
	fFloating = floating;

	if(type != 0)
	{
	    fCBType  = 0;
	    fGroup   = null;
	    fPrevPort = null;
	}
	else
	{
	    fCBType = 1;
	    fGroup = new MWExclusiveGroup();
	    fPrevPort = new Double(-1);
	}

	MWLabel            label1;
	MWSplitter         split;
	MWPanel            leftTopPanel, signalPanel, listLabelPanel;
	MWGroupbox         modelGroup, portGroup;
	MWImageResource    icon;

        setLayout(new MWBorderLayout());
	setInsets(new Insets(5, 5, 0, 5));

	//***********************************
	// Create List Controls
	//***********************************

	fListLabel = new MWLabel(sRes.getString("label.ListContents"));

	// Generator mode offers three list entries and signal mode four; populate maps them by
	// position.
	fListOption = new MWChoice();
	// Add the option items
	if(fIsForGenerator)
	{
	    fListOption.add(sRes.getString("option.UnconnInputs"));
	    fListOption.add(sRes.getString("option.NamedInputs"));
	    fListOption.add(sRes.getString("option.SelectedInputs"));
	}
	else
	{
	    fListOption.add(sRes.getString("option.AllSignals"));
	    fListOption.add(sRes.getString("option.NamedSignalsOnly"));
	    fListOption.add(sRes.getString("option.SelectedSignalsOnly"));
	    fListOption.add(sRes.getString("option.TestpointSignalsOnly"));
	}
        fListOption.addItemListener(this);

	fMaskLinkPanel = createMaskLinkGroup();

	fLevelsPanel = createLevelsGroup();

	fViewsPanel = createViewsGroup();

	MWPanel views = new MWPanel(new GridLayout(1, 2, 5, 5));
	views.add(fLevelsPanel);
	views.add(fViewsPanel);

	listLabelPanel = new MWPanel(new BorderLayout(5, 5));
        listLabelPanel.setInsets(new Insets(0, 0, 0, 0));
	listLabelPanel.add(fListLabel, BorderLayout.WEST);
	listLabelPanel.add(fListOption, BorderLayout.CENTER);
	listLabelPanel.add(views, BorderLayout.EAST);
	
	//***********************************

	// Create the model tree view
	modelGroup = new MWGroupbox("", 0);
	String treeTitle = title;
	
	// Panel for top and left area
	leftTopPanel = new MWPanel(new MWBorderLayout());
	label1 = new MWLabel(sRes.getString("label.ModelHierarchy"));
	leftTopPanel.add(label1, BorderLayout.WEST);
	leftTopPanel.add(fMaskLinkPanel, BorderLayout.EAST);
	
	// Create model/block tree (left)
	modelGroup.setLayout(new MWBorderLayout(5, 5));
        modelGroup.setInsets(new Insets(0, 0, 0, 0));

	// The tree is rooted at the model handle and filled by updateModelTree before the signal cards
	// exist.
	fModelTree = new SVTree(true, Simulink.getSimulinkInstance(), SVTree.SHOW_SUBSYSTEMS);
	fModelTree.setModelName(treeTitle);
	fModelTree.setRootModelHandle(fModelHandle);
	fModelTree.setModelReferenceBlockDisplayStatus(fShowModelRef);
        fModelTree.addItemListener(this);
        fModelTree.addMouseListener(this);
    	updateModelTree();	
    	modelGroup.add(fModelTree, BorderLayout.CENTER);
	modelGroup.add(leftTopPanel, BorderLayout.NORTH);
	
	// Panel for left area
	MWPanel left = new MWPanel(new BorderLayout(0, 0));
	left.add(modelGroup, BorderLayout.CENTER);
	
	// Create port/signal group (right)
	fSignalPanel = createSignalViewPanel();

	portGroup = new MWGroupbox("", 0);
	portGroup.setLayout(new MWBorderLayout(5, 5));
        portGroup.setInsets(new Insets(0, 0, 0, 0));
	portGroup.add(fSignalPanel, BorderLayout.CENTER);
	
	// Add the list controls above the signals
	portGroup.add(listLabelPanel, BorderLayout.NORTH);

	signalPanel = new  MWPanel(new MWBorderLayout(5, 5));
     
  
	if(fIsForGenerator)
	    label1 = new MWLabel(sRes.getString("label.ShowPortsMatching"));
	else
	    label1 = new MWLabel(sRes.getString("label.ShowSignalsMatching"));

	fMatchField = new MWTextField();
	fMatchField.addActionListener(this);

	signalPanel.add(label1, BorderLayout.WEST);
	signalPanel.add(fMatchField, BorderLayout.CENTER);

	portGroup.add(signalPanel, BorderLayout.SOUTH);

	// Create the split pane
	split = new MWSplitter(left, portGroup, 0);
	// The tree side gets 35 percent of the initial width.
	split.setDividerLocation(0.35); //sets the initial divider location to 35%

	// Create the help button
	fHelpButton = new MWButton(sRes.getString("button.help"));
	fHelpButton.addActionListener(this);

	// Create the close button
	fCloseButton = new MWButton(sRes.getString("button.close"));
	fCloseButton.addActionListener(this);	

	// Create the button panel
	MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
	buttonPanel.add(fHelpButton);
	buttonPanel.add(fCloseButton);
	
	this.add(split, BorderLayout.CENTER);
	this.add(buttonPanel, BorderLayout.SOUTH);

	if(fIsForGenerator)
	{
	   
	
	    MWLabel inputlabel = new MWLabel((sRes.getString("panel.SelectPortsLabel") + " '" + title + "' "));
	    MWGroupbox inputGroup = new MWGroupbox();
	    inputGroup.setLayout(new BorderLayout(5, 5));
	    inputGroup.setMargins(new Insets(5, 5, 5, 5));
	    fInputChoice = new MWChoice();
	
	    // Add the option items
	    for(int i=0; i < fNumInputs; i++)
	    {
		fInputChoice.add(fPortPrefix + " " + (i + 1));
	    }
	    
	    // selectedIndex is 1-based, so it is shifted to the zero-based choice index; both branches
	    // differ only in the label text.
	    fInputChoice.select(selectedIndex - 1);
	    fInputChoice.addItemListener(this);
	    inputGroup.add(inputlabel, BorderLayout.WEST);
	    inputGroup.add(fInputChoice, BorderLayout.CENTER);
	    add(inputGroup, BorderLayout.NORTH);
	}
	else
	{

	    MWLabel inputlabel = new MWLabel((sRes.getString("panel.SelectSignalsLabel") + " '" + title + "' "));
	    MWGroupbox inputGroup = new MWGroupbox();
	    inputGroup.setLayout(new BorderLayout(5, 5));
	    inputGroup.setMargins(new Insets(5, 5, 5, 5));
	    fInputChoice = new MWChoice();
	    
	    // Add the option items
	    for(int i=0; i < fNumInputs; i++)
	    {
		fInputChoice.add(fPortPrefix + " " + (i + 1));
	    }
	    
	    fInputChoice.select(selectedIndex - 1);
	    fInputChoice.addItemListener(this);
	
	    inputGroup.add(inputlabel, BorderLayout.WEST);
	    inputGroup.add(fInputChoice, BorderLayout.CENTER);
	    add(inputGroup, BorderLayout.NORTH);
	}

	// This image path is relative, unlike the fPrefix icon paths; populate follows as the final
	// step of construction.
	icon = new MWImageResource("resources/SigGenSource.gif", this);
	fGenImage = icon.getImage();

	// Populate the signal panel
	populate();
    }

    public void CreateSelectorWindow()
    {
	// Create the main frame
	MWFrame vssFrame = new MWFrame();

	// Opens at a fixed position and size. Closing the window only sends the Close request. Each
	// activation repopulates unless the last reply failed, and each resize lays the list table out
	// again for the new height.
	vssFrame.setBounds(200, 200, 650, 350);
	vssFrame.setLayout(new MWBorderLayout()); 
	vssFrame.add(this, BorderLayout.CENTER);
	vssFrame.setVisible(true);

	vssFrame.addWindowListener(new MWWindowActivater(this)
	    {
		public void windowClosing(WindowEvent e) { doClose(); }
            public void windowActivated(WindowEvent e)
	    {
		super.windowActivated(e);
		if(!fPopulateError)
		    populate();
	    }
	    });

	vssFrame.addComponentListener(new MWWindowResizer(500, 250)
	    { 
		public void componentResized(ComponentEvent e)
		{
		    super.componentResized(e);
		    adjustTableContents();
		}
	    });
    }

    public static SignalSelector CreateSignalSelector(String title, 
						      double mdlHandle, 
						      double blkHandle,
						      int numInputs, 
						      int selectedIndex, 
						      String port,
						      double type,
                                                      String curModelName,
                                                      boolean ifForGenerator,
						      boolean showModelRef,
						      boolean floating)
    {
	SignalSelector selPanel;
	// Builds the panel, puts it in its window and only then sets the title, since updateTitleBar
	// needs the frame parent. The title uses curModelName, while title names the tree and the
	// input label.
	selPanel = new SignalSelector(title, mdlHandle, blkHandle,
				      numInputs, selectedIndex, 
				      port, type,
                                      ifForGenerator, showModelRef, floating);
	
	selPanel.CreateSelectorWindow();
        selPanel.updateTitleBar(curModelName);

	return selPanel;
    }

    public static void main(String args[])
    {
      // Opens a checkbox-mode selector (type 1) with every handle and count set to -1, for signals
      // rather than generator ports, with model-reference display on and floating off.
      CreateSignalSelector("test/scope",
			   -1, //modelHandle
			   -1, //blkHandle
			   -1, //numInputs
			   -1, //inputNum
			   "Jordan", //portPrefix
			   1, //type
			   "test/scope",
                           false, //ifForGenerator
			   true,
			   false);

    }
}
