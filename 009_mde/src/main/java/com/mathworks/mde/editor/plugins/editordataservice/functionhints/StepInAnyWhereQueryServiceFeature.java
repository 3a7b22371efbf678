/*
 * Tells clients which tokens on the line being evaluated can be stepped into, and where those
 * tokens are. A request names an editor, whose EvaluationTextCache supplies the evaluation text.
 * MATLAB's builtin '_GetPendingTokensInLine' returns 1-based token ids. For each id, the code
 * reads the identifier at that token, resolves it with which (through a function handle or a
 * var.method rewrite when needed), maps the result to an existing .mlx or .m file, and may drop
 * files under the MATLAB root. Each MATLAB query runs with breakpoints disabled and a 5-second
 * limit.
 */
package com.mathworks.mde.editor.plugins.editordataservice.functionhints;

import com.mathworks.fileutils.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.embeddedoutputs.evaluation.EvaluationTextCache;
import com.mathworks.mde.embeddedoutputs.evaluation.EvaluationTextRegistry;
import com.mathworks.mde.liveeditor.LiveEditorPreferences;
import com.mathworks.mde.liveeditor.Preference;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmRuntimeException;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.util.Log;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.output.NullWriter;

public class StepInAnyWhereQueryServiceFeature extends EditorFeature {
    /**
     * Obtained once at class load. Every feval and eval below is submitted to its executor.
     */
    private static final MVM mvm = MvmFactory.getCurrentMVM();

    private static final String PENDING_STEPINS_FUNCTION = "_GetPendingTokensInLine";
    
    private static final String RESULT_KEY = "stepInInformation";
    
    private static final String WHICH_FUNCTION = "which";
    private static final String EXISTS_FUNCTION = "exist";
    private static final String BUILTIN_FUNCTION = "builtin";
    /**
     * Wraps an identifier into an eval expression that prints its class; for example, h becomes
     * disp(class(h)).
     */
    private static final String GET_CLASS_START = "disp(class(";
    private static final String GET_CLASS_END = "))";
    private static final String FUNCTION_HANDLE_CLASS = "function_handle";
    /**
     * Together with the end constant, this prints the 'file' field of functions(h) for a function
     * handle h.
     */
    private static final String GET_FUNCTION_HANDLE_FILE_START = "disp(subsref(functions(";
    private static final String GET_FUNCTION_HANDLE_FILE_END = "), struct('type', '.', 'subs', 'file')))";
    /**
     * When this environment variable is set, mapFile remaps paths through it.
     */
    private static final String MATLAB_DEBUG_SYMBOL_PATH_VARIABLE = "MW_DEBUG_SYMBOL_PATH";

    
    private static Pattern identifierPattern;
    private static String nestedFunctionPattern;
    
    static {
        // An identifier starts with a letter and may contain dots. In "y = a.b(3)", matching from
        // 'a' captures "a.b".
        identifierPattern = Pattern.compile("([a-zA-Z][a-zA-Z_0-9.]*)");
        // Matches a parenthesized group followed only by whitespace at the end of the string. For
        // example, "/p/f.m  (g)" is cut to "/p/f.m" by minimizeWhichResult.
        nestedFunctionPattern = "(\\([^\\)]*\\)\\s*$)";
    }
    
    public StepInAnyWhereQueryServiceFeature(final EditorDataServiceBroadcast broadcaster, final Document doc) {
        broadcaster.registerFeatureResponseHandler(getFeatureId(),new FeatureResponse() {
            
            @Override
            public Map<String, Object> handle(Map<String, Object> data) {
                // The editorId selects the evaluation cache. An unknown editor returns an empty
                // list under the result key, not an error.
                String editorId = (String) data.get("editorId");
                EvaluationTextCache cache = EvaluationTextRegistry.get(editorId);
                Map<String,Object> responseData = new HashMap<>();
                if(cache == null)
                {
                    responseData.put(RESULT_KEY, new LinkedList<StepInResult>());
                    return responseData;
                }
                
                responseData.put(RESULT_KEY, getPendingTokensForLine(cache));
                return responseData;
            }
        });
    }
    
