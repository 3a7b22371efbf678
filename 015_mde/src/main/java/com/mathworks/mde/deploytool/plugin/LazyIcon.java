/*
 * Defers building a Swing icon until it is first painted or measured. Each constructor only stores
 * a loader, and every Icon method goes through getIcon, which runs that loader on first use and
 * keeps the result for later calls.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.util.ReturnRunnable;

import java.awt.Component;
import java.awt.Graphics;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class LazyIcon implements Icon
{
    /**
     * Null until getIcon first runs the loader. It is only read and written inside the
     * synchronized getIcon.
     */
    private Icon fIcon;
    private final ReturnRunnable<Icon> fLoader;
    
    public LazyIcon(ReturnRunnable<Icon> iconLoader)
    {
        fLoader = iconLoader;
    }
    
    public LazyIcon(final String location)
    {
        this(new ReturnRunnable<Icon>() {
            public Icon run()
            {
                return new ImageIcon(location);
            }
        });
    }
    
    public static LazyIcon forFile(final File file)
    {
        return new LazyIcon(new ReturnRunnable<Icon>() {
            public Icon run()
            {
                return FileSystemUtils.getIconEvenIfNonExistent(RealFileSystem.getInstance(), new FileLocation(file), ExplorerExtensionRegistry.getInstance());
            }
        });
    }
    
    /**
     * Synchronized so that two first calls at the same time run the loader once. If the loader
     * returns null, fIcon stays null and the loader runs again on the next call.
     */
    private synchronized Icon getIcon()
    {
        if (fIcon == null)
        {
            fIcon = fLoader.run();
        }
        return fIcon;
    }
    
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
	    getIcon().paintIcon(c, g, x, y);
	}

	@Override
	public int getIconWidth()
	{
	    return getIcon().getIconWidth();
	}

	@Override
	public int getIconHeight()
	{
	    return getIcon().getIconHeight();
	}
}
