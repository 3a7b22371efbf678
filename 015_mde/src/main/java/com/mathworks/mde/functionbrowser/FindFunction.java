package com.mathworks.mde.functionbrowser;

import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.search.BooleanSearchOperator;
import com.mathworks.mlwidgets.help.search.CompoundSearchExpression;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchField;
import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.SearchCompletionObserver;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.search.SearchStringParseException;
import com.mathworks.mlwidgets.help.search.SearchStringParser;
import com.mathworks.mlwidgets.help.search.SearchUtils;
import com.mathworks.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Runs a chain of documentation searches, each started when the previous observer completes: exact
 * title, wildcard title, exact H1 line (REFPAGE_SUMMARY), wildcard H1 line, exact body, wildcard
 * body. Wildcard steps run only when isWildcardable passes. Each step excludes what the earlier
 * steps matched, so a page is not added to the table twice.
 */
final class FindFunction {
  
    static {
        // Build search expression to search only function/reference pages
        // MUST_OCCUR operators are used to simulate Boolean AND
        try {
            // For Japanese, the translated section names of "Functions" and
            // "Function Reference" are added to the search as well.
            if (HelpUtils.isJapanese()) {
                // The bundle and both keys FindFunction.Functions and FindFunction.FunctionRef
                // must exist, because getBundle and getString throw MissingResourceException,
                // which this block does not catch.
                ResourceBundle resourceBundle = ResourceBundle.getBundle("com.mathworks.mde.functionbrowser.resources.RES_FunctionBrowser"); // NON-NLS
                
                String searchString = "FUNCTIONS OR \"FUNCTION REFERENCE\"";
                
                // If the "Functions" section name in the file is translated, then we add
                // the translated term to the search string
                if (!"FUNCTIONS".equals(resourceBundle.getString("FindFunction.Functions"))) {
                    // The translated "Functions" term is appended unquoted. With translation T the
                    // string becomes FUNCTIONS OR "FUNCTION REFERENCE" OR T.
                    searchString += " OR " + resourceBundle.getString("FindFunction.Functions");
                }
                
                // If the "Function Reference" section name in the file is translated, then we
                // add the translated term to the search string
                if (!"FUNCTION REFERENCE".equals(resourceBundle.getString("FindFunction.FunctionRef"))) {
                    // The translated "Function Reference" term is appended in quotes, like the
                    // English phrase.
                    searchString += " OR \"" + resourceBundle.getString("FindFunction.FunctionRef") + "\"";
                }
                
                sFuncPageExpr = SearchStringParser.buildExpression(
                                searchString,
                                BooleanSearchOperator.MUST_OCCUR,
                                new SearchField[] {DocSearchField.SECTION});
            }
            else {
                sFuncPageExpr = SearchStringParser.buildExpression(
                                "FUNCTIONS OR \"FUNCTION REFERENCE\"",  // NON-NLS
                                BooleanSearchOperator.MUST_OCCUR,
                                new SearchField[] {DocSearchField.SECTION});
            }
        } catch (SearchStringParseException ex) {
            // If parsing fails, sFuncPageExpr stays null, and both search methods then return
            // before any search or observer callback.
            Log.log(ex.toString());
        }
        
        // Build search expression to search only reference pages
        sRefPageExpr = SearchUtils.getRefPageExpression();
    }
    
    // Searches for the specified term in the function reference doc
    static void search(String aSearchText, 
                       FunctionTable aFuncTable,
                       SearchObserverGroup aSearchObserverGroup) {
        // Returns before any observer is registered, so the table gets neither a completion nor a
        // failure callback.
        if (sFuncPageExpr == null)
            return;
        
        SearchObserverGroup.CancellableSearchObserver exactTitleSearchObserver;
        // The first step of the chain. Each observer's nextSearch registers the next step in the
        // same group and starts it.
        exactTitleSearchObserver = aSearchObserverGroup.addObserver(new ExactTitleSearchObserver(aSearchText, aFuncTable, aSearchObserverGroup));
        searchFunctionNameExact(aSearchText, exactTitleSearchObserver);
    }
    
