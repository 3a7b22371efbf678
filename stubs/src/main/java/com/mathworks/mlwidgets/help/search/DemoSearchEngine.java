// Stand-in for the maker's help search: searches the demos (DemosData): a demo matches when the query matches
// its label (title) or description (text).
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.DemoTreeItem;
import com.mathworks.mlwidgets.help.DemosData;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class DemoSearchEngine implements SearchEngine<DemoSearchResult> {
    private static final DemoSearchEngine INSTANCE = new DemoSearchEngine();

    public static DemoSearchEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public void search(SearchCriteria criteria, SearchCompletionObserver<DemoSearchResult> observer) {
        Thread thread = new Thread(() -> {
            List<DemoSearchResult> found = new ArrayList<DemoSearchResult>();
            for (HelpInfoItem info : HelpInfo.getInstalledProductHelpInfo()) {
                DemoTreeItem product = DemosData.findProduct("", info.getProductName());
                if (product == null || !criteria.includesProduct(info.getProductName())) {
                    continue;
                }
                for (Enumeration<?> e = product.depthFirstEnumeration(); e.hasMoreElements();) {
                    DemoTreeItem demo = (DemoTreeItem) e.nextElement();
                    if (demo.isLeaf() && demo != product && criteria.getExpression().matches(
                            field -> field == DocSearchField.TITLE ? demo.getLabel() : demo.getTextDescription())) {
                        found.add(new DemoSearchResult(demo, 1));
                    }
                }
            }
            observer.searchComplete(new DocSearchEngine.Results<DemoSearchResult>(found));
        }, "demo search");
        thread.setDaemon(true);
        thread.start();
    }
}