    private static List<StepInResult> getPendingTokensForLine(EvaluationTextCache cache)
    {
        List<StepInResult> results = new LinkedList<StepInResult>();
        // A null evaluation text means nothing is being evaluated, so the result list is empty.
        String evalText = cache.getCurrentEvaluationText();
        
        if (evalText == null)
            return results;

        try {
            double[] validTokens = getTokensToStepIn();
            
            // A null token list from MATLAB also gives an empty result.
            if (validTokens == null)
                return results;
            
            for (double validToken: validTokens) {
                int tokenEvalIndex = (int) validToken - 1 /*Correction for off by one error.
                                                            getPendingTokensInLine assumes MATLAB's 1-based
                                                            indexing, here we want 0-based indexing*/;

                // The 0-based token index is converted to a character offset in the evaluation
                // text. The identifier is read from that offset.
                int stringIndex = cache.getStringIndexForToken(tokenEvalIndex);
                String identifier = findIdentifier(evalText, stringIndex);

                // A token counts only if an identifier starts exactly at its offset and that
                // identifier resolves to a code file that is not pruned.
                if (identifier != null && isValidFunctionCall(identifier, evalText, stringIndex)){
                    EvaluationTextCache.LineColumn lineCol = cache.getLineColumnFromEvalCharacter(tokenEvalIndex);
                    // Tokens without a line/column mapping are skipped. uniqueId keeps the 1-based
                    // id exactly as MATLAB returned it.
                    if (lineCol != null)
                        results.add(new StepInResult(lineCol.line, lineCol.column, identifier, (int) validToken));
                }
            }
        } catch (InterruptedException | TimeoutException | MvmExecutionException | MvmRuntimeException e) {
        } catch (Exception e) {
            // Unexpected exceptions are logged, while the four MATLAB and timing exceptions above
            // are dropped silently. In both cases the loop stops and the results found so far are
            // returned.
            Log.logException(e);
        }
        
        return results;
    }

    private static double[] getTokensToStepIn() throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException
    {
        // Runs builtin('_GetPendingTokensInLine') with one output, expected to be a double array
        // of token ids.
        return doTimedFeval(BUILTIN_FUNCTION, new Object[]{PENDING_STEPINS_FUNCTION});
    }
    
    private static String findIdentifier(String line, int startIndex)
    {
        Matcher m = identifierPattern.matcher(line);
        
        try{
            // A start outside 0..length throws an exception and yields null. A start equal to the
            // length gives an empty region, which fails lookingAt and also yields null.
            m.region(startIndex, line.length());
        } catch (IndexOutOfBoundsException ex){
            return null;
        }
        
        // lookingAt anchors the match at the region start, so an identifier beginning later on the
        // line is never returned.
        if (m.lookingAt())
            return m.group();
        else
            return null;
    }
    
    /**
     * Resolves the identifier to a which result, turns that into a real .mlx or .m path, and
     * rejects the token if either step fails or the path is pruned.
     */
    private static boolean isValidFunctionCall(String identifier, String line, int startIndex) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException {
        String filepath = getFilePathForFunctionIdentifier(identifier, line, startIndex);
        if (filepath == null)
            return false;
        
        String realPath = getCodeFilePathForFunction(filepath);
        
        if (realPath == null)
            return false;
        else if (shouldPrune(realPath))
            return false;
        else
            return true;
    }

    /**
     * First runs which on the identifier as written, allowing the function-handle check. If that
     * gives null or empty, it retries with "a.b" rewritten as "b(a)" and the handle check turned
     * off.
     */
    private static String getFilePathForFunctionIdentifier(String identifier, String line, int startIndex) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException {
        String result = attemptToGetFilePathForFunctionIdentifier(identifier, line, startIndex, true);
        
        if (result == null || result.isEmpty()){
            String possibleIdentifier = getPossibleCorrectedFunctionIdentifier(identifier);
            if (possibleIdentifier == null)
                return null;
            
            return attemptToGetFilePathForFunctionIdentifier(possibleIdentifier, line, startIndex, false);
        }
        
        return result;
        
    }
    
    private static String attemptToGetFilePathForFunctionIdentifier(String identifier, String line, int startIndex, boolean canDerefIndexedValidProperty) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException
    {
        String filepath = getWhichResultForFunctionIdentifier(identifier);
        if (filepath == null)
            return null;
        
        // Only a which result of exactly "variable" triggers the handle check. Every other result,
        // and every retry, is returned unchanged.
        if (!canDerefIndexedValidProperty || !filepath.equals("variable")){
            return filepath;
        }
        
        // A variable holding a function handle and followed by "(" resolves to the handle's file.
        // Otherwise "variable" is returned, which isValidPath later rejects.
        if (isValidFunctionHandle(identifier, line, startIndex)){
            return getAssociatedFilePathForFunctionHandle(identifier);
        }
        else{
            return filepath;
        }
    }
    
