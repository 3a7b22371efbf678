package com.mathworks.toolbox.simulink.simcoverage;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.simulink.signalviewer.SVTree;
import com.mathworks.toolbox.simulink.signalviewer.Simulink;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Coverage settings frame for one model. Its events go to the MATLAB function scvdialog with this
 * frame as an argument. The public getters, setters and panel-building methods are the frame's
 * side of that exchange.
 */
public class simCovDialog extends MJFrame implements ActionListener, ItemListener, WindowListener {

    // attributes of simcoverage dialog
    private double fmodelH;
    private MWLabel fdescription;

    JPanel panel0;
    JPanel panel1;
    JPanel panel2;
    JPanel panel3;
    MJTabbedPane tabs;
    private Component panel2activate;
    private MWCheckbox fenableBox;

    private String frootSubsys;
    private MWLabel frootSubsysStatus;
    private MWButton fbrowse;
    private MJLabel topModelName;
    private com.mathworks.jmi.bean.UDDObject covMdlRefSelUIH;
    private MWCheckbox mdlRefEnable;
    private MWGroupbox mdlRefPanel;
    private MWLabel mdlRefSelStatus;
    private MWButton mdlRefSelButton;

    private int fmetricCnt = 0;
    private String[] fmetricTags = new String[20];
    private MWCheckbox[] fmetricCheckBox = new MWCheckbox[20];
    private GridLayout fmetricLayout;
    private MWGroupbox fmerticPanel;

    private MWLabel fsaveLabel;
    private MWTextField fvarName;
    private MWCheckbox fincrName;
    private MWCheckbox fSaveCumulativeToWorkspaceVar;
    private MWCheckbox fSaveSingleToWorkspaceVar;
    private MWTextField fCumulativeVarName;
    private MWLabel fCumulativeVarLabel;
    private MWCheckbox fCumulativeReport0;
    private MWCheckbox fCumulativeReport1;
    private MWCheckbox fgenerateBox;
    private MWCheckbox fReportOnPause;
    private MWCheckbox fModelColoring;
    private MWTextField fcompData;
    private MWLabel fcompDataLabel;
    private MWButton fsettings;

    private int fHTMLSpaceCnt = 0;
    private MJFrame freportSettingsDlg;
    private int fHTMLoptionsCnt = 0;
    private String[] fHTMLOptionsTags = new String[40];
    private MWCheckbox[] fsettingsCheckBox = new MWCheckbox[40];
    private GridLayout fsettingsLayout;
    private MWButton freportSetOk;
    private MWButton freportSetCancel;
    private MWGroupbox fsettingsPanel;
    private String fHTMLOptString;

    private int foptionsCnt;
    private String[] foptionsTags = new String[20];
    private MWCheckbox[] foptionsCheckBox = new MWCheckbox[20];
    private GridLayout foptionsLayout;
    private MWGroupbox foptionsPanel;

    private MWButton fokButton;
    private MWButton fapplyButton;
    private MWButton fCancelButton;
    private MWButton fhelp;

    private MJFrame fhierDlg; // system select dialog goes here...
    private SVTree fsubTree;
    private MWButton fsubsysOk;
    private MWButton fsubsysCancel;

    /**
     * Every feval here passes a null observer, so no result comes back to this frame.
     */
    private Matlab fMatlab = new Matlab(); // use feval to call sfunctions

    // functions for window listener
    public void windowClosing(WindowEvent e) {
        // Child frames are disposed before scvdialog is told to close this frame, so none is left
        // open without its parent.
        close_subsys_select();
        Object[] args = new Object[2];
        args[0] = new String("close");
        args[1] = this;
        fMatlab.feval("scvdialog", args, (CompletionObserver)null);
    }

    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

    // functions for item listener
    public void itemStateChanged(ItemEvent e) {
        // Every checkbox with an item listener lands here, so the enable states are recomputed
        // before anything is sent. Only the two coverage enable boxes also notify scvdialog.
        Object[] args = new Object[3];

        // refresh the enable state of the dialog controls
        updateDlgEnable();

        // indicates a click in coverage enable checkbox
        if (e.getSource() == fenableBox) {
            args[0] = new String("enableUpdate");
            args[1] = new Double(fmodelH); // top model handle
            args[2] = this;
            fMatlab.feval("scvdialog", args, (CompletionObserver)null);
        }

        //when Model Reference enabled
        if(e.getSource()== mdlRefEnable)
        {
            args[0] = new String("mdlRefEnableUpdate");
            args[1] = new Double(fmodelH); // top model handle
            args[2] = this;
           fMatlab.feval("scvdialog", args, (CompletionObserver)null);
        }
    }

