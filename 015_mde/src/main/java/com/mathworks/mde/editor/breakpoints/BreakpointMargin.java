/*
 * Shows and edits the breakpoints of one file in the editor's margin views, either kept in step
 * with the debugger ("live") or held in a detached local list. It keeps two lists:
 * fLiveBreakpoints comes from the Debugger, and fViewBreakpoints, which the margins draw from, is
 * either that same object or a separate copy. areBreakpointsLive tests this by object identity.
 * User actions go through the "InMatlabOrInView" methods. When live, they run a path check and
 * then call the debugger through chained CompletionObservers; otherwise they edit the local list
 * at once. Text inserts and removals shift the local list, and setListeningToMatlab pushes it back
 * to the debugger. dispose detaches every listener the constructor registered.
 */
package com.mathworks.mde.editor.breakpoints;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.glazedlists.DisposableList;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;
import com.mathworks.widgets.text.mcode.CmdManager;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.DocumentEvent;

import org.apache.commons.lang.Validate;

/**
 * Top-level handling of breakpoints in the editor. Shows and manipulates breakpoints for
 * a file.
 */
public class BreakpointMargin {
    private final File fFile;
    private final STPInterface fSyntaxPane;
    private final CmdManager fCmdManager;
    private final DisposableList<Breakpoint> fLiveBreakpoints;
    private final ViewHierarchyChangeListener fViewHierarchyChangeListener = createViewHierarchyListener();
    private final CmdManager.CmdLineListener fCommandLineListener = createCommandLineListener();
    /**
     * Result of the most recent debugger install. It starts as a success and is marked invalid
     * whenever the listening mode changes. While valid and failed, addOrUpdateBreakpointInView
     * shows its error again instead of editing the local list.
     */
    private BreakpointInstallationResult fLastBreakpointInstallationResult;
    private final Debugger fDebugger;
    private final ListEventListener<Breakpoint> fLiveBreakpointsListener = createBreakpointsRepaintListener();
    /**
     * Identical to fLiveBreakpoints while live; otherwise a separate list that no debugger change
     * reaches.
     */
    private EventList<Breakpoint> fViewBreakpoints;
    private final SyntaxTextPaneMultiView.ViewProvider fViewProvider = createViewProvider();
    private final BreakpointView.BreakpointModel fBreakpointModel = createBreakpointModel();
    private final DebugActions.ClearBkptListener fClearBreakpointsListener = createClearBreakpointListener();
    /**
     * One margin view per view key, created on first getView and removed by clearView.
     */
    private final Map<SyntaxTextPaneMultiView.ViewProviderKey, BreakpointView> fBreakpointViews =
            new HashMap<SyntaxTextPaneMultiView.ViewProviderKey, BreakpointView>();
    private final BreakpointView.ContextMenuListener fContextMenuListener = createContextMenuListener();
    private final DebugListener fDebugListener = createDebugListener();

    public BreakpointMargin(STPInterface syntaxPane, CmdManager cliManager, File theFile,
                            Debugger debugger) {
        Validate.notNull(syntaxPane, "The given STPInterface cannot be null.");
        Validate.notNull(cliManager, "The given CmdManager cannot be null.");
        Validate.notNull(theFile, "The given File cannot be null.");
        Validate.notNull(debugger, "The given Debugger cannot be null.");

        fSyntaxPane = syntaxPane;
        fCmdManager = cliManager;
        fFile = theFile;
        fDebugger = debugger;

        // Debugger-side changes to this list repaint every margin through
        // fLiveBreakpointsListener.
        fLiveBreakpoints = fDebugger.getBreakpoints(fFile);
        fLiveBreakpoints.addListEventListener(fLiveBreakpointsListener);
        // Margins start live, sharing the debugger's list.
        fViewBreakpoints = fLiveBreakpoints;
        // Starting with a successful result means the first offline add is not blocked by an error
        // dialog.
        fLastBreakpointInstallationResult = BreakpointInstallationResult.createSuccessfulResult(fFile);

        fCmdManager.addListener(fCommandLineListener);
        fSyntaxPane.addViewHierarchyChangeListener(fViewHierarchyChangeListener);
        DebugActions.addClearBkptsListener(fClearBreakpointsListener);
        fDebugger.addDebugListener(fDebugListener);
    }

    private DebugActions.ClearBkptListener createClearBreakpointListener() {
        return new DebugActions.ClearBkptListener() {
            @Override
            public void clearBkpts() {
                // When live, nothing is cleared here; only a detached local list is emptied.
                clearViewBreakpointsIfNotLive();
            }
        };
    }

