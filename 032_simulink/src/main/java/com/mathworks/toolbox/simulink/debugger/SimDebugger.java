/*
 * Builds the Simulink debugger panel: a toolbar, a breakpoint and trace table, break-condition
 * checkboxes, a stack view and three output tabs. Each user action becomes an sldebug command
 * string run through one static MATLAB connection. Commands run asynchronously, and their results
 * go to small CompletionObserver inner classes that append output, re-enable buttons and query the
 * model state to tell a paused session from a stopped one. The button handlers and those callbacks
 * share the flags fInDebugger, fInSimulation, fInCompilation, fInAnimation and
 * fSimulationPendingPause, and the pause, stop and close handlers poll them in 50 ms steps. Start
 * must succeed before stepping, stop, probe, animate and pause are enabled; InitDebugger then
 * replays the table's watch points and the ticked conditions into the new session.
 */
package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.ide.widgets.SyntaxTextArea;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Panel for the Simulink debugger, driving the sldebug commands in MATLAB.
 */
public class SimDebugger extends MWCommandPanel implements ActionListener, ItemListener, ValueListener,  AdjustmentListener {
    
    /**
     * Matlab connection used to run the debugger commands.
     */
    private static Matlab sMatlab = new Matlab();
    
    /**
     * True if currently in the debugger.
     */
    private boolean fInDebugger = false;
    
    /**
     * True if simulation is running.
     */
    private boolean fInSimulation = false;

	/**
	 * True if model is being compiled for debugger.
	 */
	private boolean fInCompilation = false;

	/**
	 * True if in continuous (proportional to real time) animation mode.
	 */
	private boolean fInAnimation = false;

	/**
	 * True if simulation paused is pending.
	 */
	private boolean fSimulationPendingPause = false;

	/**
	 * The delay between screen update during animation, in seconds.
	 */
	private Double fAnimationDelay = null;

    /**
     * A smaller monospaced font to show simulation results and debugger outputs in.
     */
    private Font plainFont = new Font("Monospaced", Font.PLAIN, 12);
    
    /**
     * Visual marker between simulation outputs.
     */
    private String fSeparator = 
        new String("\n%------------------------------------------------------------%\n");
    
    // All the private UI handles...
    private MWToolbar fToolbar;

    /**
     * Holds the main toolbar in its center and a separate toolbar with the Close button on its
     * east side; buildToolbar fills it and the constructor places it at the north edge.
     */
    private MWPanel fToolbarPanel;

    /**
     * The toolbar is created with this command center, and the ids given to addImageButton are the
     * values doCommand switches on.
     */
    private MWCommandCenter fCenter;

    /**
     * Handled through actionPerformed, not doCommand.
     */
    private MWButton fClose;

    /**
     * Left-hand tabs: index 0 is the breakpoint page and index 1 the stack tree; InitDebugger
     * switches to index 1 once a session starts.
     */
    private MWTabPanel fWatchTabPanel;

    /**
     * Three columns: block name as text, then a Boolean break flag and a Boolean trace flag. Rows
     * are addressed by position, so removing a row shifts every later row up by one.
     */
    private MWListbox fBlockList;

    /**
     * Removes the selected rows, clearing their break and trace in MATLAB first.
     */
    private MWButton fDeleteButton;

    /**
     * Inside the debugger, any state change of this or the next three checkboxes sends its
     * condition command; InitDebugger sends it again at start for each one that is ticked.
     */
    private MWCheckbox fZcEvent;

    private MWCheckbox fStepEvent;

    private MWCheckbox fNanEvent;

    private MWCheckbox fSolverErrorEvent;

    /**
     * Its text is appended unchanged to 'tbreak '; InitDebugger sends it only when the text is
     * non-empty.
     */
    private MWTextField fTimeEvent;

	/**
	 * Its value sets fAnimationDelay through doSliderEvent.
	 */
	private SimSlider fAnimSlider;

	/**
	 * Slider framed by a '0' label and a maximum-delay label, added to the toolbar as one
	 * component.
	 */
	private MWPanel fAnimPanel;

	/**
	 * The TOGGLE_ANIMATE tool, given setBehavior(1) and this panel as item listener; its changes
	 * reach doToggleAnimate only while in the debugger.
	 */
	private MWButton fAnimToggle;

    /**
     * Right-hand tabs: 0 outputs, 1 sorted list, 2 status. doTabEvent fetches data for 1 and 2,
     * and appendToOutputArea always brings 0 forward.
     */
    private MWTabPanel fTabPanel;
    
    /**
     * Read-only log of debugger output; it starts with the welcome text and StartDebuggerObserver
     * clears it on each start.
     */
    private SyntaxTextArea fOutputArea;
    
    /**
     * Uses the same static MATLAB connection; cleared when the session ends and shown again after
     * each paused step.
     */
    private StackTree fStackTree;
    
    /**
     * Filled once per session with the sorted list; empty text means it has not been fetched yet.
     */
    private SyntaxTextArea fSortedArea;
   
    /**
     * Replaced in full on each status fetch.
     */
    private SyntaxTextArea fStatusArea;
    
    // Constants (fake enumerated type) for toolbar buttons:
    private final static int STEP_IN = 1;
    
    /**
     * These ids are both the keys passed to addImageButton and getTool and the cases in doCommand,
     * so each must stay unique.
     */
    private final static int STEP_OVER = 2;
    
    private final static int STEP_OUT = 3;
    
    private final static int STEP_TOP = 4;
    
    private final static int STEP_NXTBLK = 5;
    
    private final static int START = 6;
    
    private final static int STOP = 7;
    
    private final static int BREAK = 8;
    
    private final static int TRACE = 9;
    
    private final static int PROBE = 10;
    
    private final static int HELP = 11;
    
    private final static int CLOSE = 12;

	private final static int TOGGLE_ANIMATE = 13;
    
	private final static int PAUSE = 14;

	/**
	 * Top of the delay range; with MAX_ANIMATION_SLIDER_TICKS at 10, each slider step adds 0.5
	 * seconds.
	 */
	private final static double MAX_ANIMATION_DELAY = 5D; // Seconds

	/**
	 * Divisor in doSliderEvent, so a slider value of 10 maps to MAX_ANIMATION_DELAY.
	 */
	private final static int MAX_ANIMATION_SLIDER_TICKS = 10; // 0 - max all inclusive.
    
    // Localized resource bundle...        
    private static ResourceBundle sRes = 
        ResourceBundle.getBundle("com.mathworks.toolbox.simulink.debugger.resources.RES_SimDebugger");
    
