/*
 * Builds a dropdown color chooser whose popup menu is a grid of color swatches framed by optional
 * text choices such as none, automatic and colormap modes. The constructor turns the option and
 * icon constants into show flags and a base image, wraps that image in a ColorIcon, and then calls
 * setupMenu to lay out the menu. Each menu item reports through one of the listeners, which call
 * setValue with either a command String or a Color. ColorIcon reads getValue at paint time, so the
 * button always shows the current choice under its image.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.widgets.DropdownButton;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class ColorPicker extends DropdownButton	
{
    // define option types
    public static int NO_OPTIONS = 0;
    /**
     * Option constants are compared only in the constructor, where each one switches on a set of
     * show flags; NO_OPTIONS and any unrecognised value leave every flag false, so only swatches
     * and More Colors appear.
     */
    public static int AUTO = 1;
    public static int MARKER = 2;
    public static int SURFACE_AND_PATCH = 3;
    public static int SURFACE_FACECOLOR = 4;
    public static int SURFACE_MARKER = 5;
    public static int NONE = 6;
    
    // define icon types
    public static int NO_ICON = 0;
    /**
     * Icon constants pick which pair of enabled and disabled images the constructor loads; NO_ICON
     * and unknown values leave both null, which ColorIcon turns into a larger swatch with no
     * image.
     */
    public static int FILL_ICON = 1;
    public static int LINE_ICON = 2;
    public static int TEXT_ICON = 3;

    // built-in color name table
    public static Hashtable BUILTIN_COLORS = new Hashtable();
    static {
        // createToolTipText checks swatches against these exact RGB values, so a swatch of (255,
        // 0, 0) gets the tooltip "red" instead of numbers.
        BUILTIN_COLORS.put("white", new Color(255, 255, 255));
        BUILTIN_COLORS.put("black", new Color(0, 0, 0));
        BUILTIN_COLORS.put("yellow", new Color(255, 255, 0));
        BUILTIN_COLORS.put("magenta", new Color(255, 0, 255));
        BUILTIN_COLORS.put("cyan", new Color(0, 255, 255));
        BUILTIN_COLORS.put("red", new Color(255, 0, 0));
        BUILTIN_COLORS.put("green", new Color(0, 255, 0));
        BUILTIN_COLORS.put("blue", new Color(0, 0, 255));
    }

    // number of columns in color panel
    protected int numCols = 8;

    // color panel choices
    protected Color [] colors = { 
	    /* Basic colors */
	    new Color(0, 0, 0), new Color(255, 255, 255), new Color(240, 240, 240),
		new Color(212, 208, 200), new Color(204, 204, 204), new Color(128, 128, 128),
		new Color(80, 80, 80), new Color(10, 36, 106),

	    /* Bright colors */
	    new Color(255, 0, 0), new Color(191, 0, 191), new Color(0, 0, 255),
		new Color(0, 127, 0), new Color(0, 191, 191), new Color(191, 191, 0),
		new Color(153, 51, 0), new Color(63, 63, 63), 

	    /* Medium colors */
	    new Color(216, 41, 0), new Color(206, 60, 192), new Color(122, 16, 228),
		new Color(20, 43, 140), new Color(11, 132, 199), new Color(43, 129, 86),
		new Color(174, 119, 0), new Color(222, 125, 0), 

	    /* Pastel colors */
	    new Color(255, 153, 200), new Color(218, 179, 255), new Color(179, 199, 255),
		new Color(173, 235, 255), new Color(141, 255, 255), new Color(180, 250, 180),
		new Color(255, 255, 121), new Color(255, 177, 100), 

	    /* Gray colors */
	    new Color(248, 248, 248), new Color(238, 238, 238), new Color(231, 231, 231),
		new Color(220, 220, 220), new Color(126, 126, 126), new Color(97, 97, 97),
		new Color(80, 80, 80), new Color(60, 60, 60), 

	    /* Brown colors */
	    new Color(255, 247, 235), new Color(255, 242, 221), new Color(253, 234, 203),
		new Color(243, 222, 187), new Color(149, 99, 99), new Color(135, 81, 81),
		new Color(115, 67, 67), new Color(82, 48, 48), 

	    /* Blue colors */
	    new Color(245, 249, 253), new Color(222, 235, 250), new Color(205, 224, 247),
		new Color(186, 212, 244), new Color(100, 121, 162), new Color(78, 101, 148),
		new Color(52, 77, 126), new Color(39, 58, 95), 

	    /* Purple colors */
	    new Color(251, 247, 247), new Color(245, 235, 235), new Color(239, 221, 221),
		new Color(236, 214, 214), new Color(131, 97, 123), new Color(120, 78, 114),
		new Color(108, 64, 100), new Color(89, 51, 84), 

	    /* Greenish colors */
	    new Color(241, 247, 242), new Color(228, 240, 230), new Color(214, 232, 217),
		new Color(193, 221, 198), new Color(59, 113, 86), new Color(42, 98, 70),
		new Color(27, 79, 53), new Color(18, 54, 36)  
    };

    /////////////////////////
    // instance variables
    /////////////////////////
    private String noColorLabel = null;
    /**
     * Both labels are formatted once in the constructor with objType, so changing objType later
     * does not update them.
     */
    private String moreColorsLabel = null;
	
    // Which options to show
    protected boolean showAuto = false;
    protected boolean showNone = false;
    protected boolean showImage = false; 
    // CData == image for surface objects
    protected boolean showCmapFlat = false;
    protected boolean showCmapInterp = false;
    protected boolean showCmapTexturemap = false;

    // chosen option
    protected int whichOptions;
    protected int whichIcon;
    protected String objType;

    /////////////////////////
    //  constructor 
    /////////////////////////
    public ColorPicker(int whichOptions, int whichIcon, String objectType) 
    {
	// store which options to display
	this.whichOptions = whichOptions;
	this.whichIcon = whichIcon;
	// A null object type falls back to a default string from the resource bundle, so the label
	// formatting below never receives null.
	this.objType = (objectType == null) ? ((ColorPickerResources.getBundle()).getString("label.defaultstring")) : objectType;

        // objType is passed as argument 0 to the resource pattern, letting the label name the kind
        // of object being colored.
        noColorLabel = MessageFormat.format((ColorPickerResources.getBundle()).getString("label.nocolor"), new Object[] {objType});
        moreColorsLabel = MessageFormat.format((ColorPickerResources.getBundle()).getString("label.morecolors"), new Object[] {objType});

	ImageIcon initialIcon = null;
	ImageIcon initialIconDisabled = null;
	// Designate icon
	if (whichIcon == FILL_ICON) {
	    initialIcon = new ImageIcon(makeImageURL("colorpicker-fill.gif"));
	    initialIconDisabled = new ImageIcon(makeImageURL("colorpicker-fill-disabled.gif"));
	}
	else if (whichIcon == LINE_ICON) {
	    initialIcon = new ImageIcon(makeImageURL("colorpicker-line.gif"));
	    initialIconDisabled = new ImageIcon(makeImageURL("colorpicker-line-disabled.gif"));
	}
	else if (whichIcon == TEXT_ICON) {
	    initialIcon = new ImageIcon(makeImageURL("colorpicker-text.gif"));
	    initialIconDisabled = new ImageIcon(makeImageURL("colorpicker-text-disabled.gif"));
	}
	// setIcon and setDisabledIcon are overridden below to wrap the image in a ColorIcon, so even a
	// null image yields an icon that draws the current color.
	setIcon(initialIcon);
	setDisabledIcon(initialIconDisabled);
	
	// Designate Which menu items to include
	if (whichOptions == AUTO) {
	    showAuto = true;	
	}
	else if (whichOptions == NONE) {
	    showNone = true;	
	}
	else if (whichOptions == MARKER) {
	    showNone = true;	
	    showAuto = true;
	}
	else if (whichOptions == SURFACE_AND_PATCH) {
	    showNone = true;	
	    showCmapFlat = true;	
	    showCmapInterp = true;	
	}
	else if (whichOptions == SURFACE_FACECOLOR) {
	    showNone = true;	
	    showCmapFlat = true;	
	    showCmapInterp = true;	
	    showCmapTexturemap = true;	
	}
	else if (whichOptions == SURFACE_MARKER) {
	    showNone = true;	
	    showAuto = true;	
	    showCmapFlat = true;	
	}

       	// set up the menu
	setupMenu();
    }

    /**
       Makes the color menu
    */
    protected void setupMenu()
    {
	super.setupMenu();

	// set up and configure the panel 
	menu.setLayout(new GridBagLayout());
	// row position variable for gridbagconstrains
	GridBagConstraints gbc = new GridBagConstraints();

	// gridbagconstrains for menu items which spread across grid
	gbc.insets = new Insets(2, 2, 2, 2);
	gbc.gridx = 0;
	gbc.gridy = 0;
	// Full-width items span all numCols swatch columns and stretch horizontally, so text items
	// line up with the grid.
	gbc.gridwidth = numCols;
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	
	// gbc.gridy advances after each item placed, so the None, Automatic and separator rows stack
	// in the order they are added.
	if (showNone) {
	    // add None menu item
	    JMenuItem item = createPanelMenuItem(noColorLabel);
	    item.setHorizontalAlignment(SwingConstants.CENTER);
	    item.setMnemonic(KeyEvent.VK_N);
	    item.setActionCommand("none");
	    item.addActionListener(stringValLsnr);
	    menu.add(item, gbc);
	    gbc.gridy++;
	}
	if (showAuto) {
	    // add Automatic menu item
	    JMenuItem item = createPanelMenuItem((ColorPickerResources.getBundle()).getString("label.automatic"));
	    item.setHorizontalAlignment(SwingConstants.CENTER);
	    item.setMnemonic(KeyEvent.VK_A);
	    item.setActionCommand("auto");
	    item.addActionListener(stringValLsnr);
	    menu.add(item, gbc);
	    gbc.gridy++;
	}
	// The separator is added only when at least one text item sits above the swatches.
	if (showAuto || showNone) {
	    menu.add(new JSeparator(), gbc);
	    gbc.gridy++;
	}
	
	// gridbagconstraints for color swatches	
	GridBagConstraints swatchGBC = new GridBagConstraints();
	swatchGBC.insets = new Insets(1, 1, 1, 1);
	swatchGBC.gridx = 0; 
	// Swatch rows start from the next free row, but the loop increments gridy before the first
	// swatch; GridBagLayout gives that empty row no height.
	swatchGBC.gridy = gbc.gridy;
	swatchGBC.gridwidth = 1;

	// These insets apply only to the separators placed inside the swatch grid.
	gbc.insets = new Insets(3, 0, 3, 0);
	for (int i=0; i<colors.length; i++) {
	    // A new row starts at every multiple of numCols; with 8 columns the 72 colors fill 9 rows.
	    // A separator row is inserted before the swatch rows starting at index 16 and 32, because
	    // those indices are row starts only when numCols divides them.
	    if ((i % numCols) == 0) {
		swatchGBC.gridy++;
		swatchGBC.gridx = 0;
		// Add a separator after standard colors
		if ((i == 16) || (i == 32)) {
		    gbc.gridy = swatchGBC.gridy;
		    menu.add(new JSeparator(), gbc);
		    swatchGBC.gridy++;
		}
	    }
	    else
		swatchGBC.gridx++;

	    JMenuItem item = createPanelMenuItem(new ColorSwatch(colors[i]));
	    // The command is written as red,blue,green, for example (0, 127, 0) gives "0,0,127";
	    // colorValLsnr reads the parts back in this same order.
	    item.setActionCommand(new StringBuffer().append(String.valueOf(colors[i].getRed())).append(",").append(
											  String.valueOf(colors[i].getBlue())).append(",").append(
																																	   String.valueOf(colors[i].getGreen())).toString());
	    item.setToolTipText(createToolTipText(colors[i]));
	    item.addActionListener(colorValLsnr);
	    menu.add(item, swatchGBC);
	}
	
	// gridbagconstraints for colormap menu items which spread across grid
	gbc.gridy = swatchGBC.gridy+2;
	
	// The separator appears only if at least one of the image or colormap items follows.
	if (showImage || showCmapFlat|| showCmapInterp || showCmapTexturemap) {
	    menu.add(new JSeparator(), gbc);
	    gbc.gridy++;
	}	
	gbc.insets = new Insets(0, 0, 0, 0);
	if (showImage) {
	    // add Image menu item
	    JMenuItem item = createPanelMenuItem((ColorPickerResources.getBundle()).getString("label.image"));
	    item.setHorizontalAlignment(SwingConstants.CENTER);
	    item.setMnemonic(KeyEvent.VK_I);
	    item.addActionListener(findFileLsnr);
	    menu.add(item, gbc);
	    gbc.gridy++;
	}
	if (showCmapFlat) {
	    // add Flat menu item
	    JMenuItem item = createPanelMenuItem((ColorPickerResources.getBundle()).getString("label.flat"));
	    item.setHorizontalAlignment(SwingConstants.CENTER);
	    item.setMnemonic(KeyEvent.VK_F);
	    item.addActionListener(stringValLsnr);
	    item.setActionCommand("flat");
	    menu.add(item, gbc);
	    gbc.gridy++;
	}
	if (showCmapInterp) {
	    // add Interp menu item
	    JMenuItem item = createPanelMenuItem((ColorPickerResources.getBundle()).getString("label.interp"));
	    item.setHorizontalAlignment(SwingConstants.CENTER);
	    item.setMnemonic(KeyEvent.VK_B);
	    item.addActionListener(stringValLsnr);
	    item.setActionCommand("interp");
	    menu.add(item, gbc);
	    gbc.gridy++;
	}
	if (showCmapTexturemap) {
	    // add Texturemap menu item
	    JMenuItem item = createPanelMenuItem((ColorPickerResources.getBundle()).getString("label.texturemap"));
	    item.setHorizontalAlignment(SwingConstants.CENTER);
	    item.setMnemonic(KeyEvent.VK_T);
	    item.addActionListener(stringValLsnr);
	    item.setActionCommand("texturemap");
	    menu.add(item, gbc);
	    gbc.gridy++;
	}

	// add separator before last item
	menu.add(new JSeparator(), gbc);
	gbc.gridy++;

	// add More Colors... menu item
	JMenuItem item = createPanelMenuItem(moreColorsLabel);
	item.setHorizontalAlignment(SwingConstants.CENTER);
	item.setMnemonic(KeyEvent.VK_M);
	// The More Colors item is added for every option type, after a final separator.
	item.addActionListener(moreColorsLsnr);
	menu.add(item, gbc);
	gbc.gridy++;
    }


    /**
     * The built-in colors all have different RGB values, so at most one key can match and the
     * unspecified Hashtable key order does not change the result.
     */
    protected String createToolTipText(Color c) {
	Enumeration e = BUILTIN_COLORS.keys();
	String key;
	while (e.hasMoreElements()) {
	    key = (String)e.nextElement();
	    if (c.equals((Color)BUILTIN_COLORS.get(key))) {
		return key;
	    }
	}
	// If not a built-in, show the rgb values
	NumberFormat df = NumberFormat.getInstance();
	df.setMaximumFractionDigits(2);
	return (new StringBuffer().append(df.format(((float)c.getRed())/255)).append(", ").append(df.format(((float)c.getGreen())/255)).append(", ").append(df.format(((float)c.getBlue())/255)).toString());
    }


    ////////////////////////////////
    //  swatch color icon class
    ////////////////////////////////
    class ColorSwatch implements Icon 
    {
	/**
	 * Swatches are fixed 14 by 14 icons; the border is drawn after the fill so it outlines the 13
	 * by 13 colored area.
	 */
	Color color = null;
	int height = 14;
	int width = 14;
	
	////////////////////////////////
        //  Constructors
        ////////////////////////////////
	ColorSwatch(Color c) {
	    setColor(c);
	}
	////////////////////////////////
        //  Public Methods
        ////////////////////////////////
	public Color getColor() {
	    return color;
	}
	public void setColor(Color c) {
	    color = c;
	}
	public int getIconHeight() {
	    return (height);
	}
	public int getIconWidth() {
	    return (width);
	}
	public void paintIcon(Component c, Graphics g, int x, int y) {
	    // A swatch with no color paints nothing, not even its border.
	    if (color == null)
		return;
	    // paint color rectangle
	    g.setColor(color);
	    g.fillRect(x, y, width-1, height-1);
	    // paint border
	    g.setColor(Color.gray.darker());
	    g.drawRect(x, y, width-1, height-1);
	}
    }

    /**
     * Every icon, including null, is replaced by a ColorIcon that keeps the given icon as its
     * base.
     */
    public void setIcon(Icon i) 
    {
	super.setIcon(new ColorIcon(i));
    }
    public void setDisabledIcon(Icon i)
    {
	super.setDisabledIcon(new ColorIcon(i));
    }

    //////////////////////////////////
    //  color icon for combobox
    //////////////////////////////////	
    class ColorIcon implements Icon 
    {
	private float hsbVals[]=new float[3];
	protected int smallSwatchHeight = 5;
	protected int smallSwatchWidth = 17;
	protected int bigSwatchHeight = 14;
	protected int bigSwatchWidth = 17;
	protected Icon baseIcon;
	private int swatchWidth;
	private int swatchHeight;
	private int height;
	private int width;
	private int colorX;
	private int colorY;
	private Stroke dottedStroke;

	ColorIcon(Icon base) 
	{	
	    // Without a base image the icon is just a 17 by 14 swatch at the origin. With one, a 17 by
	    // 5 strip sits under the image, centered on it; for a 16 by 16 image, colorX is 8 - 8 = 0,
	    // colorY is 16 and the icon measures 17 by 21.
	    baseIcon = base;
	    if (baseIcon == null) {    
		// magnify the swatch if no image
		swatchHeight = bigSwatchHeight;
		swatchWidth = bigSwatchWidth;
		height = bigSwatchHeight;
		width = bigSwatchWidth;
		colorX = 0;
		colorY = 0;
	    }
	    else {
		// small swatch centered below the image
		swatchHeight = smallSwatchHeight;
		swatchWidth = smallSwatchWidth;
		height = baseIcon.getIconHeight() + smallSwatchHeight;
		width = Math.max(baseIcon.getIconWidth(), smallSwatchWidth);
		colorX = baseIcon.getIconWidth()/2 - smallSwatchWidth/2;
		colorY = baseIcon.getIconHeight();
	    }
	    dottedStroke = new BasicStroke(1f, 
						BasicStroke.CAP_BUTT, 
						BasicStroke.JOIN_MITER, 
						1f, new float[] {1f, 1f}, 
						1f);
	}  
	
	public int getIconHeight() {
	    return height;
	}
	public int getIconWidth() {
	    return width;
	}
	public void paintIcon(Component c, Graphics g, int x, int y) 
	{
	    if (baseIcon != null)
		baseIcon.paintIcon(c, g, x, y);
	    Color swatchColor = null;
	    // The value is read on every paint, so a setValue call appears after the next repaint
	    // without rebuilding the icon.
	    Object value = getValue();
	    if(value instanceof Color)
		swatchColor = (Color) value;
	    // Fill swatch area
	    if (swatchColor != null) {
		// A disabled component shows a gray strip whatever the chosen color.
		g.setColor(c.isEnabled() ? swatchColor: Color.gray);
		g.fillRect(x + colorX, y + colorY, swatchWidth-1, swatchHeight-1);
	    } else {
		// For a non-Color value, an empty outline is drawn; the value "auto" draws no outline,
		// while "none", "flat", null and other values do.
		g.setColor(c.isEnabled() ? Color.black : Color.gray);
		if ((value instanceof String) && (new String("auto")).equals((String)value)) 
		    ;
		else 
		    g.drawRect(x + colorX, y + colorY, swatchWidth-1, swatchHeight-1);
	    }
	}
    }
    
    /////////////////////
    //  action Listener
    /////////////////////
    protected ActionListener stringValLsnr = new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    // The action command itself becomes the value, so choices come out as the strings "none",
	    // "auto", "flat", "interp" or "texturemap".
	    String colorChoice = e.getActionCommand();
	    ColorPicker.this.setValue(colorChoice);
	}
    };
    protected ActionListener colorValLsnr = new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    String rgbVals =e.getActionCommand();
	    // Swatch commands always begin with the red value's digits, so any other command is
	    // ignored before parsing.
	    if (!Character.isDigit(rgbVals.charAt(0)))
		return;
	    // action command is "red,blue,green"
	    StringTokenizer st = new StringTokenizer(rgbVals, ", ");
	    // Tokens are read as red, blue, green to match the order written in setupMenu, then passed
	    // to Color in red, green, blue order.
	    int red = Integer.parseInt(st.nextToken());
	    int blue = Integer.parseInt(st.nextToken());
	    int green = Integer.parseInt(st.nextToken());
	    ColorPicker.this.setValue(new Color(red, green, blue));
	}
    };
    protected ActionListener findFileLsnr = new ActionListener() {
	public void actionPerformed(ActionEvent e) {

	}
    };
    protected ActionListener moreColorsLsnr = new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    Color curColor = null;
	    // The dialog starts on the current color only when the value is a Color; string values
	    // such as "auto" open it with null.
	    Object value = getValue();
	    if(value instanceof Color)
		curColor = (Color) value;
            Color col = null;
	    try { 
		// showDialog returns null when the dialog is cancelled, which leaves the value unchanged.
		col = JColorChooser.showDialog(null,
					(ColorPickerResources.getBundle()).getString("dialog.title"), curColor);
            } catch (Exception err) {
		// An exception while showing the dialog is printed with a localized prefix, and col stays
		// null so the value is not changed.
		System.out.println(new StringBuffer().append((ColorPickerResources.getBundle()).getString("dialog.error")).append(err).toString());
            }
	    if (col != null) {
		ColorPicker.this.setValue(col);
		// The value is set first, and revalidate is called only when a new color was actually
		// chosen.
		ColorPicker.this.revalidate();
        } 
        }
    };
    
    /////////////////////
    //  image utilities
    /////////////////////
    protected static String imagePath = "/com/mathworks/mlwidgets/graphics/resources/";

    /**
     * The image path begins with a slash, so getResource looks it up from the classpath root using
     * the runtime class's loader, and returns null when the image is missing.
     */
    protected URL makeImageURL(String imageName) {
	Class startClass = getClass();
	return startClass.getResource(imagePath + imageName);
    }
}