    private ViewHierarchyChangeListener createViewHierarchyListener() {
        return new ViewHierarchyChangeListener() {
            @Override
            public void viewHierarchyChanged(ViewHierarchyChangeEvent event) {
                Object evtSrc = event.getSource();
                assert evtSrc instanceof SyntaxTextPaneMultiView.ViewProviderKey;

                // Only views already created by getView are repainted; a key with no view is
                // ignored.
                final BreakpointView breakpointView =
                        fBreakpointViews.get((SyntaxTextPaneMultiView.ViewProviderKey)evtSrc);
                if (breakpointView != null) {
                    breakpointView.getComponent().repaint();
                }
            }
        };
    }

    private CmdManager.CmdLineListener createCommandLineListener() {
        return new CmdManager.CmdLineListener() {
            public void commandLineChanged(int linesChangedStart, int linesChangedEnd,
                                           DocumentEvent docEvent, boolean isInsertion) {
                adjustBreakpointsIfNecessary(docEvent, isInsertion);
            }
        };
    }

    private void adjustBreakpointsIfNecessary(DocumentEvent docEvent, boolean isInsertion) {
        // CHANGE events carry attribute changes and move no lines, so only inserts and removes
        // shift breakpoints; a null event is ignored.
        if ((docEvent != null) && !(docEvent.getType().equals(DocumentEvent.EventType.CHANGE))) {
            adjustBreakpoints(docEvent, isInsertion);
            repaintAll();
        }
    }

    private void adjustBreakpoints(DocumentEvent docEvent, boolean isInsertion) {
        // The affected line range and the insert/remove kind decide how BreakpointAdjustmentUtils
        // moves each breakpoint.
        final int minAffectedLine = fSyntaxPane.getMinLineFromDocEvent(docEvent);
        final int maxAffectedLine = fSyntaxPane.getMaxLineFromDocEvent(docEvent);
        final BreakpointAdjustmentUtils.EventType eventType = isInsertion
                ? BreakpointAdjustmentUtils.EventType.INSERT : BreakpointAdjustmentUtils.EventType.REMOVE;

        // The result is wrapped in a new list, never fLiveBreakpoints, so after any text insert or
        // removal areBreakpointsLive is false until setListeningToMatlab(true) syncs again.
        fViewBreakpoints = GlazedLists.eventList(BreakpointAdjustmentUtils.adjustBreakpoints(
                fViewBreakpoints, minAffectedLine, maxAffectedLine, fCmdManager, eventType));
    }

    private SyntaxTextPaneMultiView.ViewProvider createViewProvider() {
        return new SyntaxTextPaneMultiView.ViewProvider() {
            @Override
            public Component getView(SyntaxTextPaneMultiView.ViewProviderKey key) {
                // lazy creation
                createAndAddBreakpointMarginIfNecessary(key);
                // The view is guaranteed to exist here because the previous call creates it if
                // needed.
                return fBreakpointViews.get(key).getComponent();
            }

            @Override
            public Component clearView(final SyntaxTextPaneMultiView.ViewProviderKey key) {
                // The removed view is disposed, and null is returned if the key never had a view.
                final BreakpointView breakpointView = fBreakpointViews.remove(key);
                if (breakpointView != null) {
                    breakpointView.dispose();
                }
                return breakpointView == null ? null : breakpointView.getComponent();
            }
        };
    }

    private void createAndAddBreakpointMarginIfNecessary(final SyntaxTextPaneMultiView.ViewProviderKey key) {
        if (fBreakpointViews.get(key) == null) {
            // Every view shares the same model and menu listener, so each reads and edits the same
            // fViewBreakpoints.
            final BreakpointView newBreakpointView =
                    new BreakpointView(fBreakpointModel, fContextMenuListener,
                                       fSyntaxPane, fCmdManager, key);
            fBreakpointViews.put(key, newBreakpointView);
        }
    }

    private DebugListener createDebugListener() {
        return new DebugAdapter() {
            @Override
            public void breakpointsCleared() {
                // Same as the DebugActions clear: only an offline local list is emptied.
                clearViewBreakpointsIfNotLive();
            }
        };
    }