    /**
     * Enables or disables the buttons that only work inside the debugger.
     * @param enable
     */
    private void EnableDebugger(boolean enable) {
        
        // START, BREAK, TRACE and HELP are not touched here, so they stay usable outside a
        // session.
        fToolbar.getTool(STEP_IN).setEnabled(enable);
        fToolbar.getTool(STEP_OVER).setEnabled(enable);
        fToolbar.getTool(STEP_OUT).setEnabled(enable);
        fToolbar.getTool(STEP_TOP).setEnabled(enable);
        fToolbar.getTool(STEP_NXTBLK).setEnabled(enable);
        fToolbar.getTool(STOP).setEnabled(enable);
        fToolbar.getTool(PROBE).setEnabled(enable);
		fToolbar.getTool(TOGGLE_ANIMATE).setEnabled(enable);
		fToolbar.getTool(PAUSE).setEnabled(enable);
        
        // itemStateChanged, doStop, WatchPointDebuggerObserver and window activation all test this
        // flag, so it has to follow the button state.
        fInDebugger = enable;
    }

    /**
     * Unlike the previous method this one always enables/disables
     * certain buttons for both states.
     * @param enable
     */
    private void EnableUI(boolean enable) {
        
        // Disable/Enable always behavior for these buttons:
        fToolbar.getTool(STEP_IN).setEnabled(enable);
        fToolbar.getTool(STEP_OVER).setEnabled(enable);
        fToolbar.getTool(STEP_OUT).setEnabled(enable);
        fToolbar.getTool(STEP_TOP).setEnabled(enable);
        fToolbar.getTool(STEP_NXTBLK).setEnabled(enable);
        // Unlike EnableDebugger, this also covers START, BREAK, TRACE and HELP; STOP is not in the
        // list, so it keeps whatever state EnableDebugger gave it.
        fToolbar.getTool(START).setEnabled(enable);
        fToolbar.getTool(BREAK).setEnabled(enable);
        fToolbar.getTool(TRACE).setEnabled(enable);
        fToolbar.getTool(PROBE).setEnabled(enable);
        fToolbar.getTool(HELP).setEnabled(enable);
		fToolbar.getTool(TOGGLE_ANIMATE).setEnabled(enable);

		// In the debugger the pause button is the opposite of enable,
		// i.e. it is enabled while running.  Else it follows enable.
		fToolbar.getTool(PAUSE).setEnabled(fInDebugger ? !enable : enable);
    }
    
    /**
     * Sends commands only for flags that are true. With doapply true, a row marked break and trace
     * sends both break and trace; with false it sends clear and untrace. Unticked flags send
     * nothing. Every entry of rows must be a valid index into fBlockList.
     */
    private void applyWatchPoints(int[] rows, boolean doapply){
        TableData data = fBlockList.getData();
        int watch_count = rows.length;
        
        for(int i=0; i<watch_count; i++){
            // Column 0 holds the block name used as the command argument.
            String gcb = data.getDataAsText(rows[i], 0);
            
            // Columns: {'element' 'break' 'trace'}
            if(((Boolean)data.getData(rows[i], 1)).booleanValue()){                
                doBreakGCB(gcb, doapply);
            }
            if(((Boolean)data.getData(rows[i], 2)).booleanValue()){
                doTraceGCB(gcb, doapply);
            }
        }
    }
    
    /**
     * Runs after a successful start. It replays the table and conditions into the new session,
     * resets pause and animation settings, fetches the sorted list and status, then shows the
     * stack tab.
     */
    private void InitDebugger() {
        int length = fBlockList.getData().getHeight();
        if(length > 0){
            int[] rows;
            rows = new int[length];
            
            // Builds the index list 0 to length-1 so every row is replayed.
            for(int i=0; i<length; i++){
                rows[i] = i;
            }
            applyWatchPoints(rows, true);
            
        }
        
        if(fZcEvent.getState()){
            doZcEvent();
        }
        
        if(fStepEvent.getState()){
            doStepEvent();
        }
        
        if(fNanEvent.getState()){
            doNanEvent();
        }
    
        if(fSolverErrorEvent.getState()){
            doSolverErrorEvent();
        }
        
        // An empty field means no time break.
        if(fTimeEvent.getText().length() > 0){
            doTimeEvent();
        }
		// Clears any pause request left from an earlier session so querySimulationPause does not
		// report a stale pause.
		fSimulationPendingPause = false;
		// Resets the slider to 2, which doSliderEvent turns into a delay of 2 × 5 / 10 = 1.0
		// second.
		fAnimSlider.setValue(2);
		doSliderEvent();


    // init tab tracking
        fSortedArea.setText("");
        // slist and status run asynchronously; their observers fill the just-emptied areas later.
        sMatlab.eval("slist", new SortedDebuggerObserver());
        fStatusArea.setText("");
        sMatlab.eval("status", new StatusDebuggerObserver());
        
        fStackTree.initStackTreeDisplay();
        fWatchTabPanel.selectPanel(1);
        
        // Switch to java debugger...
        sMatlab.evalNoOutput("feature('sldebug',name,'IsJavaDebugger')", 2048);
    }

    /**
     * For example, the text 2.5 sends 'tbreak 2.5'.
     */
    private void doTimeEvent() {
        sMatlab.evalNoOutput("tbreak " + fTimeEvent.getText(), 2048);
    }
    
    /**
     * Clears break and trace in MATLAB for the selected rows, then removes those rows from the
     * table.
     */
    private void doDelete() {

        int[] selected = fBlockList.getSelectedRows();
        int as_count = selected.length;
        int i;

        // Deselect before removing the rows.
        fBlockList.deselectAll();
        
        if(as_count > 0){
            
            // applyWatchPoints reads the block names from the rows, so it has to run while they
            // still exist.
            applyWatchPoints(selected,false);
            // Removes from the last entry of the selection back to the first: with selection {1,
            // 3}, row 3 goes first so row 1 still refers to the same block.
            for(i=as_count-1; i >=0; i--){
                fBlockList.removeItem(selected[i]);
            }
        }
    }
    
    // Event handler for MWTextField (among other possible events)...
    public void actionPerformed(ActionEvent event) {
        
        Object source = event.getSource();

        // Enter in the time field sends tbreak even outside the debugger, whereas itemStateChanged
        // ignores checkbox changes then.
        if(source == fTimeEvent){
            doTimeEvent();
        }else if(source == fClose){
            doClose();
        }else if(source == fDeleteButton){
            doDelete();
        }
    }
    
    /**
     * Each condition command is sent with evalNoOutput, so no observer sees its result.
     */
    private void doZcEvent() {
        sMatlab.evalNoOutput("zcbreak", 2048);
    }
    
