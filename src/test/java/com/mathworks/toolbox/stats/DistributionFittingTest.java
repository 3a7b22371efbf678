/*
 * Drives the distribution fitting windows through named components against a scripted engine, and
 * reads what the tool asks of the engine through lastCall. openTool sets up the shared state once
 * for every case: a workspace with one oversized matrix, three registered fit types, the data set
 * "x data", the fit "fit 1" and the exclusion rule "above 8". Cases add data sets and fits to this
 * shared state, so rows are looked up by name wherever order matters. Work is handed to the engine
 * thread with onEngine and to the event thread with onEdt, and both end in settle, so requests and
 * updates have run before any assertion.
 */
package com.mathworks.toolbox.stats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the distribution fitting tool, driven through its windows as a user would, with the engine's
 * part played as its scripts play it: the engine stand-in records what the tool asks of it.
 */
public class DistributionFittingTest {

    /**
     * Set once in openTool and compared with assertSame, since requests carry these objects
     * themselves.
     */
    static UDDObject xData;
    static UDDObject fit1;
    static UDDObject rule;

    @BeforeClass
    public static void openTool() throws Exception {
        // The engine's workspace holds one matrix, too large to show as a table.
        Matlab.setScript(call -> call.command.equals("whos")
                ? new Object[][] {{"big", "", "50000x50000", "", "double", "", ""}} : null);
        new MatlabWorkspaceModel().refresh();
        Matlab.setScript(null);
        onEngine(() -> {
            // The three lists are replaced before the tool is shown, so it starts from lists
            // holding only what this class adds.
            DistributionFitting.datasetList = new UDDObject();
            DistributionFitting.fitList = new UDDObject();
            DistributionFitting.outlierList = new UDDObject();
            DistributionFitting.showDistributionFitting();
            DistributionFitting df = DistributionFitting.getDistributionFitting();
            // Normal and Exponential differ in their lower bound and first flag. Poisson's last
            // two flags differ from both of theirs, and the new-fit case shows that Poisson is
            // left out for data that is not integer.
            df.addFitType("normal", "Normal", "param", new Object[] {"mu", "sigma"}, new Object[] {"", ""},
                    new Object[] {"false", "false"}, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
                    false, false, false, true);
            df.addFitType("exponential", "Exponential", "param", new Object[] {"mu"}, new Object[] {"mean"},
                    new Object[] {"false"}, 0, Double.POSITIVE_INFINITY, true, false, false, true);
            df.addFitType("poisson", "Poisson", "param", new Object[] {"lambda"}, new Object[] {""},
                    new Object[] {"false"}, 0, Double.POSITIVE_INFINITY, true, false, true, false);
            // The data set is added before its fit, because the fit names its data set.
            xData = dataSet("x data", 0.5);
            fit1 = fit("fit 1", "x data");
            rule = engineObject(DistributionFitting.outlierList, "above 8");
            OutliersManager.getOutliersManager().outlierAdded(rule);
        });
    }

    static UDDObject engineObject(UDDObject list, String name) {
        // Every engine object gets its name, plot 1 and showbounds 0, and is added as a child of
        // the given list.
        UDDObject object = new UDDObject();
        object.setPropertyValue("name", name);
        object.setPropertyValue("plot", 1);
        object.setPropertyValue("showbounds", 0);
        list.addChild(object);
        return object;
    }

    static UDDObject dataSet(String name, double low) {
        // The data range runs from low to 9.7, and the set is neither integer nor censored before
        // it is handed to the data set manager.
        UDDObject ds = engineObject(DistributionFitting.datasetList, name);
        ds.setPropertyValue("plotok", 1);
        ds.setPropertyValue("isinteger", Boolean.FALSE);
        ds.setPropertyValue("iscensored", Boolean.FALSE);
        ds.setPropertyValue("datalo", low);
        ds.setPropertyValue("datahi", 9.7);
        DataSetsManager.getDataSetsManager().dataSetAdded(ds);
        return ds;
    }

    static UDDObject fit(String name, String dataSet) {
        // The fit is a parametric normal fit on the named data set, marked good and with bounds
        // enabled.
        UDDObject fit = engineObject(DistributionFitting.fitList, name);
        fit.setPropertyValue("dataset", dataSet);
        fit.setPropertyValue("distname", "normal");
        fit.setPropertyValue("fittype", "param");
        fit.setPropertyValue("enablebounds", 1.0);
        fit.setPropertyValue("isgood", Boolean.TRUE);
        FitsManager.getFitsManager().fitAdded(fit);
        return fit;
    }

