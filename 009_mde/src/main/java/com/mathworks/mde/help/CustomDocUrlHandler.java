/*
 * Parses a URL once, at construction, into two results that the getters then return. The first is
 * whether the URL's base equals the base of the template page under the doc root. The second is
 * the target page, rebuilt from query parameters chosen by the page type. Anything that cannot be
 * parsed gives false or null rather than an exception.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;

import java.util.Locale;

/**
 * If the given URL represents a page in the Custom Doc Center, this class parses it and pulls out relevant information
 */
class CustomDocUrlHandler {

  private final boolean iIsTemplatePage;
  private final Url iCustomDocPage;

  CustomDocUrlHandler(final String url) {
    final Url parsedUrl = Url.parseSilently(url);
    iIsTemplatePage = initIsTemplatePage(parsedUrl);
    iCustomDocPage = initCustomDocPage(parsedUrl);
  }

  private static boolean initIsTemplatePage(final Url url) {
    if (url == null) {
      return false;
    }
    final Url templateUrl = ((DocConfig) DocCenterDocConfig.getInstance()).getDocRoot()
        .buildGlobalPageUrl("templates/3pdoc.html");
    // The URL counts as a template page when its base matches the template URL's base; other
    // parts, such as the query, may differ.
    final boolean baseDiffers = url.diffTo(templateUrl).contains(Url.UrlPart.BASE);
    return !baseDiffers;
  }
  
  private static Url initCustomDocPage(final Url url) {
    if (url == null) {
      return null;
    }
    // The pagetype value picks which parameter pair to read. "doc" reads helpdir and page, and
    // "example" reads exampledir and examplepage. A missing or unknown type gives null.
    final String pageTypeStr = url.getParameterValue("pagetype");
    final ToolboxContentType pageType = toToolboxContentType(pageTypeStr);
    if (pageType == null) {
      return null;
    }
    String baseLocation = null;
    String pageName = null;
    switch (pageType) {
      case DOC:
        baseLocation = url.getParameterValue("helpdir");
        pageName = url.getParameterValue("page");
        break;
      case EXAMPLE:
        baseLocation = url.getParameterValue("exampledir");
        pageName = url.getParameterValue("examplepage");
        break;
      // Any other content type leaves both values null, so buildUrl returns null.
      default: break;
    }
    return buildUrl(baseLocation, pageName);
  }
  
  private static Url buildUrl(final String baseLocation, final String pageLocation) {
    if (baseLocation == null || pageLocation == null){
      return null;
    }
    final Url baseUrl = Url.parseSilently(baseLocation);
    if (baseUrl == null){
      return null;
    }
    final UrlBuilder builder = baseUrl.toUrlBuilder();
    // The page location is appended to the parsed base directory; a missing value or a base that
    // cannot be parsed gives null instead.
    builder.append(pageLocation);
    return builder.toUrl();
  }
  
  private static ToolboxContentType toToolboxContentType(final String str) {
    try {
      // The English locale makes "doc" uppercase to "DOC" whatever the default locale is. A null
      // or unmatched string throws, and that becomes null here.
      return ToolboxContentType.valueOf(str.toUpperCase(Locale.ENGLISH));
    } catch (Exception e) {
      return null;
    }
  }
  
  boolean isTemplatePage() {
    return iIsTemplatePage;
  }
  
  String getCustomDocPage() {
    return iCustomDocPage != null ? iCustomDocPage.toString() : null;
  }
  
}
