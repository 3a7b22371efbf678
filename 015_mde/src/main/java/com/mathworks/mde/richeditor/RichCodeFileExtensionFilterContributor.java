/*
 * Offers the live script extension to the desktop's file extension filters, both as a bare
 * extension and as a named dialog filter. Both lists hold the extension only when MlxFileUtils
 * reports rich scripts as enabled, and are empty otherwise. The priority marks this as a core
 * product contributor.
 */
package com.mathworks.mde.richeditor;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.api.FileExtensionFilterContributor;
import com.mathworks.services.mlx.MlxFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Contributes live script related extensions to file extension filter.
 */
public class RichCodeFileExtensionFilterContributor implements FileExtensionFilterContributor {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.richeditor.resources.RES_RichEditor");

    /**
     * Written without a leading dot and shared by both list methods, so they always name the same
     * extension.
     */
    private static final String RICH_CODE_EXTENSION = "mlx";

    @Override
    public List<String> getProductFilterExtensions() {
        List<String> extList = new ArrayList<String>();
        // The enabled check runs on every call rather than being cached, so a change in the
        // setting shows up the next time the lists are requested.
        if (MlxFileUtils.isRichScriptEnabled()) {
            extList.add(RICH_CODE_EXTENSION);
        }

        return extList;
    }

    @Override
    public FileExtensionFilterContributor.FileFilterPriority getPriority() {
        return FileExtensionFilterContributor.FileFilterPriority.CORE_PRODUCT;
    }

    @Override
    public List<FileExtensionFilter> getDialogFilters() {
        List<FileExtensionFilter> filters =  new ArrayList<FileExtensionFilter>();
        if (MlxFileUtils.isRichScriptEnabled()) {
            // The display name for the filter is read from the resource bundle.
            filters.add(new FileExtensionFilter(BUNDLE.getString("FileExtensionFilter.RichScript"), RICH_CODE_EXTENSION, true));
        }
        return filters;
    }

}
