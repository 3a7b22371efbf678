/*
 * Builds a desktop panel for inspecting how the documentation search indexer treats one product. A
 * top row picks a product, an action and, for page actions, a relative path; the HTML component
 * below shows instructions first, then a wait message, then a report. Each run starts in execute,
 * which reads the controls, shows the wait message and hands performAction to a new background
 * thread. Results return through showHtml, which posts the HTML to the event dispatch thread. When
 * the component is an MJHtmlPanel, clicking a crawlTo or parse link in a crawl report starts a new
 * run through the registered request handlers.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.search.index.DocCenterDomAdapter;
import com.mathworks.help.helpui.search.index.DocCenterProductCrawler;
import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.IndexerObserver;
import com.mathworks.helpsearch.index.LocaleFileLocator;
import com.mathworks.helpsearch.index.report.DocumentReportObserver;
import com.mathworks.helpsearch.index.report.SingleDocumentReport;
import com.mathworks.helpsearch.index.report.SingleDocumentReportBuilder;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlComponent;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mlwidgets.html.HtmlConversionUtils;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.search.SearchField;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A tool used to inspect the indexing process for a given documentation product
 */
public class DocCrawlerDebugTool extends DTClientBase {

    /**
     * Local documentation config. The product combo is filled from its documentation set's product
     * list, and execute maps the selected index back into that same list, so both must see the
     * products in the same order.
     */
    private final DocConfig<FileUrl> fConfig;
    private final TopPanel fTopPanel;
    /**
     * Holds display names rather than DocProduct objects, which is why the selection is resolved
     * by index.
     */
    private final MJComboBox fProductCombo;
    /**
     * Items are the CrawlAction values in declaration order, so a selected index can be mapped
     * straight back through CrawlAction.values().
     */
    private final MJComboBox fActionCombo;
    /**
     * Relative page path. It is in the top panel only while a page action is selected, and starts
     * hidden because the first action, CRAWL, needs no path.
     */
    private final MJTextField fFileField;
    /**
     * Passed to the crawler as its devEnv flag and to the DOM adapter when parsing a single page.
     */
    private final MJCheckBox fWebDocBox;
    private final HtmlComponent fHtmlComponent;

    /**
     * Order matters: fConfig must be set before the product combo is built, and the combos and
     * checkbox must exist before TopPanel adds them. The action combo's listener uses fTopPanel
     * only later, when the selection changes.
     */
    private DocCrawlerDebugTool() {
        this.fConfig = DocCenterDocConfig.getLocalConfig();

        setDontReopen(true);
        setLayout(new BorderLayout());

        fProductCombo = buildProductCombo();
        fActionCombo = buildActionCombo();
        fWebDocBox = new MJCheckBox();
        fTopPanel = new TopPanel();
        fFileField = buildFileField();
        fHtmlComponent = HtmlComponentFactory.buildHtmlComponent();
        // The crawl-link handlers are registered only on an MJHtmlPanel. With an HTMLRenderer, the
        // links in the reports start no new run.
        HtmlConversionUtils.visitBrowser(fHtmlComponent, new HtmlConversionUtils.BrowserVisitor() {
            @Override
            public void visitMJHtmlPanel(MJHtmlPanel browser) {
                browser.addRequestHandler(new CrawlActionRequestHandler("parse",
                                                                        CrawlAction.PARSE));
                browser.addRequestHandler(new CrawlActionRequestHandler("crawlTo",
                                                                        CrawlAction.CRAWL_TO_PAGE));
            }

            @Override
            public void visitHTMLRenderer(HTMLRenderer browser) {
            }
        });

        add(fTopPanel, BorderLayout.NORTH);
        add(fHtmlComponent.getComponent(), BorderLayout.CENTER);
        fHtmlComponent.setHtmlText(getDescriptionHtml());

        validate();

    }

    /**
     * Matches custom-protocol URLs by command name. The names "parse" and "crawlTo" must stay the
     * same as the ones createDocumentsTable writes into the report links.
     */
    private class CrawlActionRequestHandler extends CustomProtocolRequestHandler {

        private final CrawlAction iAction;

        private CrawlActionRequestHandler(String command, CrawlAction action) {
            super(command);
            this.iAction = action;
        }

