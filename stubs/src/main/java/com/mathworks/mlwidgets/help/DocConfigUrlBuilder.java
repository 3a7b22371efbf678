// Stand-in for the maker's help widgets: the address of a documentation page under this configuration's doc
// root (a page of another doc root is moved to the same place under this one; any other address stays).
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.html.Url;

import java.net.MalformedURLException;

public class DocConfigUrlBuilder {
    private final DocConfig<? extends Url> fDocConfig;

    public DocConfigUrlBuilder(DocConfig<? extends Url> docConfig) {
        fDocConfig = docConfig;
    }

    public Url getUrlForDocConfig(Url url) {
        DocPage page = fDocConfig.toLocalConfig().getDocUrlParser().resolve(url);
        if (page == null) {
            try {
                page = fDocConfig.toWebConfig().getDocUrlParser().resolve(url);
            } catch (MalformedURLException e) {
                page = null;
            }
        }
        return page == null ? url : fDocConfig.getDocRoot().buildDocPageUrl(page);
    }
}
