/*
 * Builds the Swing panel that creates or edits one distribution fit. The user names the fit, picks
 * a data set, a distribution and an exclusion rule, and sets options on a per-distribution
 * parameter card; Apply or Enter sends these to the MATLAB function dfittool. Changing the data
 * set or exclusion rule calls listCompatibleFits, which gets the included data's statistics and
 * rebuilds the distribution combo with only the fit types whose integer, censoring and range
 * limits allow that data. A shared PreviousGUIState snapshot, together with each card's own
 * snapshot, lets doFit tell apart no change, a rename only, and a real change that needs a refit.
 * Callbacks from the data set and exclusion rule managers are posted to the event thread with
 * invokeLater, and MATLAB work runs through MatlabWorker or fevalConsoleOutput callbacks.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Registered with the data sets manager and the outliers manager so its combos follow their adds,
 * deletes and renames. As an ActionListener it receives Enter from the fit name and parameter text
 * fields.
 */
class FittingPanel extends MJPanel implements DataSetsListener, OutliersListener, ActionListener {

    /**
     * Set only when Matlab.isMatlabAvailable() reports true in the constructor. Every
     * fevalConsoleOutput call in this panel goes through it.
     */
    private Matlab fMatlab;
    private DistributionFitting df = DistributionFitting.getDistributionFitting();
    private DataSetsManager dataSetsManager = DataSetsManager.getDataSetsManager();
    private CardPanel fParameterPanel;
    private DFFrame fParentFrame;
    /**
     * Display item for "no exclusion rule". listOutliers puts it first, so it is always at index
     * 0. getFitArgs turns it into an empty string for MATLAB, and updateGUI turns an empty
     * exclusion back into this item.
     */
    private final String NO_OUTLIER = "(" + DistributionFitting.getString("label.none")
            + ")";
    /**
     * Placeholder that clearResults shows while Apply is enabled. doFit treats results equal to
     * this text, or empty, as "no results shown" and then fetches the stored results text.
     */
    private final String PRESS_APPLY = " " + DistributionFitting.getString("label.fitPressApply");
    /**
     * Self reference that both parameter cards pass as the last dfittool argument.
     */
    private FittingPanel fittingPanel;
    /**
     * Per-panel copies of the global fit types, each holding its own parameter card. The list
     * always keeps every type, even after the combo is filtered, so getSelectedFitType looks the
     * selected display name up here.
     */
    private Vector<FitType> fitTypeVector = new Vector <FitType>();
    private MJTextField fitName;
    private MJTextArea results = new MJTextArea();
    private MJScrollPane resultsScrollPane;
    /**
     * These two actions must be declared above dataSetSelect and outliersSelect, because those
     * initializers pass them in and Java rejects forward references in field initializers.
     */
    private Action dataSetChanged = new DataSetChanged(true);
    private Action outlierChanged = new OutlierChanged(true);
    public DataSetSelect dataSetSelect = new DataSetSelect(dataSetChanged);
    public OutlierSelect outliersSelect = new OutlierSelect(outlierChanged);
    private MJComboBox fitTypeSelect = new MJComboBox();
    /**
     * True until dfittool first returns a fit. It decides whether Close disposes or hides the
     * frame, and whether doFit and handleNameChange look up an existing fit.
     */
    private boolean newFit;
    private Action apply = new Apply();
    private Action manageFits = new ManageFits();
    private Action help = new Help();
    private Action close = new Close();
    private Action ok = new OK();
    private FitTypeComboListener fFitTypeComboListener = new FitTypeComboListener();
    private ResetResultsActionListener fResetResultsActionListener = new ResetResultsActionListener();
    private ResetResultsDocListener fResetResultsDocListener = new ResetResultsDocListener();
    private Action cancelFitting = new CancelFitting();
    /**
     * Results of changeType, ordered by how much work doFit does: nothing, a rename, or a refit.
     */
    final static int NO_CHANGE = 0;
    final static int NAME_ONLY = 1;
    final static int MORE_THAN_NAME_CHANGE = 2;
    /**
     * The fit object being edited. It is null for a new fit until dfittool returns one, and
     * clear() resets it to null.
     */
    private UDDObject currentFit;
    /**
     * Snapshot of the last loaded or applied settings. changeType compares the current widgets
     * against it.
     */
    private PreviousGUIState prevState = new PreviousGUIState();

    FittingPanel(DFFrame parentFrame) {
        this(parentFrame, null);
    }
    