    /** 
     * Helper method for generating a Search Criteria for the input
     * search expressions and searching.
     */
    private static void search(SearchCompletionObserver<DocSearchResult> aSearchCompletionObserver,
                               SearchExpression ... aSearchExpressions) {
        if (sFuncPageExpr == null) {
            return;
        }   

        // The caller's expressions come first, then the two page restrictions. All of them are
        // combined into one compound expression.
        ArrayList<SearchExpression> expressionList = new ArrayList<SearchExpression>();
        expressionList.addAll(Arrays.asList(aSearchExpressions));
        
        // Add the function/reference page search expressions to restrict the search to the 
        // function reference docs.
        expressionList.add(sFuncPageExpr);
        expressionList.add(sRefPageExpr);
        
        SearchCriteria searchCriteria = new SearchCriteria(new CompoundSearchExpression(expressionList));
        
        searchCriteria.setUseProductFilter(true);
        
        // Results arrive later through the observer, not as a return value.
        DocSearchEngine.getInstance().search(searchCriteria, aSearchCompletionObserver);
    }
    
    // Searches only function name 
    static void searchFunctionNameExact(String aSearchText, SearchCompletionObserver<DocSearchResult> aSearchCompletionObserver) {
        SearchExpression searchExpression;
        try {
            // A parse failure goes to searchFailed, which ends the chain because nextSearch is not
            // called.
            searchExpression = SearchStringParser.buildExpression(aSearchText,
                                                                  BooleanSearchOperator.MUST_OCCUR,
                                                                  new SearchField[]{DocSearchField.TITLE});   
            
            
            search(aSearchCompletionObserver, searchExpression);
        }
        catch (SearchException ex) {
            aSearchCompletionObserver.searchFailed(ex);
        }
    }
    
    // Searches inexact function name, when aSearchText does not contain a wildcard
    static void searchFunctionNameWild(String aSearchText, SearchCompletionObserver<DocSearchResult> aSearchCompletionObserver) {
        SearchExpression wildExpression;
        SearchExpression exactExpression;
        try {
            // Add a wildcard to the partial function name for Fuzzy Matching
            wildExpression = SearchStringParser.buildExpression(makeWildcardSearchTerm(aSearchText),
                                                                BooleanSearchOperator.MUST_OCCUR,
                                                                new SearchField[]{DocSearchField.TITLE});
    
            // Exclude exact matches, since these would have been caught earlier
            exactExpression = SearchStringParser.buildExpression(aSearchText,
                                                                 BooleanSearchOperator.MUST_NOT_OCCUR,
                                                                 new SearchField[]{DocSearchField.TITLE});
            
            // Wildcard title minus exact title. For "array", titles matching "array*" are kept but
            // those matching "array" are dropped.
            search(aSearchCompletionObserver, wildExpression, exactExpression);
        }
        catch (SearchException ex) {
            aSearchCompletionObserver.searchFailed(ex);
        }
    }
    
     // Searches exact function H1 line
    static void searchH1Exact(String aSearchText, SearchCompletionObserver<DocSearchResult> aSearchCompletionObserver) {
        SearchExpression summaryExpression;
        SearchExpression titleWildExpression;
    
        try {
            // Search for the exact match in the H1 line
            summaryExpression = SearchStringParser.buildExpression(aSearchText,
                                                                   BooleanSearchOperator.MUST_OCCUR,
                                                                   new SearchField[]{DocSearchField.REFPAGE_SUMMARY});
            
            // Exclude fuzzy function name matches, since these would have been caught earlier
            titleWildExpression = SearchStringParser.buildExpression(makeWildcardSearchTerm(aSearchText),
                                                                     BooleanSearchOperator.MUST_NOT_OCCUR,
                                                                     new SearchField[]{DocSearchField.TITLE});
    
            // Exact H1 line matches minus titles that the wildcard title step could have matched.
            search(aSearchCompletionObserver, summaryExpression, titleWildExpression);
        }
        catch (SearchException ex) {
            aSearchCompletionObserver.searchFailed(ex);
        }
    }
    
