/*
 * Displays MATLAB profiler HTML reports in one shared desktop window, with toolbars to turn
 * profiling on and off, run typed code under the profiler and show elapsed seconds. The static
 * start, stop and clear methods record the running flag and start and stop times in static fields.
 * When the window exists, they update its button, icon and timer on the event thread. The static
 * page and text setters create the window on demand through getInstance(false) or
 * getInstanceWithParallelOpts, and these also switch between the standard toolbars and the
 * parallel lab-selector toolbars. Button and Enter events go through ExecuteCodeThread, which
 * issues MATLAB commands, and ProfilerCompletionObserver re-enables the controls when a command
 * finishes. In parallel mode, MyPageChangedListener reads lab numbers from each page title and
 * keeps the lab selector in step.
 */
package com.mathworks.mde.profiler;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTClientPropertyProvider;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.text.JTextComponent;

public class Profiler extends DTClientBase {
    private static final String RESDIR = "com.mathworks.mde.profiler.resources.";

    private static final ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_Profiler");
    /**
     * Built from the MATLAB root and passed through FileUtils.getLocalizedFilename; the
     * constructor loads it when loadDefaultPage is true, and invoke() always loads it.
     */
    private static final String sDefaultPage =
        FileUtils.getLocalizedFilename(Matlab.matlabRoot() + "/toolbox/matlab/codetools/private/profiler.html");
    /**
     * Created lazily by getInstance(boolean) or getInstanceWithParallelOpts; the static setters
     * call one of those and then dereference this field directly.
     */
    private static Profiler sProfiler;          // Profiler singleton.
    
    /**
     * Static, so start() and stop() can track the MATLAB profiler state even when no window has
     * been built yet.
     */
    private static boolean sMATLABProfilerRunning = false;
    /**
     * Milliseconds from System.currentTimeMillis; -1 means never recorded, and the elapsed time of
     * a finished run is shown only when both times are set.
     */
    private static long sProfilerStartTime = -1;
    private static long sProfilerStopTime = -1;
    
    private MJButton fProfileOnOffButton;
    private MJLabel fTimerDisplay;
    private MJStatusBar fStatusBar;
    private CustomComboBox fRunCodeField;
    private HTMLRenderer fHtmlPanel;
    private ProfilerTimer fProfilerTimer;
    private Matlab fMatlab = new Matlab();

    private DefaultComboBoxModel fComboModel;
    private StopStartButton fStopStartIcon;
    /**
     * One observer is shared by every eval issued from ExecuteCodeThread; it clears fIsRunningCode
     * and re-enables the controls.
     */
    private ProfilerCompletionObserver fProfilerObserver = new ProfilerCompletionObserver();
    private MyPageChangedListener fPageChangedListener = new MyPageChangedListener();
    /**
     * True from the moment typed code is submitted until the completion observer fires; while
     * true, the close handler vetoes closing and the wait cursor stays.
     */
    private boolean fIsRunningCode = false;
    private static final String ON = "on";
    private static final String OFF = "off";
    private static final String PROFILER = "Profiler";

    //--- Parallel Profiling options ----//
    
    private AtomicBoolean fIsParallelOptionsAvailable = new AtomicBoolean(false);
    /**
     * Static and created lazily by getTempFilesManager; clientClosed deletes its directory.
     */
    private static TemporaryFilesManager sParallelTempFiles;
    private MJComboBox fLabIndexField;
    private DefaultComboBoxModel fLabIndexComboModel;
    private static final String LABCHANGECALLBACKFCN = "dctChangeLab";
    private static final String MTEMPMANAGER = "dctProfTempDataManager";    
    
    /**
     * Filled from the page title: element 0 is the selected lab and the remaining elements are the
     * labs in the aggregate view. It stays null until a parallel page title has been parsed.
     */
    private int[] fSelectedLabs;
    /**
     * Set to false while code changes the lab selector itself, so the selector's action listener
     * does not call back into MATLAB for those changes.
     */
    private boolean fCallbackEnabled = true;  

    /**
     * Synchronized together with the flag check, so repeated calls install the parallel toolbars
     * only once. The toolbar swap and the home URL change run on the event thread through
     * invokeAndWait, so they are done before the flag is set. An exception from invokeAndWait is
     * logged, and the flag is still set afterwards.
     */
    private synchronized void addParallelProfilerOpts(){
    	// Ensure that these options are only added once.
    	if (!fIsParallelOptionsAvailable.get()) {
    		// clear the history, because we are going to change the URL
    		fPageChangedListener.setClearHistory(true);
    		try {
    			AWTUtilities.invokeAndWait(new Runnable() {
    				public void run() {
    					setToolBars(createParallelToolbars());
    					fHtmlPanel.setHomeUrl("matlab:mpiprofview(0)");
    				}
    			});
    		} catch (Throwable e) {
    			Log.logThrowable(e);
    		}
			fIsParallelOptionsAvailable.set(true);
		}    	
    }