    public void updateDlgEnable() {
        // Coverage counts as off only when both the top-model box and the model reference box are
        // unchecked. In that case every save, report, metric and option control is greyed,
        // whatever its own box says.
        if( ! (fenableBox.getState() ||  mdlRefEnable.getState()) )
        {
            // disable save box options
            fsaveLabel.setEnabled(false);
            fcompDataLabel.setEnabled(false);
            fvarName.setEnabled(false);
            fbrowse.setEnabled(false);
            fincrName.setEnabled(false);
            fgenerateBox.setEnabled(false);
            fModelColoring.setEnabled(false);
            fReportOnPause.setEnabled(false);
            fcompData.setEnabled(false);
            fsettings.setEnabled(false);

            fSaveCumulativeToWorkspaceVar.setEnabled(false);
            fSaveSingleToWorkspaceVar.setEnabled(false);
            fCumulativeVarName.setEnabled(false);
            fCumulativeVarLabel.setEnabled(false);
            fCumulativeReport0.setEnabled(false);
            fCumulativeReport1.setEnabled(false);
	
            // disable coverage metric buttons
            for ( int i=0; i < fmetricCnt; i++ ) {
                fmetricCheckBox[i].setEnabled(false);
            }

            // disable coverage option buttons
            for ( int i=0; i < foptionsCnt; i++ ) {
                foptionsCheckBox[i].setEnabled(false);
            }
        }
        else {
            // enable save box options
            fsaveLabel.setEnabled(fSaveSingleToWorkspaceVar.getState());
            fvarName.setEnabled(fSaveSingleToWorkspaceVar.getState());
            fincrName.setEnabled(fSaveSingleToWorkspaceVar.getState());
            fgenerateBox.setEnabled(true);
            // The additional data field is usable only when a report is generated and
            // fCumulativeReport0 is not selected.
            fcompDataLabel.setEnabled(fgenerateBox.getState() && !fCumulativeReport0.getState());
            fcompData.setEnabled(fgenerateBox.getState() && !fCumulativeReport0.getState());
            fsettings.setEnabled(fgenerateBox.getState());

            fSaveCumulativeToWorkspaceVar.setEnabled(true);
            fSaveSingleToWorkspaceVar.setEnabled(true);
            fCumulativeVarName.setEnabled(fSaveCumulativeToWorkspaceVar.getState());
            fCumulativeVarLabel.setEnabled(fSaveCumulativeToWorkspaceVar.getState());
            // fCumulativeReport0 needs both report generation and cumulative saving.
            fCumulativeReport0.setEnabled(fgenerateBox.getState() && fSaveCumulativeToWorkspaceVar.getState());
            fCumulativeReport1.setEnabled(fgenerateBox.getState());
            fReportOnPause.setEnabled(fgenerateBox.getState());
            fModelColoring.setEnabled(true);

            // Without cumulative saving, fCumulativeReport0 is disabled, so its exclusive partner
            // fCumulativeReport1 is selected instead.
            if (!fSaveCumulativeToWorkspaceVar.getState()) {
                fCumulativeReport1.setState(true);
            }

            // enable coverage metric buttons
            for ( int i=0; i < fmetricCnt; i++ ) {
                fmetricCheckBox[i].setEnabled(true);
            }

            // enable coverage options buttons
            for ( int i=0; i < foptionsCnt; i++ ) {
                foptionsCheckBox[i].setEnabled(true);
            }
        }

        // model reference and subsystem selection follow their own checkboxes
        mdlRefSelStatus.setEnabled(mdlRefEnable.getState());
        mdlRefSelButton.setEnabled(mdlRefEnable.getState());
        fbrowse.setEnabled(fenableBox.getState());
        frootSubsysStatus.setEnabled(fenableBox.getState());
    }