    private void doStepEvent() {
        sMatlab.evalNoOutput("xbreak", 2048);
    }
    
    private void doNanEvent() {
        sMatlab.evalNoOutput("nanbreak", 2048);
    }
    
    private void doSolverErrorEvent() {
        sMatlab.evalNoOutput("ebreak", 2048);
    }
    
    /**
     * Only tabs 1 and 2 fetch data; the output tab needs nothing.
     */
    private void doTabEvent() {
        
        int selection = fTabPanel.getSelectedIndex();

        if(selection==1){
            
            // The sorted list only needs to be fetched once.
            if(fSortedArea.getText().length() == 0)
                sMatlab.eval("slist", new SortedDebuggerObserver());
        }else if(selection == 2){
            // Status is fetched again on every visit, unlike the sorted list, and its observer
            // replaces the old text.
            sMatlab.eval("status", new StatusDebuggerObserver());
        }
    }

	/**
	 * Locks or unlocks every way of editing watch points and conditions: the break and trace
	 * columns, the stack tree's break-on-error column, the BREAK tool, delete and the condition
	 * controls. Called with false before a command runs in animation mode, and with true when that
	 * command finishes.
	 */
	private void toggleBreaksAndStop(boolean enableit) {
		
		fBlockList.getColumnStyle(1).setEditable(enableit); // Break
		fBlockList.getColumnStyle(2).setEditable(enableit); // Trace
		fStackTree.getColumnStyle(1).setEditable(enableit); // Break on error

		// This one is here for animation pause.
		fToolbar.getTool(BREAK).setEnabled(enableit);

		fDeleteButton.setEnabled(enableit);
		fZcEvent.setEnabled(enableit);
		fStepEvent.setEnabled(enableit);
		fNanEvent.setEnabled(enableit);
		fSolverErrorEvent.setEnabled(enableit);
		fTimeEvent.setEnabled(enableit);
	}
    
    
    /**
     * Outside the debugger all item changes are ignored, including tab switches and the animate
     * toggle; checkbox states still count, because InitDebugger reads them at start.
     */
    public void itemStateChanged(ItemEvent event) {
        
        Object source = event.getSource();

		if(fInDebugger){
			if(source == fZcEvent){
				doZcEvent();
			}else if(source == fStepEvent){
				doStepEvent();
			}else if(source == fNanEvent){
				doNanEvent();
			}else if(source == fSolverErrorEvent){
				doSolverErrorEvent();
			}else if(source == fTabPanel){
				doTabEvent();
			}else if(source == fAnimToggle){
				doToggleAnimate();
			}
		}
    }

    // Doubles single quotes so a block name stays one quoted MATLAB argument.
    private static String escapeQuotes(String GCB) {
        // For example, a block named a'b becomes a''b, so the command break 'a''b' passes one
        // argument.
        return GCB == null ? null : GCB.replace("'", "''");
    }

    /**
     * apply true sends break, false sends clear, both with the name quoted.
     */
    private void doBreakGCB(String GCB, boolean apply) {

        if(apply){
            sMatlab.evalNoOutput("break '" + escapeQuotes(GCB)  + "'",2048);
        }else{
            sMatlab.evalNoOutput("clear '" + escapeQuotes(GCB)  + "'",2048);
        }
    }
    
    /**
     * Trace counterpart: trace to add, untrace to remove.
     */
    private void doTraceGCB(String GCB, boolean apply) {
        
        if(apply){
            sMatlab.evalNoOutput("trace '" + escapeQuotes(GCB)  + "'",2048);
        }else{
            sMatlab.evalNoOutput("untrace '" + escapeQuotes(GCB)  + "'",2048);
        }
    }
    
    /**
     * Runs when a break or trace cell is edited, or when WatchPointDebuggerObserver fires the
     * event. It sends the command matching the cell's new Boolean for the block named in column 0.
     */
    public void valueChanged(ValueEvent event) {
        if(event.getSource() == fBlockList){
            int row = event.getRow();
            int column = event.getColumn();
            Object value = fBlockList.getCellData(row, column);
            String gcb = (String) fBlockList.getCellData(row, 0);
            boolean apply = ((Boolean)value).booleanValue();
            
            switch(column){
                case 1:
                    doBreakGCB(gcb, apply);
                    break;
				case 2:
                    doTraceGCB(gcb, apply);
                    break;
            }
        }
    }

	/**
	 * Delay = value × 5 / 10 seconds: 0 gives 0, 3 gives 1.5 and 10 gives 5. The new value is used
	 * by the next doToggleAnimate or queryAnimationDelay call.
	 */
	private void doSliderEvent() {

		fAnimationDelay = new Double(((double)fAnimSlider.getValue()) * MAX_ANIMATION_DELAY / ((double)MAX_ANIMATION_SLIDER_TICKS));
	}
    
    public void adjustmentValueChanged(AdjustmentEvent event) {
        
        // Only adjustments from the animation slider are handled.
        if(event.getSource() == fAnimSlider){
            doSliderEvent();
        }
    }
    
    /**
     * Each append also moves the caret to the end and switches the right-hand tabs to the output
     * page, so output from any observer brings that tab forward.
     */
    private void appendToOutputArea(String str){
        fOutputArea.append(str);        
        
        fOutputArea.setCaretPosition(fOutputArea.getModel().length());
        // Keep the view scrolled to the left edge.
        fOutputArea.getView().setHScrollAmount(0);
        fTabPanel.selectPanel(0);
    }
    
    /**
     * Used for probe, which leaves the simulation state unchanged: it starts a new line when
     * created and appends whatever text comes back.
     */
    private class OutputDebuggerObserver implements CompletionObserver{
        
        public OutputDebuggerObserver(){
            appendToOutputArea("\n");
        }
        
        public void completed(int id, Object retVal){
            String result = (String) retVal;
            
            appendToOutputArea(result);
        }
    }
    
    /**
     * Used for step, cont and stop. After appending the output it checks the execution status; any
     * status other than 33 ends the running state, unlocks watch-point editing if animating, and
     * asks sldebugui for the model state so FinishedCompletionObserver can re-enable the UI or end
     * the session.
     */
    private class OutputWithCheckDebuggerObserver implements CompletionObserver{
        
        public OutputWithCheckDebuggerObserver(){
            appendToOutputArea("\n");
        }
        