    /**
     * Order matters here. createTopElementsPanel creates fitName, and initFitTypes creates the
     * cards and fitTypeVector, before the data set selection runs listCompatibleFits and before
     * fitName gets its listener.
     */
    FittingPanel(DFFrame parentFrame, UDDObject aCurrentFit) {
        fittingPanel = this;
        if (aCurrentFit == null) {
            newFit = true;
        } else {
            newFit = false;
            currentFit = aCurrentFit;
        }
        if (Matlab.isMatlabAvailable()) fMatlab = DistributionFitting.getDistributionFitting().MATLAB;
        fParentFrame = parentFrame;
        // Closing the window goes through the Close action, so a new fit's frame is disposed and
        // an existing fit's frame is hidden and reloaded.
        fParentFrame.addWindowListener( new WindowAdapter() {

            public void windowClosing( WindowEvent event ) {
                close.actionPerformed(null);
            }
        });
        dataSetsManager.addDataSetsListener(this);
        // Changing the exclusion rule makes the shown results stale, so it clears them.
        outliersSelect.addActionListener(fResetResultsActionListener);
        OutliersManager outliersManager = OutliersManager.getOutliersManager();
        outliersManager.addOutliersListener(this);
        results.setName("textarea.results");
        dataSetSelect.setName("list.datasets");
        fitTypeSelect.setName("list.fittype");
        // Watch for changes to the code font
        FontPrefs.addCodeFontListener(new FontListener() {
            public void fontChanged(final Font font) {
                updateResultsFont(font);
            }
        });
        setLayout(new BorderLayout());
        DFPanel topPanel = new DFPanel(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        topPanel.add(createTopElementsPanel(), BorderLayout.NORTH);
        fParameterPanel = new CardPanel();
        // Fixed preferred size for the card area, so switching between cards of different heights
        // does not resize the dialog.
        fParameterPanel.setPreferredSize(new Dimension (225, 200));
        topPanel.add(fParameterPanel, BorderLayout.CENTER);
        topPanel.add(createApplyPanel(), BorderLayout.SOUTH);
        DFPanel resultsPanel = new DFPanel();
        add(resultsPanel, BorderLayout.CENTER);
        resultsPanel.setBorder(new TitledBorder (
                new EmptyBorder(0,0,0,0),
                DistributionFitting.getString("title.results")));
        resultsPanel.setLayout(new GridLayout(1,1));
        resultsPanel.setPreferredSize(new Dimension (350, 200));
        resultsScrollPane = new MJScrollPane(results);
        resultsPanel.add(resultsScrollPane);
        results.setEditable(false);
        updateResultsFont(FontPrefs.getCodeFont());
        DFPanel buttonPanel = new DFPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(new DFButton(manageFits));
        buttonPanel.add(new DFButton(close));
        buttonPanel.add(new DFButton(help));
        add(buttonPanel, BorderLayout.SOUTH);
        initFitTypes();
        // Deselecting and then selecting index 0 moves the selection through the combo, so the
        // data set action clears the results and filters the distribution list for the first data
        // set. Apply is enabled first so that clearResults shows the placeholder instead of an
        // empty area.
        dataSetSelect.setSelectedIndex(-1);
        if (dataSetSelect.getItemCount() > 0) {
            setApplyEnabled(true);
            dataSetSelect.setSelectedIndex(0);
        } else setApplyEnabled(false);
        fitName.addActionListener(this);
        cancelFitting.setEnabled(false);
        // Fills the exclusion combo from the manager with "(none)" selected.
        listOutliers();
        setFitName();
        // An existing fit loads its stored name, data set, distribution, exclusion rule,
        // parameters and results from MATLAB.
        if (!newFit) updateGUI();
    }

    private void updateResultsFont(Font font) {
        results.setFont(font);
    }

    /**
     * Builds one card per fit type from a copy of the global FitType, so this panel's card is
     * attached to its own copy. The type named "nonparametric" gets the kernel card; every other
     * type gets a card of parameter rows. Cards are keyed by the display name passed to the card,
     * which is also the text in fitTypeSelect.
     */
    private void initFitTypes() {
        fitTypeVector.clear();
        Vector fitTypes = df.getFitTypes();
        for (int i=0 ; i < fitTypes.size() ; i++ ) {
            FitType fitType = (FitType) fitTypes.elementAt(i);
            FitType fitTypeCopy = new FitType(fitType);
            ParameterPanel parameterPanel;
            if (fitTypeCopy.getRealName().equals("nonparametric"))
                parameterPanel = new NonParametricParameterPanel(fitTypeCopy.getDisplayName(), this);
            else
                parameterPanel = new ParametricParameterPanel(fitTypeCopy.getDisplayName(), this,
                fitTypeCopy.getParameterNames(),
                fitTypeCopy.getParameterDescriptions(),
                fitTypeCopy.getParameterRequired());
            fitTypeCopy.setParameterPanel(parameterPanel);
            fParameterPanel.add(parameterPanel, parameterPanel.getDistName());
            fitTypeVector.addElement(fitTypeCopy);
        }
        // The listener is attached before Normal is selected so that selecting it shows the Normal
        // card.
        fitTypeSelect.addActionListener(fFitTypeComboListener);
        fitTypeSelect.setSelectedItem(DistributionFitting.getString("fittype.normal"));
    }

    /**
     * For a new fit, asks dfswitchyard's dfgetfitname for a default name and selects all of it, so
     * typing replaces it. For an existing fit, the name comes from FitsManager for currentFit. A
     * non-zero status only prints a console message and leaves the field unchanged.
     */
    private void setFitName() {
        if (newFit) {
            fMatlab.fevalConsoleOutput("dfswitchyard",
                    new Object[] {"dfgetfitname"}, 1,
                    new MatlabListener() {

                public void matlabEvent( MatlabEvent event ) {
                    if (event.getStatus() != 0) {
                        System.out.println("MATLAB Listener error in setName.");
                    } else {
                        fitName.setText((String) event.getResult());
                        fitName.select(0, ((String) event.getResult()).length());
                    }
                }
            });
        } else {
            FitsManager fitsManager = FitsManager.getFitsManager();
            fitName.setText(fitsManager.getNameFromFit(currentFit));
        }
    }
    

    /**
     * Rebuilds the exclusion list as "(none)" followed by the manager's rule names in order, and
     * selects "(none)".
     */
    public void listOutliers() {
        outliersSelect.removeAllItems();
        outliersSelect.addItem(NO_OUTLIER);
        OutliersManager outliersManager = OutliersManager.getOutliersManager();
        Vector outlierNames = outliersManager.getOutlierNames();
        for(int i = 0; i < outlierNames.size(); i++)
            outliersSelect.addItem(outlierNames.elementAt(i));
        outliersSelect.setSelectedIndex(0);
    }

    /**
     * Asks dfgetupdateinfo for five values: name, distribution real name, data set, exclusion rule
     * and results text. The real name is mapped to its display name through fitTypeVector, and
     * stays "" if nothing matches. Setting a combo runs its action listener, which clears results
     * and refilters, so each combo is set only when it differs. The snapshot is taken after the
     * combos are set, and the card then loads its own fields and shows the results.
     */
    private void updateGUI() {
        if (currentFit != null)
            fMatlab.fevalConsoleOutput("dfswitchyard",
                    new Object[] {"dfgetupdateinfo", currentFit}, 5,
                    new MatlabListener() {

                public void matlabEvent( MatlabEvent event ) {
                    if (event.getStatus() != 0)
                        System.out.println("MATLAB Listener error in updateGUI.");
                    else {
                        Object[] results = (Object[]) event.getResult();
                        String name = (String) results[0];
                        String distribution = (String) results[1];
                        String dataset = (String) results[2];
                        String exclusion = (String) results[3];
                        String resultsStr = (String) results[4];
                        fitName.setText(name);
                        String distDisplay = "";
                        for (int i=0 ; i < fitTypeVector.size() ; i++) {
                            FitType fitType = fitTypeVector.elementAt(i);
                            if (distribution.equals(fitType.getRealName())) {
                                distDisplay = fitType.getDisplayName();
                                break;
                            }
                        }
                        if (!dataSetSelect.getSelectedItem().equals(dataset)) dataSetSelect.setSelectedItem(dataset);
                        if (!fitTypeSelect.getSelectedItem().equals(distDisplay)) fitTypeSelect.setSelectedItem(distDisplay);
                        if (exclusion == null || exclusion.equals("")) exclusion = NO_OUTLIER;
                        if (!outliersSelect.getSelectedItem().equals(exclusion)) outliersSelect.setSelectedItem(exclusion);
                        prevState.setPreviousGUIState();
                        (getCurrentParameterPanel()).update(currentFit, resultsStr);
                    }
                }
            });
    }

    /**
     * Lays out four label and field rows with a grid bag. The counter i starts at 0: name is row
     * 0; the post-increment moves to row 1 for the data set, with a spacer label in column 2; then
     * ++i gives row 2 for the distribution and row 3 for the exclusion rule.
     */
    private DFPanel createTopElementsPanel() {
        DFPanel topElementsPanel = new DFPanel(new GridBagLayout());
        topElementsPanel.setBorder(new EmptyBorder (5, 5, 0, 0));
        int i = 0;
        topElementsPanel.add(new MJLabel(DistributionFitting.getString("label.fitName")), new Shrink(0, i));
        fitName = new MJTextField();
        fitName.setName("textfield.fitName");
        topElementsPanel.add(fitName, new Expand(1, i++));
        topElementsPanel.add(new MJLabel(DistributionFitting.getString("label.dataset")), new Shrink(0, i));
        topElementsPanel.add(dataSetSelect, new Expand(1, i));
        topElementsPanel.add(new MJLabel ("   "), new Shrink(2, i));
        topElementsPanel.add(new MJLabel(DistributionFitting.getString("label.distribution")), new Shrink(0, ++i));
        topElementsPanel.add(fitTypeSelect, new FittingPanel.Expand(1, i));
        topElementsPanel.add(new MJLabel(DistributionFitting.getString("label.exclusionRule")), new Shrink(0, ++i));
        topElementsPanel.add(outliersSelect, new Expand(1, i));
        return topElementsPanel;
    }

    private DFPanel createApplyPanel() {
        DFPanel applyPanel = new DFPanel(new FlowLayout(FlowLayout.RIGHT));
        applyPanel.add(new DFButton(apply));
        return applyPanel;
    }

    /**
     * Holds the last loaded or applied values of the four top fields. The empty initial strings
     * mean the first Apply on a new fit always sees the data set as changed, even with no data
     * set, because "".equals(null) is false.
     */
    class PreviousGUIState {

        String prevName = "";
        String prevData = "";
        String prevDistribution = "";
        String prevExclusion = "";

        public void setPreviousGUIState() {
            prevName = fitName.getText();
            prevData = (String) dataSetSelect.getSelectedItem();
            prevDistribution = (String) fitTypeSelect.getSelectedItem();
            prevExclusion = (String) outliersSelect.getSelectedItem();
            
            // The current card takes its own snapshot at the same moment, so its stateChanged
            // compares against the same point in time.
            getCurrentParameterPanel().setPrevState();
        }

        /**
         * Called after a rename, so a later Apply with the same name counts as no change.
         */
        public void setPrevName(String name) {
            prevName = name;
        }

        public String getPrevName() { return prevName; }

        public String getPrevData() { return prevData; }

        public String getPrevDistribution() { return prevDistribution; }

        public String getPrevExclusion() { return prevExclusion; }
    }

    /**
     * A change to the data set, distribution, exclusion rule or card settings outranks a name
     * change. For example, renaming a fit and also choosing another exclusion rule gives
     * MORE_THAN_NAME_CHANGE, so the fit is redone under the new name.
     */
    private int changeType() {
        ParameterPanel pp = getCurrentParameterPanel();
        if (!prevState.getPrevData().equals(dataSetSelect.getSelectedItem())
                || !prevState.getPrevDistribution().equals(fitTypeSelect.getSelectedItem())
                || !prevState.getPrevExclusion().equals(outliersSelect.getSelectedItem())
                || pp.stateChanged()) {
            return MORE_THAN_NAME_CHANGE;
        } else if(!prevState.getPrevName().equals(fitName.getText())) {
            return NAME_ONLY;
        } else {
            return NO_CHANGE;
        }
    }

    /**
     * Switching distribution clears the results, shows that distribution's card, and lets the card
     * adjust to the selected data set.
     */
    class FitTypeComboListener implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            ParameterPanel pp = getCurrentParameterPanel();
            clearResults();
            if (pp != null) {
                fParameterPanel.showCard(pp.getDistName());
                pp.updateForData();
            }
        }
    }

    /**
     * Any toggle or selection on the watched widgets makes the shown results stale.
     */
    private class ResetResultsActionListener implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            clearResults();
        }
    }

    /**
     * Text typed into or deleted from a watched field also clears the results; attribute-only
     * changes are ignored.
     */
    private class ResetResultsDocListener implements DocumentListener {

        public void insertUpdate(DocumentEvent evt) {
            clearResults();
        }

        public void removeUpdate(DocumentEvent evt) {
            clearResults();
        }

        public void changedUpdate(DocumentEvent evt) {}
    }

    /**
     * Card of the distribution currently selected in fitTypeSelect.
     */
    private ParameterPanel getCurrentParameterPanel() {
        return (ParameterPanel) getSelectedFitType().getParameterPanel();
    }

    /**
     * Apply and OK always share one enabled state. clearResults and the Enter handler read it from
     * apply.
     */
    private void setApplyEnabled(boolean enabled) {
        apply.setEnabled(enabled);
        ok.setEnabled(enabled);
    }

    /**
     * Forgets the edited fit and empties the fields. With Apply now disabled, clearResults leaves
     * the results area empty.
     */
    public void clear() {
        currentFit = null;
        setApplyEnabled(false);
        fitName.setText("");
        clearResults();
    }

    /**
     * Posts the text to the event thread, so it can be called from any thread.
     */
    public void setResults(String aResults) {
        RunnableSetResults r = new RunnableSetResults(results, aResults);
        SwingUtilities.invokeLater(r);
    }

    private class RunnableSetResults implements Runnable {

        MJTextArea results;
        String resultsText;

        public RunnableSetResults(MJTextArea aResults, String aResultsText) {
            resultsText = aResultsText;
            results = aResults;
        }

        public void run() {
            setResultsAction(resultsText);
        }
    }

    /**
     * Replaces the results text and scrolls back to the top-left. resetScrollBars posts the scroll
     * reset, so it is queued behind the text change instead of applied at once.
     */
    private void setResultsAction(String aResults) {
        results.setText(aResults);
        resetScrollBars();
    }

    public void resetScrollBars() {
        RunnableResetScrolls r = new RunnableResetScrolls(resultsScrollPane);
        SwingUtilities.invokeLater(r);
    }

    private class RunnableResetScrolls implements Runnable {

        MJScrollPane scrollpane;

        public RunnableResetScrolls(MJScrollPane aScrollpane) {
            scrollpane = aScrollpane;
        }

        /**
         * Setting each bar to its minimum shows the first line from its first column.
         */
        public void run() {
            javax.swing.JScrollBar vsb = scrollpane.getVerticalScrollBar();
            javax.swing.JScrollBar hsb = scrollpane.getHorizontalScrollBar();
            vsb.setValue(vsb.getMinimum());
            hsb.setValue(hsb.getMinimum());
        }
    }

    /**
     * Enter in the fit name, a fixed parameter field or a kernel field runs Apply only while Apply
     * is enabled.
     */
    public void actionPerformed(ActionEvent event) {
        if (apply.isEnabled()) apply.actionPerformed(null);
    }

    private class Apply extends AbstractAction {

        Apply() {
            putValue(Action.NAME, "button.apply");
        }

        public void actionPerformed(ActionEvent event) {
            doFit();
        }
    }

    /**
     * The change is classified first, then the card validates and shows its own error dialog on
     * bad input. With no change, only missing results are refetched. Otherwise the name goes
     * through DistributionFitting.nameChecker, and an empty result stops here. The duplicate check
     * and any rename run on the MATLAB thread; the refit is started from the event thread.
     */
    private void doFit() {
        final int change = changeType();
        
        if (invalidValues() ) return;
            
        if (change == NO_CHANGE) {
            if (results.getText().equals(PRESS_APPLY) ||
                    results.getText().equals("")) setResultsFromCurrentFit();
            return;
        } else {
            fitName.setText(DistributionFitting.nameChecker(fParentFrame,
                    DistributionFitting.getString("label.fit"), fitName.getText()));
            if (fitName.getText().equals(""))
                return;
        }
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception
            {
                    // The returned flag is true when another fit already has this name. A rename
                    // of an existing fit is applied only when the name is not a duplicate.
                    String aname = fitName.getText();
                    Boolean valid = fitNameTheSame(aname);
                    if (!valid) {
                        handleNameChange(aname);
                    }
                    return valid;
            }
            public void runOnAWTEventDispatchThread(Object result1)
            {
                String aname = fitName.getText();
                boolean invalid = ((Boolean)result1).booleanValue();
                if (invalid)
                {
                    MJOptionPane.showMessageDialog(fParentFrame,
                            DistributionFitting.format("error.duplicateFitName", aname),
                            DistributionFitting.getString("title.duplicateFitName"),
                            MJOptionPane.ERROR_MESSAGE);
                    return;
                }

                // For a rename only, handleNameChange has already renamed the fit, so all that is
                // left is to show stored results if the area is empty.
                if (change == NAME_ONLY) {
                    if (results.getText().equals(""))
                        setResultsFromCurrentFit();
                } else {
                    FitType fitType = getSelectedFitType();
                    ParameterPanel params = (ParameterPanel) fitType.getParameterPanel();
                    String modelType = fitType.getModelType();
                    UDDObject previousFit = null;
                    // For an existing fit, prevState's name already holds any new name set by
                    // handleNameChange, which also updated FitsManager, so the lookup finds the
                    // fit being redone.
                    if (!newFit) {
                        String prevName = prevState.getPrevName();
                        FitsManager fitsManager = FitsManager.getFitsManager();
                        previousFit = fitsManager.getFitFromName(prevName);
                    }
                    Object[] args = params.getFitArgs(modelType, previousFit);
                    // dfittool returns the new or refitted fit. Storing it, taking a snapshot and
                    // clearing newFit make the next Apply compare against this result.
                    fMatlab.fevalConsoleOutput("dfittool",
                            args,
                            1,
                            new MatlabListener() {

                        public void matlabEvent( MatlabEvent event ) {
                            if (event.getStatus() != 0) {
                                System.out.println("MATLAB Listener error in doFit.");
                            } else {

                                currentFit = (UDDObject) event.getResult();
                                prevState.setPreviousGUIState();

                                newFit = false;
                            }
                        }
                    });
                }

            }
        };
        worker.start();
    }

    /**
     * Reads the fit's "resultstext" property on the MATLAB thread. A null value leaves the results
     * area unchanged.
     */
    private void setResultsFromCurrentFit() {
        MatlabWorker worker = new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception
            {
                return currentFit.getPropertyValue("resultstext");
            }
            public void runOnAWTEventDispatchThread(Object resultstext)
            {
                if (resultstext!=null) {
                    setResultsAction((String)resultstext);
                }
            }
        };
        worker.start();
    }

    /**
     * Runs on the MATLAB thread from doFit. New fits are skipped because they are not registered
     * under a name yet. The fit is looked up by its old name before updateNameVector replaces that
     * name; FitsManager is notified, the fit's own "name" property is set, and the snapshot takes
     * the new name.
     */
    private void handleNameChange(String newName) {
        if (newFit) return;
        String prevName;
        prevName = prevState.getPrevName();
        if (!prevName.equals(newName)) {
            FitsManager fitsManager = FitsManager.getFitsManager();
            UDDObject fit = fitsManager.getFitFromName(prevName);
            fitsManager.updateNameVector(prevName, newName);
            fitsManager.fitChanged(fit, prevName, newName);
            fit.setPropertyValue("name", newName);
            prevState.setPrevName(newName);
        }
    }

    /**
     * True when the selected card rejects its inputs; the card has already shown the error dialog.
     */
    private boolean invalidValues() {
        ParameterPanel pp = (ParameterPanel) getSelectedFitType().getParameterPanel();
        return pp.isBadValue();
    }

    /**
     * Matches the combo text against display names in fitTypeVector and returns null when none
     * matches.
     */
    private FitType getSelectedFitType() {
        String chosen = (String)fitTypeSelect.getSelectedItem();
        FitType fitType;
        int size = fitTypeVector.size();
        for (int i=0 ; i<size ; i++) {
            fitType = fitTypeVector.elementAt(i);
            if (chosen.equals(fitType.getDisplayName())) return fitType;
        }
        return null;
    }

    private class ManageFits extends AbstractAction {

        ManageFits() {
            putValue(Action.NAME, "button.manageFits");
        }

        public void actionPerformed(ActionEvent event) {
            FitManager.showFitManager();
        }
    }

    /**
     * A fit that was never created just disposes its frame. An existing fit's frame is hidden, and
     * its widgets are reloaded from currentFit, so unapplied edits are gone when it is shown
     * again.
     */
    private class Close extends AbstractAction {

        Close() {
            putValue(Action.NAME, "button.close");
        }

        public void actionPerformed(ActionEvent event) {
            if (newFit)
                fParentFrame.dispose();
            else {
                fParentFrame.setVisible(false);
                updateGUI();
            }
        }
    }

    private class OK extends AbstractAction {

        OK() {
            putValue(Action.NAME, "button.OK");
        }

        /**
         * The frame is hidden without waiting for the worker that doFit started.
         */
        public void actionPerformed(ActionEvent event) {
            doFit();
            fParentFrame.setVisible(false);
        }
    }

    private class Help extends AbstractAction {

        Help() {
            putValue(Action.NAME, "button.help");
        }

        public void actionPerformed(ActionEvent event) {
            // Opens the help for new fits through dfswitchyard, asking for no outputs and passing
            // no completion observer.
            fMatlab.fevalConsoleOutput("dfswitchyard",
                    new Object[] {"dfhelpviewer", "new_fit", "fits"}, 0,
                    (CompletionObserver)null);
        }
    }

    /**
     * Completion observer that ignores the result.
     */
    class SetOptStopCallback implements CompletionObserver {

        public synchronized void completed(int id, Object result) {}
    }

    private class CancelFitting extends AbstractAction {

        CancelFitting() {
            putValue(Action.NAME, "button.cancel");
        }

        /**
         * Disables itself and prints a console message when triggered.
         */
        public void actionPerformed(ActionEvent event) {
            setEnabled(false);
            System.out.println("Fitting cancelled");
        }
    }

    /**
     * Only the names are needed to remove the entries, and the removal runs on the event thread.
     */
    public void dataSetsDeleted(UDDObject[] dataSets, String[] names) {
        RunnableDataSetsDeleted r = new RunnableDataSetsDeleted(names);
        SwingUtilities.invokeLater(r);
    }

    private class RunnableDataSetsDeleted implements Runnable {

        String[] names;

        public RunnableDataSetsDeleted(String[] aNames) {
            names = aNames;
        }

        /**
         * The data set action is detached while entries are removed, so each removal does not
         * clear and refilter on its own. If the selected data set was among them, the new
         * selection is refiltered once at the end; for example, deleting "a" and "b" while "b" is
         * selected removes both and then refilters for whatever the combo now selects.
         */
        public void run() {
            boolean currentItemDeleted = false;
            String currentItem = (String)dataSetSelect.getSelectedItem();

            dataSetSelect.removeActionListener(dataSetChanged);
            for (String name:names) {
                if (name.equals(currentItem)) currentItemDeleted = true;
                dataSetSelect.removeItem(name);
            }
            if (dataSetSelect.getItemCount() == 0) setApplyEnabled(false);
            if (currentItemDeleted) dataSetChangedAction();
            dataSetSelect.addActionListener(dataSetChanged);
        }
    }

    public void dataSetsStateChanged(UDDObject dataSet, int changeType, String oldName, String newName) {
        RunnableDataSetsChanged r = new RunnableDataSetsChanged(dataSet, changeType, oldName, newName);
        SwingUtilities.invokeLater(r);
    }

    private class RunnableDataSetsChanged implements Runnable {

        UDDObject dataSet;
        int state;
        String oldName;
        String newName;

        public RunnableDataSetsChanged(UDDObject aDataSet, int aState, String anOldName, String aNewName) {
            dataSet = aDataSet;
            state = aState;
            oldName = anOldName;
            newName = aNewName;
        }

        /**
         * State 1 reads the new data set's name on the MATLAB thread and appends it. A data set
         * becoming available enables Apply, and an empty results area gets the placeholder.
         */
        public void run() {
            // state 1: data set added, state 2: data set renamed
            if (state == 1) {
                MatlabWorker worker = new MatlabWorker() {
                    public Object runOnMatlabThread() throws Exception
                    {
                        return dataSet.getPropertyValue("name");
                    }
                    public void runOnAWTEventDispatchThread(Object result)
                    {
                        if (result!=null) {
                            dataSetSelect.addItem(result);
                            setApplyEnabled(true);
                            if (results.getText().equals(""))
                                setResultsAction(PRESS_APPLY);
                        }

                    }
                };
                worker.start();
            } else if (state == 2) {
                // Renames only when both names are given and actually differ.
                if ( (oldName != null) && (newName != null) && !oldName.equals(newName) ) {
                    int total = dataSetSelect.getItemCount();
                    int i = dataSetSelect.getSelectedIndex();
                    int j;
                    for (j = 0; j < total; j++)
                        if ( (oldName.equals(dataSetSelect.getItemAt(j))) ) break;
                    // The renamed entry is replaced at the same index and the old selected index
                    // is restored. The listener is detached so a rename does not clear results or
                    // refilter fit types.
                    // Renames only when the old name is present in the list.
                    if (j < total) {
                        dataSetSelect.removeActionListener(dataSetChanged);
                        dataSetSelect.removeItemAt(j);
                        dataSetSelect.insertItemAt(newName, j);
                        dataSetSelect.setSelectedIndex(i);
                        dataSetSelect.addActionListener(dataSetChanged);
                    }
                }
            } else  System.out.println("Unknown state in DataSetChangedState");
        }
    }

    /**
     * Posts the exclusion rule change to the event thread.
     */
    public void outliersStateChanged(UDDObject outlier, int changeType, String oldName, String newName) {
        RunnableOutliersChanged r = new RunnableOutliersChanged(outlier, changeType, oldName, newName);
        SwingUtilities.invokeLater(r);
    }

    private class RunnableOutliersChanged implements Runnable {

        UDDObject outlier;
        int state;
        String oldName;
        String newName;

        public RunnableOutliersChanged(UDDObject anOutlier, int aState, String anOldName, String aNewName) {
            outlier = anOutlier;
            state = aState;
            oldName = anOldName;
            newName = aNewName;
        }

        public void run() {

            // The exclusion action is detached while the list is edited, so renames and removals
            // do not clear results or refilter. A name added in state 1 arrives later from the
            // worker, when the action is attached again; appending it leaves the current selection
            // as it was.
            outliersSelect.removeActionListener(outlierChanged);
            // state 1: exclusion rule added, state 2: deleted, state 3: renamed
            if (state == 1) {
                MatlabWorker worker = new MatlabWorker() {
                    public Object runOnMatlabThread() throws Exception
                    {
                        return outlier.getPropertyValue("name");
                    }
                    public void runOnAWTEventDispatchThread(Object result)
                    {
                        if (result!=null) {
                            outliersSelect.addItem(result);
                        }
                    }
                };
                worker.start();
            } else if (state == 3) {
                // Unlike the data set rename, this does not check that the two names differ; an
                // unchanged name is replaced at the same index.
                if ( (oldName != null) && (newName != null) ) {
                    int total = outliersSelect.getItemCount();
                    int i = outliersSelect.getSelectedIndex();
                    int j;
                    for (j = 0; j < total; j++)
                        if ( oldName.equals(outliersSelect.getItemAt(j)) ) break;
                    if (j < total) {
                        outliersSelect.removeItemAt(j);
                        outliersSelect.insertItemAt(newName, j);
                        outliersSelect.setSelectedIndex(i);
                    }
                }
            } else if (state == 2) {
                // A deleted rule that is selected is swapped for "(none)" before it is removed, so
                // the refilter sees no exclusion rule. That refilter is called directly because
                // the action is detached.
                if (oldName.equals(outliersSelect.getSelectedItem())) {
                    outliersSelect.setSelectedIndex(0);
                    clearResults();
                    listCompatibleFits();
                }
                outliersSelect.removeItem(oldName);
            }
            outliersSelect.addActionListener(outlierChanged);
        }
    }

    /**
     * Walks MATLAB's fit list from firstDown through right(), skipping currentFit so a fit may
     * keep its own name. For example, with fits "fit 1" and "fit 2", editing "fit 1" and entering
     * "fit 2" returns true, while entering "fit 1" returns false.
     */
    private boolean fitNameTheSame(String newName) {
        boolean invalid = false;
        UDDObject fit = (UDDObject) DistributionFitting.fitList.firstDown();
        while (fit != null) {
            if (fit != currentFit) {
                Object name = fit.getPropertyValue("name");
                if (newName.equals(name)) {
                    invalid = true;
                    break;
                }
            }
            fit = (UDDObject) fit.right();
        }
        return invalid;
    }

    /**
     * The placeholder appears only while Apply is enabled; otherwise the area is emptied.
     */
    private void clearResults() {
        if (apply.isEnabled()) results.setText(PRESS_APPLY);
        else results.setText("");
    }

    /**
     * Gathers the four statistics that fillCompatibleFitList needs for the data currently
     * selected. With an exclusion rule, dfgetincludeddatastats computes them for the data that
     * remains, and its callback is posted to the event thread.
     */
    private void listCompatibleFits() {
        
        String dataSetName = (String) dataSetSelect.getSelectedItem();
        String outlierName = (String) outliersSelect.getSelectedItem();
        // Remove references to "(none)"
        if (outlierName!=null && outlierName.equals(NO_OUTLIER)) outlierName=null;
        
        // With no data set, dataMin = +infinity and dataMax = -infinity never fail a range test,
        // and isInt=true with isCens=false pass the integer and censoring tests. Every fit type is
        // therefore listed.
        if (null == dataSetName) {
            // See if any of the fit types can be used with nothing
            fillCompatibleFitList(true, false, Double.POSITIVE_INFINITY,
                    Double.NEGATIVE_INFINITY);
        } else if (null == outlierName) {
            // Without an exclusion rule, the data set object's own isinteger, iscensored, datalo
            // and datahi properties are used as they are.
            final UDDObject ds = dataSetsManager.getDataSetFromName(dataSetName);
            MatlabWorker worker = new MatlabWorker() {
                public Object runOnMatlabThread() throws Exception
                {
                    Vector vector = new Vector();
                    vector.addElement((Boolean) ds.getPropertyValue("isinteger"));
                    vector.addElement((Boolean) ds.getPropertyValue("iscensored"));
                    vector.addElement((Double) ds.getPropertyValue("datalo"));
                    vector.addElement((Double) ds.getPropertyValue("datahi"));
                    return vector;
                }
                public void runOnAWTEventDispatchThread(Object result)
                {
                    if (result!=null) {
                        Vector vector = (Vector)result;
                        fillCompatibleFitList(((Boolean)vector.elementAt(0)).booleanValue(),
                                ((Boolean)vector.elementAt(1)).booleanValue(),
                                ((Double)vector.elementAt(2)).doubleValue(),
                                ((Double)vector.elementAt(3)).doubleValue());
                        vector.removeAllElements();
                    }
                }
            };
            worker.start();
        } else {
            fMatlab.fevalConsoleOutput("dfswitchyard",
                    new Object[] {"dfgetincludeddatastats", dataSetName, outlierName},
                    4,
                    new CompletionObserver() {

                public void completed(int id, Object result) {
                    Object[] stats = (Object[]) result;
                    RunnableFillCompatibleFitList r = new RunnableFillCompatibleFitList(stats);
                    SwingUtilities.invokeLater(r);
                }
            });
        }
    }

    /**
     * dfgetincludeddatastats returns each statistic as a one-element array; only element 0 of each
     * is used.
     */
    private class RunnableFillCompatibleFitList implements Runnable {

        boolean isint;
        boolean iscens;
        double datalo;
        double datahi;

        public RunnableFillCompatibleFitList(Object[] results) {
            isint = ((boolean[]) results[0])[0];
            iscens = ((boolean[]) results[1])[0];
            datalo = ((double[]) results[2])[0];
            datahi = ((double[]) results[3])[0];

        }

        public void run() {
            fillCompatibleFitList(isint, iscens,
                    datalo,
                    datahi);
        }
    }

    /**
     * Rebuilds the distribution combo from fitTypeVector, dropping types that do not allow the
     * data. An integer-only type needs integer data, and censored data needs a type that allows
     * censoring. When the lower limit is allowed (getLowerLimitOK), data may touch it; otherwise
     * data must stay strictly above it. For example, a lower limit of 0 that is not allowed
     * rejects dataMin 0 but keeps dataMin 0.5. The upper limit is handled the same way.
     */
    private void fillCompatibleFitList(boolean isInt, boolean isCens,
            double dataMin, double dataMax) {
        FitType fitType;
        String currentFittype = (String)fitTypeSelect.getSelectedItem();
        String selectedFittype = DistributionFitting.getString("fittype.normal");
        // The card listener is detached while items are removed and added, so passing selections
        // do not switch cards or clear results. It is attached again before the final selection,
        // so that selection updates the card once.
        fitTypeSelect.removeActionListener(fFitTypeComboListener);
        fitTypeSelect.removeAllItems();
        int size = fitTypeVector.size();
        for (int i=0 ; i<size ; i++) {
            fitType = fitTypeVector.elementAt(i);
            if (fitType.getIntegerOnly() && !isInt)
                continue;
            if (isCens && !fitType.getCensoredOK())
                continue;
            double rangeLower = fitType.getLowerLimit();
            if ( (fitType.getLowerLimitOK()) ? (dataMin < rangeLower) : (dataMin <= rangeLower) )
                continue;
            double rangeUpper = fitType.getUpperLimit();
            if ( (fitType.getUpperLimitOK()) ? (dataMax > rangeUpper) : (dataMax >= rangeUpper) ) continue;
            String displayName = fitType.getDisplayName();
            fitTypeSelect.addItem(displayName);
            // The previous distribution stays selected if it still passes; otherwise Normal is
            // selected.
            if (displayName.equals(currentFittype)) selectedFittype = currentFittype;
        }
        fitTypeSelect.addActionListener(fFitTypeComboListener);
        fitTypeSelect.setSelectedItem(selectedFittype);
    }

    /**
     * Data set combo filled from the manager's names when it is built. Its preferred size is taken
     * in a field initializer, before any item is added, so long data set names do not widen the
     * dialog.
     */
    class DataSetSelect extends MJComboBox {

        Dimension ps = super.getPreferredSize();

        DataSetSelect(Action a) {
            
            String[] dsnms = DataSetsManager.getDataSetsManager().getNames();

            for (String dsnm:dsnms) {
                addItem(dsnm);
            }
            addActionListener(a);
        }

        public Dimension getPreferredSize() {
            return ps;
        }
    }

    /**
     * Its items are added by listOutliers and by exclusion rule change events.
     */
    class OutlierSelect extends MJComboBox {

        OutlierSelect(Action a) {
            addActionListener(a);
        }
    }

    /**
     * Both actions run dataSetChangedAction, because changing either the data set or the exclusion
     * rule changes which data is fitted.
     */
    private class DataSetChanged extends AbstractAction {

        private DataSetChanged(boolean b) {
            setEnabled(b);
        }

        public void actionPerformed(ActionEvent event) {
            dataSetChangedAction();
        }
    }

    private class OutlierChanged extends AbstractAction {

        private OutlierChanged(boolean b) {
            setEnabled(b);
        }

        public void actionPerformed(ActionEvent event) {
            dataSetChangedAction();
        }
    }

    /**
     * Clears stale results and refilters the distributions for the new data.
     */
    private void dataSetChangedAction() {
        clearResults();
        this.listCompatibleFits();
    }
    
    /**
     * Card for a parametric distribution: one row per parameter, with a text field only for
     * parameters flagged as required, which are fixed. Because getParamType depends only on
     * paramRequired, a parameter's type never differs from its snapshot, so only edits to fixed
     * values count as changes.
     */
    class ParametricParameterPanel extends ParameterPanel {

        String name = "";
        String[] paramNames = null;
        String[] paramDescriptions = null;
        boolean[] paramRequired = null;
        final int ESTIMATED = 0;
        final int FIXED = 1;
        private int nparams;
        int[] prevParams = null;
        String[] prevParamTF = null;
        /**
         * Null for estimated parameters; getFixedVals and setPrevState check for null before
         * reading.
         */
        private MJTextField[] fparamTF = null;

        /**
         * Copies the three parameter arrays, which must each have at least as many entries as
         * aParamNames. Each row label reads "  name " or "  name (description) ". For example, a
         * required "mu" described as "location" gets "  mu (location) requires a fixed value:  ".
         */
        ParametricParameterPanel(String aDistName, FittingPanel aFittingPanel,
                String[] aParamNames, String[] aParamDescription, boolean[] aParamRequired) {
            super();
            name = aDistName;
            nparams = aParamNames.length;
            paramNames = new String[nparams];
            paramDescriptions = new String[nparams];
            paramRequired = new boolean[nparams];
            prevParams = new int[nparams];
            prevParamTF = new String[nparams];
            fparamTF = new MJTextField[nparams];

            setBorder(new TitledBorder(name));
            setLayout(new BorderLayout());
            Box mainBox = new Box(BoxLayout.Y_AXIS);
            FlowLayout flow1 = new FlowLayout(FlowLayout.LEFT);
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.NONE;
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 0;
            c.weighty = 0;
            DFPanel param = new DFPanel(gridbag);
            param.add(new MJLabel(DistributionFitting.getString("label.distributionParameters") + "  "), c);
            c.weightx = 1.;
            param.add(Box.createHorizontalGlue(), c);
            mainBox.add(param);
            String label;
            for (int i = 0 ; i < nparams ; i++) {
                paramNames[i] = aParamNames[i];
                paramDescriptions[i] = aParamDescription[i];
                paramRequired[i] = aParamRequired[i];
                if (paramRequired[i]) {
                    fparamTF[i] = new MJTextField(6);
                    fparamTF[i].getDocument().addDocumentListener(fResetResultsDocListener);
                    // Enter in a fixed value field runs Apply through the outer panel's
                    // actionPerformed.
                    fparamTF[i].addActionListener(aFittingPanel);
                } else fparamTF[i] = null;
                gridbag = new GridBagLayout();
                c = new GridBagConstraints();
                DFPanel paramPanel = new DFPanel(gridbag);
                c.anchor = GridBagConstraints.WEST;
                c.fill = GridBagConstraints.NONE;
                c.gridx = 0;
                c.gridy = 0;
                c.gridwidth = 1;
                c.gridheight = 1;
                c.weightx = 0;
                c.weighty = 0;
                if (paramDescriptions[i].length() == 0)
                    label = "  " + paramNames[i] + " ";
                else
                    label = "  " + paramNames[i] + " (" + paramDescriptions[i] + ") ";
                if (paramRequired[i])
                    label += "requires a fixed value:  ";
                paramPanel.add(new MJLabel(label), c);
                c.gridx = 1;           
                DFPanel tfPanel = new DFPanel(flow1);
                // The negative insets cancel the FlowLayout gaps, so the text field lines up with
                // its label.
                tfPanel.setBorder(new EmptyBorder(new Insets (
                        -flow1.getVgap(), -flow1.getHgap(),
                        -flow1.getVgap(), -flow1.getHgap())));
                if (fparamTF[i] != null) tfPanel.add(fparamTF[i]);
                paramPanel.add(tfPanel, c);
                c.weightx = 1.;
                paramPanel.add(Box.createHorizontalGlue(), c);
                mainBox.add(paramPanel);
            }
            add(mainBox, BorderLayout.NORTH);
            // The first snapshot records the empty fixed-value fields, so stateChanged compares
            // against the state when the card was built.
            setPrevState();
        }

        String getDistName() {
            return name;
        }

        /**
         * Parametric cards have nothing to adjust when the data set changes.
         */
        void updateForData() {
            return;
        }

        void setPrevState() {
            if (prevParams == null) {
                prevParams = new int[nparams];
                prevParamTF = new String[nparams];
            }
            for (int i = 0 ; i < nparams ; i++ ) {
                prevParams[i] = getParamType(i);
                if (fparamTF[i] == null)
                    prevParamTF[i] = null;
                else
                    prevParamTF[i] = fparamTF[i].getText();
            }
        }

        /**
         * Reads the fit's "pfixedtext" array on the MATLAB thread. It must have an entry for each
         * parameter; entries for fixed parameters fill their fields. The snapshot is taken after
         * the fields are filled, so loading a fit does not count as a change, and then the results
         * are shown.
         */
        void update(UDDObject currentFit, final String results) {
            MatlabWorker worker = new MatlabWorker() {
                public Object runOnMatlabThread() throws Exception
                {
                    return currentFit.getPropertyValue("pfixedtext");
                }
                public void runOnAWTEventDispatchThread(Object pftValue)
                {
                    if (pftValue!=null) {
                        String[] pfText = (String[]) pftValue;
                        for (int i = 0 ; i < nparams ; i++) {
                            if (fparamTF[i] != null)
                                fparamTF[i].setText(pfText[i]);
                        }
                        setPrevState();
                        setResultsAction(results);
                    }
                }
            };
            worker.start();
        }

        boolean stateChanged() {
            for (int i = 0 ; i < nparams ; i++) {
                int currentType = getParamType(i);
                // Test for change between ESTIMATED and FIXED
                if (currentType != prevParams[i])
                    return true;
                // Estimated parameters have no field, so only a fixed parameter's text is
                // compared.
                if (currentType == FIXED) {
                    if (!fparamTF[i].getText().equals(prevParamTF[i]))
                        return true;
                }
            }
            return false;
        }

        public int getParamType(int i) {
            if (!paramRequired[i])
                return ESTIMATED;
            return FIXED;
        }

        /**
         * Positional arguments for dfittool: model type, previous fit or null, fit name,
         * distribution real name, data set, parent frame, exclusion rule ("" for none), estimated
         * flags, fixed values, then this panel.
         */
        Object[] getFitArgs(String modelType, UDDObject previousFit) {
            FitType fitType = getSelectedFitType();
            String distName = fitType.getRealName();
            String exclusion = (String) outliersSelect.getSelectedItem();
            if (exclusion.equals(NO_OUTLIER)) exclusion = "";
            Object[] params = new Object[] {modelType, previousFit,
                fitName.getText(), distName,
                dataSetSelect.getSelectedItem(), fParentFrame,
                exclusion, getUseEstimated(),
                getFixedVals(), fittingPanel};
            return params;
        }

        /**
         * Every required field must parse with Double.valueOf, which also accepts forms such as
         * "NaN" and "Infinity" but rejects an empty field. Each failure adds the parameter name
         * and a message, and one dialog shows them all. For example, required "k" holding "abc"
         * adds "k " followed by the bad-value message.
         */
        boolean isBadValue() {
            boolean badFlag = false;
            StringBuffer badValues = new StringBuffer ("");
            for (int i = 0 ; i<nparams ; i++) {
                if (!paramRequired[i]) continue;
                try {
                    Double.valueOf(fparamTF[i].getText());
                } catch (NumberFormatException e) {
                    badValues = badValues.append(paramNames[i]);
                    badValues = badValues.append(" ");
                    badValues = badValues.append(DistributionFitting.getString("error.badFixedValue"));
                    badFlag = true;
                }
            }
            if (badValues.length() > 0) {
                MJOptionPane.showMessageDialog(fParentFrame, badValues,
                        DistributionFitting.getString("title.invalidValue"),
                        MJOptionPane.ERROR_MESSAGE);
                badFlag = true;
            }
            return badFlag;
        }

        /**
         * One entry per parameter, with "" for estimated ones, so the array lines up with
         * paramNames.
         */
        public String[] getFixedVals() {
            String[] vals = new String[nparams];
            for (int i = 0 ; i<nparams ; i++) {
                if (fparamTF[i] == null) vals[i] = "";
                else vals[i] = fparamTF[i].getText();
            }
            return vals;
        }

        /**
         * One double per parameter: 1 for estimated, 0 for fixed. For example, three parameters
         * with only the third required give [1, 1, 0].
         */
        public double[] getUseEstimated() {
            double[] usePriors = new double[nparams];
            for (int i = 0 ; i < nparams ; i++) {
                if (!paramRequired[i]) 
                    usePriors[i] = 1;
                else
                    usePriors[i] = 0;
            }
            return usePriors;
        }
    }

    /**
     * Card for kernel smoothing. It holds a kernel choice, an auto or specified bandwidth, and an
     * unbounded, positive or specified domain. It snapshots all of these plus the three text
     * fields.
     */
    class NonParametricParameterPanel extends ParameterPanel {

        String name;
        final int BANDWIDTH_AUTO = 0;
        final int BANDWIDTH_SPECIFY = 1;
        final int DOMAIN_UNBOUNDED = 0;
        final int DOMAIN_POSITIVE = 1;
        final int DOMAIN_SPECIFY = 2;
        String prevKernelType;
        int prevBandWidth;
        String prevBandWidthTF;
        int prevDomain;
        String prevDomainLow;
        String prevDomainHigh;
        
        private Vector <KernelType>kernelTypeVector = new Vector <KernelType>();
        private MJComboBox kernelCombo = new MJComboBox();
        /**
         * The "auto" bandwidth and "unbounded" domain radios start selected.
         */
        private DFRadioButton fAutoRB = new DFRadioButton("auto", true);
        private DFRadioButton fSpecifyBandWidthRB = new DFRadioButton("specify");
        private DFRadioButton fUnboundedRB = new DFRadioButton("unbounded", true);
        private DFRadioButton fPostiveRB = new DFRadioButton("positive");
        private DFRadioButton fSpecifyDomainRB = new DFRadioButton("specify");
        private MJTextField fBandWidthTF = new MJTextField(6);
        private MJTextField fLowBoundTF = new MJTextField(6);
        private MJTextField fHighBoundTF = new MJTextField(6);
        /**
         * Typing into the bandwidth field, or either bound field, selects that group's "specify"
         * radio.
         */
        private TextFieldListener fBandWidthTFListener = new TextFieldListener (
                new Object[]{fSpecifyBandWidthRB});
        private TextFieldListener fLowBoundTFListener = new TextFieldListener (
                new Object[]{fSpecifyDomainRB});
        private TextFieldListener fHighBoundTFListener = new TextFieldListener (
                new Object[]{fSpecifyDomainRB});
        
        /**
         * Each text field has two document listeners: one clears the results, and one selects its
         * "specify" radio. Enter in any of the three fields runs Apply through the outer panel.
         * The button groups make each group's radios exclusive.
         */
        NonParametricParameterPanel(String kernelName, FittingPanel aFittingPanel) {
            super();
            name = kernelName;

            fAutoRB.addActionListener(fResetResultsActionListener);
            fSpecifyBandWidthRB.addActionListener(fResetResultsActionListener);
            fUnboundedRB.addActionListener(fResetResultsActionListener);
            fPostiveRB.addActionListener(fResetResultsActionListener);
            kernelCombo.addActionListener(fResetResultsActionListener);
            fSpecifyDomainRB.addActionListener(fResetResultsActionListener);
            fBandWidthTF.getDocument().addDocumentListener(fResetResultsDocListener);
            fLowBoundTF.getDocument().addDocumentListener(fResetResultsDocListener);
            fHighBoundTF.getDocument().addDocumentListener(fResetResultsDocListener);
            fBandWidthTF.getDocument().addDocumentListener(fBandWidthTFListener);
            fLowBoundTF.getDocument().addDocumentListener(fLowBoundTFListener);
            fHighBoundTF.getDocument().addDocumentListener(fHighBoundTFListener);                                 
            fBandWidthTF.addActionListener(aFittingPanel);
            fLowBoundTF.addActionListener(aFittingPanel);
            fHighBoundTF.addActionListener(aFittingPanel);
            // Combine radio boxes into groups
            ButtonGroup bandWidthGroup = new ButtonGroup();
            bandWidthGroup.add(fAutoRB);
            bandWidthGroup.add(fSpecifyBandWidthRB);
            ButtonGroup domainGroup = new ButtonGroup();
            domainGroup.add(fUnboundedRB);
            domainGroup.add(fPostiveRB);
            domainGroup.add(fSpecifyDomainRB);


            setBorder(new TitledBorder(name));
            setLayout(new BorderLayout());
            Box box = new Box(BoxLayout.Y_AXIS);
            DFPanel kernelPanel = new DFPanel();
            kernelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            kernelPanel.add(new DFLabel("label.kernel"));
            kernelPanel.add(kernelCombo);
            initKernelCB();
            box.add(kernelPanel);
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            DFPanel widthPanel = new DFPanel(gridbag);
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.NONE;
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 0;
            c.weighty = 0;
            // Bandwidth grid: label at column 0 row 0, "auto" at column 1 row 0, "specify" at
            // column 1 row 1, and the width field beside it at column 2, which takes the spare
            // width.
            widthPanel.add(new MJLabel("  " + DistributionFitting.getString("label.bandwidth") + "  "), c);
            c.gridx = 1;
            widthPanel.add(fAutoRB, c);
            c.gridy = 1;
            widthPanel.add(fSpecifyBandWidthRB, c);
            c.gridx = 2;
            c.weightx = 1.;
            widthPanel.add(fBandWidthTF, c);           
            box.add(widthPanel);
            c = new GridBagConstraints();
            gridbag = new GridBagLayout();
            DFPanel supportPanel = new DFPanel(gridbag);
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.NONE;
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 0;
            c.weighty = 0;
            // Domain grid: "unbounded" at column 1 row 0 with glue to its right, "positive" at row
            // 1, and the "specify" radio with its two bound fields at row 2.
            supportPanel.add(new MJLabel("  " + DistributionFitting.getString("label.domain") + "  "), c);
            c.gridx = 1;
            supportPanel.add(fUnboundedRB, c);
            c.gridx = 2;
            c.weightx = 1.0;
            supportPanel.add(Box.createHorizontalGlue(), c);
            c.gridx = 1;
            c.weightx = 0.0;
            c.gridy = 1;
            supportPanel.add(fPostiveRB, c);
            c.gridy = 2;
            FlowLayout flowLayout2 = new FlowLayout(FlowLayout.LEFT);
            DFPanel specPanel = new DFPanel(flowLayout2);
            // The negative insets cancel the FlowLayout gaps, so the specify row lines up with the
            // radios above it.
            specPanel.setBorder(new EmptyBorder(new Insets (
                    -flowLayout2.getVgap(), -flowLayout2.getHgap(),
                    -flowLayout2.getVgap(), -flowLayout2.getHgap())));
            specPanel.add(fSpecifyDomainRB);
            specPanel.add(fLowBoundTF);
            specPanel.add(new MJLabel(" " + DistributionFitting.getString("label.to") + " "));
            specPanel.add(fHighBoundTF);
            supportPanel.add(specPanel, c);
            box.add(supportPanel);
            add(box, BorderLayout.NORTH);
            setPrevState();
        }

        public String getDistName() {
            return name;
        }

        /**
         * The positive domain is offered only when the selected data's smallest value datalo is
         * above 0. For example, datalo 0 disables it and datalo 0.1 enables it. With no data set
         * it is left enabled.
         */
        public void updateForData() {
            String distName = (String)dataSetSelect.getSelectedItem();

            if (distName == null) {
                fPostiveRB.setEnabled(true);
            } else {
                final UDDObject ds = dataSetsManager.getDataSetFromName(distName);
                MatlabWorker worker = new MatlabWorker() {
                    public Object runOnMatlabThread() throws Exception
                    {
                        return ds.getPropertyValue("datalo");
                    }
                    public void runOnAWTEventDispatchThread(Object result)
                    {
                        if (result!=null) {
                            double minData = ((Double)result).doubleValue();
                            fPostiveRB.setEnabled(minData > 0.);
                        }
                    }
                };
                worker.start();
            }
        }
        
        /**
         * Adds the four kernels in a fixed order. Combo index i matches kernelTypeVector index i,
         * which getKernelType relies on. Display names come from localized strings, and real names
         * go to MATLAB.
         */
        public void initKernelCB() {
            kernelTypeVector.addElement(new KernelType (DistributionFitting.getString("kernelType.normal"), "normal"));
            kernelTypeVector.addElement(new KernelType (DistributionFitting.getString("kernelType.box"), "box"));
            kernelTypeVector.addElement(new KernelType (DistributionFitting.getString("kernelType.triangle"), "triangle"));
            kernelTypeVector.addElement(new KernelType (DistributionFitting.getString("kernelType.epanechnikov"), "epanechnikov"));
            for (int i=0 ; i<kernelTypeVector.size() ; i++ ) {
                KernelType kernelType = kernelTypeVector.elementAt(i);
                kernelCombo.addItem(kernelType.getDisplayName());
            }
        }

        /**
         * Pairs a kernel's shown name with the name passed to MATLAB.
         */
        class KernelType {

            String displayName;
            String realName;

            KernelType(String aDisplayName, String aRealName) {
                displayName = aDisplayName;
                realName = aRealName;
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getRealName() {
                return realName;
            }
        }

        public void setPrevState() {
            prevKernelType = (String) kernelCombo.getSelectedItem();
            prevBandWidth = getBandwidthType();
            prevBandWidthTF = fBandWidthTF.getText();
            prevDomain = getDomainType();
            prevDomainLow = fLowBoundTF.getText();
            prevDomainHigh = fHighBoundTF.getText();
        }

        /**
         * A change of kernel, bandwidth mode or domain mode always counts. Bandwidth text counts
         * only in specify mode, and bound texts only in specify domain mode. Because typing into a
         * field selects its "specify" radio, editing the bandwidth while the snapshot was "auto"
         * already shows up as a mode change.
         */
        boolean stateChanged() {
            boolean result = false;
            if (!kernelCombo.getSelectedItem().equals(prevKernelType)
                    || getBandwidthType() != prevBandWidth
                    || getDomainType() != prevDomain)
                result = true;
            else if (getBandwidthType() == BANDWIDTH_SPECIFY
                    && !fBandWidthTF.getText().equals(prevBandWidthTF)) {
                result = true;
            } else if (getDomainType() == DOMAIN_SPECIFY) {
                if (!fLowBoundTF.getText().equals(prevDomainLow)
                        || !fHighBoundTF.getText().equals(prevDomainHigh))
                    result = true;
            }
            return result;
        }

        public int getBandwidthType() {
            if (fAutoRB.isSelected())
                return BANDWIDTH_AUTO;
            return BANDWIDTH_SPECIFY;
        }

        public String[] getDomainBounds() {
            String[] bounds = new String[2];
            bounds[0] = fLowBoundTF.getText();
            bounds[1] = fHighBoundTF.getText();
            return bounds;
        }

        /**
         * Unbounded is checked first, then positive; anything else is treated as specify.
         */
        public int getDomainType() {
            if (fUnboundedRB.isSelected())
                return DOMAIN_UNBOUNDED;
            if (fPostiveRB.isSelected())
                return DOMAIN_POSITIVE;
            return DOMAIN_SPECIFY;
        }

        /**
         * Assumes a kernel is selected, since the combo index is used directly on
         * kernelTypeVector.
         */
        public String getKernelType() {
            int index = kernelCombo.getSelectedIndex();
            KernelType kernel;
            kernel = kernelTypeVector.elementAt(index);
            return kernel.getRealName();
        }

        /**
         * Positional arguments for dfittool: model type, previous fit or null, fit name, kernel
         * real name, bandwidth mode, bandwidth text, data set, parent frame, domain mode, the two
         * bound texts, exclusion rule ("" for none), then this panel.
         */
        Object[] getFitArgs(String modelType, UDDObject previousFit) {
            String outlier = (String) outliersSelect.getSelectedItem();
            if (outlier.equals(NO_OUTLIER)) outlier = "";
            
            Object[] params = new Object[] {modelType, previousFit,
                fitName.getText(),
                getKernelType(), Integer.valueOf(getBandwidthType()),
                fBandWidthTF.getText(),
                dataSetSelect.getSelectedItem(),
                fParentFrame, Integer.valueOf(getDomainType()),
                getDomainBounds(), outlier,
                fittingPanel};
            return params;
        }

        /**
         * Returns null when no kernel has that real name.
         */
        private String getDisplayNameFromRealName(String realName) {
            KernelType kernel;
            String displayName = null;
            for (int i=0 ; i<kernelTypeVector.size() ; i++) {
                kernel = kernelTypeVector.elementAt(i);
                if (realName.equals(kernel.getRealName()) ) {
                    displayName = kernel.getDisplayName();
                    break;
                }
            }
            return displayName;
        }

        /**
         * Checks only the fields whose "specify" radio is on. A bandwidth must parse and be above
         * 0, so "0" fails. Both bounds must parse, and the low bound must be below the high one,
         * so 5 to 5 fails. When a bound does not parse, the comparison is skipped. All messages
         * are joined into one dialog.
         */
        boolean isBadValue() {
            boolean badFlag = false;
            StringBuffer badValues = new StringBuffer ("");
            boolean parsesOK = true;
            if (getBandwidthType() == BANDWIDTH_SPECIFY) {
                Double bandwith = null;
                try {
                    bandwith = Double.valueOf(fBandWidthTF.getText());
                } catch (NumberFormatException e) {
                    parsesOK  = false;
                    badValues = badValues.append(DistributionFitting.getString("error.badBandWidth"));
                    badFlag = true;
                }
                if (parsesOK && (bandwith <= 0)) {
                    badValues = badValues.append(DistributionFitting.getString("error.widthMustBePositive"));
                    badFlag = true;
                }
            }
            if (getDomainType() == DOMAIN_SPECIFY) {
                parsesOK = true;
                Double lowBound = null;
                Double highBound = null;
                try {
                    lowBound = Double.valueOf(fLowBoundTF.getText());
                } catch (NumberFormatException e) {
                    parsesOK = false;
                    badValues = badValues.append(DistributionFitting.getString("error.badLowBound"));
                    badFlag = true;
                }
                try {
                    highBound = Double.valueOf(fHighBoundTF.getText());
                } catch (NumberFormatException e) {
                    parsesOK = false;
                    badValues = badValues.append(DistributionFitting.getString("error.badHighBound"));
                    badFlag = true;
                }
                if (parsesOK && (lowBound >= highBound)) {
                    badValues = badValues.append(DistributionFitting.getString("error.lowBndsMustBeLessThanHighBnds"));
                    badFlag = true;
                }
            }
            if (badValues.length() > 0) {
                MJOptionPane.showMessageDialog(fParentFrame, badValues,
                        DistributionFitting.getString("title.invalidValue"),
                        MJOptionPane.ERROR_MESSAGE);
                badFlag = true;
            }
            return badFlag;
        }

        void update(UDDObject currentFit, final String results) {
            MatlabWorker worker = new MatlabWorker() {
                public Object runOnMatlabThread() throws Exception
                {
                    // The two radio states come back as Doubles, and Double.toString turns 0 into
                    // "0.0" and 1 into "1.0"; the checks below accept either "0" or "0.0" form.
                    String[] npParams = new String[6];
                    npParams[0] = (String) currentFit.getPropertyValue("bandwidthtext");
                    npParams[1] = (String) currentFit.getPropertyValue("supportlower");
                    npParams[2] = (String) currentFit.getPropertyValue("supportupper");
                    npParams[3] = (String) currentFit.getPropertyValue("kernel");
                    npParams[4] = ((Double) currentFit.getPropertyValue("bandwidthradio")).toString();
                    npParams[5] = ((Double) currentFit.getPropertyValue("supportradio")).toString();
                    return npParams;
                }
                public void runOnAWTEventDispatchThread(Object result)
                {
                    if (result!=null) {
                        String[] npParams = (String[])result;
                        // The text fields are filled before the radios are set, because filling
                        // them fires TextFieldListener, which selects the "specify" radios.
                        // Setting the radios afterwards restores the stored modes: bandwidthradio
                        // 0 gives auto, otherwise specify; supportradio 0 gives unbounded, 1 gives
                        // positive, otherwise specify.
                        fBandWidthTF.setText(npParams[0]);
                        fLowBoundTF.setText(npParams[1]);
                        fHighBoundTF.setText(npParams[2]);
                        kernelCombo.setSelectedItem(getDisplayNameFromRealName(npParams[3]));
                        if (npParams[4].equals("0") || npParams[4].equals("0.0")) {
                            fAutoRB.setSelected(true);
                        } else {
                            fSpecifyBandWidthRB.setSelected(true);
                            
                        }
                        if (npParams[5].equals("0") || npParams[5].equals("0.0")) {
                            fUnboundedRB.setSelected(true);
                        } else {
                            if (npParams[5].equals("1") || npParams[5].equals("1.0"))
                                fPostiveRB.setSelected(true);
                            else
                                fSpecifyDomainRB.setSelected(true);
                            
                        }
                        // The snapshot is taken after everything is loaded, so the loaded fit does
                        // not count as a change.
                        setPrevState();
                        setResultsAction(results);
                    }
                }
            };
            worker.start();
        }

        /**
         * Selects each given radio whenever its field's text is inserted or removed, including
         * when it is set from code.
         */
        private class TextFieldListener implements DocumentListener {

            Object[] buttons;
            DFRadioButton button;

            public TextFieldListener(Object[] buttons) {
                this.buttons = buttons;
            }

            public void insertUpdate(DocumentEvent evt) {
                for (Object obj:buttons) {
                    button = (DFRadioButton) obj;
                    button.setSelected(true);
                }
            }

            public void removeUpdate(DocumentEvent evt) {
                for (Object obj:buttons) {
                    button = (DFRadioButton) obj;
                    button.setSelected(true);
                }
            }

            public void changedUpdate(DocumentEvent evt) {
            }
        }
    }
    
    /**
     * Contract shared by both cards: the card key, a reaction to data set changes, a snapshot and
     * comparison for changeType, dfittool arguments, loading from an existing fit, and input
     * validation that shows its own error dialog.
     */
    abstract class ParameterPanel extends DFPanel {

        abstract String getDistName();

        abstract void updateForData();

        abstract void setPrevState();

        abstract boolean stateChanged();

        abstract Object[] getFitArgs(String modelType, UDDObject previousFit);

        abstract void update(UDDObject currentFit, final String results);

        abstract boolean isBadValue();
    }

    /**
     * Grid bag constraints for fields that stretch: weightx 1, horizontal fill and a 5-pixel
     * bottom gap, anchored west by default.
     */
    class Expand extends GridBagConstraints {

        Expand(int x, int y) {
            this(x, y, 1);
        }

        Expand(int x, int y, int w) {
            this(x,y,w,WEST);
        }

        Expand(int x, int y, int w, int anchor) {
            gridx = x;
            gridy = y;
            weightx = 1;
            gridwidth = w;
            insets = new Insets(0,0,5,0);
            fill = HORIZONTAL;
            this.anchor = anchor;
        }
    }

    /**
     * Grid bag constraints for labels: no stretch or fill, a 5-pixel bottom gap and a 15-pixel
     * right gap before the field.
     */
    class Shrink extends GridBagConstraints {

        Shrink(int x, int y) {
            this(x, y, 1);
        }

        Shrink(int x, int y, int w) {
            this(x, y, w, WEST);
        }

        Shrink(int x, int y, int w, int anchor) {
            gridx = x;
            gridy = y;
            weightx = 0;
            gridwidth = w;
            insets = new Insets(0,0,5,15);
            fill = NONE;
            this.anchor = anchor;
        }
    }
}