    // functions for listener
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == tabs) {
            // Re-selects the current tab and rebuilds its UI delegate. The selected index does not
            // change.
            tabs.setSelectedIndex(tabs.getSelectedIndex());
            tabs.updateUI();
        }
        Object[] args = new Object[3];

        // brings up a subsystem browser
        if (e.getSource() == fbrowse) {
            createSubsysSelector();
        }
        // brings up the model reference selector
        if(e.getSource() == mdlRefSelButton) {
            // Disable the model reference select button.  It will
            // stay disabled until SV has responded to this request.
            mdlRefSelButton.setEnabled(false);
            // Only setCovMdlRefSelUIH re-enables the button directly. Any item event before then
            // can also re-enable it through updateDlgEnable.
            args[0] = new String("mdlRefSelect");
            args[1] = new Double(fmodelH); // top model handle
            args[2] = this;
            fMatlab.feval("scvdialog", args, (CompletionObserver)null);
        }

        // brings up a help window
        if (e.getSource() == fhelp) {
            // make call to open coverage documentation
            Object[] helpArgs = new Object[1];
            helpArgs[0] = new String("help");
            fMatlab.feval("scvdialog", helpArgs, (CompletionObserver)null);
        }

        // checks for presence of button and if so executes the ok
        if (e.getSource() == this.fsubsysOk) {
            // An event that arrives after the selector has closed is ignored.
            if (fhierDlg == null) {
                return;
            }
            // grab handle of first subsystem from tree
            int selHdle = this.fsubTree.getFirstSelectedItem();
            // -1 means nothing is selected. The selector still closes, but no path is sent.
            if (selHdle != -1) {            
                // this is where we would check for invalid subsystem
                double simSysH = fsubTree.getHandlefromId(selHdle);
                args[0] = new String("blockPath");
                args[1] = new Double(simSysH);
                args[2] = this;
                fMatlab.feval("scvdialog", args, (CompletionObserver)null);
            }
            // The fields are cleared so the next Browse click builds a fresh selector instead of
            // showing this one again.
            fhierDlg.dispose();
            fhierDlg = null;
            fsubTree = null;
            fsubsysOk = null;
            fsubsysCancel = null;
        }

        // executes the cancel function
        if (e.getSource() == this.fsubsysCancel) {
            close_subsys_select();
        }

        // creates the report settings dialog
        if (e.getSource() == fsettings) {
            createReportSettings();
        }

        // cache the html options
        if (e.getSource() == freportSetOk) {
            // Ignores an event that arrives after the settings frame is gone.
            if (freportSettingsDlg == null) {
                return;
            }
            // The options must be cached before closeReportSettings runs below, because closing
            // nulls the checkboxes and tags that refreshHTMLOptions reads.
            cacheHTMLOptions();
        }

        // close and cancel out the dialog -- disposes of all objects                
        if (e.getSource() == this.freportSetCancel || e.getSource() == freportSetOk) {
            // For the OK button this runs after the caching above. Both buttons dispose the frame
            // and reset its option count.
            closeReportSettings();
        }

        // updates coverage options from configdialog to current model settings
        if (e.getSource() == fokButton || e.getSource() == fapplyButton) {
            // The OK button matches both this block and the close block below, so "applyprops" is
            // sent before "close".
            args[0] = new String("applyprops");
            args[1] = new Double(fmodelH); // top model handle
            args[2] = this;
            fMatlab.feval("scvdialog", args, (CompletionObserver)null);
        }

        // executes the ok and cancel function
        if (e.getSource() == fokButton || e.getSource() == fCancelButton) {
            close_subsys_select();
            Object[] closeArgs = new Object[2];
            closeArgs[0] = new String("close");
            closeArgs[1] = this;
            fMatlab.feval("scvdialog", closeArgs, (CompletionObserver)null);
        }
    }

    // private call back function
    private void close_subsys_select() {
        // Closes both child frames, the subsystem selector and the report settings. The HTML
        // option count and arrays are left as they are.
        if (fhierDlg != null) {
            fhierDlg.dispose();
            fhierDlg = null;
        }

        if (freportSettingsDlg != null) {
            freportSettingsDlg.dispose();
            freportSettingsDlg = null;
        }
    }

    // private call back function
    private void closeReportSettings() {
        if (freportSettingsDlg == null) {
            return;
        }
        freportSettingsDlg.dispose();
        freportSettingsDlg = null;
        // Cleanup the memory used up by the previous settings frame.
        for (int i=0; i< fHTMLoptionsCnt; i++) {
            fsettingsCheckBox[i] = null;
            fHTMLOptionsTags[i] = null;
        }
        fHTMLoptionsCnt = 0;
        freportSetOk = null;
        freportSetCancel = null;
    }

    // This function creates the subsystem selector dlg
    private void createSubsysSelector() {
        // return if dialog is already created
        if (fhierDlg != null) {
            // make it visible again
            fhierDlg.setVisible(true);
            return;
        }

        fhierDlg = new MJFrame(sRes.getString("frame.SystemSelector"));
        fhierDlg.setLocation(50, 50);
        fhierDlg.setSize(260, 300);

        // create the layout for the dialog
        fhierDlg.getContentPane().setLayout(new BorderLayout(5,5));

        // creates the main panel which holds the SVTree and buttons
        MWPanel subDlg = new MWPanel(new MWBorderLayout(5,5));
        subDlg.setInsets(new Insets(10, 10, 10, 10));

        //creates the system hierarchy tree
        fsubTree = new SVTree(true, Simulink.getSimulinkInstance(), SVTree.SHOW_SUBSYSTEMS | SVTree.SHOW_ALL_BLOCK_DIAGRAMS);
        fsubTree.populate();

        // creates the ok and cancel buttons
        MWPanel buttonPan = new MWPanel(new GridLayout(1, 2, 5, 5));
        fsubsysOk = new MWButton(sRes.getString("button.ok"));
        fsubsysOk.addActionListener(this);
        fsubsysCancel = new MWButton(sRes.getString("button.cancel"));
        fsubsysCancel.addActionListener(this);
        buttonPan.add(fsubsysOk);
        buttonPan.add(fsubsysCancel);
        // create the container panel for the ok and cancel buttons
        MWPanel subBut = new MWPanel(new MWBorderLayout());
        subBut.add(buttonPan, BorderLayout.EAST);
        // adds tree and button panel to main panel
        subDlg.add(fsubTree, BorderLayout.CENTER);
        subDlg.add(subBut, BorderLayout.SOUTH);

        fhierDlg.getContentPane().add(subDlg, BorderLayout.CENTER);
        fhierDlg.getContentPane().setVisible(true);
        fhierDlg.show();
    }

    // This function creates the html report settings dialog
    private void createReportSettings() {

        if (freportSettingsDlg != null) {
            // make it visible again
            freportSettingsDlg.setVisible(true);
            return;
        }

        freportSettingsDlg = new MJFrame(sRes.getString("frame.htmlSettings"));
        fHTMLoptionsCnt = 0;
        fHTMLSpaceCnt = 0;
        freportSettingsDlg.setLocation(50, 50);
        freportSettingsDlg.setSize(260, 300);

        freportSettingsDlg.getContentPane().setLayout(new MWBorderLayout(5, 5));
        fsettingsLayout = new GridLayout(1, 1, 5, 5);
        fsettingsPanel = new MWGroupbox("", 5);
        fsettingsPanel.setLayout(fsettingsLayout);

        MWPanel main_panel = new MWPanel(new MWBorderLayout(5,10));
        main_panel.setInsets(new Insets(10, 10, 10, 10));

        // creates the ok and cancel buttons
        MWPanel buttonPan = new MWPanel(new GridLayout(1, 1, 5, 5));
        freportSetOk = new MWButton(sRes.getString("button.ok"));
        freportSetOk.addActionListener(this);
        freportSetCancel = new MWButton(sRes.getString("button.cancel"));
        freportSetCancel.addActionListener(this);
        buttonPan.add(freportSetOk);
        buttonPan.add(freportSetCancel);
        // create the container panel for the ok and cancel buttons
        MWPanel subBut = new MWPanel(new MWBorderLayout());
        subBut.add(buttonPan, BorderLayout.EAST);
        
        // adds settings and button panel to main panel
        main_panel.add(fsettingsPanel, BorderLayout.CENTER);
        main_panel.add(subBut, BorderLayout.SOUTH);

        // scvdialog fills the settings panel through new_html_option
        Object[] args = new Object[2];
        args[0] = new String("HtmlOptions");
        args[1] = this;
        fMatlab.feval("scvdialog", args, (CompletionObserver)null);

        // The settings panel is added here without options of its own. new_html_option and
        // html_option_space fill it in response to the "HtmlOptions" request above.
        freportSettingsDlg.getContentPane().add(main_panel, BorderLayout.CENTER);
        freportSettingsDlg.getContentPane().setVisible(true);
        freportSettingsDlg.show();
    }

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.simcoverage.resources.RES_simCov");

    // This method creates the coverage metric check boxes and rearranges
    // the dialog layout to match the new metric board size.
    // a set of metrics is assigned to each metric check box
    public void new_metric_checkboxes(String[] metricTag, String[] tempTag, String[] metricSet) {
        // metricTag must hold at most 20 entries, the size of fmetricCheckBox and fmetricTags.
        // tempTag must have at least as many entries. The tempTag entries, not the labels, are the
        // keys get_tagged_metric_checkbox matches.
        fmetricCnt = metricTag.length;
        // rearrange grid to a two column arrangement
        fmetricLayout.setRows((int) Math.ceil(fmetricCnt / 2.0));
        // create coverage metric checkboxes
        for (int i = 0; i < fmetricCnt; i++) {
            MWCheckbox mycheck = new MWCheckbox(metricTag[i]);
            fmerticPanel.add(mycheck);
            fmetricCheckBox[i] = mycheck;
            fmetricTags[i] = new String(tempTag[i]);
        }
        pack();
    }

    // executed when the coverage options panel is created
    public void make_options_entries(String[] tag, String[] mexCall) {
        // tag may hold at most 20 entries, and mexCall must be at least as long. The mexCall
        // entries are the keys get_tagged_option_checkbox matches.
        foptionsCnt = tag.length;
        // rearrange grid to uniform 1 column arrangement
        foptionsLayout.setRows(foptionsCnt);
        // create coverage option checkboxes
        for (int i = 0; i < foptionsCnt; i++) {
            MWCheckbox mycheck = new MWCheckbox(tag[i]);
            foptionsPanel.add(mycheck);
            foptionsCheckBox[i] = mycheck;
            foptionsTags[i] = new String(mexCall[i]);
        }
        pack();
    }

    // This method is called from within simulink coverage. It determines the
    // type of checkbox.  It includes label and state.
    public MWCheckbox new_html_option(String covOption, String tempOption,String localOption,int componentState) {

        MWCheckbox mycheck = new MWCheckbox(covOption);
        // Rows are set before the count is bumped, so they equal options plus spaces including
        // this box. For example, 2 options and 1 space give 4 rows. html_option_space counts first
        // and then sets the same total.
        fsettingsLayout.setRows(fHTMLoptionsCnt+fHTMLSpaceCnt+1);
        fsettingsPanel.add(mycheck);
        // At most 40 options fit in one settings frame, and the 41st call overflows the
        // arrays. createReportSettings resets the count to zero for each new frame.
        fsettingsCheckBox[fHTMLoptionsCnt] = mycheck;
        fHTMLOptionsTags[fHTMLoptionsCnt] = new String(tempOption);
        fHTMLoptionsCnt++;
        // grey html option if no coverage enabled
        if( ! (fenableBox.getState() || mdlRefEnable.getState()) )
        {
            mycheck.setEnabled(false);
        } else {
            mycheck.setEnabled(true);
        }

        int index;
        // A cached setting wins over the component default. componentState is used only when the
        // tag does not occur in the cached string, which includes the case where nothing has been
        // cached yet.
        if (fHTMLOptString != null && fHTMLOptString.indexOf(tempOption) != -1) {
            index = fHTMLOptString.indexOf(tempOption);
            // The state digit is read four characters past the start of the tag. It lines up with
            // the "=0" or "=1" written by refreshHTMLOptions only when the tag is three characters
            // long: in " -abc=1", index points at "a" and index + 4 at "1". If fewer than five
            // characters remain from the tag start, substring throws.
            if(fHTMLOptString.substring(index + 4, index + 5).compareTo("1") == 0) {
                mycheck.setState(true);
            } else {
                mycheck.setState(false);
            }
        } else {
            if (componentState == 1) {
                mycheck.setState(true);
            } else {
                mycheck.setState(false);
            }
        }
        return mycheck;
    }

    // resizes the report settings dialog once all options are added
    public void html_options_done() {
        // Requires the settings frame to be open, because the field is null once it has been
        // closed.
        freportSettingsDlg.pack();
    }

    // creates a new space between components
    public void html_option_space() {
        fHTMLSpaceCnt++;
        fsettingsLayout.setRows(fHTMLoptionsCnt+fHTMLSpaceCnt);
        fsettingsPanel.add(new MWLabel(" "));
    }

    // this method gets the checkbox matching the tag in the tag string
    private MWCheckbox get_tagged_metric_checkbox(String covTag) {
        int checkIndex = -1;
        for (int i = 0; i < fmetricCnt; i++) {
            // Matching is exact and case-sensitive, and a null covTag throws NullPointerException.
            // An unknown tag yields null, which the state getters turn into -1.
            if ( covTag.compareTo(fmetricTags[i]) == 0) {
                checkIndex = i;
                break;
            }
        } // for

        if ((checkIndex == -1) || (checkIndex >= fmetricCheckBox.length)) {
            return (null);
        }
        return (fmetricCheckBox[checkIndex]);
    }

    // this method gets the checkbox matching the tag in the tag string
    private MWCheckbox get_tagged_option_checkbox(String covTag) {
        int checkIndex = -1;
        for (int i = 0; i < foptionsCnt; i++) {
            if ( covTag.compareTo(foptionsTags[i]) == 0) {
                checkIndex = i;
                break;
            }
        }

        if ((checkIndex == -1) || (checkIndex >= foptionsCheckBox.length)) {
            return (null);
        }
        return (foptionsCheckBox[checkIndex]);
    }

    // This method returns an integer corresponding
    // to whether or not the indicated component is conditionally checked
    public int get_tagged_metric_state(String covMetric) {
        // Returns -1 for an unknown tag, 0 for unchecked and 1 for checked.
        MWCheckbox mycheck = get_tagged_metric_checkbox(covMetric);
        if (mycheck == null) {
            return (-1);
        }
        if(mycheck.getState() == false) {
            return (0);
        }
        return (1);
    }

    // This method returns an integer corresponding
    // to whether or not the indicated component is conditionally checked
    public int get_tagged_option_state(String covOption) {
        MWCheckbox mycheck = get_tagged_option_checkbox(covOption);
        if (mycheck == null) {
            return (-1);
        }
        if (mycheck.getState() == false) {
            return (0);
        }
        return (1);
    }

    // This method sets checkboxes in the metric panel to either the true
    // or false case.
    public void set_tagged_metric_states(String[] covMetric, final boolean[] checkState) {
        for (int i=0; i < covMetric.length; i++) {
            final MWCheckbox check = get_tagged_metric_checkbox(covMetric[i]);
            if (check != null) {
                final boolean x = checkState[i];
                // The checkbox lookup runs on the calling thread, but the state change is queued
                // to the Swing event thread. A get_tagged_metric_state made right after this call
                // can still see the old state. checkState must be at least as long as covMetric,
                // and unknown tags are skipped.
                SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    check.setState(x);
                    }
                });
            }
        }
    }

    // This method sets checkboxes in the options panel to either the true
    // or false case.
    public void set_tagged_options_states(String[] covOptions, final boolean[] checkState) {
        for (int i=0; i < covOptions.length; i++) {
            final MWCheckbox check = get_tagged_option_checkbox(covOptions[i]);
            if (check != null) {
                final boolean x = checkState[i];
                // Same as for metrics: the change is queued to the Swing event thread, checkState
                // must cover every entry of covOptions, and unknown tags are skipped.
                SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    check.setState(x);
                    }
                });
            }
        }
    }

    // Method used to refresh the html option string
    private String refreshHTMLOptions() {
        // refresh the HTML string
        String localString = new String("");
        String tempString;

        for (int i=0; i < fHTMLoptionsCnt; i++) {
            // Appends one " -tag=0" or " -tag=1" pair per option, in panel order. With tags "abc"
            // and "def" and only the first checked, the result is " -abc=1 -def=0". With no
            // options the result is an empty string.
            tempString = localString.concat(" -").concat(fHTMLOptionsTags[i]);

            if (fsettingsCheckBox[i].getState()==true) {
                localString = tempString.concat("=1");
            }
            else {
                localString = tempString.concat("=0");
            }
        }
        return localString;
    }

    // this method saves the new settings
    private void cacheHTMLOptions() {
        // fHTMLOptString stays null until this method or setHTMLOptions runs, and getHTMLOptions
        // returns it as is.
        fHTMLOptString = new String(refreshHTMLOptions());
    }

    /**---------------------------------------------------------
     * call-back functions to make it work in JMI environment
     * mechanism for putting the settings back into config dialog
     */

    // get tab that was selected before window got destroyed.
    public int getDialogFrameIdx() {
        Component focusFucComponent = tabs.getSelectedComponent();
        // The indices follow the order in which the constructor added the panels as tabs, and
        // setDialogFrameIdx maps them back the same way. -1 means the selected component is none
        // of the four panels.
        if (focusFucComponent == this.panel0)
            return 0;
        if (focusFucComponent == this.panel1)
            return 1;
        if (focusFucComponent == this.panel2)
            return 2;
        if (focusFucComponent == this.panel3)
            return 3;
        //this should not happen
        return -1;
    }

    // select the tab to show when the dialog is opened
    public void setDialogFrameIdx(int dialogStandIdx) {
        switch (dialogStandIdx) {
        case 0:
            panel2activate = this.panel0;
            break;
        case 1:
            panel2activate = this.panel1;
            break;
        case 2:
            panel2activate = this.panel2;
            break;
        case 3:
            panel2activate = this.panel3;
            break;
        default:
            //not set status
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // An index outside 0..3 leaves panel2activate as the previous call set it, so that
                // tab is selected again. The selection is queued to the Swing event thread.
                tabs.setSelectedComponent(panel2activate);
            }
        });
    }

    // used to get the path of the subsystem that is to be covered
    public String getCovPath() {
        return (frootSubsys);
    }

    // used to get the double model handle of the current coverage context
    public double getModelH() {
        return (fmodelH);
    }

    // used to get the name of the save variable from the context of the opened
    // dialog.
    public String getCovSaveName() {
        return (fvarName.getText());
    }

    // used to get the string that is appended to the html coverage report
    public String getCovCompData() {
        return (fcompData.getText());
    }

    // used to get the state of the html generation checkbox
    public boolean getCovHtmlReporting() {
        return (fgenerateBox.getState());
    }

    // used to get the state of the name increment checkbox
    public boolean getCovNameIncrementing() {
        return (fincrName.getState());
    }

    // used to get whether the state of the coverage enabled checkbox
    public boolean getCovEnabled() {
        return (fenableBox.getState());
    }

    // returns a string of the HTML options that the coverage collector
    // needs to pass to simulink so they can be saved in the config set.
    public String getHTMLOptions() {
        return (fHTMLOptString);
    }

    // returns a true false state of whether the coverage data is
    // saved to a workspace variable in a cumulative fashion.
    public boolean getSaveCumulativeToWorkspaceVar() {
        return (fSaveCumulativeToWorkspaceVar.getState());
    }

    // returns a true false state of whether the coverage data is
    // saved to a workspace variable after each simulation.
    public boolean getSaveSingleToWorkspaceVar() {
        return (fSaveSingleToWorkspaceVar.getState());
    }

    // save the cumulative coverage data in a workspace variable
    public String getCumulativeVarName() {
        return (fCumulativeVarName.getText());
    }

    // used to get the state of the cumulative coverage option
    public boolean getCumulativeReport() {
        return (fCumulativeReport0.getState());
    }

    // used to get the state of the model coloring option
    public boolean getModelColoring() {
        return (fModelColoring.getState());
    }

    // used to set the state of the model coloring option
    public void setModelColoring(boolean state) {
        fModelColoring.setState(state);
    }

    // used to set the visibility of the model coloring option
    public void setModelColoringVis(boolean state) {
        fModelColoring.setVisible(state);
    }

    // used to get the state of the report on pause option
    public boolean getReportOnPause() {
        return (fReportOnPause.getState());
    }

    // sets coverage path name to desired value
    public void setCovPath(String covName) {
        // covName must not be null, because new String(null) throws NullPointerException. The
        // field is set before the sync request, so getCovPath already returns the new path while
        // scvdialog syncs.
        frootSubsys = new String(covName);
        // let scvdialog sync the UI with the new path
        Object[] args = new Object[2];
        args[0] = new String("covPathUI_sync");
        args[1] = this;
        fMatlab.feval("scvdialog", args, (CompletionObserver)null);
    }

    
    public void setCovPathStatus(String statStr) {
        frootSubsysStatus.setText(statStr);
    }

    public void setTopModelName(String modelNameStr) {
        topModelName.setText(modelNameStr);
    }

    // sets coverage save name to desired value
    public void setCovSaveName(String covSave) {
        fvarName.setText(covSave);
    }

    public void setCovCompData(String covCompData) {
        fcompData.setText(covCompData);
    }

    // used to determine whether or not html report will be generated
    public void setCovHtmlReporting(boolean covState) {
        fgenerateBox.setState(covState);
    }

    // used to determine whether variable name is incremented with each
    // save operation.
    public void setCovNameIncrementing(boolean covState) {
        fincrName.setState(covState);
    }

    // used to determine whether the "coverage enabled" checkbox is checked
    // from simulink.
    public void setCovEnabled(boolean state) {
        fenableBox.setState(state);
    }

    // used to set the html options string passed in by the coverage collector.
    public void setHTMLOptions(String newHTMLOptions) {
        fHTMLOptString = newHTMLOptions;
    }

    // used to set the state of whether the coverage data for the run
    // should be saved in a cumulative fashion to the workspace.
    public void setSaveCumulativeToWorkspaceVar(boolean state) {
        fSaveCumulativeToWorkspaceVar.setState(state);
    }

    // used to set the state of whether the coverage data for the run
    // should be saved to the workspace after each simulation.
    public void setSaveSingleToWorkspaceVar(boolean state) {
        fSaveSingleToWorkspaceVar.setState(state);
    }

    // save the cumulative coverage data in a workspace variable
    public void setCumulativeVarName(String covSave) {
        fCumulativeVarName.setText(covSave);
    }

    // sets the cumulative coverage report button
    public void setCumulativeReport(boolean state) {
        fCumulativeReport0.setState(state);
        // Both boxes are set so that exactly one of the pair ends up checked.
        fCumulativeReport1.setState(!state);
    }

    // sets the report on pause option
    public void setReportOnPause(boolean state) {
        fReportOnPause.setState(state);
    }

    public void clearCovMdlRefSelUIH() {
        this.covMdlRefSelUIH = null;
    }
   
    public UDDObject getCovMdlRefSelUIH() {
        return this.covMdlRefSelUIH;
    }
		
    public void setCovMdlRefSelUIH(UDDObject sim) {
        this.covMdlRefSelUIH = sim;
        // Receiving the handle re-enables the selector button that actionPerformed disabled.
        this.mdlRefSelButton.setEnabled(true);
    }

    public void setMdlRefEnable(boolean state) {
        this.mdlRefEnable.setState(state);
    }

    public boolean getMdlRefEnable() {
        return this.mdlRefEnable.getState();
    }

    public void setMdlRefSelStatus(String Status) {
        this.mdlRefSelStatus.setText(Status);
    }
	
    // function dealt with upon creation of the dialog box
    public simCovDialog(double modelH) {

        // executes on creation of the coverage dialog
        addWindowListener(this);

        // create the text box description panel
        this.fmodelH = modelH;
        fdescription = new MWLabel(sRes.getString("label.description"));

        // create the selection box for the coverage enabled checkbox
        MWGroupbox rootPanel;
        rootPanel = new MWGroupbox();
        rootPanel.setBackground(this.getBackground());
        rootPanel.setLayout(new GridBagLayout());
        // One constraints object is reused for every cell of both group boxes. Fields that are not
        // reset carry over, so gridx stays 1 and weightx stays 1.0 for the status and button rows.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;

        // Checkbox to determine whether coverage is enabled.
        fenableBox = new MWCheckbox();
        fenableBox.addItemListener(this);
        gbc.gridx = 0;
        gbc.gridy = 0;
        rootPanel.add(fenableBox, gbc);

        topModelName = new MJLabel(sRes.getString("label.enableCovReporting"));
        topModelName.setFont(new Font(topModelName.getFont().getName(), Font.BOLD, topModelName.getFont().getSize()));
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        rootPanel.add(topModelName, gbc);

        // The root subsystem label that gets updated from the browse button.
        frootSubsysStatus = new MWLabel(" ");
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        rootPanel.add(frootSubsysStatus, gbc);

        // this is the browse button used to pick a subsystem.
        fbrowse = new MWButton(sRes.getString("button.browse"));
        fbrowse.addActionListener(this);
        MWPanel browseP = new MWPanel(new MWBorderLayout());
        browseP.add(fbrowse, BorderLayout.EAST);
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.LAST_LINE_END;
        rootPanel.add(browseP, gbc);

        MWGroupbox mdlRefPanel = new MWGroupbox();
        mdlRefPanel.setBackground(this.getBackground());
        mdlRefPanel.setLayout(new GridBagLayout());

        mdlRefEnable = new MWCheckbox();
        mdlRefEnable.addItemListener(this);
        // Resets every field the first box changed, because gbc still holds its last values.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.weightx = 0;
        mdlRefPanel.add(mdlRefEnable, gbc);
        
        MJLabel label = new MJLabel(sRes.getString("mdlRef.enable"));
        label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
        gbc.gridx=1;
        gbc.weightx = 1.0;
        mdlRefPanel.add(label,gbc);
        
        mdlRefSelStatus = new MWLabel(" ");
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 1;
        mdlRefPanel.add(mdlRefSelStatus,gbc);

        mdlRefSelButton = new MWButton(sRes.getString("mdlRef.selButton"));
        mdlRefSelButton.addActionListener(this);
        MWPanel mdlRefSelButtonPanel = new MWPanel(new MWBorderLayout());
        mdlRefSelButtonPanel.add(mdlRefSelButton, BorderLayout.EAST);
        
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.LAST_LINE_END;
        mdlRefPanel.add(mdlRefSelButtonPanel, gbc);
        
        // creates the metric panel and adds it to the
        // main metric panel
        fmerticPanel = new MWGroupbox(sRes.getString("groupbox.coverageMetrics"));
        fmerticPanel.setBackground(this.getBackground());
        fmerticPanel.setInsets(new Insets(5, 5, 5, 5));
        fmetricLayout = new GridLayout(1, 1, 5, 5);
        fmerticPanel.setLayout(fmetricLayout);

        // creates the layout of the objects inside the report options panel.
        MWGroupbox reportOptionsPanel = new MWGroupbox("", 5);
        reportOptionsPanel.setBackground(this.getBackground());
        reportOptionsPanel.setInsets(new Insets(5, 5, 5, 5));
        // Seven rows, matching the seven components added below.
        reportOptionsPanel.setLayout(new GridLayout(7, 1, 5, 5));

        // label for the name of the workspace variable
        fsaveLabel = new MWLabel(sRes.getString("label.saveToWorkspace"));

        // line edit for the save name of the coverage variable.
        fvarName = new MWTextField();

        // checkbox for the save variable to increment with new simulation.
        fincrName = new MWCheckbox(sRes.getString("checkbox.IncrementVariableName"));
 
        fSaveCumulativeToWorkspaceVar = new MWCheckbox(sRes.getString("checkbox.SaveCumulativeToWorkspaceVar"));
        fSaveSingleToWorkspaceVar = new MWCheckbox(sRes.getString("checkbox.SaveSingleToWorkspaceVar"));
        fModelColoring = new MWCheckbox(sRes.getString("checkbox.ModelColoring"));
        fCumulativeVarName = new MWTextField();
        fCumulativeVarLabel = new MWLabel(sRes.getString("label.CumulativeVarLabel"));
        fReportOnPause = new MWCheckbox(sRes.getString("checkbox.ReportOnPause"));
        // These boxes, together with fgenerateBox and the cumulative report pair, reach
        // updateDlgEnable through itemStateChanged. fincrName and fModelColoring have no item
        // listener, and no enable state depends on them.
        fReportOnPause.addItemListener(this);
        fSaveCumulativeToWorkspaceVar.addItemListener(this);
        fSaveSingleToWorkspaceVar.addItemListener(this);

        // add the pieces of the save box to the report options panel
        MWPanel fCumulativeVarLab = new MWPanel(new MWBorderLayout(0, 0));
        fCumulativeVarLab.setInsets(new Insets(0, 20, 0, 0));
        fCumulativeVarLab.add(fCumulativeVarLabel, BorderLayout.WEST);
        fCumulativeVarLab.add(fCumulativeVarName, BorderLayout.CENTER);
        
        MWPanel fsavePanel = new MWPanel(new MWBorderLayout(0, 0));
        fsavePanel.setInsets(new Insets(0, 20, 0, 0));
        fsavePanel.add(fsaveLabel, BorderLayout.WEST);
        fsavePanel.add(fvarName, BorderLayout.CENTER);
        
        MWPanel fIncPanel = new MWPanel(new MWBorderLayout(0, 0));
        fIncPanel.setInsets(new Insets(0, 20, 0, 0));
        fIncPanel.add(fincrName, BorderLayout.WEST);

        reportOptionsPanel.add(fSaveCumulativeToWorkspaceVar);
        reportOptionsPanel.add(fCumulativeVarLab);
        reportOptionsPanel.add(fSaveSingleToWorkspaceVar);
        reportOptionsPanel.add(fsavePanel);
        reportOptionsPanel.add(fIncPanel);
        reportOptionsPanel.add(fReportOnPause);
        reportOptionsPanel.add(fModelColoring);

        // create the basic components.
        MWGroupbox generateReportPanel = new MWGroupbox("", 5);
        generateReportPanel.setBackground(this.getBackground());
        generateReportPanel.setInsets(new Insets(5, 5, 5, 5));
        generateReportPanel.setLayout(new MWGridLayout(6, 1, 5, 5, 131072));

        // checkbox to show whether the html report will be generated.
        fgenerateBox = new MWCheckbox(sRes.getString("checkbox.generateHTML"));

        // This label appears before the additional data edit box
        fcompDataLabel = new MWLabel(sRes.getString("label.additionalData"));

        fsettings = new MWButton(sRes.getString("button.settings"));

        // This edit box is where the additional data that goes in the report is written.
        fcompData = new MWTextField();

        // exclusive group for the two cumulative report choices
        MWExclusiveGroup cumulative = new MWExclusiveGroup();
        // Both start unchecked and share one exclusive group, so at most one is selected.
        // setCumulativeReport sets the pair explicitly.
        fCumulativeReport0 = new MWCheckbox(sRes.getString("checkbox.CumulativeReport0"), false, cumulative);
        fCumulativeReport1 = new MWCheckbox(sRes.getString("checkbox.CumulativeReport1"), false, cumulative);
        
        fgenerateBox.addItemListener(this);
        fsettings.addActionListener(this);
        
        fCumulativeReport0.addItemListener(this);
        fCumulativeReport1.addItemListener(this);

        // add the components to the generate report panel
        MWPanel generateReportLine = new MWPanel(new MWBorderLayout(0, 0));
        generateReportLine.add(fgenerateBox, BorderLayout.WEST);
        generateReportLine.add(fsettings, BorderLayout.EAST);

        MWPanel saveCumulative1 = new MWPanel(new GridLayout(1, 1, 5, 5));
        saveCumulative1.setInsets(new Insets(0, 20, 0, 0));
        saveCumulative1.add(fCumulativeReport0);
        MWPanel saveCumulative2 = new MWPanel(new GridLayout(1, 1, 5, 5));
        saveCumulative2.setInsets(new Insets(0, 20, 0, 0));
        saveCumulative2.add(fCumulativeReport1);        
        MWPanel saveCumulative3 = new MWPanel(new GridLayout(1, 1, 5, 5));
        saveCumulative3.setInsets(new Insets(0, 40, 0, 0));
        saveCumulative3.add(fcompDataLabel);        
        MWPanel saveCumulative4 = new MWPanel(new GridLayout(1, 1, 5, 5));
        saveCumulative4.setInsets(new Insets(0, 40, 0, 0));
        saveCumulative4.add(fcompData);

        // adding that to the generate report panel
        generateReportPanel.add(generateReportLine);
        generateReportPanel.add(saveCumulative1);
        generateReportPanel.add(saveCumulative2);
        generateReportPanel.add(saveCumulative3);
        generateReportPanel.add(saveCumulative4);

        foptionsPanel = new MWGroupbox("", 5);
        foptionsPanel.setBackground(this.getBackground());
        foptionsPanel.setInsets(new Insets(5, 5, 5, 5));
        foptionsLayout = new GridLayout(1, 1, 5, 5);
        foptionsPanel.setLayout(foptionsLayout);

        //create the bottom panel for the button layout.
        MWPanel bottomPanel = new MWPanel(new MWBorderLayout());
        bottomPanel.setInsets(new Insets(10, 5, 5, 5));

        //create panel to cap the bottom of the dialog
        MWPanel bottompanel = new MWPanel(new MWBorderLayout());
        bottomPanel.add(bottompanel, BorderLayout.SOUTH);

        // create the button layout.
        MWPanel tempButtons = new MWPanel(new GridLayout(1, 3, 5, 5));
        bottompanel.add(tempButtons, BorderLayout.EAST);
        fokButton = new MWButton(sRes.getString("button.ok"));
        fokButton.addActionListener(this);
        tempButtons.add(fokButton);

        fCancelButton = new MWButton(sRes.getString("button.cancel"));
        fCancelButton.addActionListener(this);
        tempButtons.add(fCancelButton);

        fhelp = new MWButton(sRes.getString("button.help"));
        fhelp.addActionListener(this);
        fhelp.setEnabled(true);
        tempButtons.add(fhelp);

        fapplyButton = new MWButton(sRes.getString("button.apply"));
        fapplyButton.addActionListener(this);
        tempButtons.add(fapplyButton);

        //add panels in the tabbed panel and complete window setup
        panel0 = new JPanel (new MWGridLayout(3,1,5,5, 131072));
        panel0.setBorder (new EmptyBorder(5, 5, 5, 5));
        panel0.add(rootPanel);
        panel0.add(mdlRefPanel);
        panel0.add(fmerticPanel);

        this.panel1 = new JPanel(new MWGridLayout(1,1, 5,5, 131072));
        this.panel1.setBorder (new EmptyBorder(5, 5, 5, 5));
        this.panel1.add (reportOptionsPanel);

        this.panel2 = new JPanel(new MWGridLayout(1,1,5,5, 131072));
        this.panel2.add (generateReportPanel);
        this.panel2.setBorder(new EmptyBorder(5, 5, 5, 5));

        this.panel3 = new JPanel(new MWGridLayout(1,1,5,5, 131072));
        this.panel3.setBorder (new EmptyBorder(5, 5, 5, 5));
        this.panel3.add(foptionsPanel);

        // This widget generates the tabs in the main dialog
        tabs = new MJTabbedPane(SwingConstants.TOP);
        // The tab order fixes the indices used by getDialogFrameIdx and setDialogFrameIdx.
        tabs.addTab(sRes.getString("tabs.tab0"), panel0);
        tabs.addTab(sRes.getString("tabs.tab1"), this.panel1);
        tabs.addTab(sRes.getString("tabs.tab2"), this.panel2);
        tabs.addTab(sRes.getString("tabs.tab3"), this.panel3);
        
        this.getContentPane().setLayout(new MWBorderLayout());

        MWPanel centerPanel = new MWPanel(new MWGridLayout(2,1,5,5,131072));
        centerPanel.setInsets(new Insets(5, 5, 5, 5));
        centerPanel.add(fdescription);
        centerPanel.add(tabs);
        
        this.getContentPane().add(centerPanel, BorderLayout.NORTH);
        this.getContentPane().add(bottomPanel, BorderLayout.CENTER);
    }

    // creates the dialog object; the title argument is not used
    public static simCovDialog CreateCovDlg(String dlgTitle, double modelH) {
        simCovDialog dlg = null;
        dlg = new simCovDialog(modelH);
        return (dlg);
    }

    // closes any open child dialogs before disposing of this one
    public void dispose() {
        // Child frames are closed first so that none is left behind when this frame goes away.
        close_subsys_select();
        super.dispose();
    }

    private class SimCovObserver implements CompletionObserver {
        String fAction = null;

        public SimCovObserver(String action) {
            fAction = action;
        }

        public void completed(int arg0, Object arg1) {
            if (fAction.equalsIgnoreCase("PathUpdate")) {
                String newPath = (String) arg1;
                frootSubsys = new String(newPath);
            }
            if (fAction.equalsIgnoreCase("ok")) {
                setVisible(false);
            }
        }
    }
}