        public void completed(int id, Object retVal){
            String result = (String) retVal;
            
            appendToOutputArea(result);
            // With status 33 nothing else happens, so fInSimulation stays true and the buttons
            // stay disabled.
            if(Matlab.getExecutionStatus(id) != 33){

				fInSimulation = false;

				if(fInAnimation){
					toggleBreaksAndStop(true);
				}

                Object[] args = { new String("GetModelState")};
                // refresh is false here, so breakpoints and status are not re-read after a step.
                sMatlab.feval("sldebugui", args, new FinishedCompletionObserver(false));
            }
        }
    }
    
    
    /**
     * Receives the model state string. 'stopped', in any letter case, ends the session; any other
     * value is treated as paused and refreshes the stack. A null result does nothing, leaving the
     * UI as it was.
     */
    private class FinishedCompletionObserver implements CompletionObserver{

		/**
		 * When true, a paused state also merges MATLAB's breakpoints into the table and reloads
		 * the status text.
		 */
		boolean fRefresh = false;

		public FinishedCompletionObserver(boolean refresh){
		
			fRefresh = refresh;
		}
        
        public void completed(int id, Object retVal){
            String result = (String) retVal;
            String finish;
            
            if(result == null)
                return;
            
            if(result.equalsIgnoreCase("stopped")){ 
                // EnableUI runs before EnableDebugger(false), so fInDebugger is still true here
                // and PAUSE ends up disabled; EnableDebugger then disables the stepping tools
                // again and clears the flag.
                EnableUI(true);
                finish = new String(fSeparator + sRes.getString("string.percentComplete") + fSeparator);
                appendToOutputArea(finish);
				if(fInAnimation){
					// Pops the animate toggle back up when the session ends during animation.
					fAnimToggle.setState(false);
				}
                EnableDebugger(false);
                
                fStackTree.clearStackTreeDisplay();
                
                
            }else{

				refreshStack();

				if(fRefresh){
					updateBreakPoints();
                
					fStatusArea.setText("");
					sMatlab.eval("status", new StatusDebuggerObserver());
				}
            	// With fInDebugger true, EnableUI(true) enables the stepping tools and disables
            	// PAUSE, which is the paused layout.
            	EnableUI(true);

            }
        }
    }
    
    /**
     * Handles the result of sldebugui('Start'): it clears the output area when created, then on
     * completion decides from the output text whether compilation worked.
     */
    private class StartDebuggerObserver implements CompletionObserver{
        
        public StartDebuggerObserver(){
            fOutputArea.setText("");
        }
        
        public void completed(int id, Object retVal){
            String result = (String) retVal;
            boolean error;
            
            appendToOutputArea(result);
            // With status 33 nothing is updated and fInCompilation stays true.
            if(Matlab.getExecutionStatus(id) != 33){
                
                // Search the output buffer for an error message, which
                // indicates that things went wrong here.
                error = (result.indexOf("??? Error") >= 0);

                // fInDebugger is still false here, so EnableUI enables PAUSE; on success
                // EnableDebugger(true) then enables it together with the stepping tools.
                EnableUI(true);
                
                if(error == false){
                    EnableDebugger(true);
                    InitDebugger();
					// fInCompilation is cleared in both branches, which ends the wait in doClose.
					fInCompilation = false;
                }else{
					fInCompilation = false;
                    appendToOutputArea("\n%\n" + sRes.getString("string.pleaseFixError") + "%\n");
                    EnableDebugger(false);
                }
            }
        }
    }

    /**
     * Appends the slist output without its trailing prompt; appending relies on the area having
     * been emptied first, which InitDebugger and doTabEvent ensure.
     */
    private class SortedDebuggerObserver implements CompletionObserver{
        
        public void completed(int id, Object retVal){
            String result = (String) retVal;
            
            if(result.length() > 0){
                String temp_str;
                int idx;
                
                // Strip the trailing sldebug prompt from the output.
                idx = result.lastIndexOf("(sldebug");
                
                if(idx >= 0){
                    // Cuts one character before the prompt: for 'abc\n(sldebug' the prompt is at
                    // 4, idx becomes 3 and the kept text is 'abc'. A prompt at position 0 leaves
                    // an empty string.
                    idx = (idx==0?0:idx-1);
                    
                    temp_str = new String(result.substring(0,idx));
                    
                }else {
                    temp_str = new String(result);
                }
                fSortedArea.append(temp_str);
            }
        }
    }

    /**
     * Same prompt stripping as the sorted list, but replaces the text instead of appending,
     * because status is fetched repeatedly.
     */
    private class StatusDebuggerObserver implements CompletionObserver{
        
        public void completed(int id, Object retVal){
            String result = (String) retVal;
            
            if(result.length() > 0){
                String temp_str;
                int idx;
                
                // Strip the trailing sldebug prompt from the output.
                idx = result.lastIndexOf("(sldebug");
                
                if(idx >= 0){
                    idx = (idx==0?0:idx-1);
                    
                    temp_str = new String(result.substring(0,idx));
                    
                }else {
                    temp_str = new String(result);
                }
                fStatusArea.setText(temp_str);
            }
        }
    }
    
    /**
     * Receives the current block's name from GetCurrentBlock and marks it for break (column 1) or
     * trace (column 2), adding a row if the name is not in the table.
     */
    private class WatchPointDebuggerObserver implements CompletionObserver{
		
        int fColumn = 0;
        
        public WatchPointDebuggerObserver(int column){
            fColumn = column;
        }
        
        public void completed(int id, Object retVal){
            String name = (String) retVal;
            boolean entry_exists=false;
            int row,i;
            TableData data;
            
            // A null or empty name changes nothing.
            if(name != null && name.compareTo("") != 0){
            	data = fBlockList.getData();
                int numRows = data.getHeight();
                row = -1;
                for(i=0; i<numRows; i++){
                    // Exact, case-sensitive match on column 0; the first matching row wins.
                    if(data.getDataAsText(i, 0).compareTo(name) == 0){
						entry_exists = true;
						row = i;
						break;
					}
				}
                
                if(entry_exists == false){
                	Object[] nameAndBooleans = new Object[3];
                	nameAndBooleans[0] = name;
                	nameAndBooleans[1] = new Boolean(false);
               		nameAndBooleans[2] = new Boolean(false);
                	fBlockList.addItem(nameAndBooleans);
                	// The new row is appended, so its index equals the old row count: with 3 rows
                	// the new one is row 3.
                	row = numRows;
                }
                
                // apply either a break or a trace based on what fColumn
                // contains.
                fBlockList.getData().setData(row, fColumn, new Boolean(true));
                
                fBlockList.select(row, fColumn);
                // Only inside the debugger does the fired event make valueChanged send break or
                // trace; otherwise the flag stays in the table and InitDebugger sends it at the
                // next start.
                if(fInDebugger == true)
                    fBlockList.fireValueChangedEvent(row, fColumn);
            }
        }
    }
    
