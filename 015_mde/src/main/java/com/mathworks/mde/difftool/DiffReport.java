/*
 * Base desktop panel for a diff report: it shows HTML in an embedded renderer and provides the
 * shared toolbar, the File and Edit menus and the Matlab calls. Subclasses supply the titles, the
 * side swap and the report refresh. eval runs a Matlab function with the busy state on, and its
 * listener either shows the returned HTML or shows an error. The page-changed listener clears the
 * busy state once a page loads. The HTML is written to a temp file and loaded by URL, and that
 * file is deleted when it is replaced and when the client closes.
 */
package com.mathworks.mde.difftool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.UIManager;

public abstract class DiffReport extends DTClientBase {
    /**
     * One shared Matlab interface for every report; results come back through the listener passed
     * to each feval.
     */
    private static final Matlab sMatlab = new Matlab();
    /**
     * Assigned before the toolbar and menus are built, because both take their actions from it.
     */
    private final DiffToolHTMLRenderer fHtmlRenderer;
    /**
     * While null, Open falls back to the group's default action.
     */
    private ActionListener fOpenActionListener = null;
    /**
     * Absolute path of the HTML file now shown, or null when no file was written.
     */
    private String fTempFileName = null;
    /**
     * Once disableReloadAction clears it, setBusy stops changing the reload action's enabled
     * state.
     */
    private boolean fAllowReload = true;
    private MJToolBar fToolBar = null;

