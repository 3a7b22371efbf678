/*
 * Looks up function hints for a piece of M-code and shows, replaces or hides the FunctionHints
 * popup at the text caret. In the queued path, runOnMatlabThread builds an MFunctionCall and
 * runOnAWTEventDispatchThread places the popup at the caret's screen point. A separate thread then
 * builds the signature string, and a last step on the event dispatch thread updates the popup.
 * Only one request runs at a time: while busy, queueAsynchronous keeps the newest request in a
 * single slot and raises fCancelled. Each stage checks that flag and, when it is set, hands over
 * to the queued request or goes idle. startSynchronous is a separate static path that blocks for
 * up to three seconds.
 */
package com.mathworks.mde.functionhints;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * A MATLABWorker extension class with the ability to handle multiple requests
 * delivered asynchronously.
 */
class QueuedMatlabWorker extends MatlabWorker {

  /**
   * Set by startAsynchronous and cleared only when a chain ends with nothing queued, or by
   * resetAllFlags; volatile because the MATLAB thread, the event dispatch thread and the signature
   * thread all read it.
   */
  private volatile boolean fBusy = false;

  /**
   * Raised by queueAsynchronous or cancel; the stage that sees it clears it and calls
   * maybeProcessQueuedItem instead of touching the popup.
   */
  private volatile boolean fCancelled = false;

  /**
   * The running request; every stage reads its code and host from here.
   */
  private WorkUnit fWorkUnit;

  /**
   * A single slot, so a second queueAsynchronous before the first is taken replaces it, and only
   * the newest pending request ever runs.
   */
  private WorkUnit fQueuedWorkUnit;

  //
  // Instance methods
  //
  void startAsynchronous(final String mCode, final JTextComponent textAreaHost) {
    // Busy flag and work unit are set before start() because the worker callbacks read fWorkUnit;
    // maybeProcessQueuedItem reuses this to chain the next request while fBusy stays true.
    fBusy = true;
    fWorkUnit = new WorkUnit(mCode, textAreaHost);
    start();
  }

