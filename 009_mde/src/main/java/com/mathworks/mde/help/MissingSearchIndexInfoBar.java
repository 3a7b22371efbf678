package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.html.FileUrl;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mwswing.MJLabel;

import java.io.File;

import javax.swing.JComponent;

/**
 * When a help browser shows the installed search page and the documentation has no search index, an
 * information bar says that the search cannot find the installed pages; it goes away on another page.
 */
final class MissingSearchIndexInfoBar implements HelpInfoBarComponent, PageChangedListener {
    private final MLHelpBrowser fHelpBrowser;
    private final DocRoot fDocRoot;
    private final MJLabel fLabel = new MJLabel(HelpUtils.getLocalizedString("doccenter.search.noindex"));

    MissingSearchIndexInfoBar(MLHelpBrowser helpBrowser, DocCenterDocConfig<FileUrl> localConfig) {
        fHelpBrowser = helpBrowser;
        fDocRoot = localConfig.getDocRoot();
    }

    @Override
    public void pageChanged(PageChangedEvent event) {
        boolean indexMissing = !new File(new File(com.mathworks.mlwidgets.help.HelpPrefs.getDocCenterRoot()), "helpsearch").isDirectory();
        if (fDocRoot.isSearchPageUrl(event.getNewUrl()) && indexMissing) {
            fHelpBrowser.addInfoMessageBar(this);
        } else {
            fHelpBrowser.removeInfoMessageBar(this);
        }
    }

    @Override
    public JComponent getComponent() {
        return fLabel;
    }

    @Override
    public String getMessageBarName() {
        return "MissingSearchIndexInfoBar";
    }

    @Override
    public void infoBarRemoved() {
    }
}
