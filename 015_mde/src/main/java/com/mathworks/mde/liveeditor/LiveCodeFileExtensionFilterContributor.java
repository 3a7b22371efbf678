/*
 * Adds the Live Script "mlx" extension to file filters, both as a bare extension list and as a
 * labelled dialog filter, but only while MlxFileUtils reports rich scripts as enabled; otherwise
 * both lists come back empty.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.api.FileExtensionFilterContributor;
import com.mathworks.services.mlx.MlxFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class LiveCodeFileExtensionFilterContributor implements FileExtensionFilterContributor {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    private static final String RICH_CODE_EXTENSION = "mlx";

    /**
     * Builds a new list on each call, so the result reflects the enabled state at the moment of
     * the call.
     */
    public List<String> getProductFilterExtensions() {
        List<String> fileExts = new ArrayList<String>();
        if (MlxFileUtils.isRichScriptEnabled()) {
            fileExts.add(RICH_CODE_EXTENSION);
        }
        return fileExts;
    }

    public FileFilterPriority getPriority() {
        return FileFilterPriority.CORE_PRODUCT;
    }

	@Override
	public List<FileExtensionFilter> getDialogFilters() {
        ArrayList<FileExtensionFilter> filters = new ArrayList<FileExtensionFilter>();
        if (MlxFileUtils.isRichScriptEnabled()) {
            // The filter label is read from the live editor resource bundle under the LiveScript
            // key.
            filters.add(new FileExtensionFilter(BUNDLE.getString("FileExtensionFilter.LiveScript"), RICH_CODE_EXTENSION, true));
        }
		return filters;
	}

}
