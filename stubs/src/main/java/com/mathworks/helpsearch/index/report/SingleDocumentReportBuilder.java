// Stand-in for the maker's documentation search library: reads one page of a product's documentation under
// the doc root, as the indexer would, into a report.
package com.mathworks.helpsearch.index.report;

import com.mathworks.help.helpui.search.index.DocCenterDomAdapter;
import com.mathworks.helpsearch.index.LocaleFileLocator;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SingleDocumentReportBuilder {
    private final String fDocRoot;
    private final LocaleFileLocator fFileLocator;
    private final DocCenterDomAdapter fDomAdapter;

    /** The documentation set is that of the doc root; the product handed to buildReport names its folder. */
    public SingleDocumentReportBuilder(String docRoot, DocumentationSet docSet, LocaleFileLocator fileLocator,
                                       DocCenterDomAdapter domAdapter) {
        fDocRoot = docRoot;
        fFileLocator = fileLocator;
        fDomAdapter = domAdapter;
    }

    public SingleDocumentReport buildReport(DocProduct product, String relativePath) throws IOException {
        File page = fFileLocator.locate(new File(new File(fDocRoot, product.getShortName()), relativePath));
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        return new SingleDocumentReport(relativePath, fDomAdapter.getFields(product.getDisplayName(), relativePath, html),
                fDomAdapter.getLinks(relativePath, html));
    }
}