    private BreakpointView.BreakpointModel createBreakpointModel() {
        return new BreakpointView.BreakpointModel() {
            @Override
            public boolean areBreakpointsLive() {
                return BreakpointMargin.this.areBreakpointsLive();
            }

            @Override
            public int getNumberOfPossibleInLineBreakpoints(int lineNumber) {
                return BreakpointMargin.this.getNumberOfPossibleAnonymousFunctions(lineNumber);
            }

            @Override
            public Collection<Breakpoint> getBreakpointsAt(int lineNumber) {
                // Line numbers are passed through unchanged; the lookup reads fViewBreakpoints,
                // which is the debugger list while live.
                return getMatlabOrViewBreakpointsOnLine(lineNumber);
            }
        };
    }

    private BreakpointView.ContextMenuListener createContextMenuListener() {
        return new BreakpointView.ContextMenuListener() {
            public void setBreakpoint(int lineNumber) {
                setBreakpointInMatlabOrInView(lineNumber);
            }

            public void setConditionalBreakpoint(int lineNumber) {
                // A fresh breakpoint on the line is sent through the expression prompt; cancelling
                // it leaves nothing set.
                modifyBreakpointsExpression(Breakpoint.create(lineNumber, fFile));
            }

            public void clearBreakpoint(Breakpoint breakpoint) {
                clearBreakpointInMatlabOrInView(breakpoint);
            }

            public void modifyBreakpointsExpression(Breakpoint breakpoint) {
                BreakpointMargin.this.modifyBreakpointsExpression(breakpoint);
            }

            public void editAllBreakpointsOnLine(int clickedLine) {
                BreakpointMargin.this.editAllBreakpointsOnLine(clickedLine);
            }

            public void toggleEnablement(Breakpoint breakpoint) {
                BreakpointMargin.this.toggleEnablement(breakpoint);
            }
        };
    }

    /**
     * Get the {@code SyntaxTextPaneMultiView.ViewProvider} that can
     * be passed up to the main or a sub-STP.
     */
    public SyntaxTextPaneMultiView.ViewProvider getViewProvider() {
        return fViewProvider;
    }

    public void dispose() {
        // Removes every listener the constructor added and disposes each view created so far; call
        // it once the margin is no longer used.
        fLiveBreakpoints.dispose();
        fLiveBreakpoints.removeListEventListener(fLiveBreakpointsListener);
        fCmdManager.removeListener(fCommandLineListener);
        DebugActions.removeClearBkptsListener(fClearBreakpointsListener);
        disposeBreakpointViews();
        fSyntaxPane.removeViewHierarchyChangeListener(fViewHierarchyChangeListener);
        fDebugger.removeDebugListener(fDebugListener);
    }

    private void disposeBreakpointViews() {
        for (BreakpointView breakpointView : fBreakpointViews.values()) {
            breakpointView.dispose();
        }
    }

    private void repaintAll() {
        for (BreakpointView breakpointView : fBreakpointViews.values()) {
            breakpointView.getComponent().repaint();
        }
    }

    private void clearViewBreakpointsIfNotLive() {
        if (!areBreakpointsLive()) {
            // The debugger's own list is never cleared here.
            fViewBreakpoints.clear();
        }
    }

    /**
     * Manages the synchronization of the {@code BreakpointMargin} with MATLAB.  This is
     * achieved by moving the live breakpoints into (or out of) the view layer of the {@code
     * BreakpointMargin} as appropriate.
     * @param listenToMatlab {@code true} if the {@code editor} will listen to MATLAB,
     *                      {@code false} if it should just use the view breakpoints. 
     */
    public void setListeningToMatlab(boolean listenToMatlab) {
        // Invalidating the result stops an earlier install error from blocking later offline
        // edits.
        fLastBreakpointInstallationResult.markAsInvalid();
        // Turning listening on while offline with breakpoints in either list keeps the detached
        // copy during the path check. The observer then either goes live on cancel or pushes the
        // local list with clearAndSet. Every other case switches mode directly.
        if (listenToMatlab && shouldClearAndSetBreakpoints()) {
            useLiveBreakpoints(/* isLive */ false);
            BreakpointDialogs.ensureFileOnPathInOrderToSyncBreakpoints(
                fFile, createClearAndSetBreakpointsPathChangeCompletionObserver());
        } else {
            useLiveBreakpoints(listenToMatlab);
        }
        repaintAll();
    }

    /**
     * true shares the debugger list. false copies it only if currently live, so an existing
     * offline list, with its edits, is kept. Calling false while already offline changes nothing.
     */
    private void useLiveBreakpoints(boolean useMatlabBreakpoints) {
        if (useMatlabBreakpoints) {
            fViewBreakpoints = fLiveBreakpoints;
        } else if (areBreakpointsLive()) {
            fViewBreakpoints = GlazedLists.eventList(fLiveBreakpoints);
        }
        repaintAll();
    }

