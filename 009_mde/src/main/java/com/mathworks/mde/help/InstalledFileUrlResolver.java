package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;

/**
 * Finds where an installed documentation page is to be shown: the file itself when it is there; a page of the
 * installed documentation that is not installed, at the same place under the other doc root (e.g. the web).
 */
final class InstalledFileUrlResolver {
    private final DocConfig<? extends Url> fLocalConfig;
    private final DocRoot fOtherDocRoot;

    InstalledFileUrlResolver(DocConfig<? extends Url> localConfig, DocRoot otherDocRoot) {
        fLocalConfig = localConfig;
        fOtherDocRoot = otherDocRoot;
    }

    Url resolveFileUrl(FileUrl fileUrl) {
        if (fileUrl.getFile().exists()) {
            return fileUrl;
        }
        DocPage page = fLocalConfig.getDocUrlParser().resolve(fileUrl);
        return page == null ? fileUrl : fOtherDocRoot.buildDocPageUrl(page);
    }
}