    /**
     * Asks sldebugui for the block breakpoints MATLAB holds; UpdateCompletionObserver merges them
     * into the table.
     */
    public void updateBreakPoints(){
        Object[] args = { new String("GetBlockBreakPoints")};
        sMatlab.feval("sldebugui", args, new UpdateCompletionObserver());
    }
    
    /**
     * Treats MATLAB as the authority for breaks only, not traces. The result may be a String
     * array, a single String, or anything else, which counts as an empty list; only execution
     * status 0 is handled.
     */
    private class UpdateCompletionObserver implements CompletionObserver{
       
        public UpdateCompletionObserver(){
        }
        
        public void completed(int id, Object retVal){
            String name;
            Vector matlabBps = null;
        
            if(Matlab.getExecutionStatus(id) == 0){

				if(retVal instanceof String[]){
					int i;
					String [] bps = (String[])retVal;
					
					matlabBps = new Vector(bps.length);
					for(i=0; i<bps.length; i++){
						matlabBps.addElement(bps[i]);
					}
				}else if(retVal instanceof String){
					matlabBps = new Vector(1);
					matlabBps.addElement((String) retVal);
				}else{
					matlabBps = new Vector(1);
				}
         		int numRows = fBlockList.getData().getHeight();

				// Go through rows backwards so that re-indexing doesn't hurt.
				for(int i=numRows-1; i>=0; i--){

					// Go through the list of break points and remove those not in the list.
					name = (String) fBlockList.getCellData(i, 0);
					boolean theBreak = ((Boolean)fBlockList.getCellData(i, 1)).booleanValue();
					boolean theTrace = ((Boolean)fBlockList.getCellData(i, 2)).booleanValue();
					int found_i = -1;

					for(int k=0; k<matlabBps.size(); k++){
						if(name.equals(((String)matlabBps.elementAt(k)))){
							found_i = k;
							break;
						}
					}

					// Example: table {A break, B break and trace, C break}, MATLAB {A, D}. C is
					// removed, B keeps its row but loses break, A keeps break, and D is appended
					// with break only.
					if(found_i == -1){ 
						// not found
						if(!theTrace){
							fBlockList.removeItem(i);
						}else if(theBreak){
							fBlockList.setCellData(i, 1, new Boolean(false) );
						}
					}else{ 
						// found, don't have to reapply, only treat 
						// matlab as canonical source for breaks not traces.
						fBlockList.setCellData(i, 1, new Boolean(true) ); 
						// Removing the match leaves only names without a row for the append loop
						// below, and a name can match at most one row.
						matlabBps.removeElementAt(found_i);
					}
				}

				// Any that are left must be new and unfamiliar to list...  Now append.
				for(int k=0; k<matlabBps.size(); k++){
					// A fresh object array is built for every row.
					Object[] nameAndBooleans = new Object[3];
					nameAndBooleans[0] = (String)(matlabBps.elementAt(k));
					nameAndBooleans[1] = new Boolean(true);
					nameAndBooleans[2] = new Boolean(false);
					fBlockList.addItem(nameAndBooleans);
				}
			}
		}
    }
    
