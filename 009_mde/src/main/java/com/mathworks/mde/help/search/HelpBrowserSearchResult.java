/*
 * Wraps one ranked doc or demo search result in a common shape for the help browser's result list.
 * The constructor picks a populate overload by runtime type, which fills the type, product,
 * section, summary and a display handler. The handler later opens the result through displayResult
 * and supplies the text that getHighlights sends to the HighlightProvider. Highlights are computed
 * lazily and only once. compareTo orders by descending score, then type, product, title and
 * section, and equals reuses it.
 */
package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.DemoInfoUtils;
import com.mathworks.mlwidgets.help.search.DemoSearchResult;
import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.RankedSearchResult;
import com.mathworks.mlwidgets.help.search.ResultType;

import java.util.Collection;
import java.util.Collections;

/**
 * Search result implementation generic enough to represent both doc and demo results.
 */
public class HelpBrowserSearchResult implements Comparable<HelpBrowserSearchResult> {
    private RankedSearchResult fUnderlyingResult;
    private ResultType fType;
    private String fSummaryLine;
    /**
     * Null until getHighlights first runs, which is why toString prints highlights only after that
     * call.
     */
    private Collection<SearchHighlight> fHighlights;
    private HighlightProvider fHighlightProvider;
    private String fProduct;
    private String fSection;
    private ResultDisplayHandler fHandler;

    public HelpBrowserSearchResult(RankedSearchResult theResult,
                                   HighlightProvider theHighlightProvider) {
        fUnderlyingResult = theResult;
        fHighlightProvider = theHighlightProvider;

        // A result of neither subtype leaves every populated field null, and getHighlights then
        // yields an empty collection because the resulting exception is caught.
        if (theResult instanceof DocSearchResult) {
            populate((DocSearchResult)theResult);
        } else if (theResult instanceof DemoSearchResult) {
            populate((DemoSearchResult)theResult);
        }
    }

    public ResultType getType() {
        return fType;
    }

    public String getTitle() {
        return fUnderlyingResult.getTitle();
    }

    public String getSummaryLine() {
        return fSummaryLine;
    }

    public Collection<SearchHighlight> getHighlights() {
        if (fHighlights == null) {
            // Computed once; any failure, including a null provider or handler, caches an empty
            // list so it is not retried.
            try {
                fHighlights = fHighlightProvider.getHighlights(fHandler.getTextToHighlight());
            } catch (Exception ex) {
                fHighlights = Collections.emptyList();
            }
        }
        // Callers get a read-only view of the cached collection.
        return Collections.unmodifiableCollection(fHighlights);
    }

    public String getProductName() {
        return fProduct;
    }

    public String getSection() {
        return fSection;
    }

    void displayResult(String[] theKeywords, HelpPageDisplayHandler theDisplayHandler) {
        fHandler.showResultInHelpBrowser(this, theKeywords, theDisplayHandler);
    }

    private float getScore() {
        return fUnderlyingResult.getScore();
    }

    public int compareTo(HelpBrowserSearchResult another) {
        // The arguments are swapped so that higher scores sort first: for scores 0.9 and 0.4, the
        // 0.9 result compares as -1.
        int toRet = new Float(another.getScore()).compareTo(getScore());
        if (toRet != 0) {
            return toRet;
        } else if ((toRet = getType().compareTo(another.getType())) != 0) {
            return toRet;
        } else if ((toRet = compareProducts(getProductName(), another.getProductName())) != 0) {
            return toRet;
        } else if ((toRet = getTitle().compareTo(another.getTitle())) != 0) {
            return toRet;
        } else if (getSection() == null) {
            return (another.getSection() == null ? 0 : 1);
        } else if (another.getSection() == null) {
            return -1;
        }
        return getSection().compareTo(another.getSection());
    }

    private static int compareProducts(String theProduct, String anotherProduct) {
        // A null product sorts last: (null, "A") gives 1, ("A", null) gives -1, and two nulls are
        // equal.
        if (theProduct == null) {
            return (anotherProduct == null ? 0 : 1);
        } else if (anotherProduct == null) {
            return -1;
        }
        return theProduct.compareTo(anotherProduct);
    }

    public boolean equals(Object anotherObj) {
        // Equality means every compareTo key matches, so results with the same score, type,
        // product, title and section are equal.
        return (anotherObj instanceof HelpBrowserSearchResult)
            ? compareTo((HelpBrowserSearchResult)anotherObj) == 0 : false;
    }

    public int hashCode() {
        // The score is truncated, so 0.3 and 0.9 both add 0; results that are equal share a score
        // and title, and so share this hash.
        return ((int)getScore()) + getTitle().hashCode();
    }
    
    private void populate(DocSearchResult theDocResult) {
        ResultType docType = theDocResult.getResultType();
        // A doc result with no type is treated as a user guide entry.
        if (docType == null) docType = ResultType.USER_GUIDE;
        fType = docType;
        fSummaryLine = theDocResult.getRefPageSummary();
        fProduct = theDocResult.getProduct();
        fSection = theDocResult.getSection();
        fHandler = new DocResultDisplayHandler(theDocResult);
    }

    /**
     * Demo results get no summary line or section, so both stay null.
     */
    private void populate(DemoSearchResult theDemoResult) {
        fType = ResultType.DEMO;
        fHandler = new DemoResultDisplayHandler(theDemoResult);
        fProduct = DemoInfoUtils.getDemoProductFullName(theDemoResult);
    }

    private class DocResultDisplayHandler implements ResultDisplayHandler {
        private DocSearchResult iResult;

        private DocResultDisplayHandler(DocSearchResult theResult) {
            iResult = theResult;
        }

        public void showResultInHelpBrowser(HelpBrowserSearchResult theResult,
                                            String[] theKeywords,
                                            HelpPageDisplayHandler theDisplayHandler) {
            // only results with a non-blank product are shown
            String product = getProductName();
            // Results whose product is null or empty are not opened, and the call does nothing.
            if (product != null && product.length() > 0) {
                theDisplayHandler.setCurrentLocationAndHighlightKeywords(
                    iResult.getFullUrl(), iResult.getFileEncoding(), theKeywords);
            }
        }

        public String getTextToHighlight() {
            return iResult.getBody();
        }
    }

    private static class DemoResultDisplayHandler implements ResultDisplayHandler {
        private DemoSearchResult iResult;

        private DemoResultDisplayHandler(DemoSearchResult theResult) {
            iResult = theResult;
        }

        public void showResultInHelpBrowser(HelpBrowserSearchResult theResult,
                                            String[] theKeywords,
                                            HelpPageDisplayHandler theDisplayHandler) {
            theDisplayHandler.displayDemo(iResult, theKeywords);
        }

        public String getTextToHighlight() {
            // Demo previews also search the title, which is joined to the body by a newline;
            // HighlightProvider snippets cannot cross that newline.
            return iResult.getTitle() + "\n" + iResult.getBody();
        }
    }

    private static interface ResultDisplayHandler {
        void showResultInHelpBrowser(HelpBrowserSearchResult theResult,
                                     String[] theHighlightString,
                                     HelpPageDisplayHandler theDisplayHandler);

        String getTextToHighlight();
    }
    
    public String toString() {
        StringBuilder builder = new StringBuilder(getTitle());
        // Highlights appear only if getHighlights has already been called.
        if (fSummaryLine != null) {
            builder.append(" - ").append(fSummaryLine);
        }
        if (fHighlights != null) {
            for (SearchHighlight highlight : fHighlights) {
                builder.append('\n').append(highlight.toString());
            }
        }
        return builder.toString();
    }
}