    /** Runs the engine's part on the engine's thread and waits until the tool has answered it. */
    static void onEngine(Runnable scriptCalls) throws Exception {
        Matlab.whenMatlabReady(scriptCalls);
        settle();
    }

    /** Lets queued engine requests and event-thread updates, which queue each other, run out. */
    static void settle() throws Exception {
        // Each round waits for the engine's queue and then flushes the event thread once. Three
        // rounds let a short chain of requests and updates, each queuing the next, run to its end.
        for (int i = 0; i < 3; i++) {
            Matlab.waitForEngine();
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
        settle();
    }

    /** The arguments of the last request to the function whose first argument is the given job. */
    static List<Object> lastCall(String function, String job) {
        // The last matching call wins, and a null job matches any first argument. The result is
        // null when nothing matches.
        List<Object> found = null;
        for (Matlab.Call call : Matlab.calls()) {
            if (call.command.equals(function) && (job == null || job.equals(call.args.get(0)))) found = call.args;
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container root, String name) {
        for (Component c : root.getComponents()) {
            if (name.equals(c.getName()) && c.isShowing()) return (T) c;
            if (c instanceof Container) {
                T inner = find((Container) c, name);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** The newest frame of that name. */
    static Frame frame(String name) {
        // The last match in Frame.getFrames order is taken as the newest.
        Frame found = null;
        for (Frame f : Frame.getFrames()) {
            if (name.equals(f.getName())) found = f;
        }
        return found;
    }

    static void click(Container root, String name) throws Exception {
        AbstractButton button = find(root, name);
        onEdt(button::doClick);
    }

    /** Clicks a button whose action shows a modal message, and returns that message once it is closed. */
    static String clickExpectingMessage(Container root, String name) throws Exception {
        AbstractButton button = find(root, name);
        // invokeLater is used because the modal message would block doClick, and invokeAndWait
        // would then wait until the message is gone.
        SwingUtilities.invokeLater(button::doClick);
        return closeMessage();
    }

    static JOptionPane optionPane(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof JOptionPane) return (JOptionPane) c;
            if (c instanceof Container && optionPane((Container) c) != null) return optionPane((Container) c);
        }
        return null;
    }

    static String closeMessage() throws Exception {
        // Polls for up to 100 rounds of 100 ms. The first showing JDialog is taken, its option
        // pane's message is read, and the dialog is disposed and settled before the message is
        // returned.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = optionPane((Container) w);
                    String message = String.valueOf(pane.getMessage());
                    SwingUtilities.invokeAndWait(w::dispose);
                    settle();
                    return message;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message shown");
    }

    @Test
    public void newFitWindowOffersTheRegisteredTypesThatFitTheData() throws Exception {
        onEdt(() -> Fitting.getFitting().showNewFit());
        JComboBox types = find(frame("New Fit"), "list.fittype");
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < types.getItemCount(); i++) shown.add(types.getItemAt(i));
        // Poisson fits integer data only, and x data is not integer.
        assertEquals(Arrays.asList("Normal", "Exponential"), shown);
        onEdt(() -> frame("New Fit").dispose());
    }

    @Test
    public void newFitIsFittedWithTheEnteredValues() throws Exception {
        onEdt(() -> Fitting.getFitting().showNewFit());
        Frame window = frame("New Fit");
        JTextField name = find(window, "textfield.fitName");
        JComboBox types = find(window, "list.fittype");
        onEdt(() -> {
            name.setText("my fit");
            types.setSelectedItem("Exponential");
        });
        click(window, "button.apply");
        // The request runs "param", null, the fit name, the type's key, the data set, and then ""
        // at index 6 and the array {1} at index 7.
        List<Object> args = lastCall("dfittool", "param");
        assertEquals(Arrays.asList("param", null, "my fit", "exponential", "x data"), args.subList(0, 5));
        assertEquals("", args.get(6));
        assertArrayEquals(new double[] {1}, (double[]) args.get(7), 0);
        onEdt(window::dispose);
    }

    @Test
    public void aFitNameInUseIsRefused() throws Exception {
        onEdt(() -> Fitting.getFitting().showNewFit());
        Frame window = frame("New Fit");
        JTextField name = find(window, "textfield.fitName");
        onEdt(() -> name.setText("fit 1"));
        // The record is cleared so that the empty check below covers only the refused Apply.
        Matlab.clearCalls();
        assertEquals("A fit named \"fit 1\" already exists.", clickExpectingMessage(window, "button.apply"));
        assertTrue(Matlab.calls().isEmpty());
        onEdt(window::dispose);
    }

    @Test
    public void dataSetIsCreatedFromTheEnteredNames() throws Exception {
        onEdt(Data::showData);
        Frame window = Data.getData();
        JComboBox data = find(window, "combo.data");
        JTextField name = find(window, "textfield.datasetname");
        // Choosing y fills in the default name "y data" and asks for a preview with "(none)" in
        // the next two places.
        onEdt(() -> data.setSelectedItem("y"));
        assertEquals("y data", name.getText());
        assertEquals(Arrays.asList("dfpreview", "y", "(none)", "(none)"),
                lastCall("dfswitchyard", "dfpreview").subList(0, 4));
        onEdt(() -> {
            name.setText("my data");
            // An action event in the name field creates the data set under the typed name.
            name.postActionEvent();
        });
        assertEquals(Arrays.asList("dfcreatedataset", "y", "(none)", "(none)", "my data"),
                lastCall("dfswitchyard", "dfcreatedataset"));

        // Clearing the record makes lastCall null unless the spaces-only name still sends
        // dfcreatedataset.
        Matlab.clearCalls();
        onEdt(() -> name.setText("   "));
        SwingUtilities.invokeLater(name::postActionEvent);
        assertEquals("A name cannot consist of spaces only.", closeMessage());
        assertNull(lastCall("dfswitchyard", "dfcreatedataset"));
    }

    @Test
    public void aMatrixTooLargeToShowGetsAMessageInsteadOfItsTable() throws Exception {
        onEdt(Data::showData);
        Frame window = Data.getData();
        JComboBox data = find(window, "combo.data");
        onEdt(() -> data.setSelectedItem("big"));
        // big holds 2.5e9 elements, far more than 524288, so choosing its column brings up this
        // message.
        assertEquals("The variable has more than 524288 elements to show.\nType an expression in the Data field instead.",
                clickExpectingMessage(window, "button.selectColD"));
    }

    @Test
    public void binRulesAreSetAndDataSetViewed() throws Exception {
        onEdt(Data::showData);
        Frame window = Data.getData();
        JTable table = find(window, "dataSetTable");
        // Row 0 is taken as x data, the first data set added.
        onEdt(() -> table.setRowSelectionInterval(0, 0));

        click(window, "button.binWidth");
        assertSame(xData, lastCall("dfswitchyard", "dfbinwidthpreview").get(1));
        // The dialog shows once the engine has sent the current rules; the stand-in sends none.
        Frame rules = frame("Set Bin Width");
        onEdt(() -> rules.setVisible(true));
        AbstractButton numBins = find(rules, "radiobutton.NumBins");
        // The count field is taken as component 1 of the radio button's parent.
        JTextField count = (JTextField) numBins.getParent().getComponent(1);
        onEdt(() -> {
            numBins.setSelected(true);
            count.setText("1001");
        });
        // 1001 is one above the limit of 1000, so no rules are sent. The value 20 is then accepted
        // and sent as the string "20" with the data set itself.
        assertEquals("The number of bins must be a whole number from 1 to 1000.\n",
                clickExpectingMessage(rules, "button.OK"));
        assertNull(lastCall("dfswitchyard", "dfsetbinwidthrules"));
        onEdt(() -> count.setText("20"));
        click(rules, "button.OK");
        assertEquals(Arrays.asList("dfsetbinwidthrules", xData, 3.0, "20", "", 1.0, "", false, false),
                lastCall("dfswitchyard", "dfsetbinwidthrules"));

        onEdt(() -> table.setRowSelectionInterval(0, 0));
        click(window, "button.view");
        assertSame(xData, lastCall("dfswitchyard", "dfviewdatapreview").get(1));
    }

    @Test
    public void aRenamedDataSetIsPreviewedUnderItsNewName() throws Exception {
        UDDObject[] renamed = new UDDObject[1];
        // Adds a data set and a rule of its own, so the rename below leaves the shared objects
        // alone.
        onEngine(() -> {
            renamed[0] = dataSet("w data", 1);
            OutliersManager.getOutliersManager().outlierAdded(engineObject(DistributionFitting.outlierList, "w rule"));
        });
        // An exclusion rule's view is open too, still waiting for the engine's preview.
        onEdt(Exclude::showExclude);
        JList rules = find(Exclude.getExclude(), "list.rules");
        onEdt(() -> rules.setSelectedValue("w rule", false));
        click(Exclude.getExclude(), "button.view");
        onEdt(Data::showData);
        JTable table = find(Data.getData(), "dataSetTable");
        int row = 0;
        while (!"w data".equals(table.getValueAt(row, 2))) row++;
        int wRow = row;
        onEdt(() -> table.setRowSelectionInterval(wRow, wRow));
        click(Data.getData(), "button.view");
        Frame view = frame("View Data Set");
        onEdt(() -> view.setVisible(true));

        renamed[0].setPropertyValue("name", "w new");
        // The manager is told of the rename from "w data" to "w new". Choosing the rule in the
        // view then sends a preview whose argument 4 is the new name.
        DataSetsManager.getDataSetsManager().dataSetChanged(renamed[0], "w data", "w new");
        JComboBox viewRules = find(view, "OutliersCombo");
        onEdt(() -> viewRules.setSelectedItem("w rule"));
        assertEquals("w new", lastCall("dfswitchyard", "dfviewpreview").get(4));
    }

    @Test
    public void fitManagerEditsAndCopiesTheSelectedFit() throws Exception {
        onEdt(FitManager::showFitManager);
        Frame window = FitManager.getFitManager();
        JTable table = find(window, "TableOfFits");
        // The shared fit is in row 0, with its name in column 2.
        assertEquals("fit 1", table.getValueAt(0, 2));
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        click(window, "button.edit");
        assertSame(fit1, lastCall("dfswitchyard", "dfgetupdateinfo").get(1));
        click(window, "button.copy");
        assertSame(fit1, lastCall("dfswitchyard", "dfcreatecopy").get(1));
    }

    @Test
    public void deletingAFitWithoutARowLeavesTheFitTableAlone() throws Exception {
        onEdt(FitManager::showFitManager);
        JTable table = find(FitManager.getFitManager(), "TableOfFits");
        FitManagerPanel panel = (FitManagerPanel) SwingUtilities.getAncestorOfClass(FitManagerPanel.class, table);
        int rows = table.getRowCount();
        // A name matching no row must leave the row count, the first row and boundsDisabledVector,
        // which keeps one entry per row, all unchanged.
        onEdt(() -> panel.fitsDeleted(new String[] {"no such fit"}));
        assertEquals(rows, table.getRowCount());
        assertEquals("fit 1", table.getValueAt(0, 2));
        assertEquals(rows, FitManagerPanel.boundsDisabledVector.size());
    }

    @Test
    public void newFitReachesTheFitListAndIsRenamedThroughEdit() throws Exception {
        // The engine's part as the example plays it: dfittool makes and registers the fit, dfgetupdateinfo
        // hands its settings to the window that edits it.
        Matlab.setScript(examples.Stats::engine);
        try {
            onEdt(FitManager::showFitManager);
            Frame manager = FitManager.getFitManager();
            JTable table = find(manager, "TableOfFits");
            click(manager, "button.new");
            Frame window = frame("New Fit");
            JTextField name = find(window, "textfield.fitName");
            onEdt(() -> name.setText("new fit"));
            click(window, "button.apply");
            onEdt(window::dispose);
            // The new fit is expected as the last row, with name, data set and type label in
            // columns 2 to 4.
            int row = table.getRowCount() - 1;
            assertEquals(Arrays.asList("new fit", "x data", "Normal"),
                    Arrays.asList(table.getValueAt(row, 2), table.getValueAt(row, 3), table.getValueAt(row, 4)));
            // The fit object is kept so that the rename can be checked to leave the same object
            // under its new name.
            UDDObject fit = FitsManager.getFitsManager().getFitFromName("new fit");

            onEdt(() -> table.setRowSelectionInterval(row, row));
            click(manager, "button.edit");
            Frame edit = frame("Edit Fit");
            JTextField editName = find(edit, "textfield.fitName");
            onEdt(() -> editName.setText("renamed fit"));
            click(edit, "button.apply");
            onEdt(edit::dispose);
            assertEquals("renamed fit", table.getValueAt(row, 2));
            assertSame(fit, FitsManager.getFitsManager().getFitFromName("renamed fit"));
        } finally {
            Matlab.setScript(null);
        }
    }

    @Test
    public void deletingADataSetDeletesItsFits() throws Exception {
        onEngine(() -> {
            dataSet("z data", 1);
            fit("fit z", "z data");
        });
        // Deleting "z data" must also remove the fit made on it, while "fit 1" on x data stays.
        DataSetsManager.getDataSetsManager().deleteDataSetsEtal(new String[] {"z data"});
        assertNull(DataSetsManager.getDataSetsManager().getDataSetFromName("z data"));
        assertNull(FitsManager.getFitsManager().getFitFromName("fit z"));
        assertSame(fit1, FitsManager.getFitsManager().getFitFromName("fit 1"));
    }

    @Test
    public void fitsAreEvaluatedAtTheEnteredValues() throws Exception {
        onEdt(Evaluate::showEvaluate);
        Frame window = Evaluate.getEvaluate();
        JTextField at = find(window, "textfield.expression");
        JTextField level = find(window, "textfield.level");
        onEdt(() -> {
            at.setText("1:3");
            level.setText("100");
        });
        // Typing a level asks for confidence bounds, and 100 is no level.
        assertEquals("The confidence level must be a number between 0 and 100.",
                clickExpectingMessage(window, "button.apply"));
        onEdt(() -> level.setText("90"));
        // The engine answers with one x value, the fit's value there and its bounds.
        Matlab.setScript(call -> call.args.size() > 2 && "dfevaluate".equals(call.args.get(0))
                ? new Object[] {"", new double[] {1}, new double[] {0.5, 0.4, 0.6}} : null);
        click(window, "button.apply");
        Matlab.setScript(null);
        List<Object> args = lastCall("dfswitchyard", "dfevaluate");
        // The request carries the selected fit's name, the points "1:3", "cdf", true for bounds,
        // the level "90" and false.
        assertArrayEquals(new Object[] {"fit 1"}, (Object[]) args.get(1));
        assertEquals(Arrays.asList("1:3", "cdf", true, "90", false), args.subList(2, 7));
        JTable results = find(window, "table.results");
        // The one-point reply fills the results table with four columns, and clearing the fit
        // selection empties it.
        assertEquals(4, results.getColumnCount());
        // The results go once the fit is no longer selected.
        JList fits = find(window, "list.fits");
        onEdt(fits::clearSelection);
        assertEquals(0, results.getColumnCount());
    }

    @Test
    public void exclusionRuleIsCreatedFromTheEnteredLimitsAndPreviewed() throws Exception {
        onEdt(Exclude::showExclude);
        Frame window = Exclude.getExclude();
        JTextField name = find(window, "textfield.ruleName");
        JComboBox lowerOp = find(window, "combo.lowerOp");
        JTextField lower = find(window, "textfield.lower");
        // With no name typed, creating a rule only shows the message.
        assertEquals("Enter a name for the exclusion rule.",
                clickExpectingMessage(window, "button.createExclusionRule"));
        onEdt(() -> {
            name.setText("small");
            lowerOp.setSelectedItem("<=");
            lower.setText("2");
        });
        click(window, "button.createExclusionRule");
        // The request carries the name, "" then "2", 0.0 for the chosen "<=", "" and then 1.0.
        assertEquals(Arrays.asList("dfcreateexclusionrule", "small", "", "2", 0.0, "", 1.0),
                lastCall("dfswitchyard", "dfcreateexclusionrule"));

        JList rules = find(window, "list.rules");
        onEdt(() -> rules.setSelectedValue("above 8", false));
        click(window, "button.view");
        // Viewing "above 8" sends the rule object itself, which is checked against the one made in
        // openTool.
        assertSame(rule, lastCall("dfswitchyard", "dfviewpreview").get(1));
    }
}