    /**
     * SimDebugger C-Tor, normally called through the CreateSimulinkDebugger factory
     * method.
     *
     */
    public SimDebugger(){
        // Lays out the toolbar at the north and a splitter holding the watch tabs and output tabs
        // in the center; the stepping tools start disabled.
        super();
        
        setLayout(new MWBorderLayout());
        // Must exist before buildToolbar, which hands it to the toolbar.
        fCenter = new MWCommandCenter(this);

		MWPanel tempPanel2 = new MWPanel();
		tempPanel2.setLayout(new MWBorderLayout());

        String prefaceString = "/com/mathworks/toolbox/simulink/debugger/resources/";


		// Build toolbar
        buildToolbar();

        add(fToolbarPanel, "North");
        
        MWGroupbox breakGroup = new MWGroupbox(
            sRes.getString("label.breakDisplay")
        );
        breakGroup.setLayout(new MWBorderLayout(5,5));
        breakGroup.setMargins(new Insets(5,5,5,5));
        
        fBlockList = new MWListbox();
        
        // Get underlying table headers for fBlockList
        fBlockList.getColumnOptions().setHeaderVisible(true);
        fBlockList.getColumnOptions().setResizable(false);
        fBlockList.getTableStyle().setHGridVisible(true);
        fBlockList.setFont(plainFont);
        // Columns 1 and 2 are 20-pixel icon columns for break and trace; column 0 expands to fill
        // the remaining width.
        fBlockList.setColumnCount(3);
        fBlockList.setColumnHeaderData(0, sRes.getString("label.blocks"));
        fBlockList.setAutoExpandColumn(0);
		fBlockList.setMinAutoExpandColumnWidth(30);
        fBlockList.setColumnHeaderData(1, new LabeledImageResource(prefaceString + "break_gray.gif", "" ));
        fBlockList.setColumnWidth(1, 20);
        fBlockList.setColumnHeaderData(2, new LabeledImageResource(prefaceString + "trace_gray.gif", "" ));
        fBlockList.setColumnWidth(2, 20);

        // Multi-selection lets doDelete remove several rows at once.
        fBlockList.setMultiSelection(true);
        fBlockList.addValueListener(this);
        
        // Panel for remove button.
        MWPanel tempPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        tempPanel.setInsets(new Insets(0,0,0,0));        
        
        fDeleteButton = new MWButton(sRes.getString("button.removeSelectedPoint"));
        fDeleteButton.addActionListener(this);
        tempPanel.add(fDeleteButton);
        
        // Both flag columns get an editable, horizontally aligned Style so their Boolean cells can
        // be toggled in place.
        Style style = new Style(Style.H_ALIGNMENT | Style.EDITABLE);

        style.setEditable(true);
        style.setHAlignment(1);
        
        fBlockList.setColumnStyle(1, style);
        fBlockList.setColumnStyle(2, style);
        
        // Now, register cell type for block names so you can edit them more 
        // easily than through a cell editor!
        fBlockList.registerCellType(String.class, new BlockNameCellText(fBlockList));
        
        // Block list in the center, remove button below it.
        breakGroup.add(fBlockList, "Center");
        breakGroup.add(tempPanel, "South");
        
        MWGroupbox eventGroup = new MWGroupbox(sRes.getString("groupbox.BreakOnConditions"));
        eventGroup.setMargins(new Insets(5,5,5,5));
        
        eventGroup.setLayout(new GridLayout(5,1));

        // Get the checkboxes ready...
        fZcEvent = new MWCheckbox(sRes.getString("checkbox.ZeroCrossings"));
        fZcEvent.addItemListener(this);
        eventGroup.add(fZcEvent);
        
        fStepEvent = new MWCheckbox(sRes.getString("checkbox.StepSizeLimit"));
        fStepEvent.addItemListener(this);
        eventGroup.add(fStepEvent);

        fSolverErrorEvent = new MWCheckbox(sRes.getString("checkbox.SolverError"));
        fSolverErrorEvent.addItemListener(this);
        eventGroup.add(fSolverErrorEvent);
        
        fNanEvent = new MWCheckbox(sRes.getString("checkbox.NanValues"));
        fNanEvent.addItemListener(this);
        eventGroup.add(fNanEvent);
        
        MWPanel tempPanel1 = new MWPanel();
        tempPanel1.setLayout(new MWBorderLayout());

        MWLabel tempLabel1 = new MWLabel(sRes.getString("label.breakAtTime"));
        fTimeEvent = new MWTextField();
        fTimeEvent.addActionListener(this);
        tempPanel1.add(tempLabel1, "West");
        tempPanel1.add(fTimeEvent, "Center");
        
        eventGroup.add(tempPanel1);

		// Break points on top, break conditions below.
		MWPanel westPanel = new MWPanel(new MWBorderLayout(5,5));
		// On Windows the panel is pulled up by 5 pixels.
		if(PlatformInfo.isWindows()){
			westPanel.setInsets(new Insets(-5,0,0,0));
		}
		westPanel.add(breakGroup, "Center");
		westPanel.add(eventGroup, "South");

        fStackTree = new StackTree(sMatlab);
        
        fWatchTabPanel = new MWTabPanel();
        fWatchTabPanel.setMargins(new Insets(5,5,5,5));
        // Adding order fixes the indexes: breakpoints 0 and stack 1, which InitDebugger selects.
        fWatchTabPanel.addPanel(sRes.getString("panel.breakPoints"), westPanel);
        fWatchTabPanel.addPanel(sRes.getString("panel.simulationLoop"), fStackTree);

        fWatchTabPanel.selectPanel(0);
        
        // Now for the output tabbed panel
        fOutputArea = new SyntaxTextArea();
        fOutputArea.setFont(plainFont);
        
        // add a welcome message....
        String welcomeText= new String(
                    fSeparator +
                    sRes.getString("welcome.line1") + 
                    "% \n" +
                    sRes.getString("welcome.line2") +
                    sRes.getString("welcome.line3") +
                    sRes.getString("welcome.line4") +
                    sRes.getString("welcome.line5") +
                    sRes.getString("welcome.line6") +
                    sRes.getString("welcome.line7") +
                    "% \n" +
                    sRes.getString("welcome.line8") +
                    fSeparator);
        
        fOutputArea.setText(welcomeText);
        fOutputArea.setSyntaxHighlightingEnabled(true);
        fOutputArea.setFileType("M-code");
        fOutputArea.setEditable(false);
        // Turn off the grey background when the text area is not editable.
        fOutputArea.setDimBGWhenNotEditable(false);
        
        MWPanel tempOutputPanel = new MWPanel();
        tempOutputPanel.setLayout(new MWBorderLayout());
        
        fSortedArea = new SyntaxTextArea();
        fSortedArea.setFont(plainFont);
        
        fSortedArea.setSyntaxHighlightingEnabled(true);
        fSortedArea.setFileType("M-code");
        fSortedArea.setEditable(false);
        // Turn off the grey background when the text area is not editable.
        fSortedArea.setDimBGWhenNotEditable(false);
        
        tempOutputPanel.add(fSortedArea, "Center");
        
        MWPanel tempStatusPanel = new MWPanel();
        tempStatusPanel.setLayout(new MWBorderLayout());

        fStatusArea = new SyntaxTextArea();
        fStatusArea.setFont(plainFont);
        
        fStatusArea.setSyntaxHighlightingEnabled(true);
        fStatusArea.setFileType("M-code");
        fStatusArea.setEditable(false);
        // Turn off the grey background when the text area is not editable.
        fStatusArea.setDimBGWhenNotEditable(false);

        tempStatusPanel.add(fStatusArea, "Center");
        
        fTabPanel = new MWTabPanel();
        fTabPanel.setMargins(new Insets(5,5,5,5));
        
        // Adding order fixes indexes 0, 1 and 2, which doTabEvent and appendToOutputArea rely on.
        fTabPanel.addPanel(sRes.getString("panel.outputs"), fOutputArea);
        fTabPanel.addPanel(sRes.getString("panel.sortedList"), tempOutputPanel);
        fTabPanel.addPanel(sRes.getString("panel.status"), tempStatusPanel);
        
        fTabPanel.selectPanel(sRes.getString("panel.outputs"));
        fTabPanel.addItemListener(this);
        
        MWSplitter split = new MWSplitter(0);
        // The watch tabs get 35 percent of the split.
        split.setDividerLocation(0.35);
        split.add(fWatchTabPanel);
        split.add(fTabPanel);
        
        MWPanel cPanel = new MWPanel(new MWBorderLayout());
        cPanel.setInsets(new Insets(5,5,5,5));
        cPanel.add(split, "Center");
        
		EnableDebugger(false); // Disable button.  Enable after a succesful build.

        fStackTree.clearStackTreeDisplay();
        
        add(cPanel, "Center");
    }
    
    /**
     * Dispatches toolbar ids. TOGGLE_ANIMATE has no case here; the toggle reaches doToggleAnimate
     * through itemStateChanged.
     */
    @Override
    public void doCommand(int id){
        
        switch(id){
            case STEP_IN:
                doStepIn();
                break;
            case STEP_OVER:
                doStepOver();
                break;
            case STEP_OUT:
                doStepOut();
                break;
            case STEP_TOP:
                doStepTop();
                break;
            case STEP_NXTBLK:
                doStepNextBlock();
                break;
            case START:
                // start or continue
                doStart();
                break;
            case STOP:
                doStop();
                break;
            case BREAK:
                doBreak();
                break;
            case TRACE:
                doTrace();
                break;
            case PROBE:
                doProbe();
                break;
            case HELP:
                doHelp();
                break;
            case CLOSE:
                doClose();
                break;
			case PAUSE:
				doPause();
				break;
        }
    }
    
