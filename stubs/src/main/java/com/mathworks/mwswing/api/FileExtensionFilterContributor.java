// Stand-in for the maker's Swing extension API: a product's contribution to the file dialogs' filters, the
// extensions its files have and the filters it offers.
package com.mathworks.mwswing.api;

import com.mathworks.mwswing.FileExtensionFilter;

import java.util.List;

public interface FileExtensionFilterContributor {
    enum FileFilterPriority { CORE_PRODUCT }

    List<String> getProductFilterExtensions();

    FileFilterPriority getPriority();

    List<FileExtensionFilter> getDialogFilters();
}