    /**
     * Builds the parallel toolbars: the standard navigation toolbar plus a lower bar holding only
     * the lab combo box. The combo's model is filled later by setNumLabs.
     */
    private MJToolBar[] createParallelToolbars() {

    	fLabIndexComboModel = new DefaultComboBoxModel();  
    	fLabIndexField = new MJComboBox(fLabIndexComboModel);    
    	fLabIndexField.addActionListener(new ActionListener(){

    		public void actionPerformed(ActionEvent ae) {

    			try{
    				if(fCallbackEnabled){
    					CompletionObserver obs = new CompletionObserver(){
    						public void completed(int i, Object o) {
    						}
    					};
    					// The 0-based combo index is sent as a 1-based string, so index 0 becomes
    					// "1". The trailing "Aggregate" item of N labs becomes N+1. The observer
    					// ignores the result because feval needs one.
    					fMatlab.feval(LABCHANGECALLBACKFCN, new Object[] { "" +  (1+fLabIndexField.getSelectedIndex()) }, obs);
    				}    				
    			}catch(Exception x){
    				// Failure is reported only on standard error; the selection change is not
    				// undone.
    				System.err.println("Could not execute this command from the profiler, make sure MATLAB is running and the Distributed Computing Toolbox is available.");
    				x.printStackTrace();
    			}
    		}

    	});    	
    	fLabIndexField.setName("Parallel Profiler Lab Selector");

    	MJToolBar lowerBar = new MJToolBar();
    	lowerBar.setFloatable(false);
    	lowerBar.add(fLabIndexField);
    	return new MJToolBar[] {
    			new ProfilerToolbar(), lowerBar
    	};
    }
    
    /**
     * Needs fRunCodeField, fProfileOnOffButton, fStopStartIcon and fTimerDisplay to exist already.
     * The constructor calls it after creating all four, and ensureStandardProfilerOpts calls it
     * later to restore this layout.
     */
    private void createAndAddStandardToolbar(){
    	final MJLabel runCodeLabel = new MJLabel(sRes.getString("toolbar.run_code"));
    	
    	// Binding the label to the editor component lets the label's mnemonic move focus into the
    	// text field.
    	runCodeLabel.setLabelFor(fRunCodeField.getEditor().getEditorComponent());
    	
    	runCodeLabel.setArmed(false);
    	MJToolBar lowerBar = new MJToolBar() {

    		// Shows the on/off button text with its ampersand mnemonic marker while armed, and
    		// with the marker removed otherwise. The text itself is picked from the current
    		// running state.
    		public void setArmed(boolean armed) {
    			runCodeLabel.setArmed(armed);
    			String arm;
    			if (isProfilerRunning()) {
    				arm = sRes.getString("toolbar.off");
    			} else {
    				arm = sRes.getString("toolbar.on");
    			}
    			if (armed) {
    				fProfileOnOffButton.setText(arm);
    			} else {
    				fProfileOnOffButton.setText(MJUtilities.exciseAmpersand(arm));
    			}
    		}
    	};
    	lowerBar.setFloatable(false);
    	lowerBar.addGap();
    	lowerBar.add(fProfileOnOffButton);
    	lowerBar.addGap(10);
    	lowerBar.add(runCodeLabel);
    	lowerBar.addGap();
    	lowerBar.add(fRunCodeField);
    	lowerBar.addGap();
    	lowerBar.add(fStopStartIcon);
    	lowerBar.add(fTimerDisplay);
    	lowerBar.setName(sRes.getString("toolbar.bottomToolbarName"));
    	MJToolBar[] toolbars = new MJToolBar[] {
    			new ProfilerToolbar(), lowerBar
    	};
    	setToolBars(toolbars);    
    }
    
    /**
     * The reverse of addParallelProfilerOpts. It does nothing unless parallel toolbars are
     * present, so getInstance can call it on every request.
     */
    private synchronized void ensureStandardProfilerOpts(){
    	
    	if (fIsParallelOptionsAvailable.get()) {
    		// clear the history, because we are going to change the URL
    		fPageChangedListener.setClearHistory(true);
    		try {
    			AWTUtilities.invokeAndWait(new Runnable() {
    				public void run() {
    					createAndAddStandardToolbar();
    					fHtmlPanel.setHomeUrl("matlab:profview(0)");
    				}
    			});
    		} catch (Throwable e) {
    			Log.logThrowable(e);
    		}
    		fIsParallelOptionsAvailable.set(false);            
    	}    	
    }
    