    // Searches inexact function H1 line, when aSearchText does not contain a wildcard
    static void searchH1Wild(String aSearchText, SearchCompletionObserver<DocSearchResult> aSearchCompletionObserver) {
        SearchExpression summaryWildExpression;
        SearchExpression summaryExactExpression;
        SearchExpression titleWildExpression;
        
        try {
            
            // Search for the term in the H1 line, adding a wildcard to the end for 
            // fuzzier searching
            summaryWildExpression = SearchStringParser.buildExpression(makeWildcardSearchTerm(aSearchText),
                                                                       BooleanSearchOperator.MUST_OCCUR,
                                                                       new SearchField[] {DocSearchField.REFPAGE_SUMMARY});
            
            // Ensure that we exclude exact matches, since these have been caught earlier
            summaryExactExpression = SearchStringParser.buildExpression(aSearchText,
                                                                        BooleanSearchOperator.MUST_NOT_OCCUR,
                                                                        new SearchField[] {DocSearchField.REFPAGE_SUMMARY});
            
            // Ensure that we exclude fuzzy function name matches, since these would have been caught earlier
            titleWildExpression = SearchStringParser.buildExpression(makeWildcardSearchTerm(aSearchText),
                                                                     BooleanSearchOperator.MUST_NOT_OCCUR,
                                                                     new SearchField[] {DocSearchField.TITLE});
            
            // Wildcard H1 matches minus exact H1 matches, minus wildcard title matches.
            search(aSearchCompletionObserver, summaryWildExpression, summaryExactExpression, titleWildExpression);
        }
        catch (SearchException ex) {
            aSearchCompletionObserver.searchFailed(ex);
        }		
    }
    
    
    static void searchBodyExact(String aSearchText, SearchCompletionObserver<DocSearchResult> aSearchCompletionObserver) {
        SearchExpression bodyExpression;
        SearchExpression summaryTitleWildExpression;
            
        try {
            // Search for the exact term in the body of the document
            bodyExpression = SearchStringParser.buildExpression(aSearchText,
                                                                BooleanSearchOperator.MUST_OCCUR,
                                                                new SearchField[]{DocSearchField.BODY});
            
            // Exclude fuzzy function name or H1 line matches, since these would have been caught earlier
            summaryTitleWildExpression = SearchStringParser.buildExpression(makeWildcardSearchTerm(aSearchText),
                                                                            BooleanSearchOperator.MUST_NOT_OCCUR,
                                                                            new SearchField[]{DocSearchField.TITLE, DocSearchField.REFPAGE_SUMMARY});
            
            // Exact body matches minus wildcard title and wildcard H1 matches.
            search(aSearchCompletionObserver, bodyExpression, summaryTitleWildExpression);
        }
        catch (SearchException ex) {
            aSearchCompletionObserver.searchFailed(ex);
        }
    }


    /**
     * Searches for the specified term (with a * wildcard at the end) in the function reference doc.
     * The full document is searched.
     *
     * @param   aSearchText   text to search for
     */
    /*
     * This is a lower-priority search, with fuzzier criteria, so we exclude results that
     * are caught in the prior step higher-priority criteria.  We can do this with the following
     * Booleans:
     *
     * ( aSearchText* IN BODY )
     * MINUS ( aSearchText IN BODY )
     * MINUS ( aSearchText* IN { TITLE, H1_LINE } )
     *
     */
    static void searchBodyWild(String aSearchText, SearchCompletionObserver<DocSearchResult> aSearchCompletionObserver) {
        SearchExpression bodyWildExpression;
        SearchExpression bodyExpression;
        SearchExpression summaryTitleWildExpression;
                
        try {
            // Search for the term in the body of the document, adding a wildcard for fuzzy matching
            bodyWildExpression = SearchStringParser.buildExpression(makeWildcardSearchTerm(aSearchText),
                                                                    BooleanSearchOperator.MUST_OCCUR,
                                                                    new SearchField[]{DocSearchField.BODY});
            
            // Exclude exact term matches in the body, since these were caught earlier
            bodyExpression = SearchStringParser.buildExpression(aSearchText,
                                                                BooleanSearchOperator.MUST_NOT_OCCUR,
                                                                new SearchField[]{DocSearchField.BODY});
            
            // Exclude fuzzy function name and fuzzy H1 line matches, since these were caught earlier
            summaryTitleWildExpression = SearchStringParser.buildExpression(makeWildcardSearchTerm(aSearchText),
                                                                            BooleanSearchOperator.MUST_NOT_OCCUR,
                                                                            new SearchField[]{DocSearchField.TITLE, DocSearchField.REFPAGE_SUMMARY});
            
            // If aSearchText is not wildcardable, the first and second expressions are the same
            // term with opposite operators. Only ExactBodySearchObserver starts this step, and
            // only after isWildcardable passes.
            search(aSearchCompletionObserver, bodyWildExpression, bodyExpression, summaryTitleWildExpression);
        }
        catch (SearchException ex) {
            aSearchCompletionObserver.searchFailed(ex);
        }
    }
    
    
    // boolean expression to represent the function search result 
    static SearchExpression sFuncPageExpr;
    
    // boolean expression to repersent the reference page result
    static SearchExpression sRefPageExpr;
    
