// Stand-in for the maker's documentation search index: it reads the pages (*.html) of the installed
// products' documentation (HelpInfo) when it is initialized, and searches them: a page matches when the query
// matches its title, section, text, summary (description meta tag) or product; the more often the words
// occur, in the title above all, the higher it ranks. It also suggests words of the pages for a beginning.
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchKeywordsVisitor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocSearchEngine implements SearchEngine<DocSearchResult> {
    static final String REFERENCE_SECTION = "Function Reference";

    /** One page of the documentation, with the text of its fields. */
    public static final class Page {
        final File fFile;
        final String fProduct;
        final String fRelativePath;
        final String fTitle;
        final String fSection;
        final String fBody;
        final String fSummary;

        public Page(File file, String product, String relativePath, String html) {
            fFile = file;
            fProduct = product;
            fRelativePath = relativePath;
            fTitle = text(first(html, "(?is)<title>(.*?)</title>"));
            fSection = relativePath.startsWith("ref/") ? REFERENCE_SECTION : "User Guide";
            fBody = text(html.replaceAll("(?is)<(title|script|style)>.*?</\\1>", " ").replaceAll("(?s)<[^>]*>", " "));
            fSummary = text(first(html, "(?is)<meta\\s+name=\"description\"\\s+content=\"([^\"]*)\""));
        }

        ResultType getResultType() {
            return REFERENCE_SECTION.equals(fSection) ? ResultType.FUNCTION : ResultType.USER_GUIDE;
        }

        public String field(SearchField field) {
            switch ((DocSearchField) field) {
                case TITLE:
                    return fTitle;
                case SECTION:
                    return fSection;
                case REFPAGE_SUMMARY:
                    return fSummary;
                case PRODUCT:
                    return fProduct;
                default:
                    return fBody;
            }
        }

        private static String first(String html, String regex) {
            Matcher m = Pattern.compile(regex).matcher(html);
            return m.find() ? m.group(1) : "";
        }

        private static String text(String html) {
            return html.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
        }
    }

    private static final DocSearchEngine INSTANCE = new DocSearchEngine();
    private static volatile List<Page> sPages;

    public static DocSearchEngine getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return sPages != null;
    }

    /** Reads the pages of the installed documentation. */
    public static synchronized void initialize() {
        List<Page> pages = new ArrayList<Page>();
        for (HelpInfoItem item : HelpInfo.getInstalledProductHelpInfo()) {
            read(new File(item.getHelpLoc()), "", item.getProductName(), pages);
        }
        sPages = pages;
    }

    private static void read(File folder, String path, String product, List<Page> pages) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                read(file, path + file.getName() + "/", product, pages);
            } else if (file.getName().matches(".*\\.html?")) {
                try {
                    pages.add(new Page(file, product, path + file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    // A page that cannot be read is not searched.
                }
            }
        }
    }

    private static List<Page> pages() {
        if (sPages == null) {
            initialize();
        }
        return sPages;
    }

    @Override
    public void search(SearchCriteria criteria, SearchCompletionObserver<DocSearchResult> observer) {
        Thread thread = new Thread(() -> observer.searchComplete(searchNow(criteria)), "documentation search");
        thread.setDaemon(true);
        thread.start();
    }

    static Results<DocSearchResult> searchNow(SearchCriteria criteria) {
        SearchExpression expression = criteria.getExpression();
        SearchKeywordsVisitor keywords = new SearchKeywordsVisitor();
        try {
            expression.accept(keywords);
        } catch (com.mathworks.search.SearchException e) {
            // Without keywords, every match ranks the same.
        }
        List<DocSearchResult> found = new ArrayList<DocSearchResult>();
        for (Page page : pages()) {
            if (criteria.includesProduct(page.fProduct) && expression.matches(page::field)) {
                float score = 0;
                for (String word : keywords.getSearchKeywords()) {
                    score += count(page.fBody, word) + 10 * count(page.fTitle, word);
                }
                found.add(new DocSearchResult(page, score));
            }
        }
        found.sort(Comparator.comparing(DocSearchResult::getScore).reversed());
        return new Results<DocSearchResult>(found);
    }

    private static int count(String text, String word) {
        int n = 0;
        String lower = text.toLowerCase(Locale.ENGLISH);
        for (int at = lower.indexOf(word); at >= 0; at = lower.indexOf(word, at + 1)) {
            n++;
        }
        return n;
    }

    /** Tells the observer the words of the pages that begin with the text, the most frequent first. */
    public void suggestCommonTerms(String text, SuggestionObserver observer, int maxSuggestions) {
        Thread thread = new Thread(() -> {
            Map<String, Integer> counts = new HashMap<String, Integer>();
            String start = text.toLowerCase(Locale.ENGLISH);
            for (Page page : pages()) {
                for (String word : page.fBody.toLowerCase(Locale.ENGLISH).split("[^\\p{L}\\p{N}_]+")) {
                    if (word.startsWith(start) && !word.equals(start) && !start.isEmpty()) {
                        counts.merge(word, 1, Integer::sum);
                    }
                }
            }
            List<String> words = new ArrayList<String>(counts.keySet());
            words.sort(Comparator.comparing((String w) -> -counts.get(w)).thenComparing(w -> w));
            observer.suggestionsFound(text, words.subList(0, Math.min(maxSuggestions, words.size())));
        }, "documentation suggestions");
        thread.setDaemon(true);
        thread.start();
    }

    /** The results of a search, in the order given. */
    static final class Results<T> implements SearchResults<T> {
        private final List<T> fResults;

        Results(List<T> results) {
            fResults = results;
        }

        @Override
        public int getNumResults() {
            return fResults.size();
        }

        @Override
        public T getResult(int index) {
            return fResults.get(index);
        }

        @Override
        public Iterator<T> iterator() {
            return fResults.iterator();
        }
    }
}
