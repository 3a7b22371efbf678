/*
 * Answers page requests whose URL starts with the productfilter prefix by calling back into the
 * page with the short names of the selected products. The text after the prefix and one separator
 * character is taken as a script function name and checked to be a dotted identifier. That
 * function is then run through the HTML component with a JSON array of names. The work happens on
 * a new thread for each request.
 */
package com.mathworks.mde.help;

import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductBaseCodeMap;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.ProtocolRequestHandler;
import com.mathworks.mlwidgets.help.DocCenterUtils;
import com.mathworks.product.util.ProductIdentifier;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class ProductFilterRequestHandler extends ProtocolRequestHandler
{
    private final HtmlComponent fHtmlComponent;
    private final DocumentationSet fDocSet;

    private static final String URL_PREFIX = "productfilter";

    ProductFilterRequestHandler(HtmlComponent htmlComponent, DocumentationSet docSet)
    {
        super(new String[] {URL_PREFIX});
        fHtmlComponent = htmlComponent;
        fDocSet = docSet;
    }

    protected void handleMatchedUrl(final String url)
    {
        Runnable callback = new Runnable()
        {
            public void run()
            {
                // Drops the prefix and the single character after it, so
                // productfilter:app.setFilter yields app.setFilter.
                String callbackName = url.substring(URL_PREFIX.length() + 1);
                if (!isCallbackName(callbackName)) {
                    return;
                }
                String shortNames = getShortNameJsonArray();
                fHtmlComponent.executeScript(String.format("%s(%s);", callbackName, shortNames));
            }
        };
        (new Thread(callback)).start();
    }

    /**
     * Accepts only dot-separated parts that are each non-empty identifiers. For example, a.b_1
     * passes, while a..b, .a and a(x) fail. The limit of -1 keeps trailing empty parts, so a.
     * fails too. Characters that identifiers ignore are also rejected.
     */
    private static boolean isCallbackName(String name)
    {
        if (name.length() == 0) {
            return false;
        }
        for (String part : name.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                char c = part.charAt(i);
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    private String getShortNameJsonArray()
    {
        final JsonArray shortNameArray = new JsonArray();
        for (DocProduct product : getSelectedInstalledProducts())
        {
            shortNameArray.addString(product.getShortName());
        }
        // 3p is appended after the product names whenever classic documentation exists.
        if (DocCenterUtils.hasClassicDoc()) {
            shortNameArray.addString("3p");
        }
        return shortNameArray.getJsonString();
    }
    
    private Collection<DocProduct> getSelectedInstalledProducts()
    {
        ProductBaseCodeMap baseCodeMap = fDocSet.getBaseCodeMap();
        // Without a base-code map, every product in the doc set is returned instead of only the
        // selected installed ones.
        if (baseCodeMap != null)
            return baseCodeMap.getDocProductsForBaseCodes(getSelectedBaseCodes());
        return fDocSet.getAllProducts();
    }
    
    private static Set<String> getSelectedBaseCodes()
    {
        // Collected into a set, so identifiers that share a base code add it only once.
        Set<String> baseCodes = new HashSet<String>();
        for (ProductIdentifier id : DocCenterUtils.getSelectedInstalledProductIdentifiers()) {
            baseCodes.add(id.getBaseCode());
        }
        return baseCodes;
    }
}
