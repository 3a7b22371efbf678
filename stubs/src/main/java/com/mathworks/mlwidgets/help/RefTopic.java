// Stand-in for the maker's help widgets: the reference pages of a topic. A product's reference page
// of a function lies in the product's folder of the installed documentation as ref/<name>.html
// (a method or property, named class.member: ref/<class>.<member>.html); each product that holds one
// gives one.
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.html.FileUrl;

import java.util.ArrayList;
import java.util.List;

public class RefTopic {
    private final DocConfig<?> fDocConfig;
    private final String fTopic;

    RefTopic(DocConfig<?> docConfig, String topic, boolean methodOrProperty) {
        fDocConfig = docConfig;
        fTopic = topic.trim();
    }

    public List<ReferenceData> getReferenceData() {
        List<ReferenceData> found = new ArrayList<ReferenceData>();
        if (fTopic.isEmpty()) {
            return found;
        }
        DocConfig<FileUrl> local = fDocConfig.toLocalConfig();
        String page = "ref/" + fTopic.toLowerCase() + ".html";
        for (DocProduct product : local.getDocumentationSet().getAllProducts()) {
            FileUrl url = (FileUrl) local.getDocRoot().buildDocSetItemUrl(product, page);
            if (url.getFile().isFile()) {
                found.add(new ReferenceData(product, page));
            }
        }
        return found;
    }
}
