package com.mathworks.toolbox.simulink.signalviewer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.ResourceBundle;

/**
 * 
 * StaticIcon holds an image and draws it at a given position and size
 * on behalf of an owner component.
 * Images can be given directly or loaded by file name.
 *
 */

public class StaticIcon {

	private Component C_Owner=null;			// Here we want to get the instance of the component 
						// we are invoked from 
    private String    ImageName="";		
	private Image     S_Icon;
	private boolean   AutoRepaint=false;
	/**
	 * Position and size start at -1, meaning not yet set. paint reports any negative value but
	 * still draws.
	 */
	private	int	  XPosition=-1;
	private	int 	  YPosition=-1;
	private int       StaticIconWidth=-1;
	private int	      StaticIconHeight=-1;

	/**
	 * Loaded once when the class is initialised, so a missing bundle fails class loading rather
	 * than paint.
	 */
	private static  ResourceBundle sRes = 
			ResourceBundle.getBundle("com.mathworks.toolbox.simulink.signalviewer.resources.RES_SignalViewer");

	/**
	 * 
	 * Constructor specifying only the owner of the StaticIcon
	 * 
	 */

	 
	public StaticIcon(Component O)
	{
		C_Owner=O;
	}

	/**
	 * 
	 * Constructor specifying the image and the owner of the StaticIcon
	 * 
	 */

	public StaticIcon(Image Im,Component A)
	{
		C_Owner=A;
		S_Icon= Im;
	}

	/**
	 * Leaves position and size at -1, so paint keeps reporting a bad position until both are set.
	 */
	public StaticIcon(String ImageName_,Component A)
	{
		C_Owner=A;
		ImageName = ImageName_;
		load();
	}

	/**
	 * 
	 * Constructor specifying the position of the StaticIcon, the owner of the StaticIcon 
	 * and creates an image based on the passed name
	 * 
	 */

	public StaticIcon(String ImageName_,int x,int y,int Width,int Height,Component A)
	{
		C_Owner=A;
		XPosition=x;
		YPosition=y;
		ImageName = ImageName_;
		StaticIconWidth = Width;
		StaticIconHeight = Height;
		load();
	}

	/**
	 * 
	 * paint draw the image on the component's implementing the paint method
	 * 
	 */

	public void paint(Graphics g)
	{
		// Draw inline 
		if((StaticIconWidth < 0)||
		   (StaticIconHeight < 0)||
		   (XPosition < 0)||
		   (YPosition < 0)) 
		     System.err.println(sRes.getString("message.BadIconPosition"));
		// The owner is the image observer, so it is repainted as more of an asynchronously loading
		// image becomes available.
		g.drawImage(S_Icon, XPosition, YPosition,StaticIconWidth,StaticIconHeight,C_Owner);
	}

	/**
	 * 
	 * getXPosition returns the x location of the StaticIcon.
	 * @return		int	the x location
	 * 
	 */
	
	public int getXPosition()
	{
		return(XPosition);
	}

	/**
	 * 
	 * getYPosition returns the y location of the StaticIcon.
	 * @return		int	the y location
	 * 
	 */
	
	public int getYPosition()
	{
		return(YPosition);
	}
	
	/**
	 * 
	 * setXPosition sets the x location of the StaticIcon.
	 * @param	x	x coordinate
	 * 
	 */
	
	public void setXPosition(int x)
	{
		XPosition=x;
		// Repainting needs a non-null owner. Only the position setters repaint; the size and image
		// setters never do.
		if(AutoRepaint)
		C_Owner.repaint();
	}

	/**
	 * 
	 * setYPosition sets the y location of the StaticIcon.
	 * @param	y	y coordinate
	 * 
	 */
	
	public void setYPosition(int y)
	{
		YPosition=y;
		if(AutoRepaint)
		C_Owner.repaint();
	}
	
	/**
	 * 
	 * setCoordinates sets the location of the StaticIcon 
	 * @param	x	x coordinate
	 * @param	y	y coordinate
	 * 
	 */
	
	public void setCoordinates(int x,int y )
	{
		XPosition = x;
		YPosition = y;
		if (AutoRepaint)
		C_Owner.repaint();
	}
	
	
	
	/**
	 * 
	 * getIconWidth  returns the width of the current icon.
	 * 	
	 */

	public int getIconWidth()
	{
		return(StaticIconWidth);
	}
	
	/**
	 * 
	 * getIconHeight  returns the height of the current icon.
	 * 	
	 */
	
	public int getIconHeight()
	{
		return(StaticIconHeight);
	}
	
	/**
	 * 
	 * setIconWidth  sets the width of the current icon.
	 * 	
	 */

	public void setIconWidth(int W)
	{
		StaticIconWidth=W;
	}
	
	/**
	 * 
	 * setIconHeight  sets the height of the current icon.
	 * 	
	 */
	
	public void setIconHeight(int H)
	{
		StaticIconHeight=H;
	}


	/**
	 * 
	 * setAutoRepaint sets the auto repaint status
	 * 	
	 */

	public void setAutoRepaint(boolean A)
	{
		AutoRepaint=A;
	}
	
		
		/**
	 * 
	 * setAutoRepaint sets the auto repaint status	
	 * 	
	 */

	public void setAutoRepaint()
	{
			AutoRepaint=true;
	}

	/**
	 * 
	 * clearAutoRepaint  clears the auto repaint status
	 * 	
	 */

	public void clearAutoRepaint()
	{
			AutoRepaint=false;
	}

	/**
	 * 
	 * setImage has the same effect as the constructor
	 * It can be used to reload the image once the
	 * object is constructed.
	 * 
	 *  @param		ImageName_
	 * 
	 */

	public void setImage(String ImageName_)
	{
		ImageName = ImageName_;
		load();
	}

	/**
	 * 
	 * setImage records an new constructed image in the StaticIcon
	 * 
	 *  @param		I
	 * 
	 */

    	public void setImage(Image I)
	{
		// ImageName is left as it was, so getImageName may no longer describe this image.
		S_Icon=I;
	}

	/**
	 * 
	 * getImage returns a reference to the static icon.
	 * 
	 *  @return		Image
	 * 
	 */

	public Image getImage()
	{
		return(S_Icon);
	}

	/**
	 * 
	 * getImageName returns the name of the image as passed by the user
	 * 
	 *  @return		ImageName
	 * 
	 */

	public String getImageName()
	{
		return(ImageName);
	}

	private void load()
	{
		// Toolkit.getImage returns at once and may hand back a cached image for the same name. The
		// pixels load later, when the image is first drawn.
		S_Icon = Toolkit.getDefaultToolkit().getImage(ImageName);
	}

} // End of StaticIcon class