    /**
     * Disables the UI, marks the simulation running, locks watch-point editing if animating, then
     * runs 'step in'. OutputWithCheckDebuggerObserver starts undoing this once the command returns
     * a status other than 33; the other step commands follow the same pattern.
     */
    private void doStepIn() {
        EnableUI(false);
		fInSimulation = true;

		if(fInAnimation){
			toggleBreaksAndStop(false);
		}
        sMatlab.eval("step in", new OutputWithCheckDebuggerObserver(), 2048);
    }
    
    private void doStepOver() {
        EnableUI(false);
		fInSimulation = true;

		if(fInAnimation){
			toggleBreaksAndStop(false);
		}
        sMatlab.eval("step over", new OutputWithCheckDebuggerObserver(), 2048);
    }
    
    private void doStepOut() { 
        EnableUI(false);
		fInSimulation = true;

		if(fInAnimation){
			toggleBreaksAndStop(false);
		}
        sMatlab.eval("step out", new OutputWithCheckDebuggerObserver(), 2048);
    }
    
    private void doStepTop() {
        EnableUI(false);
		fInSimulation = true;

		if(fInAnimation){
			toggleBreaksAndStop(false);
		}
        sMatlab.eval("step top", new OutputWithCheckDebuggerObserver(), 2048);
    }
    
    private void doStepNextBlock() {
        EnableUI(false);
		fInSimulation = true;

		if(fInAnimation){
			toggleBreaksAndStop(false);
		}
        // 'step blockmth' is the command behind the next-block button.
        sMatlab.eval("step blockmth", new OutputWithCheckDebuggerObserver(), 2048);
    }

	/**
	 * Acts as continue inside the debugger and as start outside it; the start path sets
	 * fInCompilation, which doClose waits on.
	 */
	private void doStart() {

		EnableUI(false);

		if(fInDebugger){

			fInSimulation = true;

			if(fInAnimation){
				toggleBreaksAndStop(false);
			}
			sMatlab.eval("cont", new OutputWithCheckDebuggerObserver(), 2048);
		}else{
			fInCompilation = true;
			sMatlab.eval("sldebugui('Start')", new StartDebuggerObserver(), 2048);
		}
    }

	/**
	 * Flips fInAnimation and sends either 'animate stop' or 'animate' followed by the delay; with
	 * the slider at 2 the command is 'animate 1.0'.
	 */
	private void doToggleAnimate(){

		if(fInAnimation){
			sMatlab.evalNoOutput("animate stop", 2048);
			fInAnimation = false;
		}else{
			fInAnimation = true;
			sMatlab.evalNoOutput("animate " + fAnimationDelay, 2048);
		}
	}
	
    /**
     * Sets fSimulationPendingPause and polls every 50 ms for querySimulationPause to clear it. If
     * that takes too long, it clears the request itself and interrupts MATLAB. With a 1.5 s
     * animation delay the limit is passed only above 2.0 s, at 2050 ms; without animation, at 1050
     * ms.
     */
    private void doPause() {

		if(fInSimulation){
			double time=0D;

			fSimulationPendingPause=true;
			// PAUSE stays disabled until EnableUI or EnableDebugger sets it again.
			fToolbar.getTool(PAUSE).setEnabled(false);

			while(fSimulationPendingPause){
				try{
					Thread.sleep(50);
				}catch(Exception e){}

				time += 50D;

				// If the pause isn't picked up in time, interrupt MATLAB.
				if(fInAnimation){
					// In animation wait one update period plus half a second.
					if((time/1000D) > (fAnimationDelay.doubleValue() + 0.5)){
						fSimulationPendingPause = false;
						sMatlab.interrupt();
						return; // Bail!
					}
				}else{
					// Otherwise wait a single second.
					if((time/1000D) > 1.0){
						fSimulationPendingPause = false;
						sMatlab.interrupt();
						return; // Bail!
					}
				}	
			}
		}
	}

    /**
     * Does nothing outside the debugger. If a command is running, it first pauses, then waits
     * about a second for fInSimulation to clear. If it is still set, MATLAB is interrupted and
     * stop is sent without output; otherwise stop runs with the checking observer so the final
     * state is reported.
     */
    private void doStop() {
        
		boolean wasStuck = false;

		if(fInDebugger){
			if(fInAnimation){
				fAnimToggle.setState(false);
			}
			if(fInSimulation){
				double time = 0D;

				doPause();

				while(fInSimulation){
					try{
						Thread.sleep(50);
					}catch(Exception e){}

					time += 50D;

					// Wait a single second for the simulation to finish.
					if((time/1000D) > 1.0){
						wasStuck = true;
						break;
					}
				}
				if(wasStuck){
					fInSimulation = false;
					sMatlab.interrupt();
				}
			}
			// The interrupted path skips the observer, so only the steps below update the UI.
			if(wasStuck){
				sMatlab.evalNoOutput("stop");
			}else{
				sMatlab.eval("stop", new OutputWithCheckDebuggerObserver(), 2048);
			}
			fInDebugger = false;

			fStackTree.clearStackTreeDisplay();

			EnableDebugger(false);
			
		}
    }
    
    /**
     * Asks sldebugui for the current block; the observer marks it in the break column when the
     * name arrives.
     */
    private void doBreak() {

        Object[] args = { new String("GetCurrentBlock")};
        sMatlab.feval("sldebugui", args, new WatchPointDebuggerObserver(1));
        
    }
    
    /**
     * Same as doBreak, but marks the trace column.
     */
    private void doTrace() {

        Object[] args = { new String("GetCurrentBlock")};
        sMatlab.feval("sldebugui", args, new WatchPointDebuggerObserver(2));
        
    }
    
    /**
     * The probe output goes to the output tab without a state check.
     */
    private void doProbe() {
        
        sMatlab.eval("probe gcb", new OutputDebuggerObserver(), 2048);
    }
    
    /**
     * Opens the debugger topic of the Simulink help map under the doc root.
     */
    private void doHelp() {
        MLHelpServices.displayTopic(
            HelpPrefs.getDocRoot() + "/mapfiles/simulink.map", "debugger"
        );
    }
    
    /**
     * Waits about one second for a start in progress, interrupting MATLAB and sending stop without
     * output if it is still compiling; otherwise it goes through doStop. sldebugui('Close') is
     * sent in both cases.
     */
    private void doClose() {

		boolean wasStuck = false;

		// While compiling, wait up to a second for the compilation to finish
		// before interrupting it.
		if(fInCompilation){

			double time = 0D;

			while(fInCompilation){
				try{
					Thread.sleep(50);
				}catch(Exception e){}

				time += 50D;

				if((time/1000D) > 1.0){
					wasStuck = true;
					break;
				}
			}
			if(wasStuck){
				fInCompilation = false;
				sMatlab.interrupt();
			}
		}

		if(wasStuck){
			sMatlab.evalNoOutput("stop");
		}else{
			doStop();
		}

        sMatlab.evalNoOutput("sldebugui('Close')");
    }
    
