package com.mathworks.toolbox.shared.controllib.propertyeditors;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.page.plottool.propertyeditor.panels.IPropertyPanel;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

/**
 * <p>Title: CustomPropertyPanel.java</p>
 *
 * <p>Description: This class, which is part of the of the Property Editor
 * Framework, is provides the basic structure for all component specific
 * PropertyEditor panels in Java</p>
 *
 */

public class CustomPropertyPanel extends MJPanel
    implements IPropertyPanel {
  private static final long serialVersionUID = 24362462L;

  protected Object [] fObjects;

  protected PropertyEditor fPropertyEditor = null;
  protected MJPanel fCustomPanel = new MJPanel();

  public Object fMInterface;
  public String fMinterfaceClass;
  /**
   * pparent is a MATLAB expression. It is evaluated once MATLAB is ready, and the result is kept
   * in fMInterface for the "initialize" call in setObject.
   */
  public CustomPropertyPanel(String pparent) {
    fMinterfaceClass = pparent;
    // Set the default pane's border and layout
    setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    setLayout(new FlowLayout(FlowLayout.LEFT));
    // Copy the name of the class to the name property
    String className = getClass().getName();
    // The simple class name becomes the component name, so "a.b.MyPanel" gives "MyPanel". Because
    // getClass() is used, each subclass gets its own name.
    setName(className.substring(className.lastIndexOf('.') + 1,
				className.length()));
    Matlab.whenMatlabReady(new Runnable() {
      public void run() {
	try {fMInterface=(Matlab.mtEval(fMinterfaceClass,1));}
	catch (Exception e) {
	  System.out.println("Error: "+e.getMessage());
	}
      }
    });
  }

  /**
   * Accepts either an Object[] or a single object, which is wrapped in a one-element array. A null
   * pointer casts to a null array and makes the method return early.
   */
  public void setObject(final Object pointer) {
        try {
	    fObjects=(Object[])pointer;
	} catch (ClassCastException exp) {
            Object tempObjects[] = new Object[1];
            tempObjects[0] = pointer;
            fObjects=tempObjects;
            tempObjects=null;
        }

    if(fObjects == null || fObjects.length == 0) {
      return;
    }

    // Request that MATLAB initialize the properties
    Matlab.whenMatlabReady(new Runnable() {
      public void run() {
	try {
	// MATLAB builds the component panel from the interface object and the selected objects. The
	// returned panel replaces the one on screen.
	MJPanel panel = ((MJPanel) Matlab.mtFeval("initialize",new Object[] {fMInterface,fObjects},1));
	setCustomPanel(panel);
	} catch (Exception e) {
	    System.out.println("Error: "+e.getMessage());
	}
      }
    });
  }

  public PropertyEditor getPropertyEditor() {
    return fPropertyEditor;
  }

  public void setPropertyEditor(PropertyEditor propertyeditor) {
    fPropertyEditor = propertyeditor;
  }

  public String getCustomTitle() {
    // Null means this panel supplies no custom title.
    return null;
  }

  /**
   * Set the panel that must be displayed on the Property Editor. This method
   * uses SwingUtilities to ensure that the
   * Swing thread is used to access GUI components.
   * @param customPanel The panel that must be placed on the screen. Note that
   *                    this cannot be an AWT component.
   */
  protected void setCustomPanel(MJPanel customPanel) {
    // A final copy lets the anonymous Runnable capture the argument.
    final MJPanel CustomPanel=customPanel;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
	// The old panel is removed before the new one is added, so only one custom panel is ever
	// shown. revalidate lays out the change and repaint draws it.
	remove(fCustomPanel);
	fCustomPanel=CustomPanel;
	add(fCustomPanel);
	revalidate();
	repaint();
      }
    });
  }
}
