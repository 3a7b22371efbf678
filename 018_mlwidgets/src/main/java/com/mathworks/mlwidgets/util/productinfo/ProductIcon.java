package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.mwswing.BlankIcon;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icons that product information files name: a location under $toolbox or $matlabroot, or one relative
 * to the folder of the information file. An icon that cannot be found shows as the unknown icon.
 */
public final class ProductIcon
{
    private static final int SIZE = 16;

    private ProductIcon()
    {
    }

    public static Icon getIcon(String location)
    {
        return getIcon(location, null);
    }

    public static Icon getIcon(String location, String folder)
    {
        if (location == null) {
            return getUnknownIcon();
        }
        String path = location.startsWith("$toolbox")
            ? ProductInfoUtils.getAbsolutePath("$matlabroot/toolbox" + location.substring("$toolbox".length()), null)
            : ProductInfoUtils.getAbsolutePath(location, folder == null ? null : new File(folder, "info.xml").getPath());
        return new File(path).isFile() ? new ImageIcon(path) : getUnknownIcon();
    }

    public static Icon getUnknownIcon()
    {
        return new BlankIcon(SIZE, SIZE);
    }
}
