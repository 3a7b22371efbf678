/*
 * Computes datatip text for a variable by running a datatipinfo command in MATLAB on a daemon
 * thread, then passes the cleaned output to a callback on the Swing event thread. The three static
 * fields are shared by every instance and are read and written under the class lock. Each new
 * request records its UUID as the latest, cancels the pending evaluation if one is in progress,
 * and submits its own. When an evaluation completes, only the request that is still the latest
 * delivers its text and clears the in-progress flag, so answers that were overtaken are dropped.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.editor.actions.EditorToolTipDelegate;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureEvalResult;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.StringUtils;

import java.io.StringWriter;
import java.util.UUID;

import javax.swing.SwingUtilities;

public class MatlabToolTipDelegate implements EditorToolTipDelegate
{
    /**
     * Set when a request submits its evaluation and cleared only by the request that is still the
     * latest, so a newer request knows whether to cancel the shared result.
     */
    private static boolean requestInProgress = false;
    private static FutureEvalResult result = null;
    private static String latestRequestUUID = null;

    public int getPriority()
    {
        return 0;
    }

    /**
     * @return true if this delegate should be able to handle a toolTip request.
     */
    @Override
    public boolean isApplicable()
    {
        return true;
    }

    /**
     * Called to recompute the toolTip for the specified variable name.
     *
     * variableName the name of the variable for which the tooltip is being computed.
     */
    public void computeTooltip(final String variableName, final ParameterRunnable<String> parameterRunnable)
    {
        Thread datatipThread = new Thread("M editor datatip thread")
        {
            @Override
            public void run()
            {
                handleNewRequest(variableName, parameterRunnable);
            }
        };
        // A daemon thread does not keep the JVM running while it waits on MATLAB.
        datatipThread.setDaemon(true);
        datatipThread.start();
    }

    public void handleNewRequest(String variableName, ParameterRunnable<String> runnable)
    {
        String uuid = UUID.randomUUID().toString();
        StringWriter out;
        FutureEvalResult myResult;
        synchronized (MatlabToolTipDelegate.class) {
            latestRequestUUID = uuid;

            if (requestInProgress) {
                cancelResult();
            }

            requestInProgress = true;
            out = getDataTipContent(variableName);
            // The future is copied under the lock because a newer request may replace the static
            // result before this thread waits on it.
            myResult = result;
        }
        try {
            // The wait happens outside the lock so that a newer request can take the lock, cancel
            // this evaluation and become the latest.
            myResult.waitForCompletion();
            String text = prettyText(out.toString());
            boolean latest;
            synchronized (MatlabToolTipDelegate.class) {
                latest = uuid.equals(latestRequestUUID);
                if (latest) {
                    requestInProgress = false;
                }
            }
            // If a newer request has replaced the UUID, this text is discarded and the in-progress
            // flag is left for the newer request to clear.
            if (latest) {
                showTooltipOnEDT(runnable, text);
            }
        } catch (InterruptedException e) {
            // On interruption the callback receives an empty string whether or not this request is
            // still the latest.
            showTooltipOnEDT(runnable, "");
        } catch (Exception e) {
            // Other failures also show an empty tooltip, and they release the flag only if this
            // request is still the latest.
            showTooltipOnEDT(runnable, "");
            synchronized (MatlabToolTipDelegate.class) {
                if (uuid.equals(latestRequestUUID)) {
                    requestInProgress = false;
                }
            }
        }
    }

    private static void showTooltipOnEDT(final ParameterRunnable<String> parameterRunnable, final String data)
    {
        try {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    parameterRunnable.run(data);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Called only inside handleNewRequest's synchronized block, because it replaces the shared
     * result field.
     */
    private StringWriter getDataTipContent(String variableName)
    {
        // The name is quoted twice because it is nested in two MATLAB string literals. For
        // example, a'b becomes a''''b; the outer eval literal reduces that to a''b, and the
        // datatipinfo argument reduces it to a'b. The empty second argument to eval means that
        // nothing runs if the command fails.
        String quotedName = StringUtils.quoteSingleQuotes(StringUtils.quoteSingleQuotes(variableName));
        String command = "eval('datatipinfo(''" + quotedName + "'')', '');";
        StringWriter out = new StringWriter();
        StringWriter err = new StringWriter();
        MatlabEvalRequest request = new MatlabEvalRequest(
                command,
                out, err);
        // Output streams into out during evaluation; read it only after the result completes.
        result = MvmContext.get().getExecutor().submit(request);
        return out;
    }

    private void cancelResult()
    {
        result.cancel(true);
    }

    /**
     * Replaces "\r\n" with " \n", which keeps the length, replaces a lone "\r" with "\n", and then
     * strips trailing newlines. For example, "a\rb\r\n" becomes "a\nb \n" and then "a\nb ".
     * Characters are read from the original text, so a '\n' written at i+1 is not processed again.
     */
    private static String prettyText(String text)
    {
        if (text == null) {
            return null;
        }
        int len = text.length();
        char[] characters = text.toCharArray();

        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '\r') {
                if (i < len - 1 && text.charAt(i + 1) == '\n') {
                    characters[i] = ' ';
                    characters[i + 1] = '\n';
                } else {
                    characters[i] = '\n';
                }
            }
        }

        String s = String.valueOf(characters);

        while (s.endsWith("\n")) {
            s = s.substring(0, s.length() - 1);
        }

        return s;
    }
}