    /**
     * Constructor
     * @param loadDefaultPage loads the default page if this is set to true.
     */
    protected Profiler(boolean loadDefaultPage) {

        // Initialize the GUI
        setName(PROFILER);

        setLayout(new BorderLayout(0, 0));

        // Set the small and large application icons
        setSmallIcon(ApplicationIcon.PROFILER.getIcon());
        setIcon(PlatformInfo.isWindows() ? ApplicationIcon.PROFILER_32x32.getIcon() : ApplicationIcon.PROFILER_48x48.getIcon());

        setWantTopSeparator(true);

        // This renderer subclass drops the Reload entry from the page's context menu.
        fHtmlPanel = new ProfilerHtmlRenderer();

        fHtmlPanel.addMouseOverLinkListener(new MyMouseListener());
        fHtmlPanel.addPageChangedListener(fPageChangedListener);
        fHtmlPanel.setHomeUrl("matlab:profview(0)");
        fHtmlPanel.setFont(Prefs.getFontPref("HelpHTML_Browser_ProportionalFont_R13"));

        add(fHtmlPanel, BorderLayout.CENTER);


        fStatusBar = new MJStatusBar();
        fStatusBar.setName("Profiler Status Bar");
        setStatusBar(fStatusBar);

        // Acts on events from the on/off button, and on combo box action events that carry
        // modifier bits; combo action events without modifiers are ignored. Enter in the editor is
        // handled by the key listener further down. The work is deferred with invokeLater so the
        // current event finishes first.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getModifiers() != 0 || e.getSource().equals(fProfileOnOffButton)) {
                    SwingUtilities.invokeLater(new ExecuteCodeThread(e));
                }
            }
        };

        // NoShrinkingButton keeps its preferred size from dropping when the label changes between
        // the on and off texts.
        fProfileOnOffButton = new NoShrinkingButton(MJUtilities.exciseAmpersand(sRes.getString("toolbar.on")));
        fProfileOnOffButton.setFocusTraversable(false);
        // Sets the text and the ON or OFF action command from the running state; ExecuteCodeThread
        // reads that command to decide what to do.
        updateProfilerOnOffButton();
        fProfileOnOffButton.addActionListener(listener);
        fProfileOnOffButton.setName("Time display");

        fProfilerTimer = new ProfilerTimer();
        fTimerDisplay = new MJLabel();
        // A window opened after a finished run shows that run's length. For example, a start at
        // 1000 ms and a stop at 3600 ms give 2.6 s, which rounds to 3.
        if (!isProfilerRunning()) {
            if (sProfilerStopTime != -1 && sProfilerStartTime != -1) {
                updateTimeDisplay(Math.round(((float)(sProfilerStopTime - sProfilerStartTime)) / 1000));
            } else {
                updateTimeDisplay(0);
            }
        } else {
           // Profiling is already under way, so the display starts at the current elapsed time and
           // keeps ticking.
           fProfilerTimer.profilerOpenedWhileRunning(); 
        }

        fRunCodeField = new CustomComboBox();


        // Enter in the editor runs the typed code under the profiler through ExecuteCodeThread.
        fRunCodeField.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(new ExecuteCodeThread(e));
                }
            }
        });
        fRunCodeField.addActionListener(listener);
        // Selecting all text on focus lets a new command replace the previous one in a single
        // keystroke.
        fRunCodeField.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                Component component = fRunCodeField.getEditor().getEditorComponent();
                if (component instanceof JTextComponent) {
                    ((JTextComponent)component).selectAll();
                }
            }
        });
        fRunCodeField.setEditable(true);
        fComboModel = new DefaultComboBoxModel();
        fRunCodeField.setModel(fComboModel);
        fRunCodeField.setName("Profiler Run Code Combobox");
        Component component = fRunCodeField.getEditor().getEditorComponent();
        // The editor component gets the run-code label as its accessible name, without the
        // ampersand marker.
        if (component instanceof Accessible) {
            AccessibleContext ac = ((Accessible)component).getAccessibleContext();
            if (ac != null) {
                ac.setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("toolbar.run_code")));
            }
        }

        fStopStartIcon = new StopStartButton();

        // Called only now, because the lower toolbar embeds the components created above.
        createAndAddStandardToolbar();

        Desktop desktop = MLDesktop.getInstance();
        // Registers the window with the desktop. Without a main frame, it opens as an external 800
        // by 600 window at 10,10.
        desktop.addClient(this,
                          PROFILER,
                          true,
                          desktop.hasMainFrame() ? null : DTLocation.createExternal(10, 10, 800, 600),
                          true, null);

        setMenuBar(createMenuBar());
        
        if (loadDefaultPage) {
            fHtmlPanel.setCurrentLocation(sDefaultPage);
        }
        
        // Closing is checked only while the profiler runs and the desktop itself is not closing.
        // While typed code is still running, a message is shown and closing is vetoed. Otherwise
        // the user is asked: Yes turns profiling off, No only stops the timer and leaves profiling
        // on, and any other answer vetoes the close.
        getParentDesktop().addClientListener(this, new DTClientAdapter() {
            public void clientClosing(DTClientEvent event) {
                if (MLDesktop.getInstance() != null && !MLDesktop.getInstance().isAttemptingClose() && isProfilerRunning()) {
                    if (fIsRunningCode) {
                        MJOptionPane.showMessageDialog(sProfiler, sRes.getString("message.cant_stop_profiler"),
                                       sRes.getString("title.profiler"), MJOptionPane.INFORMATION_MESSAGE);
                    ((DTClientPropertyProvider)event.getClient()).putClientProperty(DTClientProperty.VETO_CLOSE, Boolean.TRUE);
                    } else {
                        int confirm = MJOptionPane.showConfirmDialog(sProfiler, sRes.getString("message.stop_profiler"),
                                                     sRes.getString("title.profiler"), MJOptionPane
                                                     .YES_NO_CANCEL_OPTION);
                        if (confirm == MJOptionPane.YES_OPTION) {
                            executeProfileOff();
                        } else if (confirm == MJOptionPane.NO_OPTION){
                                fProfilerTimer.stop();
                        } else {
                       ((DTClientPropertyProvider)event.getClient()).putClientProperty(DTClientProperty.VETO_CLOSE, Boolean.TRUE); 
                        }
                    }
                }
            }
            // Deletes the parallel temporary directory and then asks MATLAB to close the temp-data
            // manager's figure. Both steps run only if a temp-files manager was ever created.
            public void clientClosed(DTClientEvent e){
            	// delete any temporary files
            	if(sParallelTempFiles != null){
                    if(!sParallelTempFiles.removeAllTempFiles()){
                        System.err.println("Error: All profiler temp files could not be deleted. Check " + sParallelTempFiles.getTempLocation());
                    } 
                    fMatlab.evalConsoleOutput(MTEMPMANAGER + " closeFig");
            	}    
            }

            // On reopen, the timer resumes while profiling runs; otherwise the last completed
            // run's length is shown if both times are known.
            public void clientOpened(DTClientEvent e) {
               if (isProfilerRunning()) {
                   fProfilerTimer.profilerOpenedWhileRunning();
               } else {
                   if (sProfilerStopTime != -1 && sProfilerStartTime != -1) {
                    updateTimeDisplay(Math.round(((float)(sProfilerStopTime - sProfilerStartTime))/1000)); 
                   }
               }
            }
        });

    }
    
    /**
     * Removes the Reload action from the context menu built by the base renderer.
     */
    private static class ProfilerHtmlRenderer extends HTMLRenderer {
        protected MJPopupMenu createPopupMenu() {
            MJPopupMenu menu = super.createPopupMenu();
            removeProfilerAction(menu, getActions().fReloadAction);
            return menu;
        }
    }

    /**
     * Uses the outer fHtmlPanel, so it can only be built after the renderer exists. It also drops
     * the Reload button from the default items.
     */
    private class ProfilerToolbar extends HTMLBrowserToolbar {
        ProfilerToolbar() {
            super(fHtmlPanel, true, sRes.getString("toolbar.home"));
            setName(sRes.getString("toolbar.topToolbarName"));
        }

        protected void addDefaultItems() {
            super.addDefaultItems();
            removeProfilerAction(this, fHtmlPanel.getActions().fReloadAction);
        }
    }
    
    /**
     * Scans only the container's direct children and removes the first button whose Action equals
     * the given action. The loop stops there, so later matches are left in place.
     */
    private static void removeProfilerAction(Container cont, AbstractAction action) {
        // find the reload button
        for (int i=0; i != cont.getComponentCount(); i++) {
            Component comp = cont.getComponent(i);
            if (comp instanceof AbstractButton) {
                if (((AbstractButton)comp).getAction() != null) {
                    if(((AbstractButton)comp).getAction().equals(action)) {
                        cont.remove(comp);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The merge tags let the desktop fold these File and Edit items into its own menus; Print,
     * Copy and Find reuse the renderer's actions.
     */
    private MJMenuBar createMenuBar() {
        MJMenuBar menu = new MJMenuBar();
        
        MJMenu fileMenu = new MJMenu();
        menu.add(fileMenu);
        DTMenuMergeTag.FILE.setTag(fileMenu);
        
        MJMenuItem printItem = new MJMenuItem(fHtmlPanel.getActions().fPrintAction);
        DTMenuMergeTag.PRINT.setTag(printItem);
        fileMenu.add(printItem);
        
        MJMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
        menu.add(editMenu);
        
        MJMenuItem copyItem = new MJMenuItem(fHtmlPanel.getActions().fCopyAction);
        DTMenuMergeTag.COPY.setTag(copyItem);
        editMenu.add(copyItem);
        
        MJMenuItem findItem = new MJMenuItem(fHtmlPanel.getActions().fFindAction);
        MLMenuMergeTag.FIND.setTag(findItem);
        editMenu.add(findItem);        
        return menu;
    }
    
    /**
     * Focus goes to the HTML view rather than to the client container.
     */
    public void requestFocus() {
        fHtmlPanel.requestFocus();
    }
    
    private class StopStartButton extends MJButton {
        /**
         * Icons are loaded from class resources. The constructor picks the initial icon from the
         * running state, and turnOn and turnOff switch it afterwards.
         */
        ImageIcon fOnIcon = new ImageIcon(this.getClass().getResource("/com/mathworks/mde/profiler/resources/profiler_on.gif"));
        ImageIcon fOffIcon = new ImageIcon(this.getClass().getResource("/com/mathworks/mde/profiler/resources/profiler_off.gif"));
        
        public StopStartButton() {
            super();
            if (isProfilerRunning()) {
                this.setIcon(fOnIcon);
            } else {
                this.setIcon(fOffIcon);
            }
            
            setFocusTraversable(false);
            setBorderPainted(false);
            setName("Profiler Start Stop Button");
            setMargin(new Insets(0, 0, 0, 0));
        }
       
        public void turnOn() {
            setIcon(fOnIcon);
        }
        
        public void turnOff() {
            setIcon(fOffIcon);
        }
    }

    /**
     * Returns an instance of the profiler. This will usually be called
     * by some other components. For now, one instance of the profiler
     * can exist at any time.
     *
     * @return an instance of the profiler
     */
    private static synchronized Profiler getInstance(boolean loadDefaultPage) {
        if (sProfiler == null) {
            sProfiler = new Profiler(loadDefaultPage);
        } 
        sProfiler.ensureStandardProfilerOpts();       
        return sProfiler;
    }    
    
    /**
     * Loads the default page if this call creates the window.
     */
    public static Profiler getInstance() {
    	return getInstance(true);
    }
    
    /**
     * Creates the window on the event thread without the default page, then installs the parallel
     * toolbars and the parallel home URL.
     */
    public static synchronized Profiler getInstanceWithParallelOpts() {
    	if (sProfiler == null) {
    		try {
    			AWTUtilities.invokeAndWait(new Runnable() {
    				public void run() {
    		    		sProfiler = new Profiler(false);
    				}
    			});
    		} catch (Throwable e) {
    			Log.logThrowable(e);
    		}
    	} 
    	sProfiler.addParallelProfilerOpts();
    	return sProfiler;
    }    
    
    /**
     * An empty string clears the status bar instead of setting empty text.
     */
    private void setStatusText(String text) {
        if (text.equals("")) {
            fStatusBar.clearText();            
        } else {
            fStatusBar.setText(text);
        }
    }
    
    /**
     * This method makes sure that the profiler is visible
     */
    private void showProfiler() {
        MLDesktop.getInstance().showClient(sProfiler, null, true);
    }
    
    
    /**
     * Start MATLAB profiler.
     */
    public static void start() {
        // Repeated calls while running are ignored, so the first start time is kept. The GUI is
        // updated only if the window exists; a window opened later reads the static state.
        if (!isProfilerRunning()) {
            sProfilerStartTime = System.currentTimeMillis();
            setProfilerRunning(true);
            if (sProfiler != null) {
                sProfiler.startProfiler();
            }
        }
    }
    
    
    /**
     * Stop MATLAB profiler.
     */
    public static void stop() {
        // Marks the history for clearing, so the next page load, typically the report, starts a
        // fresh back/forward history.
        if (isProfilerRunning()) {
            sProfilerStopTime = System.currentTimeMillis();
            setProfilerRunning(false);
            if (sProfiler != null) {
                sProfiler.fPageChangedListener.setClearHistory(true);
                sProfiler.stopProfiler();
            }
        }
    }
    
    
    /**
     * Clear MATLAB profiler.
     */
    public static void clear() {
        // While running, elapsed time restarts from now; the display goes back to 0 either way.
        if (isProfilerRunning()) {
            sProfilerStartTime = System.currentTimeMillis();
        }
        if (sProfiler != null) {
            sProfiler.clearProfiler();
        }
    }
    
    
    /**
     * Invoke profiler GUI.
     */
    public static void invoke() {
        setCurrentLocation(sDefaultPage);
    }


    /**
     * This method sets the text in the Run command area
     * @param commandText the string to set the control to.
     */
    public static void setCommandText(String commandText){
        // getInstance(false) creates the window if needed and also leaves parallel mode.
        getInstance(false); // make sure the profiler is available
        sProfiler.fRunCodeField.getEditor().setItem(commandText);
    }
    
    /**
     * This method sets the location of the HTML page being viewed
     * @param location the url to set it too.
     */   
    public static void setCurrentLocation(String location){
        // Loads the page and brings the window to the front; any parallel toolbars are replaced by
        // the standard ones first.
        getInstance(false); // make sure the profiler is available
        sProfiler.fHtmlPanel.setCurrentLocation(location);
        sProfiler.showProfiler();
    }
    
    /**
     * Same as setCurrentLocation, but ensures the parallel toolbars instead.
     */
    public static void setCurrentLocationParallel(String location){
        getInstanceWithParallelOpts(); // make sure the profiler is available
        sProfiler.fHtmlPanel.setCurrentLocation(location);
        sProfiler.showProfiler();
    }    
    
    /**
     * This method sets the html text (not the location)
     * @param html the text to display.
     */  
    public static void setHtmlText(String html){
        // Replaces the displayed HTML directly rather than navigating to a location.
        getInstance(false); // make sure the profiler is available
        sProfiler.fHtmlPanel.setHtmlText(html);
        sProfiler.showProfiler();
    }
    
    public static void setHtmlTextParallel(String html){
    	getInstanceWithParallelOpts();
    	sProfiler.fHtmlPanel.setHtmlText(html);
    	sProfiler.showProfiler();
    }
    
    /**
     * Returns the single shared manager and creates it on first use.
     */
    public static TemporaryFilesManager getTempFilesManager(){
        if(sParallelTempFiles == null){
            sParallelTempFiles = new TemporaryFilesManager();        
        }
        return sParallelTempFiles;
    }

    /**
     * Ensures parallel mode, then rebuilds the lab list and selects currentLab.
     */
    public static void setNumLabsParallel(int numLabs, int currentLab) {
        getInstanceWithParallelOpts();
        sProfiler.setNumLabs(numLabs, currentLab);
    }    

    /**
     * Returns the array parsed from the latest parallel page title, or null if none has been
     * parsed yet.
     */
    public static int[] getSelectedLabsFromHtml() {
        getInstanceWithParallelOpts();
        return sProfiler.fSelectedLabs;
    }
    
    private void setSelectedLabsFromHtml(int[] labs) {
        fSelectedLabs = labs;
    }
    
    /**
     * A positive currentLab is a 1-based lab number. A non-positive value counts back from the end
     * of the list. For example, with 4 labs the combo holds 5 items, so -1 selects index 4
     * ("Aggregate") and -4 selects index 1 ("lab 2"). Values at or below minus the item count are
     * ignored. An index outside the list makes setSelectedIndex throw IllegalArgumentException,
     * which is reported here.
     */
    public void setSelectedLab(final int currentLab){
        final int VALIDAGGREGATE = (-1)*fLabIndexField.getItemCount();
        if(fIsParallelOptionsAvailable.get()){       
            runOnAwtThread(new Runnable() {
                   
                    public void run() {                  
                        // The listener is muted so that a selection driven by MATLAB is not sent
                        // straight back to dctChangeLab.
                        fCallbackEnabled = false;                     
                        try {
                            if(currentLab> 0){
                                fLabIndexField.setSelectedIndex(currentLab-1);
                            }else{
                                if(currentLab > VALIDAGGREGATE){                                
                                    int idx = fLabIndexField.getItemCount() + currentLab;
                                    fLabIndexField.setSelectedIndex(idx);
                                }
                            }
                        }catch (IllegalArgumentException e) {
                            System.err.println("The Parallel Profiler has not been initialized correctly. " +
                                               "Run MPIPROFILE VIEWER in PMODE. See the Distributed Computing Toolbox documentation.");
                            return;
                        } finally{
                            fCallbackEnabled = true;
                        }                  
    
                    }
                });
        }
    }
    /**
     * Rebuilds the combo as "lab 1" through "lab N" followed by "Aggregate", so it holds N+1
     * items; pageChanged relies on this when it compares numLabs with the item count minus one.
     * Callbacks are muted across the whole rebuild. The nested setSelectedLab then runs inline,
     * because it is already on the event thread.
     */
    public void setNumLabs(final int numlabs, final int currentLab){
        this.runOnAwtThread(new Runnable(){ public void run(){
            fCallbackEnabled=false;
            try {
                fLabIndexComboModel.removeAllElements();
                for(int j=1;j<=numlabs;j++){
                    String s = "lab "+ j;
                    fLabIndexComboModel.addElement(s);
                }
                fLabIndexComboModel.addElement("Aggregate");
                sProfiler.setSelectedLab(currentLab);
            } finally {
                fCallbackEnabled=true;
            } 
            
        }});    
    }
    
    /**
     * Runs inline on the event thread; from any other thread it is queued, so the caller may
     * return before the work is done.
     */
    private static void runOnAwtThread(Runnable r){
        if( SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    /**
     * This method gets the html text that has been set.
     * @return the html text 
     */
    public static String getHtmlText(){
        // Uses the loading variant, so this call may create the window with the default page.
        getInstance(); //Make sure that instance exists.
        return sProfiler.fHtmlPanel.getHtmlText();
    }
    
    public static String getHtmlTextParallel(){
        getInstanceWithParallelOpts(); //Make sure that instance exists.
        return sProfiler.fHtmlPanel.getHtmlText();
    }

    /**
     * Keeps the button text, the action command read by ExecuteCodeThread and the accessible name
     * in step with the running flag.
     */
    private void updateProfilerOnOffButton(){
        if (isProfilerRunning()) {
            fProfileOnOffButton.setText(sRes.getString("toolbar.off"));
            fProfileOnOffButton.setActionCommand(OFF);
            fProfileOnOffButton.getAccessibleContext().setAccessibleName(sRes.getString("toolbar.off.acc"));
        } else {
            fProfileOnOffButton.setText(sRes.getString("toolbar.on"));
            fProfileOnOffButton.setActionCommand(ON);
            fProfileOnOffButton.getAccessibleContext().setAccessibleName(sRes.getString("toolbar.on.acc"));
        }
    }
    
    /**
     * The wait cursor set by a button press stays while the window's own code runs, which
     * stopProfilerMethod ends; otherwise it is cleared once profiling has started.
     */
    private void startProfilerMethod() {
        setWaitCursor(fIsRunningCode);
        // The display is set to 0 before the timer starts, so ticking begins from zero.
        fProfilerTimer.reset();
        fProfilerTimer.start();        
        updateProfilerOnOffButton();     
        fStopStartIcon.turnOn();
    }
    
    /**
     * Runs the GUI update on the event thread, inline when already there; start() may be called
     * from any thread.
     */
    private void startProfiler() {
        if (SwingUtilities.isEventDispatchThread()) {
            this.startProfilerMethod();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                   startProfilerMethod();
               } 
            });
        }
    }
    
    
    /**
     * Clears any wait cursor, freezes the display at the current elapsed time and switches the
     * icon and button to the off state.
     */
    private void stopProfilerMethod() {
        setWaitCursor(false);
        fProfilerTimer.stop();
        fStopStartIcon.turnOff();
        updateProfilerOnOffButton();
    }
    
    private void stopProfiler() {
        if (SwingUtilities.isEventDispatchThread()) {
            this.stopProfilerMethod();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    stopProfilerMethod();
                }
            });
        }
    }
    
    
    /**
     * Only the display is reset here; clear() has already moved the start time.
     */
    private void clearProfilerMethod() {
        fProfilerTimer.reset();
    }
    
    private void clearProfiler() {
        if (SwingUtilities.isEventDispatchThread()) {
            clearProfilerMethod();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    clearProfilerMethod();
                }
            });
        }
    }
    
    
    
    /**
     * Decides between ON and OFF from the event source. For the button, the action command
     * decides. For the combo editor, the choice is always ON, unless the drop-down popup is
     * showing; then Enter only picks an item and nothing runs. The button stays disabled until the
     * completion observer fires.
     */
    private class ExecuteCodeThread implements Runnable {
        private EventObject fEvent;
        
        private final int ON = 1;
        private final int OFF = 2;
        
        public ExecuteCodeThread(EventObject event) {
            fEvent = event;
        }
        
        public void run() {
            int onOrOff = OFF;
            if (fEvent.getSource() instanceof MJButton) {
                MJButton source = (MJButton)fEvent.getSource();
                setWaitCursor(true);
                if (source.getActionCommand().equals(Profiler.ON)) {
                    onOrOff = ON;
                } 
            } else {
                if (fRunCodeField.isPopupVisible()) {
                    return;
                }
                onOrOff = ON;
            }
                // Can't allow to press the button twice.  Need to disable button immediately
               fProfileOnOffButton.setEnabled(false);
                
                if (onOrOff == ON) {
                    String code = (String) fRunCodeField.getEditor().getItem();
                    // Empty code only turns profiling on.
                    if (code.equals("")) {
                        fMatlab.eval("profile on", fProfilerObserver);                        
                    } else {
                        // With code present, "profile on" is evaluated first, then the button is
                        // switched to its off text, the code is executed, and the report is
                        // requested with the observer. The code is then added to the history.
                        fIsRunningCode = true;
                        fRunCodeField.setEnabled(false);

                        fMatlab.evalConsoleOutput("profile on");

                        //--> Profile turned on already, now set GUI
                        fProfileOnOffButton.setText(sRes.getString("toolbar.off"));
                        fProfileOnOffButton.getAccessibleContext().setAccessibleName(sRes.getString("toolbar.off.acc"));

                        //-->Execute code
                        MLExecuteServices.executeCommand(code);

                        fMatlab.eval("profile viewer", fProfilerObserver);
                        
                        addCodeToCombobox(code);
                    }
            } else {
                // The off path asks for "profile viewer"; the observer then re-enables the button.
                fMatlab.eval("profile viewer", fProfilerObserver);
            }
        }
    }
    
    /**
     * Moves code to the top of the history without duplicates. For example, [a, b] becomes [b, a]
     * after b runs. The editor text and the selection are both set to it.
     */
    private void addCodeToCombobox(String code) {
        fComboModel.removeElement(code);
        fComboModel.insertElementAt(code, 0);
        fRunCodeField.getEditor().setItem(code);
        fRunCodeField.setSelectedItem(code);
    }
    
    /**
     * Any nonzero execution status turns profiling off. The run field is re-enabled only in
     * standard mode, because the parallel toolbar does not show it.
     */
    private class ProfilerCompletionObserver implements MatlabListener {
        public void matlabEvent(MatlabEvent evt) {
            fIsRunningCode = false;            
            if (Matlab.getExecutionStatus(evt.getStatus()) != 0) {
                executeProfileOff();
            } 
            fProfileOnOffButton.setEnabled(true);
            
        	if(!sProfiler.fIsParallelOptionsAvailable.get()){
        		fRunCodeField.setEnabled(true);
        	}            
        }
    }
    
    /**
     * Tracks one temporary directory. setTempLocation deletes the previous directory before
     * recording the new one.
     */
    private static class TemporaryFilesManager{
        private String flTempDir;
        
        private synchronized boolean removeAllTempFiles(){
            boolean isSuccess = true;
            
            if(flTempDir != null){
                isSuccess = deleteDirectory(new File(flTempDir));
                flTempDir = null;
            }
            return isSuccess;
        }
        /**
         * Deletes only the files directly inside the directory and then the directory itself. The
         * result is whether that last delete succeeded, so any subfolder left inside makes it
         * false.
         */
        private boolean deleteDirectory(File tempDir){
            if(tempDir.exists()) {
                File[] files = tempDir.listFiles();
                for(File file : files) {
                   file.delete();
                }
             }
            return tempDir.delete();   
        }
        
        public synchronized String getTempLocation(){
            return flTempDir;
        }
        /**
         * Returns the result of mkdir, which is false if the directory already exists or cannot be
         * created; the location is recorded either way.
         */
        public synchronized boolean setTempLocation(String loc){
            removeAllTempFiles();       
            flTempDir = loc;
            return new File(loc).mkdir();
        }       
    }
    
    /**
     * The seconds value is passed to MessageFormat as a string, so the number is inserted as plain
     * digits without locale number grouping.
     */
    private void updateTimeDisplay(int time){
        Integer i = new Integer(time);
        Object[] tobj = new Object[1];
        tobj[0] = i.toString();
        String timeDisplay =  MessageFormat.format(sRes.getString("toolbar.time_display"),tobj);
        fTimerDisplay.setText(timeDisplay);
    }
    
    /**
     * Shows the hovered link's action command in the status bar; pageChanged clears it later.
     */
    private class MyMouseListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            setStatusText(evt.getActionCommand());
        }
    }   
    
    private class MyPageChangedListener implements PageChangedListener {
        private boolean iClearHistory = false;

        public void setClearHistory(boolean newValue) {
            iClearHistory = newValue;
        }

        /**
         * In parallel mode the title is a list separated by ", ". For example, "2, 4, 3, 1, 2, 3"
         * means selected lab 2, 4 labs, and 3 aggregate labs 1, 2 and 3, which gives selectedLabs
         * [2, 1, 2, 3]. A lab count different from the combo's lab items triggers a full rebuild;
         * otherwise only the selection changes.
         */
        public void pageChanged(PageChangedEvent event) {
            if (sProfiler.fIsParallelOptionsAvailable.get()) {
                String title = event.getTitle();
                String[] s = title.split(", ");
                try {
                    // based on the title:
                    // the first value will be for the selected lab.
                    // the next value will be for the total number of labs.
                    // An arbitrary number of values then follow, one for each lab
                    // in the aggregate view.
                    int lab = Integer.parseInt(s[0]);
                    int numLabs = Integer.parseInt(s[1]);
                    int numElements = Integer.parseInt(s[2]);
                    int[] selectedLabs = new int[numElements+1];
                    selectedLabs[0] = lab;
                    for (int i=0; i < numElements; i++) {
                        selectedLabs[i+1] = Integer.parseInt(s[i+3]);
                    }
                    sProfiler.setSelectedLabsFromHtml(selectedLabs);
                    if (numLabs != fLabIndexField.getItemCount()-1) {
                        sProfiler.setNumLabs(numLabs, lab);
                    } else {
                        sProfiler.setSelectedLab(lab);
                    }
                } catch (NumberFormatException e) {
                    // A title that cannot be parsed only produces a warning; the selector and
                    // fSelectedLabs keep their previous state.
                    System.err.println("Parallel Profiler Warning: An unexpected error while parsing the title of a profiler page.");
                }
                                    
            }
            // The flag is single-use: history is cleared once after a URL change, then the flag
            // resets.
            if (iClearHistory) {
                iClearHistory = false;
                sProfiler.fHtmlPanel.clearHistory();
            }
            // Queued so that clearing the status runs after events already waiting in the queue,
            // such as a hover update.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setStatusText("");
                }
            });
        }
    }
    
    private class ProfilerTimer {
        
        /**
         * Ticks every 1000 ms and shows whole seconds since sProfilerStartTime.
         */
        private Timer fTimer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateTimeDisplay(getProfilerTimeRunning());
            }
        });
        
        /**
         * The timer runs only while the window is showing. An already running timer restarts if
         * the window is visible and stops if it is not.
         */
        public void start() {
            if (fTimer.isRunning()) {
                if (isProfilerGUIOpen()) {
                    fTimer.restart();
                } else {
                    fTimer.stop();
                }
            } else {
                if (isProfilerGUIOpen()) {
                    fTimer.start();
                }
            }
        }

        /**
         * Unlike start(), this does not check whether the window is showing.
         */
        private void profilerOpenedWhileRunning() {
           updateTimeDisplay(getProfilerTimeRunning());
           fTimer.start();
        }
        
        /**
         * Shows the elapsed time up to now rather than sProfilerStopTime, then stops ticking.
         */
        public void stop() {
            updateTimeDisplay(getProfilerTimeRunning());
            fTimer.stop();
        }
        
        public void reset() {
            updateTimeDisplay(0);
        }
           
    }
    
    /**
     * The empty override stops JComboBox from reacting to model content changes, which can
     * otherwise change the selection and fire action events. Without it, edits such as
     * addCodeToCombobox could reach the run listener.
     */
    private static class CustomComboBox extends MJComboBox {
        //================================================================
        //== Ignore model content changes.
        //================================================================
        public void contentsChanged(ListDataEvent event) { /* Leave this EMPTY! */ }
    }
    
    /**
     * The preferred size is replaced whenever either dimension grows. For example, 60x20 followed
     * by 40x20 keeps 60x20, while 60x20 followed by 50x24 becomes 50x24.
     */
    private static class NoShrinkingButton extends MJButton {
        private Dimension iLargestSize = null;
        
        public NoShrinkingButton(String text) {
            super(text); 
            if (!PlatformInfo.isMacintosh()) setMargin(new Insets(0, 0, 0, 0));
        }
        
        //================================================================
        //== Make sure we don't shrink
        //================================================================  
        public Dimension getPreferredSize() {
            Dimension dims = super.getPreferredSize();
            if (iLargestSize == null ||
                dims.getHeight() > iLargestSize.getHeight() ||
                dims.getWidth() > iLargestSize.getWidth()) {
                iLargestSize = dims;
            }
            return iLargestSize;
        }
    }
    
    /**
     * Initializes the Swing startup when MATLAB is unavailable, then opens the window with the
     * default page.
     */
    public static void main(String args[]) {
        if (!Matlab.isMatlabAvailable()) MJStartup.init();
        getInstance();
    }

    /**
     * Sets the cursor on both the client and the HTML panel, because the panel keeps its own
     * cursor. Off the event thread, the change is queued.
     */
    private void setWaitCursor(final boolean waitCursorOn) {
        if (SwingUtilities.isEventDispatchThread()) {
            if (waitCursorOn) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                this.fHtmlPanel.setWaitCursor(true);
            } else {
                this.setCursor(Cursor.getDefaultCursor());
                this.fHtmlPanel.setWaitCursor(false);
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (waitCursorOn) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        fHtmlPanel.setWaitCursor(true);
                    } else {
                        setCursor(Cursor.getDefaultCursor());
                        fHtmlPanel.setWaitCursor(false);
                    }
                }
            });
        }
    }
    
    /**
     * In parallel mode, profiling is stopped with mpiprofile instead of profile.
     */
    private void executeProfileOff(){
        
        boolean isParallel = fIsParallelOptionsAvailable.get();
        
        if(!isParallel){
                fMatlab.evalConsoleOutput("profile off"); 
        }else{
            fMatlab.evalConsoleOutput("mpiprofile off");   
        }        
    }
    
    // This method checks to see if the Profiler GUI is open.
    private boolean isProfilerGUIOpen(){
        // True only while the desktop is currently showing this client.
        return getParentDesktop().isClientShowing(this);
    }

    private static boolean isProfilerRunning(){
        return sMATLABProfilerRunning;
    }
    
    private static void setProfilerRunning(boolean running){
        sMATLABProfilerRunning = running;
    }
    
    /**
     * Rounds to the nearest second: 2500 ms gives 2.5, which rounds to 3.
     */
    private static int getProfilerTimeRunning(){
        return Math.round(((float)(System.currentTimeMillis() - sProfilerStartTime))/1000);
    }
}
