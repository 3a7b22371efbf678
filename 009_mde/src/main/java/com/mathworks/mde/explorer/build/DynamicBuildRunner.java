/*
 * Runs a build script, written as XML, on a background thread while a progress dialog shows its
 * output. runBuildLogic passes generated XML through an XSL transform to get a list of
 * instructions. It runs each MATLAB instruction through evalWithProgress and expands each function
 * instruction with a further transform, whose steps go through the same handler. A shared dead
 * flag is set by the dialog's cancel callback or by a failed step, and once set the remaining
 * instructions are skipped. cleanMatlabCommand flattens multiline command text into one line
 * before it is evaluated.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.Project;
import com.mathworks.api.explorer.XMLReader;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.explorer.dialog.BuildProgressDialog;
import com.mathworks.mde.explorer.util.XMLReaderImpl;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.xml.XMLUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.xml.sax.SAXException;

final class DynamicBuildRunner {
    /**
     * One Matlab instance, shared by every evaluation made in this class.
     */
    private static final Matlab sMatlab = new Matlab();

    private DynamicBuildRunner() {
    }

    /**
     * argScriptRoot names the child of the transformed document whose elements are the
     * instructions. argFunctions maps an element name to the XSL that expands that element. The
     * method returns as soon as the worker thread is started, so callers learn the outcome only
     * through the dialog.
     */
    static void runBuildLogic(final String argScriptRoot, final Project project, final BuildConfiguration configuration, final boolean modal,
                              final String argXsl, final Converter<Map<String, String>, String> argInputGenerator,
                              final Map<String, String> argFunctions) {
        // Cancel and failure flag, checked before each instruction; it starts false so that the
        // first instruction runs.
        final Holder dead = new Holder();
        dead.set(false);
        final BuildProgressDialog dialog = new BuildProgressDialog(modal, project, configuration, new Runnable() {
            public void run() {
                dead.set(true);
            }
        });

        // The dialog is shown on the event dispatch thread, and the worker thread below starts
        // without waiting for it to appear.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                dialog.show();
            }
        });

        // Run the build steps on a background thread
        new Thread() {
            public void run() {
                try {

                    // The top-level input is generated from an empty parameter map; function
                    // expansions below pass the element's attributes instead.
                    final String xml = argInputGenerator.convert(new HashMap<String, String>());
                    final XMLReader reader = new XMLReaderImpl(XMLUtils.transform(xml, argXsl)).getChild(argScriptRoot);

                    reader.loop(new ParameterRunnable<XMLReader>() {
                        public void run(XMLReader childReader) {
                            // Once dead is set, every later instruction returns here without
                            // running, including instructions inside function expansions. A cancel
                            // therefore takes effect between steps, never in the middle of a
                            // MATLAB call.
                            if ((Boolean) dead.get()) {
                                return;
                            }
                            if (childReader.getCurrentElementName().equals("function") || childReader.getCurrentElementName().equals("file-type")) {
                                // Nothing to run for these elements
                            } else if (childReader.getCurrentElementName().equals("matlab")) {
                                // The command comes from the element text, or from the command
                                // attribute when the text is blank, e.g. <matlab command="x=1"/>.
                                String cmd = childReader.readText().trim();
                                if (cmd.length() == 0) {
                                    cmd = childReader.readAttribute("command").trim();
                                }
                                boolean ok = evalWithProgress(cleanMatlabCommand(cmd), dialog);
                                if (!ok) {
                                    // A failing command ends the build with an error report.
                                    // Setting dead also stops the remaining steps and suppresses
                                    // the success report after the loop.
                                    dialog.finished(true);
                                    dead.set(true);
                                }
                            } else if (argFunctions.get(childReader.getCurrentElementName()) != null) {
                                final String childXml = argInputGenerator.convert(childReader.readAttributes());
                                final String childXsl = argFunctions.get(childReader.getCurrentElementName());
                                try {
                                    // Passing this handler runs the expanded build/function
                                    // children through the same code, so an expansion may hold
                                    // matlab steps or further function calls, and it shares the
                                    // dead flag. Any failure is wrapped and reaches the
                                    // RuntimeException handler below.
                                    new XMLReaderImpl(XMLUtils.transform(childXml, childXsl)).getChild("build").getChild("function").loop(this);
                                } catch (Exception e) {
                                    throw new IllegalStateException(e);
                                }
                            } else {
                                // An unknown element name aborts the whole build through the
                                // RuntimeException handler.
                                throw new IllegalStateException("Instruction not implemented: " + childReader.getCurrentElementName());
                            }
                        }
                    });

                    // Report success unless the build was cancelled or a step failed.
                    if (!(Boolean) dead.get()) {
                        dialog.finished(false /* do not report any errors as it all succeeded */);
                    }
                } catch (SAXException | IOException e) {
                    // Parsing or reading failures are shown in the dialog and marked as an error
                    // before the thread ends with an exception.
                    dialog.println(e.toString(), BuildProgressDialog.MessageType.ERROR);
                    dialog.finished(true);
                    throw new IllegalStateException(e);
                } catch (RuntimeException e) {
                    dialog.println(e.toString(), BuildProgressDialog.MessageType.ERROR);
                    dialog.finished(true);
                    throw e;
                }
            }
        }.start();
    }

    /**
     * Evaluate a MATLAB command and print the output result to the progress
     * dialog as it runs.
     */
    private static boolean evalWithProgress(final String argCmd, final BuildProgressDialog argDialog) {
        // The latch blocks this worker thread until the listener has been called, so build steps
        // run strictly one after another.
        final CountDownLatch latch = new CountDownLatch(1);
        final Holder error = new Holder();
        error.set(false);
        argDialog.println(">> " + argCmd, BuildProgressDialog.MessageType.COMMAND);
        sMatlab.eval(argCmd, new MatlabListener() {
            public void matlabEvent(MatlabEvent matlabEvent) {
                try {
                    final int status = matlabEvent.getStatus();
                    final Object result = matlabEvent.getResult();
                    // A status of 0 means success. The result is then printed as output; any other
                    // status prints it as an error, and once the error flag is true it stays true.
                    final boolean ok = Matlab.getExecutionStatus(status) == 0;
                    // Only an event that carries a result can mark the command as failed; with a
                    // null result the command counts as succeeded.
                    if (result != null) {
                        argDialog.println(result.toString(), ok ? BuildProgressDialog.MessageType.OUTPUT : BuildProgressDialog.MessageType.ERROR);
                        if (!(Boolean) error.get())
                            error.set(!ok);
                    }
                } finally {
                    // Counting down in finally releases the waiting thread even if printing to the
                    // dialog throws.
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Interruption while waiting ends the step with an IllegalStateException, which the
            // caller's RuntimeException handler reports.
            throw new IllegalStateException(e);
        }
        return !(Boolean) error.get();
    }

    /**
     * Simplify a multiline MATLAB command into a single line MATLAB Command
     */
    private static String cleanMatlabCommand(String argCmd) {
        // Build command without new lines or carriage returns
        final StringBuffer resultBuffer = new StringBuffer();
        // First pass: CR and LF become spaces, and a space is inserted before each '-', e.g. "x-1"
        // becomes "x -1".
        for (int i=0; i<argCmd.length(); i++) {
          if (argCmd.charAt(i) == '\r' || argCmd.charAt(i) == '\n') {
            resultBuffer.append(" ");
          } else if (argCmd.charAt(i) == '-') {
            resultBuffer.append(" -");
          } else if (argCmd.charAt(i) == '\'' && argCmd.indexOf('\'', i + 1) >= 0) {
            resultBuffer.append(" '");
            // A quote with no closing partner is copied as is. The quoted text is
            // trimmed inside, e.g. "'  x '" becomes " 'x'".
            final int sqPos = argCmd.indexOf('\'', i + 1);
            resultBuffer.append(argCmd.substring(i + 1, sqPos).trim());
            resultBuffer.append('\'');
            // Jumping to the closing quote copies the quoted text once, so the dash and colon
            // rules are not applied inside quotes.
            i = sqPos;
          } else if (argCmd.charAt(i) == ':') {
            // Handle : by removing all extra spaces and tabs
            resultBuffer.setLength(resultBuffer.toString().trim().length());
            // The buffer is cut to the length of its trimmed text before the colon is appended,
            // e.g. "a :  b" becomes "a:b".
            resultBuffer.append(":");
            i = i + 1;
            // Skip the whitespace following the colon
            while (i < argCmd.length() && Character.isWhitespace(argCmd.charAt(i))) {
              i++;
            }
            // Steps back one because the for loop increments i, so the first non-whitespace
            // character after the colon is handled normally.
            i = i - 1;
          } else {
            resultBuffer.append(argCmd.charAt(i));
          }
        }
        
        // Remove long-run white space that is not enclosed in ' '
        for (int i=0; i<resultBuffer.length(); i++) {
          // Second pass: the scan skips from each quote to the next, so whitespace inside quotes
          // is kept. An unmatched quote skips to the end.
          if (resultBuffer.charAt(i) == '\'') {
            i++;
            while (i < resultBuffer.length() && resultBuffer.charAt(i) != '\'') {
              i++;
            }
          } else {
            // A whitespace run becomes one space: its first character is set to ' ' and the rest
            // are deleted. For example, "x = f(  'a b' ,   y)" becomes "x = f( 'a b' , y)".
            if (Character.isWhitespace(resultBuffer.charAt(i))) {
              if (resultBuffer.charAt(i) != ' ') {
                resultBuffer.setCharAt(i, ' ');
              }
              i++;
              while (i < resultBuffer.length() && Character.isWhitespace(resultBuffer.charAt(i))) {
                resultBuffer.deleteCharAt(i);
              }
              // Steps back so that the loop increment lands on the character after the kept space.
              i--;
            }
          }
        }
        
        return resultBuffer.toString();
    }
}