    private boolean areBreakpointsLive() {
        return fViewBreakpoints == fLiveBreakpoints;
    }

    public void clearBreakpointInMatlabOrInView(Breakpoint breakpoint) {
        // Live clears are asynchronous: the debugger is called only after the path check
        // completes. Offline clears take effect at once.
        if (areBreakpointsLive()) {
            BreakpointDialogs.ensureFileOnPathInOrderToClearBreakpoint(
                    fFile, createClearBreakpointCompletionObserver(breakpoint));
        } else {
            fViewBreakpoints.remove(breakpoint);
            repaintAll();
        }
    }

    private CompletionObserver createClearBreakpointCompletionObserver(final Breakpoint breakpoint) {
        return new CompletionObserver() {
            @Override
            public void completed(int theStatus, Object theResult) {
                fDebugger.clearBreakpoint(breakpoint);
            }
        };
    }

    public void setBreakpointInMatlabOrInView(int lineNumber) {
        // A line with no anonymous functions can hold only one breakpoint; otherwise a dialog
        // picks which in-line position to use.
        if (getNumberOfPossibleAnonymousFunctions(lineNumber) == 0) {
            setBreakpointSingleBreakpointPossible(lineNumber);
        } else {
            setBreakpointMultipleBreakpointsPossible(lineNumber);
        }
    }

    private void setBreakpointSingleBreakpointPossible(final int lineNumber) {
        setBreakpointInMatlabOrInView(Breakpoint.create(lineNumber, fFile));
    }

    private void setBreakpointMultipleBreakpointsPossible(int lineNumber) {
        // Throws IllegalArgumentException if the line has no anonymous functions, although the
        // caller has already checked this.
        final int numAnonymousFunctions = validateThatInLineHasAnonymousFunctions(lineNumber);
        final Breakpoint possibleBreakpoint =
            BreakpointDialogs.showSetBreakpointDialog(
                lineNumber, getMatlabOrViewBreakpointsOnLine(lineNumber),
                numAnonymousFunctions, fFile);
        // A null result means the dialog set nothing.
        if (possibleBreakpoint != null) {
            setBreakpointInMatlabOrInView(possibleBreakpoint);
        }
    }

    private void setBreakpointInMatlabOrInView(Breakpoint breakpoint) {
        // Every set, whether a toggle, an enablement flip or an expression change, ends here and
        // branches on the live mode.
        if (areBreakpointsLive()) {
            BreakpointDialogs.ensureFileOnPathInOrderToSetBreakpoint(
                    fFile, createSetBreakpointCompletionObserver(breakpoint));
        } else {
            addOrUpdateBreakpointInView(breakpoint);
        }
    }

    public void editAllBreakpointsOnLine(int clickedLine) {
        // Precondition: the line must contain an anonymous function, or IllegalArgumentException
        // is thrown before any dialog opens.
        final int numAnonymousFunctions = validateThatInLineHasAnonymousFunctions(clickedLine);
        final Collection<Breakpoint> breakpointsToModify = getMatlabOrViewBreakpointsOnLine(clickedLine);
        final Collection<Breakpoint> editedBreakpoints = new EditAllBreakpointsDialog(
            breakpointsToModify, clickedLine, fFile, numAnonymousFunctions).show();
        // A null result means the dialog was dismissed; otherwise every old breakpoint on the line
        // is cleared and the edited set is applied. While live, each is a separate asynchronous
        // request.
        if (null != editedBreakpoints) {
            clearBreakpointsInMatlabOrInView(breakpointsToModify);
            setBreakpointsInMatlabOrInView(editedBreakpoints);
        }
    }

    private CompletionObserver createSetBreakpointCompletionObserver(final Breakpoint breakpoint) {
        return new CompletionObserver() {
            @Override
            public void completed(int theStatus, Object theResult) {
                // This is the second link of the chain: the path check completed, so the debugger
                // sets the breakpoint, and its install result is then captured.
                fDebugger.setBreakpoint(
                    breakpoint, createSetBreakpointInMatlabCompletionObserver());
            }
        };
    }