    // tells if the given search term is wildcardable.
    private static boolean isWildcardable(String aSearchText) {
    
        // Trimming first means leading or trailing spaces cannot decide the result or leave an
        // empty last word.
        aSearchText = aSearchText.trim();
        // Outside Japanese, only letters, digits and spaces pass: "fft2" passes, "x.y" fails. An
        // empty string fails here.
        boolean isMatch = aSearchText.matches("\\b[a-zA-Z0-9 ]+\\b") || HelpUtils.isJapanese(); // for Japanese any search text passes this check.
        if (!isMatch) {
            return false;
        }
    
        // Check if the last word in the search string has at least 3 characters (2 chars for Japanese)
        String[] splits = aSearchText.split(" +");
        String lastSplit = splits[splits.length-1];
        return lastSplit.length() >= 3 || HelpUtils.isJapanese() && lastSplit.length() >= 2;
    }
    
    // Adds a wildcard to the given search term if it is "wildcardable"
    private static String makeWildcardSearchTerm(String aSearchText) {
        boolean isWild = isWildcardable(aSearchText);
    
        // "array" becomes "array*". Text that is not wildcardable is returned unchanged, so the
        // MUST_OCCUR and MUST_NOT_OCCUR terms built from it are identical.
        return isWild ? aSearchText + "*" : aSearchText;
    }


    /**
     * Completion callbacks may arrive off the Swing thread, so both handlers post to it before
     * touching the table.
     */
    private abstract static class SearchObserver implements SearchCompletionObserver {
        protected String iSearchString;
        protected FunctionTable iFunctionTable;
        protected SearchObserverGroup iSearchObserverGroup;
            
        SearchObserver(String aSearchString, FunctionTable aFuncTable, SearchObserverGroup aSearchObserverGroup) {
            iFunctionTable = aFuncTable;
            iSearchString = aSearchString;
            iSearchObserverGroup = aSearchObserverGroup;
        }

        public void searchComplete(final SearchResults aResults) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // A newer search may have started since the step completed: its results are dropped.
                    if (iSearchObserverGroup.isCancelled()) {
                        return;
                    }
                    // Null results leave the table unchanged, but the chain still continues.
                    if (aResults != null) {
                        iFunctionTable.getFunctionTableModel().addSearchResults(aResults);
                        iFunctionTable.updateTableModel();
                        iFunctionTable.setHighlightText(iSearchString);
                    }

