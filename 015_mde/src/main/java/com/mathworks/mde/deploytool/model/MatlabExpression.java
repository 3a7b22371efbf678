/*
 * Turns an expression with ${xpath} placeholders into MATLAB code and runs it through eval. The
 * constructor swaps each placeholder for a one-character marker and records the marker's index.
 * getCode evaluates each recorded XPath against a compiled input and splices the results back in.
 * One evaluate overload builds that input from a project configuration and can block until MATLAB
 * finishes. The other takes a compiled input and hands the two returned values, an option list and
 * a default, to a callback.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.deploytool.plugin.DefaultXpathEvaluator;
import com.mathworks.mde.deploytool.plugin.XpathEvaluator;
import com.mathworks.mde.deploytool.util.StringUtils;
import com.mathworks.util.ParameterRunnable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * MATLAB expression.
 * <p>
 * It consists of two distinct parts. One is MATLAB code that is a single string
 * that makes up an argument to <code>eval</code> function. The second part is
 * a list of parameters that need to be evaluated prior to the code evaluation.
 * The parameters are XPATH expressions that need to be evaluated on the project
 * document text.
 * <p>
 * For example, parameters can be:
 * <ul>
 * <li><code>code='fullfile(${configuration/home}, sample_code(${configuration/name}))'</code>
 * <li><code>100+${configuration/var}</code>
 * </ul>
 *
 */
public final class MatlabExpression implements ReferenceSource {
    /**
     * Expression text with each placeholder collapsed to a single '*' marker; getCode relies on
     * each marker being exactly one character wide.
     */
    private final String fText;
    /**
     * Maps each marker's index in fText to its XPath text. LinkedHashMap keeps ascending index
     * order, which the offset arithmetic in getCode depends on.
     */
    private final Map<Integer, String> fParameters;
    /**
     * One MATLAB bridge per expression, shared by both evaluate overloads.
     */
    private final Matlab sMatlab = new Matlab();

    public MatlabExpression(String expression) {
        StringBuilder sb = new StringBuilder();
        fParameters = new LinkedHashMap<Integer, String>();

        // Example: "100+${configuration/var}" yields fText "100+*" and fParameters {4 ->
        // "configuration/var"}.
        for (int i = 0; i < expression.length(); i++) {
            char c = expression.charAt(i);
            // A '$' not followed by '{', or a '$' as the last character, is copied literally.
            if (c == '$' && i < expression.length() - 1 && expression.charAt(i + 1) == '{') {
                i += 2;
                int start = i;
                // With no closing '}' indexOf returns -1 and substring throws, so an unclosed
                // placeholder fails construction.
                int end = expression.indexOf('}', start);
                String parameter = expression.substring(start, end);
                int evalPosition = sb.length();
                fParameters.put(evalPosition, parameter);
                sb.append('*');
                // The loop's i++ then moves past the '}', so the brace is not copied.
                i = end;
            } else {
                sb.append(c);
            }
        }

        fText = sb.toString();
    }

    /**
     * Matches by substring, so the path "a/b" is also found in the parameter "a/bc".
     */
    public boolean hasReference(String path) {
        for (String parameter : fParameters.values()) {
            if (parameter.contains(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The project configuration is the XPath input. When synchronous is true, this waits until the
     * observer counts down the latch, which it does once MATLAB completes, whatever the status.
     */
    public void evaluate(Project project, boolean synchronous) {
        DefaultXpathEvaluator xpathEvaluator = new DefaultXpathEvaluator("configuration");
        // The configuration is rendered to XML, compiled once, and every parameter is evaluated
        // against it under the root name "configuration".
        final String code = getCode(xpathEvaluator.compileInput(ProjectManager.configurationToXslInput(project).getXML()),
                xpathEvaluator);
        // Created even when the call is asynchronous, so the observer can always count it down.
        final CountDownLatch latch = new CountDownLatch(1);
        
        sMatlab.fevalConsoleOutput("eval",
                new Object[] { code },
                0,
                new CompletionObserver() {
                    public void completed(int ignore, Object ignore2) {
                        if (Matlab.getExecutionStatus(ignore) != 0) {
                            // Counted down before throwing, so a waiting caller is released on
                            // failure as well as on success.
                            latch.countDown();
                            throw new IllegalStateException("Unable to execute MATLAB code: '" + code + "'");
                        }
                        latch.countDown();
                    }
                });
        if (synchronous) {
            try {
                latch.await();
            }
            catch (InterruptedException ie) {
                throw new IllegalStateException(ie);
            }
        }
    }

    /**
     * Asks eval for two outputs and calls runnable from the completion observer, not on the
     * caller's thread. Nothing here waits for that call.
     */
    public <CompiledInputType, CompiledXPathType> void evaluate(CompiledInputType compiledInput,
            XpathEvaluator<CompiledInputType, CompiledXPathType> xpathEvaluator,
            final ParameterRunnable<OptionListWithDefault> runnable) {
        final String code = getCode(compiledInput, xpathEvaluator);
        sMatlab.fevalConsoleOutput("eval",
                new Object[] { code },
                2,
                new CompletionObserver() {
                    @SuppressWarnings("unchecked")
                    public void completed(int completeStatus, Object returnValue) {
                        if (Matlab.getExecutionStatus(completeStatus) != 0) {
                            throw new IllegalStateException("Unable to execute MATLAB code: '" + code + "'");
                        }
                        // The code must return a string array of options first and a default
                        // option string second.
                        String[] optionValues = (String[]) ((Object[]) returnValue)[0];
                        String defaultOption = (String) ((Object[]) returnValue)[1];
                        Map<String, String> options = new LinkedHashMap<String, String>();
                        // Each option is both key and value; a duplicate option collapses into one
                        // entry, and the first position is kept.
                        for (String option : optionValues) {
                            options.put(option, option);
                        }
                        // A default that is not among the options throws before the runnable runs.
                        if (!options.containsKey(defaultOption)) {
                            throw new IllegalStateException("MATLAB code '" + code + "' returned default option '" + defaultOption
                                    + "' not in the list of options: " + options.values());
                        }
                        runnable.run(new OptionListWithDefault(options, defaultOption));
                    }
                });
    }

    private <CompiledInputType, CompiledXPathType> String getCode(CompiledInputType compiledInput,
            XpathEvaluator<CompiledInputType, CompiledXPathType> xpathEvaluator) {
        // Each distinct XPath is evaluated once, even if it appears in several placeholders.
        Map<String, String> parameterValues = new HashMap<String, String>();
        for (String parameter : fParameters.values()) {
            parameterValues.put(parameter, xpathEvaluator.evaluate(compiledInput, xpathEvaluator.compileXPath(parameter)));
        }

        StringBuilder sb = new StringBuilder(fText);
        int offset = 0;
        // Markers are replaced in index order. Each replacement shifts later markers by the value
        // length minus one. Example: "f(*,*)" with values "ab" and "c": "ab" goes at 2, offset
        // becomes 1, and "c" goes at 4+1=5, giving "f(ab,c)".
        for (Map.Entry<Integer, String> entry : fParameters.entrySet()) {
            String parameters = entry.getValue();
            int position = offset + entry.getKey();
            String value = parameterValues.get(parameters);
            // Markers are found by stored index, not by searching for '*', so a literal '*' in the
            // code is left alone.
            sb.replace(position, position + 1, value);
            offset += value.length() - 1;
        }
        return StringUtils.normalizeSpace(sb.toString());
    }
}