        @Override
        protected void handleMatchedRequest(BrowserRequest    request,
                                            CustomProtocolUrl url) {
            // Work that touches the Swing controls is deferred to the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doCrawlAction(url.getCommand());
                }
            });
        }

        private void doCrawlAction(String path) {
            // Selecting the action fires the combo's action listener, which adds the path field
            // for page actions.
            fActionCombo.setSelectedItem(iAction);
            // Strips one trailing slash before the run, so "ref/plot.html/" becomes
            // "ref/plot.html".
            fFileField.setText(path.replaceFirst("/$", ""));
            execute();
        }
    }

    /**
     * Single-row FormLayout. Columns 2 and 3 hold the product label and combo, 5 the action combo,
     * 7 the growing path field, 9 and 10 the web-doc label and checkbox, and 12 the Go button. The
     * remaining columns are spacing.
     */
    private class TopPanel extends MJPanel {

        private TopPanel() {
            setLayout(new FormLayout("3dlu,p,p,3dlu,p,3dlu,p:grow,3dlu,p,p,5dlu,p,3dlu",
                                     "p"));
            CellConstraints cc = new CellConstraints();

            add(new MJLabel("Product: "), cc.xy(2, 1));
            add(fProductCombo, cc.xy(3, 1));

            add(fActionCombo, cc.xy(5, 1));

            add(new MJLabel("Web Doc? "), cc.xy(9, 1));
            add(fWebDocBox, cc.xy(10, 1));

            MJButton goBtn = new MJButton("Go");
            goBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    execute();
                }
            });
            add(goBtn, cc.xy(12, 1));
        }

        /**
         * Uses column 7, the only column that grows. Adding a field that is already present does
         * not duplicate it, because Swing first removes a component from its current parent.
         */
        private void addFileField() {
            add(fFileField, new CellConstraints().xy(7, 1));
        }

        private void removeFileField() {
            remove(fFileField);
        }
    }

    /**
     * The display text is the combo label through toString. The wait message fills {0} with the
     * product's display name and {1} with the path. For example, PARSE with product X and
     * "ref/plot.html" gives "Parsing page ref/plot.html in doc for X"; CRAWL ignores {1}.
     */
    private enum CrawlAction {

        CRAWL("Crawl", "Crawling doc for {0}"),
        CRAWL_TO_PAGE("Crawl to Page", "Crawling to page {1} in doc for {0}"),
        PARSE("Parse Page", "Parsing page {1} in doc for {0}");

        private final String iDisplay;
        private final MessageFormat iWaitMessage;

        private CrawlAction(String display, String waitMsg) {
            this.iDisplay = display;
            this.iWaitMessage = new MessageFormat(waitMsg);
        }

        @Override
        public String toString() {
            return iDisplay;
        }

        private String getWaitMessage(DocProduct product, String file) {
            return iWaitMessage.format(new Object[] {product.getDisplayName(), file});
        }
    }

    /**
     * Each selection change shows or hides the path field to suit the chosen action.
     */
    private MJComboBox buildActionCombo() {
        final MJComboBox comboBox = new MJComboBox(CrawlAction.values());
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int idx = comboBox.getSelectedIndex();
                if (CrawlAction.values()[idx] == CrawlAction.CRAWL) {
                    fTopPanel.removeFileField();
                } else {
                    fTopPanel.addFileField();
                }
                // A revalidate is needed so the layout accounts for the added or removed field,
                // followed by a repaint to redraw it.
                fTopPanel.revalidate();
                fTopPanel.repaint();
            }
        });

        return comboBox;
    }

    private CrawlAction getSelectedAction() {
        int idx = fActionCombo.getSelectedIndex();
        return CrawlAction.values()[idx];
    }

    /**
     * Names are added in getAllProducts order, which is the order execute relies on when it maps
     * an index back to a product.
     */
    private MJComboBox buildProductCombo() {
        DocumentationSet docSet = fConfig.getDocumentationSet();

        List<String> names = new ArrayList<String>(docSet.getAllProducts().size());
        for (DocProduct product : docSet.getAllProducts()) {
            names.add(product.getDisplayName());
        }
        return new MJComboBox(names);
    }

    /**
     * Pressing Enter in the path field starts a run, just as the Go button does.
     */
    private MJTextField buildFileField() {
        MJTextField field = new MJTextField();
        field.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                execute();
            }
        });
        return field;
    }

    /**
     * Reached from the Go button, Enter in the path field, or a report link. It reads every
     * control before leaving the calling thread, so the background run works with fixed values.
     * The path is read even for CRAWL, which ignores it.
     */
    private void execute() {
        int idx = fProductCombo.getSelectedIndex();
        final DocProduct prod = fConfig.getDocumentationSet().getAllProducts().get(idx);
        final String relPath = fFileField.getText();
        final CrawlAction action = getSelectedAction();
        fHtmlComponent.setHtmlText(action.getWaitMessage(prod, relPath));
        Runnable doExecute = new Runnable() {
            @Override
            public void run() {
                performAction(action, prod, relPath);
            }
        };
        // Each request starts its own thread, so long crawls stay off the event dispatch thread,
        // and the wait message stays visible until showHtml replaces it.
        new Thread(doExecute).start();
    }

    /**
     * Runs on the background thread. Any exception from a crawl or crawl-to-page run is replaced
     * by a generic page that names the product. parseDocPage handles its own failures.
     */
    private void performAction(CrawlAction action, DocProduct prod, String relPath) {
        try {
            switch (action) {
            case CRAWL:
                crawlDoc(prod);
                break;
            case CRAWL_TO_PAGE:
                crawlToPage(prod, relPath);
                break;
            case PARSE:
                parseDocPage(prod, relPath);
                break;
            }
        } catch (Exception e) {
            showHtml(buildErrorHtml(prod));
        }
    }

    /**
     * Sets the given HTML on the shared component from the event dispatch thread.
     */
    private void showHtml(final String html) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fHtmlComponent.setHtmlText(html);
            }
        });
    }

    private static String buildErrorHtml(DocProduct prod) {
        StringBuilder sb = new StringBuilder("<html>\n<body>\n");
        sb.append("<div>Sorry, an error occurred.</div>\n");
        sb.append("<div>Please be sure the ")
          .append(prod.getDisplayName())
          .append(" documentation is available under your docroot.</div>\n");
        sb.append("</body>\n</html>");
        return sb.toString();
    }

    /**
     * Builds a report for one page from the docroot, the documentation set, a locator for the
     * set's locale and a DOM adapter. On failure it shows the exception message and the full stack
     * trace, giving more detail than the generic error page.
     */
    private void parseDocPage(DocProduct prod, String relPath) {
        LocaleFileLocator fileLocator = new LocaleFileLocator(fConfig.getDocumentationSet().getLanguage().getLocale());
        DocCenterDomAdapter domAdapter = new DocCenterDomAdapter(fWebDocBox.isSelected());
        String docRoot = MLHelpServices.getDocRoot();
        DocumentationSet docSet = fConfig.getDocumentationSet();
        SingleDocumentReportBuilder reportBuilder = new SingleDocumentReportBuilder(docRoot, docSet, fileLocator, domAdapter);
        try {
            SingleDocumentReport report = reportBuilder.buildReport(prod, relPath);
            showHtml(report.toHtml());
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder("<html>\n<body>\n");
            sb.append("An error occurred while parsing the page: ").append(e.getMessage());
            sb.append("\n<pre>");
            for (StackTraceElement ste : e.getStackTrace()) {
                sb.append("\n").append(ste.toString());
            }
            sb.append("\n</pre>\n</body>\n</html>");
            showHtml(sb.toString());
        }
    }

    /**
     * Runs a full crawl while a DocumentReportObserver follows the given path. The report is
     * rendered only after the crawl returns.
     */
    private void crawlToPage(DocProduct prod, String relPath) {

        DocumentReportObserver obs = new DocumentReportObserver(relPath);
        doCrawl(prod, obs);
        showHtml(obs.toHtml());
    }

    private void crawlDoc(DocProduct prod) {
        CrawlDocObserver obs = new CrawlDocObserver(prod);
        doCrawl(prod, obs);
        showHtml(obs.toHtml());
    }

    /**
     * Crawls the product under the docroot synchronously on the calling thread, passing each crawl
     * event to the observer.
     */
    private void doCrawl(DocProduct prod, IndexerObserver<SearchField> observer) {
        String docRoot = MLHelpServices.getDocRoot();
        boolean devEnv = fWebDocBox.isSelected();
        DocCenterProductCrawler.crawl(new File(docRoot), fConfig, prod, devEnv, observer);
    }

    /**
     * Only endDocument records anything. Each finished document is appended to either the indexed
     * list or the unindexed list in crawl order, and toHtml reads both lists after the crawl
     * returns.
     */
    private static class CrawlDocObserver implements IndexerObserver<SearchField> {

        private final DocProduct iProduct;
        private List<DocumentTracker<SearchField>> iIndexed = new LinkedList<DocumentTracker<SearchField>>();
        private List<DocumentTracker<SearchField>> iUnindexed = new LinkedList<DocumentTracker<SearchField>>();

        private CrawlDocObserver(DocProduct product) {
            this.iProduct = product;
        }

        @Override
        public void indexingStarted() {
        }

        @Override
        public void startDocument(DocumentTracker<SearchField> documentTracker) {
        }

        @Override
        public void parsedDocument(DocumentTracker<SearchField> documentTracker) {
        }

        @Override
        public void createdIndexDocument(DocumentTracker<SearchField> documentTracker) {
        }

        @Override
        public void endDocument(DocumentTracker<SearchField> documentTracker) {
            // A document counts as indexed when its tracker produced at least one index document.
            // Otherwise it goes into the omitted list, where its failure message is shown.
            boolean wasIndexed = !documentTracker.getIndexDocuments().isEmpty();
            (wasIndexed ? iIndexed : iUnindexed).add(documentTracker);
        }

        @Override
        public void indexingFinished() {
        }

        /**
         * Two summary links jump to named anchors above the two tables. For example, 120 indexed
         * and 5 omitted documents render as "Indexed 120 documents" and "Omitted 5 documents".
         */
        private String toHtml() {
            StringBuilder sb = new StringBuilder("<html>\n<body>\n\n");
            sb.append("<h1>Crawler Report: ").append(iProduct.getDisplayName()).append("</h1>\n");
            sb.append("<div><a href=\"#indexed\">Indexed ").append(iIndexed.size()).append(" documents</a></div>");
            sb.append("<div><a href=\"#unindexed\">Omitted ").append(iUnindexed.size()).append(" documents</a></div>");
            sb.append("<a name=\"indexed\"/><h2>Indexed Documents(").append(iIndexed.size()).append(")</h2>\n");
            sb.append(createDocumentsTable(iIndexed, false));
            sb.append("<a name=\"unindexed\"/><h2>Unindexed Documents(").append(iUnindexed.size()).append(")</h2>\n");
            sb.append(createDocumentsTable(iUnindexed, true));
            sb.append("</body>\n</html>");
            return sb.toString();
        }

        /**
         * Each row gives the relative path, the failure message when failureCol is set, and Crawl
         * To and Parse links. These links use the custom-protocol commands that the constructor's
         * request handlers match.
         */
        private static String createDocumentsTable(List<DocumentTracker<SearchField>> docTrackers, boolean failureCol) {
            StringBuilder sb = new StringBuilder("<table>\n");
            for (DocumentTracker<SearchField> t : docTrackers) {
                String relPath = t.getDocumentationDocument().getRelativePath();
                sb.append("<tr><td>").append(relPath).append("</td>");
                if (failureCol) {
                    sb.append("<td>").append(t.getFailureMessage()).append("</td>");
                }
                CustomProtocolUrl crawlToUrl = new CustomProtocolUrl("crawlTo", relPath);
                CustomProtocolUrl parseUrl = new CustomProtocolUrl("parse", relPath);
                sb.append("<td><a href=\"").append(crawlToUrl).append("\">Crawl To</a></td>");
                sb.append("<td><a href=\"").append(parseUrl).append("\">Parse</a>").append("</td></tr>\n");
            }
            sb.append("</table>\n\n");
            return sb.toString();
        }

    }

    /**
     * Invoke the tool
     * {@link SwingUtilities#invokeLater(Runnable)}
     */
    public static void invoke() {
        // Safe to call from any thread, because construction and registration are deferred to the
        // event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                invokeEdt();
            }
        });
    }

    /**
     * Called from the clientClosed listener. It unregisters the tool from the desktop and releases
     * the HTML component.
     */
    private void dispose() {
        MLDesktop.getInstance().removeClient(this);
        fHtmlComponent.dispose();
    }

    /**
     * Each call creates a new tool and registers it as a desktop client. The listener ties closing
     * the client to dispose.
     */
    private static void invokeEdt() {
        final DocCrawlerDebugTool tool = new DocCrawlerDebugTool();
        Desktop mlDesktop = MLDesktop.getInstance();
        mlDesktop.addClient(tool, "Documentation Crawler Tool");
        mlDesktop.addClientListener(tool, new DTClientAdapter() {

            @Override
            public void clientClosed(DTClientEvent e) {
                tool.dispose();
            }
        });
    }

    /**
     * The instructions page shown when the tool first opens, before any run replaces it.
     */
    private static String getDescriptionHtml() {
        StringBuilder sb = new StringBuilder("<html>\n<body>\n");
        sb.append("<div>This tool provides some insight into how our documentation search ").
           append("indexer crawls and parses our documentation.</div>\n");

        sb.append("<div>To use the tool, select a product and an indexer behavior to inspect. ").
           append("Available choices include:</div>\n<ul>\n");

        sb.append("<li><b>Crawl</b> (Slow): ").
           append("Crawls the entire documentation for the product, returning a list of pages that would be included and excluded from the index</li>\n");

        sb.append("<li><b>Crawl to Page</b> (Slow): ").
           append("Crawls the entire documentation for the product and tracks all of the pages that link to the page you specify, then parses that ").
           append("page and returns a summary</li>\n");

        sb.append("<li><b>Parse</b> (Fast): ").
           append("Parses a specific documentation page and returns a summary, without tracking incoming links.</li>\n");
        sb.append("</ul>\n");

        sb.append("<div>When providing a path for the \"Crawl to Page\" and \"Parse\" options, ").
           append("specify a relative path from the product's documentation folder (e.g. ref/plot.html)</div>\n");

        sb.append("</body>\n</html>");
        return sb.toString();
    }
}
