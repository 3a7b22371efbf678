/*
 * Wraps one toolbox PNG icon, named by folder and pixel size, loading it only on the first request
 * and caching it for later calls.
 */
package com.mathworks.toolbox.nnet.v6.gui;

import com.mathworks.toolbox.nnet.matlab.NNMatlabInfo;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class nnIcon 
{
	private final String iconPath;
	private final int size;
	
	private ImageIcon imageIcon = null;
	
	public nnIcon(String newIconPath, int newSize)
	{
		iconPath = newIconPath;
		size = newSize;
	}
	
	public Icon toIcon()
	{
		return toImageIcon();
	}
	
	public ImageIcon toImageIcon()
	{
		if (imageIcon == null)
		{
			// For example, folder general/brain_left at size 32 resolves to
			// general/brain_left/32.png under the toolbox's nnresource/nnet6/icon folder.
			final String iconFile = NNMatlabInfo.getToolboxPath() + "/nnresource/nnet6/icon/" + iconPath + "/" + size + ".png";
			imageIcon = new ImageIcon(iconFile);
			// Where the toolbox's icon files are not installed, a blank icon of the same size stands in.
			if (imageIcon.getIconWidth() < 0) imageIcon = new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
		}		
		return imageIcon;
	}
	
	public Image toImage()
	{
		return toImageIcon().getImage();
	}
}