                    iFunctionTable.getFunctionTableModel().setPendingMessage();
                    nextSearch();
                }
            });
        }

        /**
         * A failure ends the chain: only the pending message is cleared, and no further step runs.
         */
        public void searchFailed(final SearchException aException) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    iFunctionTable.getFunctionTableModel().clearPendingMessage();
                }
            });
        }

        /**
         * The default has no next step.
         */
        protected void nextSearch() { };
    }

    //
    // Exact match on function name
    //
    static class ExactTitleSearchObserver extends SearchObserver {
        ExactTitleSearchObserver(String aSearchString, FunctionTable aFuncTable, SearchObserverGroup aSearchObserverGroup) {
            super(aSearchString, aFuncTable, aSearchObserverGroup);
        }

        protected void nextSearch() {
            // If the search string is wildcardable (like "array"), then do the wildcard search 
            // on the function name with the wildcard appended (like "array*")
            if (isWildcardable(iSearchString)) {
                SearchObserverGroup.CancellableSearchObserver wildTitleSearchObserver = iSearchObserverGroup.addObserver(new WildTitleSearchObserver(iSearchString, iFunctionTable, iSearchObserverGroup));
                searchFunctionNameWild(iSearchString, wildTitleSearchObserver);
            }
            // Otherwise, go straight to an exact search on the reference page title line
            else {
                SearchObserverGroup.CancellableSearchObserver exactH1SearchObserver = iSearchObserverGroup.addObserver(new ExactH1LineSearchObserver(iSearchString, iFunctionTable, iSearchObserverGroup));
                searchH1Exact(iSearchString, exactH1SearchObserver);
            }
        }
    }

    //
    // Inexact function name match
    //
    private static class WildTitleSearchObserver extends SearchObserver {
        WildTitleSearchObserver(String aSearchString, FunctionTable aFuncTable, SearchObserverGroup aSearchObserverGroup) {
            super(aSearchString, aFuncTable, aSearchObserverGroup);
        }

        /**
         * No wildcard check is needed here, because this observer is only created after
         * isWildcardable passed.
         */
        protected void nextSearch() {
            SearchObserverGroup.CancellableSearchObserver exactH1SearchObserver = iSearchObserverGroup.addObserver(new ExactH1LineSearchObserver(iSearchString, iFunctionTable, iSearchObserverGroup));
    
            searchH1Exact(iSearchString, exactH1SearchObserver);
        }
    }

    // 
    // Exact match on function summary line
    //
    private static class ExactH1LineSearchObserver extends SearchObserver {
        ExactH1LineSearchObserver(String aSearchString, FunctionTable aFuncTable, SearchObserverGroup aSearchObserverGroup) {
            super(aSearchString, aFuncTable, aSearchObserverGroup);
        }

        protected void nextSearch() {
            // If the search string is wildcardable (like "array"), then do the wildcard search on the H1 line 
            // with the wildcard appended (like "array*")
            if (isWildcardable(iSearchString)) {
                SearchObserverGroup.CancellableSearchObserver wildH1LineSearchObserver = iSearchObserverGroup.addObserver(new WildH1LineSearchObserver(iSearchString, iFunctionTable, iSearchObserverGroup));
                searchH1Wild(iSearchString, wildH1LineSearchObserver);
            }
            // Otherwise, go straight to an exact search on the body of the reference page
            else {
                SearchObserverGroup.CancellableSearchObserver exactBodySearchObserver = iSearchObserverGroup.addObserver(new ExactBodySearchObserver(iSearchString, iFunctionTable, iSearchObserverGroup));
                searchBodyExact(iSearchString, exactBodySearchObserver);
            }
        }
    }

    // 
    // Inexact match on function summary line
    //
    static class WildH1LineSearchObserver extends SearchObserver {
        WildH1LineSearchObserver(String aSearchString, FunctionTable aFuncTable, SearchObserverGroup aSearchObserverGroup) {
            super(aSearchString, aFuncTable, aSearchObserverGroup);
        }

        /**
         * No wildcard check is needed here, because this observer is only created after
         * isWildcardable passed.
         */
        protected void nextSearch() {
            SearchObserverGroup.CancellableSearchObserver exactBodySearchObserver = iSearchObserverGroup.addObserver(new ExactBodySearchObserver(iSearchString, iFunctionTable, iSearchObserverGroup));
            searchBodyExact(iSearchString, exactBodySearchObserver);
        }
    }

    //
    // Exact match on reference page body
    //
    static class ExactBodySearchObserver extends SearchObserver {

        ExactBodySearchObserver(String aSearchString, FunctionTable aFuncTable, SearchObserverGroup aSearchObserverGroup) {
            super(aSearchString, aFuncTable, aSearchObserverGroup);
        }
    
        protected void nextSearch() {
            // If the search string is wildcardable (like "array"), then do the wildcard search on the body
            // with the wildcard appended (like "array*")
            if (isWildcardable(iSearchString)) {
                SearchObserverGroup.CancellableSearchObserver wildBodySearchObserver = iSearchObserverGroup.addObserver(new WildBodySearchObserver(iSearchString, iFunctionTable, iSearchObserverGroup));
                searchBodyWild(iSearchString, wildBodySearchObserver);
            }
            // Otherwise, we are done
            else {
                // The final step when the text is not wildcardable.
                FunctionTableModel functionTableModel = iFunctionTable.getFunctionTableModel();
                functionTableModel.clearPendingMessage();                     

                // Set the "no wildcard" empty message if the search string is alphanumeric,
                // otherwise the regular empty message.
                if (iSearchString.matches("\\b[a-zA-Z0-9 ]+\\b") || HelpUtils.isJapanese()) {
                    functionTableModel.setEmptyNoWildcardMessage();
                }
                else {
                    functionTableModel.maybeSetEmptyMessage();
                }
            }
        }
    }

   
    //
    // Inexact match on reference page body
    //
    static class WildBodySearchObserver extends SearchObserver {
        WildBodySearchObserver(String aSearchString, FunctionTable aFuncTable, SearchObserverGroup aSearchObserverGroup) {
            super(aSearchString, aFuncTable, aSearchObserverGroup);
        }

        protected void nextSearch() {
            // The end of the chain after the last wildcard step.
            FunctionTableModel functionTableModel = iFunctionTable.getFunctionTableModel();
            functionTableModel.clearPendingMessage();
            functionTableModel.maybeSetEmptyMessage();
        }
    }
}
