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

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the distribution fitting tool the way the engine's scripts do: it hands over the engine's lists of
 * data sets, fits and exclusion rules, registers the fit types, adds a data set, a fit and an exclusion rule,
 * and opens the window named by the argument: data, fit, manager, evaluate or exclude (default: data and fit).
 * The engine's part is played here (engine): it prints every request, gives a new fit a free name, hands
 * a fit's settings to the window that edits it, and makes, refits and copies fits with the user's choices,
 * registering them with the tool as the engine's scripts do. It fits nothing: the printed dfittool request
 * stands for the estimates, so a new fit is not marked good and shows no results.
 */
public class Stats {

    /** What a copy of a fit takes over from it. */
    private static final String[] FIT_SETTINGS = {"dataset", "distname", "fittype", "exclusion", "enablebounds",
            "isgood", "resultstext", "pfixedtext", "kernel", "bandwidthradio", "bandwidthtext", "supportradio",
            "supportlower", "supportupper"};

    public static void main(String[] args) {
        Matlab.setScript(Stats::engine);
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

    /** The engine's answer to one request of the tool's windows. */
    public static Object engine(Matlab.Call call) {
        System.out.println("engine: " + call.command + " " + text(call.args.toArray()));
        List<Object> a = call.args;
        if (call.command.equals("dfittool")) return fit(a);
        String request = a.isEmpty() ? "" : String.valueOf(a.get(0));
        if (request.equals("dfgetfitname")) return freeName();
        if (request.equals("dfgetupdateinfo")) {
            UDDObject fit = (UDDObject) a.get(1);
            return new Object[] {fit.getPropertyValue("name"), fit.getPropertyValue("distname"),
                    fit.getPropertyValue("dataset"), fit.getPropertyValue("exclusion"),
                    fit.getPropertyValue("resultstext")};
        }
        if (request.equals("dfcreatecopy")) {
            UDDObject fit = (UDDObject) a.get(1);
            UDDObject copy = engineObject(DistributionFitting.fitList, freeName());
            for (String setting : FIT_SETTINGS) copy.setPropertyValue(setting, fit.getPropertyValue(setting));
            Matlab.whenMatlabReady(() -> FitsManager.getFitsManager().fitAdded(copy));
            return new Object[] {copy, copy.getPropertyValue("name")};
        }
        return null;
    }

    /** dfittool: makes the fit (or takes the one handed back to refit) with the user's choices and tells the tool. */
    private static UDDObject fit(List<Object> a) {
        boolean param = a.get(0).equals("param");
        UDDObject fit = a.get(1) != null ? (UDDObject) a.get(1)
                : engineObject(DistributionFitting.fitList, (String) a.get(2));
        fit.setPropertyValue("fittype", a.get(0));
        fit.setPropertyValue("distname", param ? a.get(3) : "nonparametric");
        fit.setPropertyValue("dataset", a.get(param ? 4 : 6));
        fit.setPropertyValue("exclusion", a.get(param ? 6 : 10));
        if (param) {
            fit.setPropertyValue("pfixedtext", a.get(8));
        } else {
            fit.setPropertyValue("kernel", a.get(3));
            fit.setPropertyValue("bandwidthradio", ((Integer) a.get(4)).doubleValue());
            fit.setPropertyValue("bandwidthtext", a.get(5));
            fit.setPropertyValue("supportradio", ((Integer) a.get(8)).doubleValue());
            fit.setPropertyValue("supportlower", ((String[]) a.get(9))[0]);
            fit.setPropertyValue("supportupper", ((String[]) a.get(9))[1]);
        }
        String name = (String) fit.getPropertyValue("name");
        if (a.get(1) != null) {
            Matlab.whenMatlabReady(() -> FitsManager.getFitsManager().fitChanged(fit, name, name));
        } else {
            // No estimates, so no bounds to show.
            fit.setPropertyValue("enablebounds", 0.0);
            Matlab.whenMatlabReady(() -> FitsManager.getFitsManager().fitAdded(fit));
        }
        return fit;
    }

    /** The first of "fit 1", "fit 2", ... that no fit has. */
    private static String freeName() {
        for (int n = 1; ; n++) {
            String name = "fit " + n;
            boolean used = false;
            for (Object f = DistributionFitting.fitList.firstDown(); f != null; f = ((UDDObject) f).right()) {
                used |= name.equals(((UDDObject) f).getPropertyValue("name"));
            }
            if (!used) return name;
        }
    }

    /** A request's value as text: an engine object by its name, an array by its elements, a window by its kind. */
    private static String text(Object value) {
        if (value instanceof UDDObject) return "<" + ((UDDObject) value).getPropertyValue("name") + ">";
        if (value instanceof Component) return value.getClass().getSimpleName();
        if (value instanceof String) return "'" + value + "'";
        if (value == null || !value.getClass().isArray()) return String.valueOf(value);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < Array.getLength(value); i++) items.add(text(Array.get(value, i)));
        return items.toString();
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