    private void addOrUpdateBreakpointInView(Breakpoint breakpoint) {
        // Only reached offline; live sets go through the debugger.
        assert !areBreakpointsLive() : "Breakpoints should not be live.";
        // A still-valid failed install blocks the edit and repeats its error dialog.
        if (fLastBreakpointInstallationResult.isValid()
            && fLastBreakpointInstallationResult.errorOccurred()) {
            fLastBreakpointInstallationResult.showErrorDialog();
        } else {
            final Breakpoint presentBreakpoint = getBreakpointOnLineAtAnonymousIndex(
                breakpoint.getZeroBasedLineNumber(), breakpoint.getAnonymousIndex());
            if (presentBreakpoint == null) {
                fViewBreakpoints.add(breakpoint);
            } else {
                final int index = fViewBreakpoints.indexOf(presentBreakpoint);
                fViewBreakpoints.set(index, breakpoint);
            }
            repaintAll();
        }
    }

    /**
     * Toggles the breakpoint on the given line: opens the edit dialog if several
     * breakpoints are set on it, clears a single breakpoint, or sets a new one.
     *
     * @param lineNumber the zero-based line number.
     */
    public void toggle(int lineNumber) {
        // With several breakpoints the edit dialog opens, one is cleared, and none means a new one
        // is set.
        if (areMultipleBreakpointsSetOnLine(lineNumber)) {
            editAllBreakpointsOnLine(lineNumber);
        } else if (isSingleBreakpointSetOnLine(lineNumber)) {
            clearBreakpointInMatlabOrInView(getBreakpointOnLine(lineNumber));
        } else {
            setBreakpointInMatlabOrInView(lineNumber); 
        }
    }

    public void toggleEnablement(int lineNumber) {
        // Same routing as toggle, except a single breakpoint has its enabled flag flipped instead
        // of being cleared.
        if (areMultipleBreakpointsSetOnLine(lineNumber)) {
            editAllBreakpointsOnLine(lineNumber);
        } else if (isSingleBreakpointSetOnLine(lineNumber)) {
            toggleEnablement(getBreakpointOnLine(lineNumber));
        } else {
            setBreakpointInMatlabOrInView(lineNumber); 
        }
    }

    public void toggleEnablement(Breakpoint breakpoint) {
        Validate.notNull(breakpoint, "The given breakpoint cannot be null.");
        // A copy with the opposite enabled flag goes through the normal set path; offline, it
        // replaces the entry at the same line and index.
        setBreakpointInMatlabOrInView(breakpoint.deriveBreakpoint(!breakpoint.isEnabled()));
    }

    public void modifyBreakpointsExpression(Breakpoint breakpoint) {
        // The number of anonymous functions on the breakpoint's line is passed to the prompt; a
        // null answer means nothing changes.
        final String expression = BreakpointDialogs.promptUserForExpression(
                breakpoint, getNumberOfPossibleAnonymousFunctions(breakpoint.getZeroBasedLineNumber()));
        if (expression != null) {
            setBreakpointInMatlabOrInView(breakpoint.deriveBreakpoint(expression));
        }
    }

    public boolean isSingleBreakpointSetOnLine(int lineNumber) {
        // Counts come from fViewBreakpoints, which is the debugger list while live.
        return getMatlabOrViewBreakpointsOnLine(lineNumber).size() == 1;
    }

    public boolean areMultipleBreakpointsSetOnLine(int lineNumber) {
        return getMatlabOrViewBreakpointsOnLine(lineNumber).size() > 1;
    }

    /**
     * @throws IllegalArgumentException if {@code !isSingleBreakpointSetOnLine(lineNumber)}.
     */
    public Breakpoint getBreakpointOnLine(int lineNumber) {
        // Throws IllegalArgumentException for zero or several breakpoints, so callers check
        // isSingleBreakpointSetOnLine first.
        Validate.isTrue(isSingleBreakpointSetOnLine(lineNumber),
                        "Only one breakpoint should exist on the given line.");
        return getMatlabOrViewBreakpointsOnLine(lineNumber).iterator().next();
    }

    private CompletionObserver createSetBreakpointInMatlabCompletionObserver() {
        return new CompletionObserver() {
            public void completed(int theStatus, Object theResult) {
                assertSuccessCaptureResultAndShowErrorDialogIfNeccessary(theStatus, theResult);
            }
        };
    }

    private void assertSuccessCaptureResultAndShowErrorDialogIfNeccessary(int theStatus, Object theResult) {
        // The status check runs only with assertions enabled; the result is captured whether or
        // not the status passed.
        assertMatlabStatusWasSuccessful(theStatus);
        // Throws IllegalArgumentException if the debugger returned anything other than a
        // BreakpointInstallationResult.
        fLastBreakpointInstallationResult = validateResultAndNarrow(theResult);
        if (fLastBreakpointInstallationResult.errorOccurred()) {
            fLastBreakpointInstallationResult.showErrorDialog();
        }
    }

