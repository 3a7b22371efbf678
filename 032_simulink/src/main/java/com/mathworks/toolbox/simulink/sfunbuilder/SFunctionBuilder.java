/*
 * Builds and runs the editor window for one S-function builder block and relays the user's edits
 * to MATLAB through feval calls to set_param, get_param and sfunctionwizard, each keyed by the
 * block handle. The constructor builds the parameter group box first, because that step creates
 * the shared SfunBuilderTreeTables widgets that the tab panels and variable tree then use. Edits
 * to the code areas and name field set an unsaved-change flag, which setAlertFlag ignores while
 * the dialog-loading flag is true. When the window loses focus, Build is pressed or the window is
 * closed, that flag and the name-changed flag decide which block parameters are written and
 * whether sfunctionwizard is told to cancel or delete.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.toolbox.dastudio.diagView.MLStyledTextLabel;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.util.Log;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

	/**
	 * The frame acts as its own listener for buttons, check boxes, the name field's document, the
	 * tab pane's mouse clicks and window focus, so each handler compares the event source against
	 * the stored components.
	 */
	public class SFunctionBuilder extends MJFrame implements ActionListener, TextListener, ItemListener, ValueListener, MouseListener, FocusListener, DocumentListener
	{
	/**
	 * Outer splitter with the parameter group box on one side and the tree-plus-tabs splitter on
	 * the other; collapse and expand take the second side out and put it back.
	 */
	private MWSplitter					  fSplitPane;
	/**
	 * Inner splitter holding the variable tree and the tab pane; the constructor puts its divider
	 * at 0.18.
	 */
	private MWSplitter					  fTabsPanelsAndTree;
	private MJScrollPane					  fJTreeList;
	/**
	 * Holds either the collapse button or the expand button, never both; actionPerformed swaps
	 * them on each toggle.
	 */
	private MJPanel						  fDynButtonPanel;
	private MJPanel						  fParameterGroupBox;
	private MJTabbedPane					  fGroupTabPanels;
	/**
	 * Window size saved at collapse time so that expand can restore the earlier height; expand
	 * reads it, so collapse has to run first.
	 */
	private Dimension					  fTempWSize; 
	private MJPanel						fIncludeCardPanel;
	private JScrollPane					fScrollPaneOutputs;
	private MJScrollPane					fScrollPaneDerivatives;
	private MJScrollPane					fScrollPaneUpdates;
	private JScrollPane					fScrollpaneExtTextArea;
	private JScrollPane					fScrollpaneIHTextArea;
	
	
	/**
	 * Static, so every instance shares it and each constructor replaces it with a new label.
	 */
	public static MWLabel				fNiceMessage;

	/**
	 * Stays -1 until a caller sets it; every feval call wraps it in a Double as the first
	 * argument.
	 */
	private double                     		fBlockHandle=-1;
	/**
	 * Passed as the last argument to every sfunctionwizard call (doBuild, doCancel, delete).
	 */
	private String				  		fAppdataName; 
	private Matlab 							fMatlab=Simulink.getSimulinkInstance();
	
	private	int							fPanelSelected = 0;
	/**
	 * Set to true once the user edits the S-function name; restoreBlkParams and windowDeactivated
	 * write name-related block parameters only when it is true.
	 */
	public 	boolean					fUpdateSfunctionName = false;
	/**
	 * Filled in asynchronously by saveInitFcn; restoreBlkParams writes it back into the block's
	 * InitFcn.
	 */
	private String 					fOriginalInitFcn = new String("");

	private static double 			fDividerValue = 0.34;
	
	/**
	 * Type codes: 0 selects the C code areas in getUserCode and moves to the build tab on Build; 1
	 * takes the other branch.
	 */
	private static final int		C_SFUN_TYPE = 0;
	
	private static final int		M_SFUN_TYPE = 1;
	/**
	 * Holds -1 until the constructor calls setSfunType, which it does before any panel is built.
	 */
	private int 					fSfun_Type =-1;
	
	
	public MJButton						fCloseButton,fHelpButton,fBuildButton ;
	private MJButton					fAdditionalMethodsButton;
	private MJDialog					fAdditionalMethodsDialog;
	/**
	 * The frame listens to this field's document, so typing here runs insertUpdate and
	 * removeUpdate.
	 */
	public MJTextField					sfName; 
	public MLStyledTextLabel			fCompileStatsTextArea;
	
	public MJTabbedPane               fBuilderTabPanel;
	public SfunBuilderTreeTables		fSFunBuilderWidgets;
	public MJTextArea	  				fExternTextArea;
	public MJTextArea					fIncludeHeaders;
	public MJTextArea					fIncludeLibraries;
	
	/**
	 * The three C code editors are created on the event thread inside the create*Panel methods,
	 * and each has a listener that marks the builder as changed.
	 */
	SyntaxTextPane 		mdlOutputsCSyntaxArea;
	SyntaxTextPane   	mdlDerivativeCSyntaxArea;
	SyntaxTextPane     	    mdlUpdateCSyntaxArea;
	public MJCheckBox   		directFeed;
	public MJCheckBox	generateTLCButton;
	public MJCheckBox	donotCompileFlagButton;
	public MJCheckBox	mexverboseButton;
	public MJCheckBox	mexDebugFlagButton;
	/**
	 * When selected, this disables generateTLCButton, and getGeneratedTLCValue then reports "0".
	 */
	private MJCheckBox	fUseSimStructButton;
	/**
	 * Both stay null until the additional-methods dialog is first opened; the flag getters report
	 * "0" while they are null.
	 */
	MJCheckBox			fMdlStart;
	MJCheckBox			fMdlTerminate;
	/**
	 * Unsaved-change flag that doClose reads to decide between cancel, prompt and delete.
	 */
	boolean 				fSfunBuilderAlert = false;
	/**
	 * While true, setAlertFlag does nothing; the constructor sets it to true, and only
	 * setDlgLoadStatus clears it.
	 */
	boolean				fDlgLoadingStatus = false;

		
	public double      getBlockHandle(){ return fBlockHandle;} 
	public void setBlockHandle(double bh) {  fBlockHandle = bh; }
	
	public void setSelectedPanelValue(int index) { fPanelSelected = index; }
	/**
	 * Returns the stored int index widened to a double.
	 */
	public double getSelectedSfunBuilderPanel() {return fPanelSelected;}

	/**
	 * Runs on the caller's thread, unlike pickPanel; any exception from setSelectedIndex, such as
	 * an out-of-range index, is swallowed and leaves the selection unchanged.
	 */
	public void selectSfunBuilderPanel(int index) {
			try {
				fBuilderTabPanel.setSelectedIndex(index);
			} 
			catch(java.lang.Exception ex) {
			}
	 
	}
	
	public void setAppDataName(String appname) { fAppdataName = appname;}
	public String getAppDataName(){ return fAppdataName; }
	
	public int getSFunType(){ return fSfun_Type; }
	public void setSfunType(int sfunType) { fSfun_Type = sfunType;}
	
	/**
	 * Keys are matched without regard to case. "tfmdlOutput" returns the outputs text only for the
	 * C type and returns "" otherwise; "tfmdlUpdate" and "tfmdlDerivative" return their area's
	 * text whatever the type; any other key returns "".
	 */
	public String getUserCode(String whichArea) { 
		String userCode = "";
		if(whichArea.equalsIgnoreCase("tfmdlOutput")) { 
		if(getSFunType() == C_SFUN_TYPE) 
				userCode = mdlOutputsCSyntaxArea.getText();
			}
		else
			if(whichArea.equalsIgnoreCase("tfmdlUpdate")) userCode = mdlUpdateCSyntaxArea.getText();
			else if (whichArea.equalsIgnoreCase("tfmdlDerivative") )  userCode = mdlDerivativeCSyntaxArea.getText();
		return userCode;
	}	    
	/**
	 * Runs later on the event thread and checks for null because the Cancel button is only created
	 * by makeButtonsPanel, which the constructor itself defers to the event thread.
	 */
	public void updateCloseButton(final String label) { 
		  SwingUtilities.invokeLater(new Runnable() { 
			public void run() { 
				if(fCloseButton != null) 
				{ 
					fCloseButton.setLabel(label);		
					fCloseButton.repaint();
				}
			}
		        });					
	}	
	
	/**
	 * Deferred to the event thread; a call made before makeTabsPanel has run does nothing.
	 */
	public void pickPanel(final int index) {
		  SwingUtilities.invokeLater(new Runnable() { 
			public void run() { 
				if(fBuilderTabPanel != null) 
				   fBuilderTabPanel.setSelectedIndex(index);
			}
		   });					
	}

	
	/**
	 * The sample-time combo changes only for whichST 0, 1 or 2, and any other value keeps its
	 * current choice; updateSampleTime is queued so that it runs after the text and combo values
	 * set here.
	 */
	public void setSettingsPanel(final String sfDSs,final String sfOICs,final String sfCSs,final String sfIPs,final String sfParams,final String sfDSt, final int whichST) { 
		fSFunBuilderWidgets.fDiscreteStatesValue.setText(sfDSs);
		fSFunBuilderWidgets.fDiscreteStatesICValue.setText(sfOICs);
		fSFunBuilderWidgets.fContinuousStatesValue.setText(sfCSs);
		fSFunBuilderWidgets.fContinuousStatesICValue.setText(sfIPs);
		fSFunBuilderWidgets.fSfunParamsValue.setText(sfParams);
		if(whichST  >= 0 && whichST  < 3 ) { 
			fSFunBuilderWidgets.fSampleTime.setSelectedIndex(whichST);
		}
		fSFunBuilderWidgets.fSampleTimeDiscreteValue.setText(sfDSt);
		SwingUtilities.invokeLater(new Runnable() { 
			public void run() { 
				fSFunBuilderWidgets.updateSampleTime(false);
			}
		});
	}
	
	public void setLibraryPanel(final String sfExtern,final String sfInclude,final String sfLibraries) {		
		fExternTextArea.setText(sfExtern);
		fIncludeHeaders.setText(sfInclude);
		fIncludeLibraries.setText(sfLibraries);
	} 

	/**
	 * Setting the three code areas fires their document listeners, which mark the builder as
	 * changed, so the flag is cleared straight after to treat loaded code as saved. The check-box
	 * states are applied later on the event thread.
	 */
	public void setMethodsPanel(final String sfOutput,final String sfUpdate,final String dDifferentiateMethod, final boolean generateTLC, final boolean directfeedVal, final boolean simstructEnabled,final boolean showCompileSteps,final boolean createDebugMex,final boolean dontCompileFlag){ 
		mdlOutputsCSyntaxArea.setText(sfOutput);
		mdlUpdateCSyntaxArea.setText(sfUpdate);
		mdlDerivativeCSyntaxArea.setText(dDifferentiateMethod);
		setAlertFlag(false);

		SwingUtilities.invokeLater(new Runnable()	{
			public void run() {
				generateTLCButton.setSelected(generateTLC);
				
				directFeed.setSelected(directfeedVal);
				
				fUseSimStructButton.setSelected(simstructEnabled);

				// Matches the SimStruct rule in actionPerformed: TLC generation can be changed
				// only while SimStruct use is off.
				generateTLCButton.setEnabled(!simstructEnabled);

				mexverboseButton.setSelected(showCompileSteps);
				mexDebugFlagButton.setSelected(createDebugMex);
				donotCompileFlagButton.setSelected(dontCompileFlag);
			}
		});
	
	}
	public boolean isUseSimStructSelected() { return fUseSimStructButton.isSelected(); }
	/**
	 * Reports "0" whenever the box is disabled, even if it is ticked; for example, ticked with
	 * SimStruct selected gives "0".
	 */
	public String getGeneratedTLCValue() { 
		if(generateTLCButton.isEnabled()) return  generateTLCButton.isSelected() ? "1" : "0"; 
		else
			return "0";
	}
	/**
	 * The flag getters return "1" or "0" strings ready to pass to MATLAB.
	 */
	public String getSimStructValue() { 
		return  fUseSimStructButton.isSelected() ? "1" : "0";
	}
	public String getShowCompileStepsValue() {	
		return mexverboseButton.isSelected() ? "1" : "0";
	}	
	public String getMexDebugValue() {	
		return mexDebugFlagButton.isSelected() ? "1" : "0";
	}
	public String getSaveCodeValue() {	 	
		return donotCompileFlagButton.isSelected() ? "1" : "0";
	}
	public SfunBuilderTreeTables getBuilderPortsPanel() {return fSFunBuilderWidgets;}	
	private String getMDLStartFlag() 
	{
		if (fMdlStart == null) 
		{
			return "0";
		}
		return fMdlStart.isSelected() ? "1" : "0";
	}
	
	private String getMLDTerminateFlag() 
	{
		if (fMdlTerminate == null) 
		{
			return "0";
		}
		return fMdlTerminate.isSelected() ? "1" : "0";
	}
	
	/**
	 * Order is fixed: start flag first, terminate flag second.
	 */
	public String[] getMethodsFlag() {
		String[] flag= { getMDLStartFlag(), getMLDTerminateFlag() };
		return flag;
	}
	/**
	 * The document listener is removed around setText so that this programmatic change does not
	 * run insertUpdate or removeUpdate, which would call set_param and change the flags. The Build
	 * button is enabled only for a non-empty name, and that state is applied later on the event
	 * thread.
	 */
	public void updateBuildButton(final String sfunctionName){ 
		sfName.getDocument().removeDocumentListener(this);
		sfName.setText(sfunctionName);
		SwingUtilities.invokeLater(new Runnable()	{
			public void run() {
				if(sfunctionName.length() > 0) 
					fBuildButton.setEnabled(true);
				else
				fBuildButton.setEnabled(false);
			}
		});
		sfName.getDocument().addDocumentListener(this);
	}

	/**
	 * Asks MATLAB for the block's InitFcn without waiting; the reply replaces fOriginalInitFcn
	 * only if it is non-null, so until it arrives the field keeps its earlier value.
	 */
	public void saveInitFcn() {
		Object[] varargout1 = {new Double(fBlockHandle),"InitFcn"};
		
        CompletionObserver comobj = new CompletionObserver() {
		    public void completed(int nargout, Object result) {
		        String saveInitFcn = (String)result;
				if(saveInitFcn != null) {
					fOriginalInitFcn = saveInitFcn;
				}
		    }
		};		
		fMatlab.feval("get_param",varargout1,comobj); 
	}
		
	/**
	 * Returns null if the widgets throw.
	 */
	public String getDelimitedParameterString() {
		String paramRv =null;
		try {
			paramRv = fSFunBuilderWidgets.getDelimitedParameterString();
		}		
		catch(Exception except) { }
		return paramRv;
	}
		 
	/**
	 * Any exception from the widgets is swallowed, so the caller gets no sign of failure.
	 */
	public void doSetParameters(boolean flag)	{
		try {
		   fSFunBuilderWidgets.doJSetParameters(flag); 
		}
		catch(Exception except) { }    
	}
		
	public void doSetParameters()	{
		try {
		   fSFunBuilderWidgets.doJSetParameters();
		}
		catch(Exception except) { }    
	}
		    
	/**
	 * Drops the references to the text areas and widgets and requests garbage collection; methods
	 * that use these fields must not be called afterwards.
	 */
	public void SFbuilderTerminate() { 
		fExternTextArea = null;
		fIncludeHeaders = null;
		fIncludeLibraries = null;
		fSFunBuilderWidgets = null;
		mdlOutputsCSyntaxArea = null;
		mdlDerivativeCSyntaxArea  = null;
		mdlUpdateCSyntaxArea = null;
		System.gc();
	} 

 /**
  * Only after a name edit: writes the current name to FunctionName and puts back the InitFcn saved
  * by saveInitFcn, replacing the command that windowDeactivated installs.
  */
 public void restoreBlkParams() 
   {
	 if(fUpdateSfunctionName == true) {
		Object[]  varargout = { new Double(fBlockHandle), "FunctionName",sfName.getText()};
		fMatlab.feval("set_param",varargout,(CompletionObserver)null); 			

		Object[] varargout1 = { new Double(fBlockHandle), "InitFcn",fOriginalInitFcn };
		fMatlab.feval("set_param",varargout1,(CompletionObserver)null); 

	}
   }
	/**
	 * Three outcomes. If Build is enabled and there are unsaved changes, sfunctionwizard gets
	 * doCancel. If Build is disabled (empty name) and there are changes, the user is asked first.
	 * With no changes, the block data is deleted.
	 */
	public void doClose() {
				
		restoreBlkParams();
		fSFunBuilderWidgets.doJMaskDisplay();
		
		boolean deleteBlkData = false;
			 	
		if((fBuildButton.isEnabled() == true && getSfunBuilderAlertFlag() == true) )
		{
			Object[]  varargout = { new Double(fBlockHandle), "doCancel",this,getAppDataName()  };
            fMatlab.feval("sfunctionwizard",varargout,(CompletionObserver)null); 			
		} 
        else
        	if((fBuildButton.isEnabled() == false && getSfunBuilderAlertFlag() == true) )
        	{
        		MJOptionPane mj = new MJOptionPane();
        		
				String[] buttonNames = {MJOptionPane.CANCEL_STRING,MJOptionPane.DONT_SAVE_STRING};
				
				// The returned index refers to buttonNames, so 1 means the don't-save choice and
				// leads to deletion; 0, or closing the prompt, leaves the window open with nothing
				// deleted.
				int option = mj.showOptionDialog(this, sRes.getString("alertDialogMsg.line1") + sRes.getString("alertDialogMsg.line2") 
						+ sRes.getString("alertDialogMsg.line3") , sRes.getString("alertDialogTitle"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttonNames,buttonNames[0]);
				
				if(option == 1) deleteBlkData = true;
													
        	}
        	else
        		deleteBlkData = true;
        	// Reached in both the no-changes case and the don't-save case.
        	if(deleteBlkData== true) {
        		Object[]  varargout = { new Double(fBlockHandle), "delete",this,getAppDataName()  };
        		fMatlab.feval("sfunctionwizard",varargout,(CompletionObserver)null);
        	}
    }
	    
    public void valueChanged(ValueEvent e) {
		Object obj = e.getSource();
    }


    /**
     * When text is added and the name is non-empty, the name is sent to the block's
     * SfunBuilderFcnName and Build is enabled; unlike removeUpdate, this path leaves the
     * unsaved-change flag alone.
     */
    public void insertUpdate(DocumentEvent de) {
		if(sfName.getText().length()>0) { 
			Object[] varargin = {new Double(fBlockHandle),"SfunBuilderFcnName",sfName.getText()};
			fMatlab.feval("set_param",varargin,(CompletionObserver)null);				

		   fBuildButton.setEnabled(true);
		   fUpdateSfunctionName = true;
		}
		else
			fBuildButton.setEnabled(false);
	
    }

    /**
     * After a deletion, the unsaved-change flag follows whether any name is left, and the name is
     * sent to the block even when it is empty.
     */
    public void removeUpdate(DocumentEvent de) {
		if(sfName.getText().length()>0) { 
			fBuildButton.setEnabled(true);        
			setAlertFlag(true);
			fUpdateSfunctionName = true;
		}
		else
		{ 
			fBuildButton.setEnabled(false);        
			setAlertFlag(false);
		}
		Object[] varargin = {new Double(fBlockHandle),"SfunBuilderFcnName",sfName.getText()};
		fMatlab.feval("set_param",varargin,(CompletionObserver)null);				
			
    }

    public void changedUpdate(DocumentEvent de) {
    }

    /**
     * A single handler for all buttons and the SimStruct box; the collapse/expand, Build,
     * additional-methods, close/help and SimStruct checks are separate if statements, so only the
     * branch that matches the source does anything.
     */
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	
	if( source== fSFunBuilderWidgets.fCollapseButton) 
	{
		 // Collapse: saves the size, takes the tree-plus-tabs splitter out of the outer splitter,
		 // puts the expand button in place and shrinks the window to 300 pixels high.
		 fTempWSize  =  getSize();

		 fSplitPane.remove(fTabsPanelsAndTree);				
		 fSplitPane.setDividerLocation(1.0);
		 fDynButtonPanel.remove(SFunctionBuilder.this.fSFunBuilderWidgets.fCollapseButton);
		 fDynButtonPanel.add(SFunctionBuilder.this.fSFunBuilderWidgets.fExpandButton);
		 setSize(fTempWSize.width,300);	
 		 fBuilderTabPanel.repaint();
		 validate();
		
	 }
	 else {
		
		if( source== fSFunBuilderWidgets.fExpandButton) 
		{
				// Expand: puts both splitter sides back, sets the divider to 0.3 and restores the
				// height saved at collapse while keeping the current width.
				Dimension nDim =  getSize();
				fSplitPane.setFirstComponent(fParameterGroupBox);
				fSplitPane.setSecondComponent(fTabsPanelsAndTree);
				fSplitPane.setDividerLocation(0.3);
				setSize(nDim.width,fTempWSize.height);
				
				fDynButtonPanel.remove(SFunctionBuilder.this.fSFunBuilderWidgets.fExpandButton);
				fDynButtonPanel.add(SFunctionBuilder.this.fSFunBuilderWidgets.fCollapseButton);

 		        fBuilderTabPanel.repaint();

				validate();

		}
	        
		}
		if(source == fBuildButton) {
			// Ends any open table cell edits so that values typed but not yet committed are
			// included in the parameters sent below.
			fSFunBuilderWidgets.stopAllTableCellEditings();
			fSFunBuilderWidgets.stopFixptTableCellEditings();
			
			if(getSFunType() == M_SFUN_TYPE)
			{
				System.out.println("eML code generation not yet supported");
			}
			else { 
				// Index 6 is the build-info tab, the seventh tab added by makeTabsPanel.
				fBuilderTabPanel.setSelectedIndex(6);	
			}
			
			setSelectedPanelValue(fBuilderTabPanel.getSelectedIndex());
			fBuilderTabPanel.repaint();
			
			Object[] varargout1 = {new Double(fBlockHandle),"doBuild",SFunctionBuilder.this,getAppDataName()};
			
			CompletionObserver comobj = new CompletionObserver() {
				public void completed(int nargout,Object s1) {
					String sfname = (String) s1;
					if(sfname != null) {
					}
				}
			};
			// The build request is sent without waiting, so doSetParameters below can run before
			// MATLAB has finished it.
			fMatlab.feval("sfunctionwizard",varargout1,comobj);				
		
			doSetParameters();
			
			// single quotes are doubled so the name stays inside the MATLAB string literal
			String sfname = sfName.getText().replace("'", "''");
			// Installs a PreSaveFcn that sets FunctionName when the model is saved, wrapped in try
			// so that an error does not stop the save; for example, the name a'b is written as
			// 'a''b'.
			String   sfunCmd = "try, set_param(gcb,'FunctionName','" + sfname + "'), end";
			Object[] varargin = {new Double(getBlockHandle()),"PreSaveFcn",sfunCmd};
			fMatlab.feval("set_param",varargin,(CompletionObserver)null);				
			}
		if(source == fAdditionalMethodsButton){ 
			OpenAdditionalMethodsDialog();
		}
		if(source == fCloseButton) {
				doClose(); 			
		}
		else {
			// Opens the S-function builder topic from the help map under the documentation root.
			if(source ==  fHelpButton) {
				MLHelpServices.displayTopic(HelpPrefs.getDocRoot()+"/mapfiles/simulink.map",
										"sfunctionbuilder");					
			}
		} 
		// Keeps TLC generation available only while SimStruct use is off.
		if(source == fUseSimStructButton) { 
			generateTLCButton.setEnabled(!fUseSimStructButton.isSelected());
		}
    }  
	
	/**
	 * Any AWT text change from a source this frame listens to marks the builder as changed, unless
	 * loading is in progress.
	 */
	public void textValueChanged(TextEvent te) {
	    Object source = te.getSource();
		setAlertFlag(true);
    }

	public void focusGained(FocusEvent fe) {
	    Object source = fe.getSource();
    }

	public void focusLost(FocusEvent fe) {
	    Object source = fe.getSource();
		
    }

    /**
     * Clicking the tab strip ends open table edits so that values are committed when the user
     * switches tabs.
     */
    public void mouseClicked(MouseEvent me) {
		Object source = me.getSource();
		
		
		if(source == fBuilderTabPanel) {
			fSFunBuilderWidgets.stopAllTableCellEditings();
		}
    }

    public void mouseMoved(MouseEvent me) {
    }
    public void mouseDragged(MouseEvent me) {
    }
    public void mouseEntered(MouseEvent me) {
    }
    public void mouseExited(MouseEvent me) {
    }
    public void mousePressed(MouseEvent me) {
    }
    public void mouseReleased(MouseEvent me) {
    }
	/**
	 * Deferred to the event thread; if the state really changes, itemStateChanged then relabels
	 * the Build button.
	 */
	public void selectDoNoCompileButton(final boolean flag) { 
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				donotCompileFlagButton.setSelected(flag);
			}
		});
    }

    /**
     * The Build button shows the Save label while source-only generation is ticked and the Build
     * label otherwise; the label change is queued on the event thread.
     */
    public void itemStateChanged(ItemEvent ie) { 
		Object source = ie.getSource();
		
		if(source == donotCompileFlagButton) {
			if(donotCompileFlagButton.isSelected()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
							fBuildButton.setText(sRes.getString("pGroupBox.Save"));
							fBuildButton.repaint();
					
					}
				});				
			}else{ 
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
							fBuildButton.setText(sRes.getString("pGroupBox.Build"));			
							fBuildButton.repaint();			
					}
				});
			}
		}
    }
    public void setDlgLoadStatus(boolean flag) {fDlgLoadingStatus = flag;}
	/**
	 * Ignored while the dialog is loading, so text set during loading is not counted as a user
	 * change.
	 */
	public void setAlertFlag(boolean flag) {
		if(fDlgLoadingStatus == true) return;
		fSfunBuilderAlert = flag;
	}	
    public boolean getSfunBuilderAlertFlag() { return fSfunBuilderAlert;}
    
	/*
	 *  Localization
	 */
	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.sfunbuilder.resources.RES_SfunBuilder");

	

	/*
	 *  Build SFunction when action is 0
	 */
	private void doBuild(int action){	

		// Only action 0 sends a build request, without waiting for a result; any other value does
		// nothing.
		if(action == 0) {
			Object[] varargout1 = {new Double(fBlockHandle),"doBuild",SFunctionBuilder.this,getAppDataName()};
			fMatlab.feval("sfunctionwizard",varargout1,(CompletionObserver)null);				
		}
	}

	/*
	 *  Create Additional Methods Dialog
	 */
	private void OpenAdditionalMethodsDialog(){
		// The dialog is created once and reused, so the start and terminate choices persist
		// between openings. It is modal, so show blocks until Close disposes it.
		if ( fAdditionalMethodsDialog == null ){

			fAdditionalMethodsDialog = 	new MJDialog(this,this.getTitle(),true );
			fAdditionalMethodsDialog.setSize(300,150);
			MJPanel methodsPanel =  new MJPanel( );
			methodsPanel.setBorder( new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),sRes.getString("methodsDialog.Select")));
			methodsPanel.setLayout( new GridLayout (2,1));

			fMdlStart = new MJCheckBox (sRes.getString("methodsDialog.StartFcn"));
			fMdlStart.setSelected(false);
			fMdlStart.addActionListener ( new ActionListener(){public void actionPerformed(ActionEvent e) {				}});
			fMdlTerminate = new MJCheckBox (sRes.getString("methodsDialog.TerminateFcn"));
			fMdlTerminate.setSelected(false);

			MJPanel buttonPanel = new MJPanel (new FlowLayout(FlowLayout.RIGHT) );
			MJButton okButton = new MJButton ( sRes.getString("methodsDialog.Close"));

			okButton.addActionListener( new ActionListener(){ 
				public void actionPerformed(ActionEvent e) {	
					fAdditionalMethodsDialog.dispose();
				}
			});
			buttonPanel.add(okButton);
			methodsPanel.add(fMdlStart);
			methodsPanel.add(fMdlTerminate);

			fAdditionalMethodsDialog.getContentPane().add(methodsPanel,BorderLayout.NORTH);
			fAdditionalMethodsDialog.getContentPane().add(buttonPanel,BorderLayout.SOUTH);

			fAdditionalMethodsDialog.show();
		} else {
			fAdditionalMethodsDialog.show();
		}
	}
	/*
	 *  Add Components to Panel as Grid Bag
	 *
	 */
	private void addComponent(Container container, Component component, int gridx, int gridy,
			double weightx, double weighty, int gridwidth, int gridheight, int fill,
			Insets insets, int anchor)	{

		// The container must already use GridBagLayout, or the cast throws; a new constraints
		// object is built for each call.
		GridBagLayout  layout = (GridBagLayout) container.getLayout();
		GridBagConstraints constraints = new GridBagConstraints ();
		constraints.gridx		= gridx;
		constraints.gridy		= gridy;
		constraints.gridwidth	 = gridwidth;
		constraints.gridheight	= gridheight;
		constraints.weightx	 = weightx;
		constraints.weighty	 = weighty;
		constraints.fill		 = fill;
		constraints.insets	 = insets;
		constraints.anchor	 = anchor;
		container.add(component,constraints);

	}

	/*
	 * Create Bottom Panel (Cancel and Help buttons).
	 *
	 */
	private MJPanel makeButtonsPanel(){		
		MJPanel buttonsPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
		
		fHelpButton = new MJButton("  "+sRes.getString("buttons.Help")+"  ");
		fHelpButton.setHorizontalTextPosition(SwingConstants.CENTER);
		fHelpButton.addActionListener(this);
	
		fCloseButton=new MJButton(" "+sRes.getString("buttons.Cancel")+" ");

		fCloseButton.addActionListener(this);
		
		buttonsPanel.add(fCloseButton);
		buttonsPanel.add(fHelpButton);
		return buttonsPanel;
	}

	/*
	 *  Create Parameter Group Box with the S-function name field and the build button
	 *
	 */
	private MJPanel makeParameterGroupBox(int sfunType)
	{
		MJPanel pGroupBox = new MJPanel();
		pGroupBox.setLayout(new BorderLayout (0,0));
		pGroupBox.setBorder(new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),sRes.getString("pGroupBox.params")));

		MJPanel gridPanel = new MJPanel();
		gridPanel.setLayout ( new GridLayout(1,2));

		MJPanel pSfunParamsGroupBox = new MJPanel();
		pSfunParamsGroupBox.setLayout(new GridBagLayout ());

		MJPanel pButtonGroupBox = new MJPanel();
		pButtonGroupBox.setLayout(new GridLayout(1,1));

		fBuildButton = new MJButton( "  " + sRes.getString("pGroupBox.Build") + " ");

		fBuildButton.setEnabled(true);
		fBuildButton.setSize(100,35);
		fBuildButton.addActionListener(this);

		MJLabel fLabel = new MJLabel(sRes.getString("pGroupBox.sfname"));
		
		sfName = new MJTextField(17);
		sfName.getDocument().addDocumentListener(this);
		MJPanel buttonPanel = new MJPanel();
		buttonPanel.setLayout(new FlowLayout (FlowLayout.RIGHT));
		buttonPanel.add(fBuildButton);

		
		fDynButtonPanel = new MJPanel(); 
		fDynButtonPanel.setLayout( new FlowLayout (FlowLayout.RIGHT));
		
		// Gives the widgets a back-reference to this frame, which they can use to reach its public
		// methods.
		fSFunBuilderWidgets = new SfunBuilderTreeTables(getSFunType()) ;
		fSFunBuilderWidgets.setSFunctionBuilderPanel(this);
		
		fSFunBuilderWidgets.fCollapseButton.addActionListener(this);
		fSFunBuilderWidgets.fExpandButton.addActionListener(this);

		fDynButtonPanel.add(fSFunBuilderWidgets.fCollapseButton);
		
		// The label has no weight and the name field has weightx 1 and horizontal fill, so on
		// resize only the field widens.
		addComponent(pSfunParamsGroupBox,fLabel,0,0,0,0,1, 1,0,new Insets(2,2,2,35),GridBagConstraints.NORTHWEST);
		addComponent(pSfunParamsGroupBox,sfName,  1,0,1,0,1,1,GridBagConstraints.HORIZONTAL ,new Insets(2,2,2,2),GridBagConstraints.NORTHWEST);

				
		pButtonGroupBox.add(buttonPanel);

		gridPanel.add(pSfunParamsGroupBox);
		gridPanel.add(pButtonGroupBox);
		gridPanel.add(pButtonGroupBox);
		
		
		pGroupBox.add(gridPanel,BorderLayout.NORTH);
		pGroupBox.add(fSFunBuilderWidgets.fParametersDeployJPanel,BorderLayout.CENTER);		
		pGroupBox.add(fDynButtonPanel,BorderLayout.SOUTH);
		return pGroupBox;
	}
 

	/**
	 * Left side holds the libraries area; right side stacks the include-headers area above the
	 * extern-declarations area, under a message strip.
	 */
	private MJPanel createLibraryPanel(){
		MJPanel includeExternPanel = new MJPanel();
		MJPanel librariesPanel;
		MJPanel iheaderPanel;
		MJPanel ieTypePanel;
		MJPanel externTypePanel;
		includeExternPanel.setLayout(new GridLayout(1,2));
		iheaderPanel = new MJPanel();
		iheaderPanel.setLayout(new GridLayout(2,1));
		iheaderPanel.setBorder(new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),sRes.getString("tPanel.includeExternLabel")));
		
		librariesPanel = new MJPanel();
		librariesPanel.setLayout(new GridLayout(0,1));
		librariesPanel.setBorder(new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),sRes.getString("tPanel.iHPanel")));
		fIncludeLibraries = new MJTextArea();
		fIncludeLibraries.setText("");
		// All three text areas use a 13-point monospaced font so that pasted code and paths line
		// up.
		fIncludeLibraries.setFont(new Font("Monospaced", Font.PLAIN, 13));
		librariesPanel.add(new JScrollPane(fIncludeLibraries,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));

		ieTypePanel = new MJPanel(new BorderLayout(0,0));
				
		MJLabel  ieLabel = new MJLabel(sRes.getString("tPanel.includesLabel"));
		fIncludeHeaders = new MJTextArea();
		fScrollpaneIHTextArea = new JScrollPane(fIncludeHeaders);
		fIncludeHeaders.setFont(new Font("Monospaced", Font.PLAIN, 13));
		ieTypePanel.add(ieLabel,BorderLayout.NORTH);
		ieTypePanel.add(fScrollpaneIHTextArea,BorderLayout.CENTER);

		externTypePanel = new MJPanel(new BorderLayout(0,0));
		
		MJLabel  externFileLabel = new MJLabel(sRes.getString("tPanel.externLabel"));
		String alertString = new String(sRes.getString("tPanel.extmessage.line1") + sRes.getString("tPanel.extmessage.line2"));
		MWLabel  fieldAlertMessage = new MWLabel(alertString);
		MJPanel messagePanel = new MJPanel();
		messagePanel.setLayout(new GridLayout(1,0));
		messagePanel.add(fieldAlertMessage);
		messagePanel.setBorder(new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),""));

		fExternTextArea = new MJTextArea();
		fExternTextArea.setText("");
		fScrollpaneExtTextArea = new JScrollPane(fExternTextArea,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		fExternTextArea.setFont(new Font("Monospaced", Font.PLAIN, 13));
 
		externTypePanel.add(externFileLabel,BorderLayout.NORTH);
		externTypePanel.add(fScrollpaneExtTextArea,BorderLayout.CENTER);

		iheaderPanel.add(ieTypePanel);
		iheaderPanel.add(externTypePanel);
		
		includeExternPanel.add(librariesPanel);

		includeExternPanel.add(iheaderPanel);
			

		fIncludeCardPanel = new MJPanel(new BorderLayout (0,0));
		fIncludeCardPanel.add(messagePanel,BorderLayout.NORTH);
		fIncludeCardPanel.add(includeExternPanel,BorderLayout.CENTER);
	

		return fIncludeCardPanel;
	}

	private MJPanel createOutputPanel(){

		MJPanel outputsSubPanel;
		MJPanel descriptionPanel;
		TitledBorder tBorder =  new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),sRes.getString("tPanel.Codedescription"));

		descriptionPanel = new MJPanel();	
		descriptionPanel.setLayout(new GridLayout(0,1));
		descriptionPanel.setBorder(tBorder);
		
		
		String labelMessage = new String (sRes.getString("tPanel.outputs.line1") + sRes.getString("tPanel.outputs.line2") + sRes.getString("tPanel.outputs.line3"));

		MWLabel  fOutputsDescription = new MWLabel(labelMessage);
		descriptionPanel.add(fOutputsDescription,BorderLayout.CENTER);
		
		try {
			// The editor is built and wired on the event thread, and the method waits for that. If
			// it fails, the error is logged and the panel is still assembled.
			AWTUtilities.invokeAndWait(new Runnable (){
			public void run() {
				mdlOutputsCSyntaxArea  =  new SyntaxTextPane();
				mdlOutputsCSyntaxArea.registerEditorKit(
					"text/x-c++",
					new SfunBuilderDefaultCPPKit()
					);
				
				mdlOutputsCSyntaxArea.setContentType("text/x-c++");
				mdlOutputsCSyntaxArea.getDocument().addDocumentListener(
					new DocumentListener() {
							// Both inserts and removals mark the builder as changed;
							// attribute-only changes do not.
							public void insertUpdate(DocumentEvent de) { setAlertFlag(true); }
							public void removeUpdate(DocumentEvent de) { setAlertFlag(true); }
							public void changedUpdate(DocumentEvent de) { }
						});
					
				fScrollPaneOutputs = new JScrollPane(mdlOutputsCSyntaxArea);
				
			    }
			});
		} catch (java.lang.Throwable e) {
			Log.logThrowable(e);
		}
		MJPanel directfeedPanel;
		directfeedPanel = new MJPanel(new FlowLayout (FlowLayout.LEFT));

		directFeed = new MJCheckBox(sRes.getString("tPanel.directFeed"));

		// Direct feedthrough is ticked by default; setMethodsPanel can override it later.
		directFeed.setSelected(true);

		directfeedPanel.add(directFeed);

		outputsSubPanel = new MJPanel (new BorderLayout (0,0));
	
		outputsSubPanel.add(descriptionPanel,BorderLayout.NORTH);
		outputsSubPanel.add(fScrollPaneOutputs,BorderLayout.CENTER);
		outputsSubPanel.add(directfeedPanel,BorderLayout.SOUTH);

		return outputsSubPanel;
	}

	private MJPanel createDerivativesPanel(int s_type){
				
		MJPanel derivPanel = new MJPanel ( new BorderLayout (0,0));
		String labelMessage;

		MJPanel descriptionPanel;
		TitledBorder tBorder =  new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),sRes.getString("tPanel.Codedescription"));

		descriptionPanel = new MJPanel();	
		descriptionPanel.setLayout(new GridLayout(0,1));
		descriptionPanel.setBorder(tBorder);
				
	
		labelMessage = new String (sRes.getString("tPanel.derivatives.line1") + sRes.getString("tPanel.derivatives.line2") + sRes.getString("tPanel.derivatives.line3")+ sRes.getString("tPanel.derivatives.line4"));
	
		MWLabel  fDerivativesDescription = new MWLabel(labelMessage);
		
		descriptionPanel.add(fDerivativesDescription,BorderLayout.WEST);

		try {
			// Built on the event thread and waited for, in the same way as the outputs editor.
			AWTUtilities.invokeAndWait(new Runnable (){
			public void run() {
			
				mdlDerivativeCSyntaxArea  =  new SyntaxTextPane();
				mdlDerivativeCSyntaxArea.registerEditorKit(
					"text/x-c++",
					new SfunBuilderDefaultCPPKit()
					);
				
				mdlDerivativeCSyntaxArea.setContentType("text/x-c++");
				mdlDerivativeCSyntaxArea.getDocument().addDocumentListener(
					new DocumentListener() {
							public void insertUpdate(DocumentEvent de) { setAlertFlag(true); }
							public void removeUpdate(DocumentEvent de) { setAlertFlag(true); }
							public void changedUpdate(DocumentEvent de) { }
						});
				
			    fScrollPaneDerivatives = new MJScrollPane(mdlDerivativeCSyntaxArea);
			}
		});

		} catch (java.lang.Throwable e) {
			Log.logThrowable(e);
		}
		derivPanel.add(descriptionPanel,BorderLayout.NORTH);
		derivPanel.add(fScrollPaneDerivatives,BorderLayout.CENTER);

		return derivPanel;
	}

	private MJPanel createUpdatePanel(int s_type){
				
		MJPanel updatePanel;

		String labelMessage;

		MJPanel descriptionPanel;
		TitledBorder tBorder =  new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),sRes.getString("tPanel.Codedescription"));

		descriptionPanel = new MJPanel();	
		descriptionPanel.setLayout(new GridLayout(0,1));
		descriptionPanel.setBorder(tBorder);
				
		labelMessage = new String(sRes.getString("tPanel.updates.line1") + sRes.getString("tPanel.updates.line2") + sRes.getString("tPanel.updates.line3") + sRes.getString("tPanel.updates.line4"));
	
	
		MWLabel  fUpdatesDescription = new MWLabel(labelMessage);
		descriptionPanel.add(fUpdatesDescription,BorderLayout.WEST);
		
		try {
			// Built on the event thread and waited for, in the same way as the other two editors.
			AWTUtilities.invokeAndWait(new Runnable (){
			public void run() {
			
			
				mdlUpdateCSyntaxArea  =  new SyntaxTextPane();
				mdlUpdateCSyntaxArea.registerEditorKit(
					"text/x-c++",
					new SfunBuilderDefaultCPPKit()
					);
				
				mdlUpdateCSyntaxArea.setContentType("text/x-c++");
				mdlUpdateCSyntaxArea.getDocument().addDocumentListener(
					new DocumentListener() {
							public void insertUpdate(DocumentEvent de) { setAlertFlag(true); }
							public void removeUpdate(DocumentEvent de) { setAlertFlag(true); }
							public void changedUpdate(DocumentEvent de) { }
						});
					
				
				
			    fScrollPaneUpdates  = new MJScrollPane(mdlUpdateCSyntaxArea);

			}
		});

		} catch (java.lang.Throwable e) {
			Log.logThrowable(e);
		}
		
		updatePanel = new MJPanel (new BorderLayout (0,0));
			
		updatePanel.add(descriptionPanel,BorderLayout.NORTH);
		updatePanel.add(fScrollPaneUpdates,BorderLayout.CENTER);
		return updatePanel;
		
	}

	/**
	 * The order of the tabs fixes their indices, which pickPanel, selectSfunBuilderPanel and the
	 * Build handler (index 6) depend on; fSFunBuilderWidgets must already exist.
	 */
	private MJTabbedPane makeTabsPanel()
    	{
		fBuilderTabPanel = new  MJTabbedPane(SwingConstants.TOP);
		fBuilderTabPanel.setAutoscrolls(true);
				
		// The settings panel starts with zero counts and parameters and an inherited sample time;
		// setSettingsPanel replaces these later.
		fBuilderTabPanel.addTab(sRes.getString("tPanel.init"),fSFunBuilderWidgets.CreateSettingsPanel("0","0","0","0","0","Inherited",""));
		fBuilderTabPanel.addTab(sRes.getString("tPanel.dataprops"),fSFunBuilderWidgets.fPortsConfigPanel);	
		fBuilderTabPanel.addTab(sRes.getString("tPanel.libraries"),createLibraryPanel());
		fBuilderTabPanel.addTab(sRes.getString("tPanel.outputs"),createOutputPanel());
		fBuilderTabPanel.addTab(sRes.getString("tPanel.ContinuousDerivatives"),createDerivativesPanel(getSFunType()));
		fBuilderTabPanel.addTab(sRes.getString("tPanel.discupdate"),createUpdatePanel(getSFunType()));
		
		MJPanel   compilePanel	     =  new MJPanel(new BorderLayout (0,0));
		MJPanel   compileStatsPanel  =  new MJPanel(); 
		MJPanel   compileOptionsPanel=  new MJPanel(); 
		MJPanel   mexPanel;
	
		TitledBorder ccBorder = new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),sRes.getString("tPanel.Compilationdiagnostics"));		
		MJPanel   tlcPanel;
		MJPanel   SimStructPanel;

		compileStatsPanel.setBorder(ccBorder);
		compileStatsPanel.setLayout(new GridLayout(0,1));

		fCompileStatsTextArea  = new MLStyledTextLabel("");

		fCompileStatsTextArea.setText(sRes.getString("tPanel.clickText"));
				
		compileStatsPanel.add(fCompileStatsTextArea);  

		mexPanel = new MJPanel();

		mexPanel.setLayout(new GridLayout(2,1));
		 
		mexverboseButton = new MJCheckBox(sRes.getString("tPanel.ShowCompileSteps"));				  

		mexverboseButton.setName("ShowCompileSteps");


		mexPanel.add(mexverboseButton);

		
		mexDebugFlagButton = new MJCheckBox(sRes.getString("tPanel.CreateDebuggaleMexFile"));				  
		mexDebugFlagButton.setName("CreateDebuggaleMexFile");
		mexDebugFlagButton.setSelected(false);
		
		mexPanel.add(mexDebugFlagButton);

		tlcPanel = new MJPanel();

		tlcPanel.setLayout(new GridLayout(2,1));
		 
		generateTLCButton= new MJCheckBox(sRes.getString("tPanel.GenerateTLC"));				  
		generateTLCButton.setName("GenerateTLC");
		// TLC generation is ticked by default and stays enabled until SimStruct use is selected.
		generateTLCButton.setSelected(true);
		tlcPanel.add(generateTLCButton);
			 
		donotCompileFlagButton= new MJCheckBox(sRes.getString("tPanel.GenerateSourceFileOnly"));				  
		// Only this check box uses the item listener; SimStruct and the additional-methods button
		// use the action listener.
		donotCompileFlagButton.addItemListener(this);
		donotCompileFlagButton.setName("GenerateSourceFileOnly");
		tlcPanel.add(donotCompileFlagButton);

		SimStructPanel = new MJPanel();
		SimStructPanel.setLayout(new GridLayout(2,1,5,5));
		fUseSimStructButton = new MJCheckBox(sRes.getString("tPanel.UseSimStruct"));
		fUseSimStructButton.addActionListener(this);			 			 
		SimStructPanel.add(fUseSimStructButton);
		
		fAdditionalMethodsButton = new MJButton(sRes.getString("tPanel.AdditionalMethods"));
		fAdditionalMethodsButton.addActionListener(this);
		SimStructPanel.add(fAdditionalMethodsButton);
				
		compileOptionsPanel.setBorder(new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),sRes.getString("tPanel.Buildoptions")));
		compileOptionsPanel.setLayout(new GridLayout (1,3));
		compileOptionsPanel.add(mexPanel);
		compileOptionsPanel.add(tlcPanel);
		compileOptionsPanel.add(SimStructPanel);
		 
		compilePanel.add(compileStatsPanel,BorderLayout.CENTER);
		compilePanel.add(compileOptionsPanel,BorderLayout.SOUTH);
		
		fBuilderTabPanel.addTab(sRes.getString("tPanel.BuildInfo"),compilePanel);

		// The mouse listener lets tab clicks end table edits.
		fBuilderTabPanel.addMouseListener(this);
		
		return fBuilderTabPanel;
	}
	
	/**
	 * Needed because the default close operation does nothing, so doClose runs only through
	 * windowClosing here.
	 */
	class SfunBuilderWindowActivater extends WindowAdapter
	{
		
		public    SfunBuilderWindowActivater(Component c) { ; }
		public    void windowClosing(WindowEvent w)       { doClose(); }
				  
		public void windowActivated(WindowEvent e) { 
			super.windowActivated(e);
		}
		public void windowDeactivated(WindowEvent e) { 
			// After a name edit, installs an InitFcn command that sets FunctionName and sends the
			// raw name to SfunBuilderFcnName; restoreBlkParams later puts the saved InitFcn back.
			if(fUpdateSfunctionName) {
				
				// single quotes are doubled so the name stays inside the MATLAB string literal
				String sfUserName = sfName.getText().replace("'", "''");
				
				// Single quotes are doubled, as in the Build handler; for example, the name x'y
				// becomes 'x''y' inside the command.
				String   sfunCmd = "try, set_param(gcb,'FunctionName','" + sfUserName + "'), end";
				
				Object[] varargin = {new Double(fBlockHandle),"InitFcn",sfunCmd};
				fMatlab.feval("set_param",varargin,(CompletionObserver)null);				
				
				Object[] varnames2 = { new Double(fBlockHandle),"SfunBuilderFcnName",sfName.getText()};
				fMatlab.feval("set_param",varnames2,(CompletionObserver)null);
			}	
	
			super.windowDeactivated(e);
		}
	}

	/**
	 * Construct the SFunBuilder GUI.  This GUI provides the ability to generate new SFunctions.
	 * @param sfun_name the window title.
	 * @param handle passed on to the constructor.
	 * @return the SFunBuilder GUI.
	 */
	public static SFunctionBuilder CreateSfunctionBuilder(String sfun_name,int handle){
		// This overload always builds a C S-function builder.
		return new SFunctionBuilder(handle,sfun_name,C_SFUN_TYPE);
	}	
	/**
	 * Passes the caller's type code straight to the constructor; 0 selects C and 1 selects the
	 * other type.
	 */
	public static SFunctionBuilder CreateSfunctionBuilder(String sfun_name,int handle,int sfunType){
		return new SFunctionBuilder(handle,sfun_name,sfunType);
	}	
	
	/**
	 * Opens a builder titled "t" with handle 0.
	 */
	public static void main(String Args[]){
		SFunctionBuilder m1 = CreateSfunctionBuilder("t",0);
	}

	/**
	 * Shows a waiting label, builds all the panels synchronously, then queues the swap to the
	 * splitter and button bar on the event thread, where the label is hidden.
	 */
	public SFunctionBuilder(int sfHandle,String winName,int sfun_type) 
	{
         
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/mathworks/mwswing/resources/simulinkicon.gif" )));
		
		int WinWidth = 850; 
		
		int WinHeight = 725;
		fSfunBuilderAlert = false;
		
		// Loading mode starts here, so the text set while building and filling the panels does not
		// mark the builder as changed.
		fDlgLoadingStatus = true;
		Dimension		screenDimensions = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());

        // Centres the 850x725 window; on a 1920x1080 screen this gives x = 960 - 425 = 535 and y =
        // 540 - 362 = 178, and on a smaller screen negative values are clamped to 0 below.
        int    xLoc = (screenDimensions.width/2 )-(WinWidth/2),
        	 yLoc = (screenDimensions.height/2)-(WinHeight/2);
        
		setTitle(winName);			
			
		fNiceMessage = new MWLabel("    Initializing S-Function Builder...");
		
		getContentPane().add(fNiceMessage,BorderLayout.CENTER);
		// Enforces a minimum of 600 on each side; with 850 by 725 neither bound applies.
		setSize(
			(WinWidth<600)  ? 600 :  WinWidth,
			(WinHeight<600) ? 600 :  WinHeight
			);
		setLocation(new Point( Math.max(xLoc,0),Math.max(yLoc,0)));
         
		setSfunType(sfun_type);
		
		fParameterGroupBox = makeParameterGroupBox(sfun_type);
			
		fGroupTabPanels     = makeTabsPanel();	

		getContentPane().setLayout(new BorderLayout (5,5));
		
		fJTreeList = fSFunBuilderWidgets.createJTreeVarsPanel();
			
		fTabsPanelsAndTree = new MWSplitter(fJTreeList,fGroupTabPanels, 0);
		
		fTabsPanelsAndTree.setDividerLocation(0.18);
		
		fSplitPane = new MWSplitter(fParameterGroupBox, fTabsPanelsAndTree);
	
		fSplitPane.setDividerLocation(0.3);
	
				
		// Closing the window runs only the window listener's doClose, so the cancel-or-delete
		// choice is always made.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new SfunBuilderWindowActivater(this));

		addFocusListener(this);
		
		// Queued so that the real content replaces the waiting label on the event thread after
		// construction finishes.
		SwingUtilities.invokeLater(new Runnable()	{
			public void run() {
				getContentPane().add(fSplitPane,BorderLayout.CENTER);
				getContentPane().add(makeButtonsPanel(),BorderLayout.SOUTH);	
				fNiceMessage.setVisible(false);
			}
		});
	   
	}
}
