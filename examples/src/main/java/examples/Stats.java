package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.stats.Data;
import com.mathworks.toolbox.stats.DataSetsManager;
import com.mathworks.toolbox.stats.DistributionFitting;
import com.mathworks.toolbox.stats.Evaluate;
import com.mathworks.toolbox.stats.Exclude;
import com.mathworks.toolbox.stats.FitManager;
import com.mathworks.toolbox.stats.Fitting;
import com.mathworks.toolbox.stats.FitsManager;
import com.mathworks.toolbox.stats.OutliersManager;

/**
 * Opens the distribution fitting tool the way the engine's scripts do: it hands over the engine's lists of
 * data sets, fits and exclusion rules, registers the fit types, adds a data set, a fit and an exclusion rule,
 * and opens the window named by the argument: data, fit, manager, evaluate or exclude (default: data and fit).
 */
public class Stats {

    public static void main(String[] args) {
        // The engine's scripts run on the engine's thread; what they queue for the engine runs after them.
        Matlab.whenMatlabReady(() -> open(args));
        Matlab.waitForEngine();
    }

    private static void open(String[] args) {
        DistributionFitting.datasetList = new UDDObject();
        DistributionFitting.fitList = new UDDObject();
        DistributionFitting.outlierList = new UDDObject();
        DistributionFitting.showDistributionFitting();
        DistributionFitting df = DistributionFitting.getDistributionFitting();
        df.clearFitTypes();
        df.addFitType("normal", "Normal", "param", new Object[] {"mu", "sigma"}, new Object[] {"location", "scale"},
                new Object[] {"false", "false"}, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
                false, false, false, true);
        df.addFitType("exponential", "Exponential", "param", new Object[] {"mu"}, new Object[] {"mean"},
                new Object[] {"false"}, 0, Double.POSITIVE_INFINITY, true, false, false, true);
        df.addFitType("poisson", "Poisson", "param", new Object[] {"lambda"}, new Object[] {"mean"},
                new Object[] {"false"}, 0, Double.POSITIVE_INFINITY, true, false, true, false);
        df.addFitType("binomial", "Binomial", "param", new Object[] {"N", "p"}, new Object[] {"trials", "probability"},
                new Object[] {"true", "false"}, 0, Double.POSITIVE_INFINITY, true, false, true, false);
        df.addFitType("nonparametric", "Nonparametric", "smooth", new Object[0], new Object[0], new Object[0],
                Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, false, false, true);

        UDDObject dataSet = engineObject(DistributionFitting.datasetList, "x data");
        dataSet.setPropertyValue("plotok", 1);
        dataSet.setPropertyValue("isinteger", Boolean.FALSE);
        dataSet.setPropertyValue("iscensored", Boolean.FALSE);
        dataSet.setPropertyValue("datalo", 0.5);
        dataSet.setPropertyValue("datahi", 9.7);
        DataSetsManager.getDataSetsManager().dataSetAdded(dataSet);

        UDDObject fit = engineObject(DistributionFitting.fitList, "fit 1");
        fit.setPropertyValue("dataset", "x data");
        fit.setPropertyValue("distname", "normal");
        fit.setPropertyValue("fittype", "param");
        fit.setPropertyValue("enablebounds", 1.0);
        fit.setPropertyValue("isgood", Boolean.TRUE);
        FitsManager.getFitsManager().fitAdded(fit);

        UDDObject rule = engineObject(DistributionFitting.outlierList, "above 8");
        OutliersManager.getOutliersManager().outlierAdded(rule);

        String window = args.length > 0 ? args[0] : "";
        if (window.equals("") || window.equals("data")) Data.showData();
        if (window.equals("") || window.equals("fit")) Fitting.getFitting().showNewFit();
        if (window.equals("manager")) FitManager.showFitManager();
        if (window.equals("evaluate")) Evaluate.showEvaluate();
        if (window.equals("exclude")) Exclude.showExclude();
    }

    private static UDDObject engineObject(UDDObject list, String name) {
        UDDObject object = new UDDObject();
        object.setPropertyValue("name", name);
        object.setPropertyValue("plot", 1);
        object.setPropertyValue("showbounds", 0);
        list.addChild(object);
        return object;
    }
}
