/*
 * A label that shows the name and icon of the objects currently selected for inspection. An update
 * can be requested from any thread. The name and icon are then worked out on the MATLAB thread,
 * where bean introspection and UDDObject property reads happen. The result is applied to the label
 * on the Swing event thread through invokeLater. Icons live in one static array, filled once by
 * initIcons and shared by every instance; slots are picked by fixed index or by a uicontrol's
 * Style value.
 */
package com.mathworks.mde.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.inspector.InspectorUIResources;
import com.mathworks.mlwidgets.inspector.PropertyViewUtils;
import com.mathworks.mwswing.MJLabel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SelectedBeanDisplay extends MJLabel
{
	private static final String MDE_RES = "/com/mathworks/ide/resources/"; //$NON-NLS-1$
	private static final String LAYOUT_RES = "/com/mathworks/toolbox/matlab/guide/lowidgets/resources/"; //$NON-NLS-1$

	private static final String NO_OBJECTS = PropertyViewUtils.getResource("status.NoObjects");

	/**
	 * These constants are slots in sIcons. getIcon_MatlabThread indexes the array directly with a
	 * uicontrol's Style integer, so slots 0 to 9 must line up with those Style numbers.
	 */
	private static final int UIC_PUSHB = 0, UIC_SLIDER = 1, UIC_RADIOB = 2, UIC_CHECKB = 3;
	private static final int UIC_EDIT = 4, UIC_STATIC = 5, UIC_FRAME = 6, UIC_POPUP = 7;
	private static final int UIC_LISTB = 8, UIC_TOGGLEB = 9, UIC_CONTAINER = 10;
	private static final int UIC_PANEL = 11, UIC_BUTTONGROUP = 12;

	private static final int UNKNOWN = 13, MULTIPLE = 14;

	/**
	 * One more than the highest slot, MULTIPLE (14), so the array holds slots 0 to 14.
	 */
	private static final int NUM_ICONS = 15;

	/**
	 * Stays null until the first initIcons call, after which every instance reads the same array.
	 */
	private static Icon sIcons[] = null;

	public SelectedBeanDisplay(JComponent callingComponent)
	{
		// Icons must be loaded before any update runs, because the multiple-selection case reads
		// sIcons[MULTIPLE] without checking it.
		initIcons();
		this.setLayout(new FlowLayout());
		setText(NO_OBJECTS);
		setIcon(null);
		setName("ObjectLabel"); //$NON-NLS-1$
		setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		// Keeps the calling component's font family and style but resizes it to the inspector's
		// menu bar font size.
		setFont(callingComponent.getFont().deriveFont((float)InspectorUIResources.getMenuBarFontSize()));
	}

	void updateNameAndLabel_AnyThread(final Object[] objects)
	{
		// The name and icon lookups assert they run on the MATLAB thread, so the work is queued
		// there once MATLAB is ready.
		Matlab.whenMatlabReady(new Runnable() {
			public void run() {
				updateNameAndLabel_MatlabThread(objects);
			}
		});
	}

	void updateNameAndLabel_MatlabThread(final Object[] objects)
	{
		assert NativeMatlab.nativeIsMatlabThread() : "run off Matlab thread";

		final String f_name;
		final Icon f_icon;
	
		// A null or empty array gives the no-objects text with no icon. One null element gives the
		// null text. One object gives its bean name and icon. Two or more give the
		// multiple-objects text and icon.
		if ((objects != null) && (objects.length > 0)) {
			if (objects.length == 1) {
				
				if (objects[0] == null) {
					f_name = PropertyViewUtils.getResource("status.Null");
					f_icon = null;
				} else {
					f_name = getBeanName_MatlabThread(objects[0]);
					f_icon = getIcon_MatlabThread(objects[0]);
				}		
				
			} else {
				f_name = PropertyViewUtils.getResource("status.MultipleObjects");
				f_icon = sIcons[MULTIPLE];			
			}
		} else { // null or empty
			f_name = PropertyViewUtils.getResource("status.NoObjects");
			f_icon = null;
		}
		
		// Both results are final so the runnable can capture them, and the label itself is changed
		// only on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateNameAndIconMenuBar_EventThread(f_name, f_icon);
			}
		});	
	}
	

	/**
	 * The icon is always replaced, even by null, while a null name leaves the current text in
	 * place.
	 */
	private void updateNameAndIconMenuBar_EventThread(String pName, Icon pIcon)
	{
		assert SwingUtilities.isEventDispatchThread() : "run off Event thread";
		setIcon(pIcon);
		if (pName != null) {
			setText(pName);
		}
	}

	/**
	 * Any RuntimeException yields null, including the ClassCastException thrown when the value is
	 * not a String, so callers must handle a null label.
	 */
	private static Object getPropertyValue(UDDObject pObj, String pName)
	{
		String value = null;		
		try {
			value = (String)pObj.getPropertyValue(pName);
		} catch (java.lang.RuntimeException e) {
			// No-op
		}
		return value;
	}

	/**
	 * Uses the same case split as updateNameAndLabel_MatlabThread but returns only the text. For a
	 * single non-null object it still calls a method that asserts it is on the MATLAB thread.
	 */
	public static String getLabel_MatlabThread(Object[] objects)
	{
		String str;
		if ((objects != null) && (objects.length > 0)) {
			if (objects.length == 1) {
				if (objects[0] == null) {
					str = PropertyViewUtils.getResource("status.Null");
				} else {
					str = getBeanName_MatlabThread(objects[0]);
				}
			} else {
				str = PropertyViewUtils.getResource("status.MultipleObjects");
			}
		} else {
			str = PropertyViewUtils.getResource("status.NoObjects");
		}
		return str;
	}
	
	public static String getBeanName_MatlabThread(Object pSelObj)
	{
		BeanInfo beanInfo = null;
		String fullLabel = null;
		String label = null;

		assert NativeMatlab.nativeIsMatlabThread() : "run off Matlab thread";

		try {
			// If introspection fails, beanInfo stays null and the simple class name is used. For
			// example, "a.b.Foo" becomes "Foo", and a name with no dot is kept whole because
			// lastIndexOf returns -1.
			beanInfo = Introspector.getBeanInfo(pSelObj.getClass());
		} catch (Exception e) {
		}

		if (beanInfo != null) {
			MethodDescriptor[] methodDescriptors = beanInfo.getMethodDescriptors();
			// The method is matched by name alone, and the first match is invoked with no
			// arguments. If the call throws or returns null, the bean descriptor's display name is
			// used instead.
			for (int i=0; i<methodDescriptors.length; i++) {
				if (methodDescriptors[i].getMethod().getName().equals("getInspectorToolbarObjectName")) {
					Method method = methodDescriptors[i].getMethod();
					Object[] arglist = new Object[]{};
					try {
						fullLabel = (String)method.invoke(pSelObj, arglist);
					} catch (Exception e) {
					}
					break;
				}
			}
			if (fullLabel == null) {
				fullLabel = beanInfo.getBeanDescriptor().getDisplayName();
			}
		} else {
			fullLabel = pSelObj.getClass().getName();
			int i = fullLabel.lastIndexOf('.');
			fullLabel = fullLabel.substring(i+1);
		}

		// Append an identifying property (name, tag, title, ...) to the type name
		if (pSelObj instanceof Component) {
			
			label = ((Component)pSelObj).getName();
			
		} else if (pSelObj instanceof UDDObject) {
			
			UDDObject pObj = ((UDDObject)pSelObj);
	
			// The type name chosen above decides which properties identify the object. For a
			// uicontrol with Tag "ok" and String {"OK"}, the label becomes uicontrol (ok "OK").
			// Any RuntimeException while reading, including a failed cast, makes the whole method
			// return the no-objects text.
			if (fullLabel.equals("uicontrol")) { //$NON-NLS-1$

				String lbl = ""; //$NON-NLS-1$
				
				String[] s = null;
				try {
					s = (String[])pObj.getPropertyValue("String"); //$NON-NLS-1$
				}
				catch (RuntimeException e) {
					return NO_OBJECTS; 
				}
				if (s != null && s.length > 0) {
					lbl = s[0];
				}
				try {
					label = (String)pObj.getPropertyValue("Tag") + " \"" + lbl + "\"";  //$NON-NLS-1$
				}
				catch (RuntimeException e) {
					return NO_OBJECTS;
				}
				
			} else if (fullLabel.equals("uipanel") || fullLabel.equals("uitools.uibuttongroup")) { //$NON-NLS-1$
				
				String lbl = ""; //$NON-NLS-1$
				
				String[] titles = null;
				try {
					titles = (String[])pObj.getPropertyValue("Title"); //$NON-NLS-1$
				}
				catch(RuntimeException e) {
					return NO_OBJECTS;
				}
				
				if (titles != null && titles.length > 0) {
					lbl = titles[0];	
				}			
				try {
					label = (String)pObj.getPropertyValue("Tag") + " \"" + lbl + "\"";  //$NON-NLS-1$
				}
				catch (RuntimeException e) {
					label = NO_OBJECTS;
				}
				
			} else if (fullLabel.equals("uicontainer")) { //$NON-NLS-1$
			    label = (String)getPropertyValue(pObj, "Tag");
			} else if (fullLabel.equals("uimenu")) { //$NON-NLS-1$				
			    label = (String)getPropertyValue(pObj, "Label");								  
			} else if (fullLabel.equals("uicontextmenu")) { //$NON-NLS-1$							
			    label = (String)getPropertyValue(pObj, "Tag");		
			} else if (fullLabel.equals("axes")) { //$NON-NLS-1$							
			    label = (String)getPropertyValue(pObj, "Tag");
					
			} else if (fullLabel.equals("figure")) { //$NON-NLS-1$							
		        label = (String)getPropertyValue(pObj, "Name");
		        
		    } else if (fullLabel.equals("uitoolbar")) {
		    	label = (String)getPropertyValue(pObj, "Tag");
		    	
		    } else if (fullLabel.equals("uipushtool") || fullLabel.equals("uitoggletool")) {
		    	// String concatenation turns a null Tag or TooltipString into the text "null", so
		    	// this label is never null or empty.
		    	label = (String)getPropertyValue(pObj, "Tag") + 
		    		" \"" + (String)getPropertyValue(pObj, "TooltipString") + "\"";	    	
		    }
		
		}

		// A null or empty label leaves only the type name. For example, a figure whose Name is ""
		// is shown as just "figure".
		if (label != null) {
			if (label.length() > 0) {
				fullLabel = fullLabel + " (" + label + ")"; //$NON-NLS-1$
			}
		}

		return fullLabel;		
	}

	private Icon getIcon_MatlabThread(Object pObj)
	{
		Icon icon = null;
		BeanInfo beanInfo = null;

		try {
			beanInfo = Introspector.getBeanInfo(pObj.getClass());
		} catch (Exception e) {
		}
		
		if (beanInfo != null) {
			if (pObj instanceof UDDObject) {
				UDDObject o = (UDDObject)pObj;
				String classLabel = beanInfo.getBeanDescriptor().getDisplayName();

				if (classLabel.equals("uicontrol")) { //$NON-NLS-1$
					int style;
					try {
						// A Style outside 0 to 14 makes the array access throw
						// ArrayIndexOutOfBoundsException, which is caught here. The icon then
						// falls through to the bean icon and finally to UNKNOWN.
						style = ((Integer)o.getPropertyValue("Style")).intValue(); //$NON-NLS-1$
						icon = sIcons[style];
					} catch (RuntimeException e) {
						icon = null;
					}
				} else if (classLabel.equals("uipanel")) { //$NON-NLS-1$
					icon = sIcons[UIC_PANEL];
				} else if (classLabel.equals("uitools.uibuttongroup")) { //$NON-NLS-1$
					icon = sIcons[UIC_BUTTONGROUP];
				} else if (classLabel.equals("uicontainer")) { //$NON-NLS-1$
					icon = sIcons[UIC_CONTAINER];			
				}
			}
			// Objects without a type-specific icon use the bean's 16x16 colour icon when the
			// BeanInfo supplies one.
			if (icon == null) {
				Image image = beanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);
				if (image != null) {
					icon = new ImageIcon(image);
				}
			}
		}

		// Falling back to UNKNOWN means a caller gets a non-null icon whenever the resources
		// loaded.
		if (icon == null) {
			icon = sIcons[UNKNOWN];
		}
		
		assert(icon != null);
	
		return icon;
	}

	private Icon makeIcon(String pResName)
	{
		ImageIcon icon = null;
		// The path starts with "/", so it is resolved from the classpath root rather than this
		// class's package. A missing resource gives null, which the assertion catches only when
		// assertions are enabled.
		URL url = this.getClass().getResource(pResName);
		if (url != null) {
			icon = new ImageIcon(url);
		}
		assert(icon != null);
		return icon;
	}

	public void initIcons()
	{
		// The array is filled only on the first call. UIC_FRAME and UIC_PANEL load the same
		// panelicon.gif image.
		if (sIcons == null) {
			sIcons = new Icon[NUM_ICONS];

			sIcons[UNKNOWN] = makeIcon(MDE_RES + "unknownicon.gif"); //$NON-NLS-1$
			sIcons[MULTIPLE] = makeIcon(MDE_RES + "multipleobjectsicon.gif"); //$NON-NLS-1$

			sIcons[UIC_PUSHB] = makeIcon(LAYOUT_RES + "buttonicon.gif"); //$NON-NLS-1$
			sIcons[UIC_SLIDER] = makeIcon(LAYOUT_RES + "scrollbaricon.gif"); //$NON-NLS-1$
			sIcons[UIC_RADIOB] = makeIcon(LAYOUT_RES + "radiobuttonicon.gif"); //$NON-NLS-1$
			sIcons[UIC_CHECKB] = makeIcon(LAYOUT_RES + "checkboxicon.gif"); //$NON-NLS-1$
			sIcons[UIC_EDIT] = makeIcon(LAYOUT_RES + "edittexticon.gif"); //$NON-NLS-1$
			sIcons[UIC_STATIC] = makeIcon(LAYOUT_RES + "texticon.gif"); //$NON-NLS-1$   // Text
			sIcons[UIC_FRAME] = makeIcon(LAYOUT_RES + "panelicon.gif"); //$NON-NLS-1$
			sIcons[UIC_POPUP] = makeIcon(LAYOUT_RES + "popupmenuicon.gif"); //$NON-NLS-1$
			sIcons[UIC_LISTB] = makeIcon(LAYOUT_RES + "listboxicon.gif"); //$NON-NLS-1$
			sIcons[UIC_TOGGLEB] = makeIcon(LAYOUT_RES + "togglebuttonicon.gif"); //$NON-NLS-1$
			
			sIcons[UIC_CONTAINER] = makeIcon(LAYOUT_RES + "containericon.gif"); //$NON-NLS-1$
			sIcons[UIC_PANEL] = makeIcon(LAYOUT_RES + "panelicon.gif"); //$NON-NLS-1$			
			sIcons[UIC_BUTTONGROUP] = makeIcon(LAYOUT_RES + "buttongroupicon.gif"); //$NON-NLS-1$
		}
	}
}