  // This method will wait for the MATLAB thread if necessary
  // and should only be called on the AWT thread
  static void startSynchronous(final String mCode, final JTextComponent textAreaHost) {
    // The wait cursor covers the blocking wait below and is put back once the popup has been
    // handled.
    final Cursor origCursor = textAreaHost.getCursor();
    textAreaHost.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    Object result = null;
    // The empty callOnEdt means the lookup result comes back only through the future.
    Future<Object> future = MatlabEventQueue.invoke(new MatlabCallable<Object>() {

      @Override
      public void callOnEdt(Object arg0, boolean arg1) {
      }

      @Override
      public Object call() throws Exception {
        return MFunctionCall.getInstance(mCode);
      }

    });
    try {
      // If the wait times out or fails, result stays null, and openFunctionHintsSynchronously then
      // shows the invalid panel unless a popup is already open.
      result = future.get(3000, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      // timed out or failed: show the invalid hints panel instead
    }
    openFunctionHintsSynchronously(textAreaHost, result, mCode);
    textAreaHost.setCursor(origCursor);
  }

  void queueAsynchronous(final String mCode, final JTextComponent textAreaHost) {
    // Store the new request before raising the cancel flag, so that whichever thread sees the
    // flag also finds the new request in the queued slot.
    fQueuedWorkUnit = new WorkUnit(mCode, textAreaHost);
    fCancelled = true;
  }

  /**
   * Returns null before the first start and after resetAllFlags, but still returns the last host
   * after a normal finish, since maybeProcessQueuedItem leaves fWorkUnit set.
   */
  JTextComponent getTextAreaHost() {
    if (fWorkUnit != null) {
      return fWorkUnit.iTextAreaHost;
    } else
      return null;
  }

  String getMCode() {
    if (fWorkUnit != null) {
      return fWorkUnit.iMCode;
    } else {
      return null;
    }
  }

  boolean isBusy() {
    return fBusy;
  }

  /**
   * Runs at the end of every stage and at every cancelled checkpoint: a waiting request becomes
   * current and starts again, otherwise the cancel flag is cleared and the worker goes idle.
   */
  private void maybeProcessQueuedItem() {
    if (fQueuedWorkUnit != null) {
      final WorkUnit workUnit = fQueuedWorkUnit;
      fQueuedWorkUnit = null;
      startAsynchronous(workUnit.iMCode, workUnit.iTextAreaHost);
    } else {
      fCancelled = false;
      fBusy = false;
    }
  }

  /**
   * Drops the pending request, so the running chain stops at its next checkpoint and ends idle
   * there.
   */
  void cancel() {
    fCancelled = true;
    fQueuedWorkUnit = null;
  }

  /**
   * Used on the error paths; unlike maybeProcessQueuedItem it also discards any queued request.
   */
  private void resetAllFlags() {
    fQueuedWorkUnit = null;
    fWorkUnit = null;
    fCancelled = false;
    fBusy = false;
  }

  /**
   * Static counterpart for startSynchronous: a result with a signature gets a FunctionHintsPanel,
   * a null signature gets the invalid panel, and any other result shows the invalid panel only if
   * no popup is open.
   */
  private static void openFunctionHintsSynchronously(final JTextComponent textAreaHost,
      final Object result, final String mCode) {
    assert (SwingUtilities.isEventDispatchThread());
    Rectangle r;
    try {
      r = textAreaHost.modelToView(textAreaHost.getCaretPosition());
    } catch (BadLocationException e) {
      return;
    }
    if (r == null) {
      return;
    }
    Point currentPoint = new Point(r.x, r.y);
    SwingUtilities.convertPointToScreen(currentPoint, textAreaHost);
    if (result != null && result instanceof MFunctionCall) {
      String sigText = ((MFunctionCall) result).createSignatureString();
      if (sigText == null) {
        FunctionHints.triggerPopup(textAreaHost, new InvalidFunctionHintsPanel(), null, mCode,
            currentPoint, true);
      } else {
        FunctionHints.triggerPopup(textAreaHost, new FunctionHintsPanel(textAreaHost,
            (MFunctionCall) result, sigText), (MFunctionCall) result, mCode, currentPoint, true);
      }
    } else if (!FunctionHints.isOpen()) {
      FunctionHints.triggerPopup(textAreaHost, new InvalidFunctionHintsPanel(), null, mCode,
          currentPoint, true);
    }
  }

  //
  // MatlabWorker Implementation
  //

  @Override
  public Object runOnMatlabThread() {
    // Skips the lookup when a newer request has arrived; the event dispatch step checks the same
    // flag before using the result.
    if (fCancelled) {
      return null;
    }
    return (Object) MFunctionCall.getInstance(fWorkUnit.iMCode);
  }

  @Override
  public void runOnAWTEventDispatchThread(final Object result) {

    if (fCancelled) {
      fCancelled = false;
      maybeProcessQueuedItem();
      return;
    }

    Rectangle r;
    try {
      r = fWorkUnit.iTextAreaHost.modelToView(fWorkUnit.iTextAreaHost.getCaretPosition());
    } catch (BadLocationException e) {
      // When the caret cannot be mapped to a view position, the popup is hidden and all state,
      // including any queued request, is dropped.
      FunctionHints.hidePopup();
      resetAllFlags();
      return;
    }

    if (r == null) {
      FunctionHints.hidePopup();
      resetAllFlags();
      return;
    }

    final Point currentPoint = new Point(r.x, r.y);
    SwingUtilities.convertPointToScreen(currentPoint, fWorkUnit.iTextAreaHost);

    final MFunctionCall functionCall = (MFunctionCall) result;
    // A null lookup result hides the popup and resets the worker.
    if (functionCall == null) {
      FunctionHints.hidePopup();
      resetAllFlags();
      return;
    }

    final boolean functionIsSame =
        FunctionHints.getFunctionName() != null
            && FunctionHints.getFunctionName().equals(functionCall.getFunctionName());

    if (functionIsSame && FunctionHints.isOpen()) {
      if (FunctionHints.getMFunctionCall() != null
          && FunctionHints.getMFunctionCall().equals((MFunctionCall) result)) {
        // When the call equals the one shown and the caret is on the same screen row as the last
        // trigger, nothing is redrawn.
        if (FunctionHints.getLastTriggerPoint() != null
            && FunctionHints.getLastTriggerPoint().y == currentPoint.y) {
          // the last trigger request was for the same function call on the
          // same line, so the open popup needs no update
          maybeProcessQueuedItem();
          return;
        }
      }
    }

    // Keep the popup anchored to the left, only move if switching to a
    // different function.
    if (functionIsSame && FunctionHints.isOpen() && FunctionHints.getLocation() != null) {
      currentPoint.x = FunctionHints.getLocation().x;
    }

    // Create the signature text on a separate thread, then update the popup
    // on the event dispatch thread.
    Runnable task = new Runnable() {
      @Override
      public void run() {

        // The flag is checked before and after createSignatureString, which runs on this extra
        // thread, so a stale result never reaches the popup.
        if (fCancelled) {
          fCancelled = false;
          maybeProcessQueuedItem();
          return;
        }

        final String sigText = functionCall.createSignatureString();

        if (fCancelled) {
          fCancelled = false;
          maybeProcessQueuedItem();
          return;
        }

        MJUtilities.runOnEventDispatchThread(new Runnable() {
          @Override
          public void run() {

            // A third check, because a request may arrive while this step waits for the event
            // dispatch thread.
            if (fCancelled) {
              fCancelled = false;
              maybeProcessQueuedItem();
              return;
            }

            // An open popup is rebuilt only when the fully qualified name or the signature text
            // differs; otherwise it is left as it is.
            if (sigText == null) {
              FunctionHints.hidePopup();
            } else {
              FunctionHintsPanel fhPanel = null;
              if (FunctionHints.isOpen()) {
                // if different function, kill and create new tip
                if (!functionCall.getFullyQualifiedFuncionName().equals(
                    FunctionHints.getFullyQualifiedFuncionName())
                    || !sigText.equals(FunctionHints.getContent())) {
                  FunctionHints.hidePopupWindow();
                  fhPanel =
                      new FunctionHintsPanel(fWorkUnit.iTextAreaHost, functionCall, sigText);
                  FunctionHints.triggerPopup(fWorkUnit.iTextAreaHost, fhPanel, functionCall,
                      fWorkUnit.iMCode, currentPoint, false);
                }
              } else {
                // if not opened, then create the popup
                fhPanel = new FunctionHintsPanel(fWorkUnit.iTextAreaHost, functionCall, sigText);
                FunctionHints.triggerPopup(fWorkUnit.iTextAreaHost, fhPanel, functionCall,
                    fWorkUnit.iMCode, currentPoint, false);
              }
            }
            // Chains to the queued request, or ends the busy state.
            maybeProcessQueuedItem();

          }
        });
      }
    };
    (new Thread(task)).start();

  }

  /**
   * Pairs the code with its host so that a request can be held in the queued slot and started
   * later.
   */
  private static class WorkUnit {

    private volatile String iMCode;

    private volatile JTextComponent iTextAreaHost;

    WorkUnit(String mCode, JTextComponent textAreaHost) {
      iMCode = mCode;
      iTextAreaHost = textAreaHost;
    }

  }

}
