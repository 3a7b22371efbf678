/*
 * Builds a fixed list of report actions, each of which asks MATLAB to evaluate a report command
 * and ignores the completion callback's result. The array is created once during static
 * initialization, and every caller of getActions shares it. The lint report action differs from
 * the others: it builds its command from the active lint configuration file rather than from a
 * report type.
 */
package com.mathworks.mde.desk;

import com.mathworks.common.icons.ReportIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;

/**
 * <B>CodeReportActionProvider</B> is a utility class for providing actions to display
 * various kinds of reports for the current source file <br>
 */
class CodeReportActionProvider {
    private CodeReportActionProvider() {
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the shared static array, so callers cannot
     * add or remove entries.
     */
    public static List<Action> getActions() {
        return Arrays.asList(sActions);
    }

    /**
     * The order of entries here is the order of the list that getActions returns.
     */
    private static Action[] sActions = new Action[]{
        new MLintReportAction("context.submenu.reports.mlint",       ReportIcon.MLINT),
        new ReportAction("context.submenu.reports.todo", ReportIcon.TODO,"dofixrpt"),
        new ReportAction("context.submenu.reports.help", ReportIcon.HELP, "helprpt"),
        new ReportAction("context.submenu.reports.contents", ReportIcon.CONTENTS,"contentsrpt"),
        new ReportAction("context.submenu.reports.depen",     ReportIcon.DEPENDENCY, "deprpt"),
        new ReportAction("context.submenu.reports.cov", ReportIcon.PROFILER,"coveragerpt"),
    };

    private static class ReportAction extends MJAbstractAction {
        private final String iType;

        ReportAction(String text, ReportIcon icon, String type) {
            super(ExplorerResources.getString(text), icon.getIcon());
            iType = type;
        }

        /**
         * The type is spliced unquoted into the command, so "dofixrpt" yields
         * runreport('dofixrpt'). Type strings must therefore contain no single quote.
         */
        public void actionPerformed(final ActionEvent actionEvent) {
            sMatlab.eval("runreport('" + iType + "')",
                    new CompletionObserver() {
                        public void completed(int error, Object output) { }
                    });
        }
    }

    /**
     * This field is initialized after sActions, but it is read only inside actionPerformed, so it
     * is already set by the time any action fires.
     */
    private static Matlab sMatlab = new Matlab();

    private static class MLintReportAction extends ReportAction {
        MLintReportAction(String text, ReportIcon icon) {
            super(text, icon,"");
        }

        public void actionPerformed(final ActionEvent actionEvent) {
            // The absolute path is passed through quoteSingleQuotes before it is placed inside a
            // single-quoted MATLAB literal. The report runs on the folder that MATLAB's cd returns
            // when the command is evaluated.
            String mlintConfigPath = MLintPrefsUtils.getActiveConfiguration().getFile().getAbsolutePath();
            sMatlab.eval("mlintrpt(cd, 'dir', '" + StringUtils.quoteSingleQuotes(mlintConfigPath) + "')",
                    new CompletionObserver() {
                        public void completed(int error, Object output) { }
                    });
        }
    }
}