    private CompletionObserver createClearAndSetBreakpointsPathChangeCompletionObserver() {
        return new CompletionObserver() {
            @Override
            public void completed(int theStatus, Object theResult) {
                // When the path check reports "DialogCancel", the local breakpoints are discarded
                // and the margin goes live without pushing anything.
                if ("DialogCancel".equals(theResult)) {
                    clearViewBreakpointsIfNotLive();
                    useLiveBreakpoints(/* useLive */ true);
                } else {
                    // The whole current local list replaces the file's debugger breakpoints.
                    fDebugger.clearAndSet(
                        fViewBreakpoints, fFile, createClearAndSetBreakpointsCompletionObserver());
                }
            }
        };
    }

    private CompletionObserver createClearAndSetBreakpointsCompletionObserver() {
        return new CompletionObserver() {
            @Override
            public void completed(int theStatus, Object theResult) {
                assertSuccessCaptureResultAndShowErrorDialogIfNeccessary(theStatus, theResult);
                // Goes live only if the install succeeded. On failure useLiveBreakpoints(false)
                // keeps the offline copy, because the margin is still offline here.
                useLiveBreakpoints(fLastBreakpointInstallationResult.wasSuccessful());
            }
        };
    }

    private ListEventListener<Breakpoint> createBreakpointsRepaintListener() {
        return new ListEventListener<Breakpoint>() {
            public void listChanged(ListEvent<Breakpoint> listChanges) {
                repaintAll();
            }
        };
    }

    private boolean shouldClearAndSetBreakpoints() {
        // Only offline with a non-empty list in either place. If both lists are empty,
        // setListeningToMatlab simply switches to live with no debugger call.
        return !areBreakpointsLive() &&
            (!fViewBreakpoints.isEmpty() || !fLiveBreakpoints.isEmpty());
    }

    private Breakpoint getBreakpointOnLineAtAnonymousIndex(int zeroBasedLine, int anonymousIndex) {
        return MatlabBreakpointUtils.findBreakpointOnLineAtAnonymousIndex(
            zeroBasedLine, anonymousIndex, fViewBreakpoints);
    }

    private Collection<Breakpoint> getMatlabOrViewBreakpointsOnLine(int lineNumber) {
        // Always reads fViewBreakpoints; the "Matlab" case is the one where that object is the
        // debugger list.
        return MatlabBreakpointUtils.getBreakpointsOnLine(lineNumber, fViewBreakpoints);
    }

    private void clearBreakpointsInMatlabOrInView(Collection<Breakpoint> listOfBreakpoints) {
        for (Breakpoint breakpoint : listOfBreakpoints) {
            clearBreakpointInMatlabOrInView(breakpoint);
        }
    }

    private void setBreakpointsInMatlabOrInView(Collection<Breakpoint> editedBreakpoints) {
        for (Breakpoint breakpoint : editedBreakpoints) {
            setBreakpointInMatlabOrInView(breakpoint);
        }
    }

    /**
     * @return the number of anonymous functions on the given line.
     */
    private int getNumberOfPossibleAnonymousFunctions(int lineNumber) {
        // Zero means the line holds at most one breakpoint position; higher counts allow in-line
        // breakpoints.
        return fCmdManager.getNumAnonymousFunctions(lineNumber);
    }

    /**
     * Checks that there is at least one anonymous function on the given line.
     * @return the number of anonymous functions on the given line.
     * @throws IllegalArgumentException if there are no anonymous functions on the line.
     */
    private int validateThatInLineHasAnonymousFunctions(int lineNumber) {
        final int numAnonymousFunctions = getNumberOfPossibleAnonymousFunctions(lineNumber);
        Validate.isTrue(numAnonymousFunctions > 0, "In-line breakpoints should be possible.");
        return numAnonymousFunctions;
    }

    private static void assertMatlabStatusWasSuccessful(int status) {
        // An execution status of 0 counts as success; the check is skipped unless assertions are
        // enabled.
        assert Matlab.getExecutionStatus(status) == 0 :
                "The MATLAB operation should not have failed.";
    }

    private static BreakpointInstallationResult validateResultAndNarrow(Object installationResult) {
        Validate.isTrue(installationResult instanceof BreakpointInstallationResult,
                        "The result should have been a BreakpointInstallationResult.");
        return (BreakpointInstallationResult)installationResult;
    }
}
