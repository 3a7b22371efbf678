package com.mathworks.toolbox.nnet.v6.gui;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Image loading class.
 *
 */
public class nnImages 
{
	
	/**
	 * Returns image loaded from image file.
	 * 
	 * @param path Name of image file.
	 * @return BufferedImage loaded from file, or null if loading fails.
	 */
	public static final BufferedImage loadImage(String path)
	{
		// Any exception yields null, as does ImageIO.read when no reader fits, so DELAY_30 may be
		// null.
		try
		{
			return ImageIO.read(new File("C:\\NNET6\\nnresource\\"+path));

		}
		catch(Exception e)
		{
			return null;
		}		
	}

	public static final BufferedImage DELAY_30 = 					loadImage("icon\\delay\\30.png");

}