    /**
     * Adds the image buttons in display order with their ids, which getTool later uses to find
     * them.
     */
    private void buildToolbar() {
        
        fToolbar = new MWToolbar(fCenter);
        String prefaceString = "/com/mathworks/toolbox/simulink/debugger/resources/";
        
        fToolbar.addImageButton(prefaceString + "step_in.gif", STEP_IN, sRes.getString("tooltip.step_in"));
        fToolbar.addImageButton(prefaceString + "step_over.gif", STEP_OVER, sRes.getString("tooltip.step_over"));
        fToolbar.addImageButton(prefaceString + "step_out.gif", STEP_OUT, sRes.getString("tooltip.step_out"));
        fToolbar.addImageButton(prefaceString + "step_top.gif", STEP_TOP, sRes.getString("tooltip.step_top"));
        fToolbar.addImageButton(prefaceString + "step.gif", STEP_NXTBLK, sRes.getString("tooltip.step_nxtblk"));
        fToolbar.addSpacer();
        fToolbar.addImageButton(prefaceString + "start.gif", START, sRes.getString("tooltip.startcontinue"));
		fToolbar.addImageButton(prefaceString + "pause.gif", PAUSE, sRes.getString("tooltip.pause")); 
        fToolbar.addImageButton(prefaceString + "stop.gif", STOP, sRes.getString("tooltip.stop"));
        fToolbar.addSpacer();
        fToolbar.addImageButton(prefaceString + "break.gif", BREAK, sRes.getString("tooltip.break"));
        fToolbar.addImageButton(prefaceString + "trace.gif", TRACE, sRes.getString("tooltip.displayIOWhenExecuted"));
        fToolbar.addSpacer();
        fToolbar.addImageButton(prefaceString + "probe.gif", PROBE, sRes.getString("tooltip.displayCurrentIO"));
		fToolbar.addSpacer();
		fToolbar.addImageButton(prefaceString + "animate.gif", TOGGLE_ANIMATE, sRes.getString("tooltip.animate"));

		// The cast assumes addImageButton created an MWButton for this id.
		fAnimToggle = (MWButton)fToolbar.getTool(TOGGLE_ANIMATE);
		fAnimToggle.setBehavior(1);
		fAnimToggle.addItemListener(this);

		fAnimPanel = new MWPanel(new FlowLayout());

		fAnimPanel.add(new MWLabel("0"));

		fAnimSlider = new SimSlider(
			SimSlider.HORIZONTAL,
			2,
			0,
			10,
			100,
			sRes.getString("tooltip.animslider")
		);
		fAnimSlider.addAdjustmentListener(this);

		fAnimPanel.add(fAnimSlider);

		// The right-hand label shows the maximum delay as the whole number 5.
		fAnimPanel.add(new MWLabel(((Integer)((int)MAX_ANIMATION_DELAY)).toString()));

		fToolbar.addComponent(fAnimPanel);		
		fToolbar.addSpacer();
        fToolbar.addImageButton(prefaceString + "help.gif", HELP, sRes.getString("tooltip.help"), fCenter);
        
        MWToolbar tempToolbar = new MWToolbar();
        
		fClose = new MWButton(sRes.getString("button.close"));
        fClose.addActionListener(this);
        tempToolbar.add(fClose);
        
        fToolbarPanel = new MWPanel(new MWBorderLayout());
        fToolbarPanel.add(fToolbar, "Center");
        fToolbarPanel.add(tempToolbar, "East");
    }
    
    /**
     * Closing the frame runs doClose. Activating it while in the debugger re-reads the model state
     * with refresh on, so breakpoint changes made in MATLAB are merged into the table.
     */
    class DebuggerWindowActivater extends MWWindowActivater{
		public DebuggerWindowActivater(Component component){
            super(component);
        }
        
        public void windowClosing(WindowEvent event){
            doClose();
        }
		
		@Override
		public void windowActivated(WindowEvent event){

			if(fInDebugger){
                Object[] args = { new String("GetModelState")};
				sMatlab.feval("sldebugui", args, new FinishedCompletionObserver(true));
			}
		}
    }
    
    public void updateWindowTitle(MWFrame frame, String title){
        // The title is the localized prefix followed by the given text.
        frame.setTitle(sRes.getString("frame.SimulinkDebugger") + title);
    }
    
    public void refreshStack() {

		fStackTree.showStackTreeDisplay();
    }
    
	/**
	 * Returns true once per pause request while a command runs and clears the request, which ends
	 * the wait in doPause. When no command is running it returns false and leaves any request in
	 * place.
	 */
	public boolean querySimulationPause(){
	
		if(fInSimulation && fSimulationPendingPause){

			fSimulationPendingPause = false;
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Seconds. fAnimationDelay is null until doSliderEvent first runs, which InitDebugger does at
	 * session start.
	 */
	public double queryAnimationDelay(){ return fAnimationDelay.doubleValue(); }
    
    /**
     * CreateDebuggerWindow makes a window frame that contains a single instance of the
     * simulink debugger panel.
     * 
     * @return MWFrame the frame that contains the debugger panel(this).
     */
    private MWFrame CreateDebuggerWindow() {
        // Shows an 800 × 400 frame at (100, 100) holding this panel; the window listener is added
        // after the frame becomes visible.
        MWFrame window = new MWFrame();
        
        window.setBounds(100, 100, 800, 400);
        window.setLayout(new MWBorderLayout());
        window.add(this, "Center");
        window.setVisible(true);
        window.addWindowListener(new DebuggerWindowActivater(this));
        
        return window;
    }
    
    
    /**
     * Factory method: creates the debugger panel and a window showing it.
     *
     * @param title text appended to the window title.
     * @return the new SimDebugger instance.
     */
    public static SimDebugger CreateSimulinkDebugger(String title){
    
        // The panel must exist before CreateDebuggerWindow can add it to a frame.
        SimDebugger debugger = new SimDebugger(); // make debugger panel
        
        MWFrame window = debugger.CreateDebuggerWindow(); // make encapsulating window frame, and stick panel in it.
        
        debugger.updateWindowTitle(window, title);  // Set the frame title up.
        
        return debugger;
    }

	public static void main(String[] args){

		// Opens a debugger window whose title ends in 'foo'.
		SimDebugger.CreateSimulinkDebugger("foo");
	}
}
