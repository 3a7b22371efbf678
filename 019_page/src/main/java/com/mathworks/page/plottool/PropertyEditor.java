package com.mathworks.page.plottool;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTClientProperty;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The Property Editor: the panel that shows the property page of the selected objects under a title.
 * A change of title is fired as a property change named after the desktop's TITLE property.
 */
public class PropertyEditor extends MJPanel {
    public static final String TITLE_ONE_SELECTION = "Property Editor - {0}";

    private String fTitle;

    public String getTitle() {
        return fTitle;
    }

    public void setTitle(String title) {
        String old = fTitle;
        fTitle = title;
        firePropertyChange(DTClientProperty.TITLE.toString(), old, title);
    }

    /** The icon of that name beside this class; a blank 16 by 16 icon where there is none. */
    public static ImageIcon makeImage(String path) {
        URL url = PropertyEditor.class.getResource("resources/" + path);
        return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