    protected DiffReport(String title) {
        setName(title);
        assert Matlab.isMatlabAvailable();

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager
                .getColor("controlLtHighlight"))); // NOI18N

        // The swap sides listener is handed to the HTML renderer.
        ActionListener swapSides = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                swapLeftToRight();
                updateTitleAndDiffReport();
            }
        };

        fHtmlRenderer = new DiffToolHTMLRenderer(swapSides);
        fHtmlRenderer.addPageChangedListener(new PageChangedListener() {
            @Override
            public void pageChanged(PageChangedListener.PageChangedEvent event) {
                // Only a full page load ends the busy state; target-only changes within a page
                // leave it set.
                if (!event.isTargetOnlyChange()) {
                    setBusy(false);
                }
            }
        });
        add(fHtmlRenderer, BorderLayout.CENTER);

        // Must follow the renderer assignment. Overrides of createToolBar or createMenuBar run
        // inside this constructor, before any subclass field initializers have run.
        setToolBar(createToolBar());
        setMenuBar(createMenuBar());
        setMultipleInstances(true);
        setGroup(DiffReportGroup.getInstance());

        // Always create a new instance of this, even if the old one is floating
        // around.
        putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);

        // Refresh the report when opened and clean up when closed.
        MLDesktop.getInstance().addClientListener(this,
                new DTClientAdapter() {
                    public void clientOpened(DTClientEvent event) {
                        updateTitleAndDiffReport();
                    }

                    public void clientClosed(DTClientEvent event) {
                        cleanup();
                    }
                });
    }

    @Override
    protected void setToolBar(MJToolBar tb) {
        super.setToolBar(tb);
        // Kept so getToolBar can return it.
        fToolBar = tb;
    }

    public MJToolBar getToolBar() {
        return fToolBar;
    }

    protected MJToolBar createToolBar() {
        MJToolBar tb = new MJToolBar();
        tb.add(new DiffReportGroup.NewFileDiffAction());
        tb.add(new DiffReportGroup.NewDirDiffAction());
        tb.add(new DiffReportOpenAction());
        tb.addSeparator();
        tb.add(fHtmlRenderer.getActions().fReloadAction);
        tb.add(fHtmlRenderer.getSwapSidesAction());
        tb.addSeparator();
        tb.add(fHtmlRenderer.getActions().fFindAction);
        tb.add(fHtmlRenderer.getActions().fPrintAction);
        tb.addSeparator();
        tb.setFloatable(false);
        return tb;
    }

    /**
     * Builds the File and Edit menus from the new-diff, open and renderer actions, and attaches
     * desktop merge tags to the menus and to the key items.
     */
    protected MJMenuBar createMenuBar() {
        MJMenuBar mBar = new MJMenuBar();

        JMenu fileMenu = new MJMenu();
        DTMenuMergeTag.FILE.setTag(fileMenu);

        DiffReportGroup.NewFileDiffAction newFileDiffAction = new DiffReportGroup.NewFileDiffAction();
        fileMenu.add(newFileDiffAction);
        DTMenuMergeTag.NEW.setTag(newFileDiffAction);

        fileMenu.add(new DiffReportGroup.NewDirDiffAction());
        DiffReportOpenAction openAction = new DiffReportOpenAction();
        fileMenu.add(openAction);
        DTMenuMergeTag.OPEN.setTag(openAction);

        fileMenu.add(new DTMenuBoundary(MLMenuMergeTag.CLOSE));
        fileMenu.addSeparator();
        fileMenu.add(fHtmlRenderer.getActions().fReloadAction);
        fileMenu.add(fHtmlRenderer.getSwapSidesAction());
        fileMenu.addSeparator();

        MJMenuItem printMenuItem = new MJMenuItem(
                fHtmlRenderer.getActions().fPrintAction);
        DTMenuMergeTag.PRINT.setTag(printMenuItem);
        fileMenu.add(printMenuItem);

        JMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
        MJMenuItem copyMenuItem = new MJMenuItem(fHtmlRenderer.getActions().fCopyAction);
        DTMenuMergeTag.COPY.setTag(copyMenuItem);
        editMenu.add(copyMenuItem);
        MJMenuItem findMenuItem = new MJMenuItem(fHtmlRenderer.getActions().fFindAction);
        MLMenuMergeTag.FIND.setTag(findMenuItem);
        editMenu.add(findMenuItem);

        mBar.add(fileMenu);
        mBar.add(editMenu);

        return mBar;
    }

    public void showText(final String text) {
        // Sends the text to the Matlab function mdbvisdifferror; ErrorMatlabListener shows the
        // page it returns.
        sMatlab.feval("mdbvisdifferror", new Object[] { text }, 1,
                new ErrorMatlabListener());
    }

    public void showHTML(final String html) {
        // Removes the previous report file first, so a report keeps at most one temp file at a
        // time.
        deleteExistingTempFile();

        // Null or empty HTML clears the renderer directly without writing a file.
        if (html == null || html.length() == 0) {
            fHtmlRenderer.setHtmlText("");
        } else {
            try {
                fTempFileName = textToFile(html);
                final String path = "file:///"// NOI18N
                        + fTempFileName.replace("\\", "/"); // NOI18N
                fHtmlRenderer.setCurrentLocation(path);
            } catch (Exception e) {
                // A write failure is shown to the user as an error page instead of being thrown.
                showText(e.getMessage());
            }
        }
    }

    /**
     * Returns the script's value only when supportReturns is true, and null otherwise.
     */
    public String executeScript(final String script, boolean supportReturns) {
        String result = null;
        if (supportReturns) {
            result = fHtmlRenderer.executeScriptWithReturn(script);
        } else {
            fHtmlRenderer.executeScript(script);
        }
        return result;
    }

    /**
     * Writes the HTML to a new temp file using the platform default encoding and returns its
     * absolute path; the writer is closed even if the write fails.
     */
    private static String textToFile(String html) throws IOException {
        FileWriter out = null;
        String fileName = null;
        try {
            File temp = File.createTempFile("matlab_diff_report_", ".html"); // NOI18N
            fileName = temp.getAbsolutePath();

            out = new FileWriter(temp);
            out.write(html);
        } finally {
            if (out != null) {
                out.close();
            }

        }

        return fileName;
    }

    private void deleteExistingTempFile() {
        if (fTempFileName != null) {
            File temp = new File(fTempFileName);
            // The result of delete is ignored, and the field is cleared either way.
            temp.delete();
            fTempFileName = null;
        }
    }

    protected abstract String getTitle();

    protected abstract String getShortTitle();

    protected abstract void swapLeftToRight();

    protected abstract void updateDiffReport();

    /**
     * Sets both titles before asking the subclass to rebuild the report.
     */
    protected void updateTitleAndDiffReport() {
        setTitle(getTitle());
        setShortTitle(getShortTitle());
        updateDiffReport();
    }

    /**
     * Runs when the desktop client closes: it deletes the temp file and disposes the renderer.
     */
    protected void cleanup() {
        deleteExistingTempFile();
        fHtmlRenderer.dispose();
    }

    protected final void disableReloadAction() {
        fAllowReload = false;
        fHtmlRenderer.disableNavigation();
    }

    /**
     * Turns reload off while busy unless reload was disabled for good, and switches the wait
     * cursor in either case.
     */
    protected final void setBusy(final boolean isBusy) {
        if (fAllowReload) {
            ((MJAbstractAction) fHtmlRenderer.getActions().fReloadAction).setEnabled(!isBusy);
        }
        fHtmlRenderer.setWaitCursor(isBusy);
    }

    protected final void setReloadActionListener(final ActionListener reload) {
        fHtmlRenderer.setReloadActionListener(reload);
    }

    protected final void setOpenActionListener(
            final ActionListener openActionListener) {
        fOpenActionListener = openActionListener;
    }

    public final Component getCenterComponent() {
        return fHtmlRenderer;
    }

    protected void eval(String evalString, Object[] args) {
        // Marks the report busy before the asynchronous call, which asks Matlab for one output;
        // DiffReportMatlabListener handles the outcome.
        setBusy(true);
        sMatlab.feval(evalString, args, 1, new DiffReportMatlabListener());
    }

    private class DiffReportMatlabListener implements MatlabListener {

        @Override
        public void matlabEvent(MatlabEvent event) {
            // A nonzero execution status means the call failed. A non-empty String result is shown
            // as the error text; otherwise Matlab's lasterr is fetched for the message.
            if (Matlab.getExecutionStatus(event.getStatus()) != 0) {
                if (event.getResult() instanceof String
                        && ((String) event.getResult()).length() > 0) {
                    DiffToolUtils.showErrorMessage(event.getResult(),
                            DiffReport.this, DiffReportGroup.DiffType.FILE_DIFF);
                } else {
                    // No error text in the result, so show Matlab's last
                    // error instead.
                    sMatlab.feval("lasterr", ArrayUtils.EmptyObjects.OBJECT, 1,
                            new MatlabListener() {
                                @Override
                                public void matlabEvent(MatlabEvent event) {
                                    if (event.getResult() instanceof String) {
                                        DiffToolUtils.showErrorMessage(event
                                                .getResult(), DiffReport.this,
                                                DiffReportGroup.DiffType.FILE_DIFF);
                                    }
                                }
                            });
                }
            } else {
                // On success only a String result is shown, and any other result is ignored.
                if (event.getResult() instanceof String) {
                    showHTML((String) event.getResult());
                }
            }
        }
    }

    private class ErrorMatlabListener implements MatlabListener {

        @Override
        public void matlabEvent(MatlabEvent event) {
            if (event.getResult() instanceof String) {
                // The returned page is shown on success and the failure is logged otherwise; in
                // both cases a String result ends the busy state.
                if (Matlab.getExecutionStatus(event.getStatus()) == 0) {
                    fHtmlRenderer.setHtmlText((String) event.getResult());
                } else {
                    Log.printLn("Attempt to call mdbvisdifferror failed: " + event.getResult()); // NOI18N
                }

                setBusy(false);
            }
        }
    }

    /**
     * Lets a subclass reroute Open through setOpenActionListener and keeps the group's default
     * behaviour when none is set.
     */
    private class DiffReportOpenAction extends DiffReportGroup.OpenAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Use the custom open listener if one was set.
            if (fOpenActionListener != null) {
                fOpenActionListener.actionPerformed(e);
            } else {
                super.actionPerformed(e);
            }
        }
    }
}
