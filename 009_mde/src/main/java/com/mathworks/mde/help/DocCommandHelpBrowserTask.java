/*
 * Finds the reference pages for a doc command and turns the first one into the URL to show.
 * findReferencePages must run first, because it stores the command name, the method-or-property
 * flag and the reference data that getUrlToDisplay reads. When several pages match, the URL also
 * carries an "overload" parameter built from the name and the flag.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.mlwidgets.help.HelpTopic;
import com.mathworks.mlwidgets.help.MLHelpBrowserTask;
import com.mathworks.mlwidgets.help.RefTopic;

import java.util.Arrays;
import java.util.List;

/**
 * Help browser task that finds the reference pages for a doc command and
 * builds the URL to display.
 *
 */
public class DocCommandHelpBrowserTask implements MLHelpBrowserTask {

   private final DocConfig<? extends Url> fDocConfig;
   private RefTopic fHelpTopic;
   /**
    * Stays null until findReferencePages runs.
    */
   private List<ReferenceData> fRefData;
   private String  fFunctionName;
   private boolean fMethodOrProperty;
   
   public DocCommandHelpBrowserTask(DocConfig<? extends Url> aDocConfig) {
      fDocConfig = aDocConfig;
   }
   
   public boolean findReferencePages(String aCommandString, boolean methodOrProperty) {
      fFunctionName = aCommandString;
      fMethodOrProperty = methodOrProperty;
      fHelpTopic = new HelpTopic((DocConfig) fDocConfig, aCommandString).methodOrProperty(methodOrProperty);
      fRefData = fHelpTopic.getReferenceData();
      // True only when at least one page was found; null or empty data gives false.
      return (fRefData != null) && !fRefData.isEmpty();
   }

   @Override
   public Url getUrlToDisplay() {
      if ((fRefData != null) && !fRefData.isEmpty()) {
         DocRoot docRoot = fDocConfig.getDocRoot();
         ReferenceData refData = fRefData.get(0);
         Url urlToDisplay = docRoot.buildDocSetItemUrl(refData.getDocSetItem(), refData.getRelativePath());
         // With more than one page, for example name "plot" and flag false, the parameter value is
         // "plot false".
         if (fRefData.size() > 1)
            return UrlBuilder.fromUrl(urlToDisplay).addParameter("overload", 
                                            Arrays.asList(fFunctionName + " " + fMethodOrProperty)).toUrl();
         else
            return urlToDisplay;
      } else {
         // Ref pages should always exist by this point - we should've checked that already.
         assert false : "Illegal state: no reference page found for doc command.";
         // Reached when no pages were found or findReferencePages never ran; with assertions
         // enabled, the assert fails first.
         return null;
      }
   }

   @Override
   public void cleanup() {
      // Intentionally empty.
   }

}