    private static String getWhichResultForFunctionIdentifier(String identifier) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException{
        // which(identifier) with one output. Trailing parenthesized text is stripped before use.
        String whichResult = (String) doTimedFeval(WHICH_FUNCTION, new Object[]{identifier});
        
        if (whichResult == null)
            return null;
        
        return minimizeWhichResult(whichResult);
    }
    
    private static boolean isValidFunctionHandle(String identifier, String line, int startIndex) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException
    {
        if (!isFunctionHandle(identifier))
            return false;
        
        // Looks at the text just after the identifier in the evaluation text.
        return isNextExecutableTokenParentheses(line, startIndex + identifier.length());
    }
   
    private static boolean isFunctionHandle(String identifier) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException
    {
        String result = doTimedEval(GET_CLASS_START + identifier + GET_CLASS_END);
        // Compares the printed, trimmed class name, so only an exact 'function_handle' output
        // matches.
        return result.trim().equals(FUNCTION_HANDLE_CLASS);
    }
    
    private static boolean isNextExecutableTokenParentheses(String text, int startingIndex)
    {
        // Returns true at the first '('. A "..." continuation jumps to the end of its line so that
        // scanning resumes on the next line. Any other non-blank character, a plain newline, or
        // the end of the text returns false. For example, "h ...\n (x)" returns true and "h + 1"
        // returns false.
        for (int i = startingIndex; i < text.length(); i++)
        {
            char curr = text.charAt(i);
            
            if (curr == '(')
                return true;
            else if (isLineContinuation(text, i))
                i = text.indexOf('\n', i);
            else if (!Character.isWhitespace(curr))
                return false;
            else if ( curr == '\n')
                return false;
        }
        
        return false;
    }
    
    private static boolean isLineContinuation(String text, int index){
        return text.startsWith("...", index);
    }
    
    private static String getAssociatedFilePathForFunctionHandle(String identifier) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException
    {
        // Returns the handle's file path with the printed newline trimmed.
        return doTimedEval(GET_FUNCTION_HANDLE_FILE_START + identifier + GET_FUNCTION_HANDLE_FILE_END).trim();
    }
    
    private static String getPossibleCorrectedFunctionIdentifier(String identifier) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException
    {
        // The last index of '.' will break the identifier into the possible argument and property/function query.
        // Consider the statement "someVar.someFunctionOrProperty";
        int index = identifier.lastIndexOf('.');
        
        // Without a dot there is nothing to rewrite, so the caller gives up.
        if (index == -1)
            return null;
        
        // The possible argument stored in "someVar".
        String argument = identifier.substring(0, index);
        // The possible property/function stored in "someFunctionOrProperty".
        String functionOrProperty = identifier.substring(index + 1);
        
        // Rewrites "obj.run" as "run(obj)", but only when obj is a workspace variable.
        if (isValidArgument(argument)) {
            return functionOrProperty + "(" + argument + ")";
        }
        else
            return null;
    }
    
    private static boolean isValidArgument(String argument) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException
    {
        // exist(argument, 'var') returns 1 when argument is a variable in the current workspace.
        double[] result = (double[]) doTimedFeval(EXISTS_FUNCTION, new Object[]{argument, "var"});
        int exists = (int) result[0];
        
        return exists == 1;
    }
    
    private static String getCodeFilePathForFunction(String filepath) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException
    {
        // Rejects empty results, ".m", builtin and Java-method text, "variable", and relative or
        // missing paths. It then looks for a code file next to the path; if none exists, it maps
        // the path through the debug symbol path and looks again.
        if (isEmpty(filepath))
            return null;
        else if (isBuiltin(filepath))
            return null;
        
        if (!isValidPath(filepath))
            return null;
        
        String realPath = getMappedCodeFileIfExists(filepath);
        if (realPath == null)  
            return getMappedCodeFileIfExists(mapFile(filepath));
        else
            return realPath;
    }
  
