/*
 * Finds the reference pages for a function name through HelpTopic, then gives the URL of the first
 * one to the help browser. findReferencePages must be called before getUrlToDisplay, which reads
 * the function name, flag and reference data stored by that call. The browser-update and cleanup
 * hooks do nothing.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.mlwidgets.help.HelpTopic;
import com.mathworks.mlwidgets.help.RefTopic;

import java.util.Arrays;
import java.util.List;

/**
 * Help browser task that displays the reference page found for the doc command.
 */

public class DocCommandHelpBrowserTask implements MLHelpBrowserTask
{
    private final DocConfig<? extends Url> fDocConfig;
    private RefTopic fHelpTopic;
    private List<ReferenceData> fRefData;
    private String fFunctionName;
    private boolean fMethodOrProperty;


    public DocCommandHelpBrowserTask(DocConfig<? extends Url> docConfig) {
        this.fDocConfig = docConfig;
    }

    public boolean findReferencePages(String functionName, boolean methodOrProperty) {
        fFunctionName     = functionName;
        fMethodOrProperty = methodOrProperty;
        // The flag passed to HelpTopic selects method-or-property lookup.
        fHelpTopic = new HelpTopic((DocConfig)fDocConfig, functionName).methodOrProperty(methodOrProperty);
        fRefData = fHelpTopic.getReferenceData();
        // Returns true only when the lookup gave a non-null, non-empty list.
        return (fRefData != null && ! fRefData.isEmpty());
    }

    public Url getUrlToDisplay() {
        if(fRefData == null || fRefData.isEmpty()) {
            assert false: "Illegal state: no reference page found for doc command."; //$NON-NLS-1$
            return null;
        }
        else {
            final DocRoot docRoot = fDocConfig.getDocRoot();
            // The first reference entry always decides the page.
            final ReferenceData refData = fRefData.get(0);
            final Url refPageUrl = docRoot.buildDocSetItemUrl(refData.getDocSetItem(), refData.getRelativePath());
            // When more than one page matches, an "overload" parameter is added whose value is the
            // function name and the flag joined by a space.
            if(fRefData.size() > 1) {
                return UrlBuilder.fromUrl(refPageUrl).addParameter("overload", //$NON-NLS-1$
                                                                   Arrays.asList(new String[]{fFunctionName + " " + fMethodOrProperty})).toUrl();
            } else {
                return refPageUrl;
            }
        }
    }

    public void updateHelpBrowser(MLHelpBrowser browser) {
    }  
    
    public void cleanup() {
    }
}