    private static String minimizeWhichResult(String result){
        return result.split(nestedFunctionPattern)[0].trim();
    }
    
    private static boolean isEmpty(String filepath){
        
        // Covers which output that is empty or only ".m".
        return filepath.equals(".m") || filepath.isEmpty();
    }
    
    private static boolean isBuiltin(String filepath){
        // Text markers in which output for built-in functions, built-in methods and Java methods.
        // None of these has a code file to step into.
        return filepath.startsWith("built-in") ||
               filepath.endsWith("is a built-in method") ||
               filepath.endsWith("Java method");
    }
    
    private static boolean isValidPath(String filepath){
        if (filepath.equals("variable"))
            return false;
        
        File f = new File(filepath);
        
        // Only absolute paths that exist on disk pass.
        return f.isAbsolute() && f.exists();
    }
    
    private static String getMappedCodeFileIfExists(String filepath){
        // Prefers .mlx over .m. For example, "/w/f.p" checks "/w/f.mlx" and then "/w/f.m", and
        // returns null if neither exists.
        String noExtPath = FilenameUtils.removeExtension(filepath);
        
        if (new File(noExtPath + ".mlx").exists())
            return noExtPath + ".mlx";
        else if (new File(noExtPath + ".m").exists())
            return noExtPath + ".m";
        else
            return null;
    }
    
    public static String mapFile(String filepath)
    {
        // Without the environment variable, the path is returned unchanged.
        String debugSymbolPath = System.getenv(MATLAB_DEBUG_SYMBOL_PATH_VARIABLE);
        if (debugSymbolPath != null)
            return MLFileUtils.mapFileImpl(filepath, Matlab.matlabRoot(), debugSymbolPath);
        else
            return filepath;
    }

    private static boolean shouldPrune(String filepath)
    {
        // Only files under the MATLAB root can be pruned. There the user-only step-in preference
        // decides, and an unset preference keeps the file.
        if (filepath.startsWith(Matlab.matlabRoot())){
            Boolean res = (Boolean) LiveEditorPreferences.getValue(Preference.DEBUGGING_STEP_IN_USER_ONLY);
            if (res != null)
                return res.booleanValue();
            else
                return false;
        }
        
        return false;
    }
 
    /**
     * One step-in target sent to the client: the cache's line and column, the identifier text, and
     * the 1-based MATLAB token id.
     */
    private static class StepInResult
    {
        public int line;
        public int column;
        public String functionIdentifier;
        public int uniqueId;
        
        public StepInResult(int line, int column, String functionIdentifier, int uniqueId)
        {
            this.line = line;
            this.column = column;
            this.functionIdentifier = functionIdentifier;
            this.uniqueId = uniqueId;
        }
        
    }
    
    /**
     * Requests one output, discards printed output, waits up to 5 seconds, and casts the result
     * unchecked to whatever type the caller expects.
     */
    private static <OutputType> OutputType doTimedFeval(String functionName, Object[] args) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException
    {
        MatlabExecutor executor = mvm.getExecutor();
        Writer out = new NullWriter();
        MatlabFevalRequest fevalRequest = new MatlabFevalRequest(functionName, 1, out, out, args);
        fevalRequest.setDisableBreakpoints(true);
        
        // A wrong expected type only fails at the caller's use site. A slow call throws
        // TimeoutException.
        return (OutputType) executor.submit(fevalRequest).get(5, TimeUnit.SECONDS);
    }
    
    private static String doTimedEval(String expression) throws InterruptedException, TimeoutException, MvmExecutionException, MvmRuntimeException
    {
        MatlabExecutor executor = mvm.getExecutor();
        
        Writer out = new NullWriter();
        StringWriter outputWriter = new StringWriter();
        
        // Standard output is captured for the caller and error output is discarded.
        MatlabEvalRequest evalRequest = new MatlabEvalRequest(expression, outputWriter, out);
        evalRequest.setSuppressDebugControlOutput(true);
        evalRequest.setDisableBreakpoints(true);
        // The return value of waitForCompletion is not checked, so after the wait the method
        // returns whatever text has been printed so far.
        executor.submit(evalRequest).waitForCompletion(5, TimeUnit.SECONDS);
        
        return outputWriter.toString();
    }

    @Override
    public String getFeatureId() {
        return "code.stepinanywhere.query";
    }

}
