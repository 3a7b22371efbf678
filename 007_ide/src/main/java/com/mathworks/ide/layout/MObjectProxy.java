package com.mathworks.ide.layout;

import com.mathworks.hg.types.HGRectangle;
import com.mathworks.jmi.bean.UDDObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

/*****************************************************************************
 * <B>MObjectProxy</B>
 * <p>
 * MATLAB Proxy object represents a MObject (UDD or HG) on the Layout area.
 * It has all the logic need to maintain a swing component in sync with a peer
 * java bean.
 * <p>
 * ASSUMPTIONS:
 *  - Caller is reponsible for adding listener to the peer java bean to
 *  ensure the synchronization of the swing proxy.
 **/

abstract class MObjectProxy extends Container {

    /**
     * fType must be one of the ML_* values 0 to 6, which index MLOBJECT_TYPE_NAMES. Any other
     * value makes getTypeString throw.
     */
    protected int       fType;
    protected int       fStyle;
    protected Component fComponent;
    protected MObjectWrapper fWrapper;

    // parent panel height, used to caculate component position
    protected int       fParentHeight = 0;

    // UDDObject type are for Handle Graphics
    static final int ML_UDD_OBJECT  = 0;

    // MATLAB UIControl
    static final int ML_HG_UICONTROL = ML_UDD_OBJECT + 1;

    // MATLAB Axes
    static final int ML_HG_AXES = ML_HG_UICONTROL + 1;

    // MATLAB container panels:
    static final int ML_HG_UIPANEL = ML_HG_AXES + 1;

    // non HG - AWT component
    static final int ML_JAVA_AWT = ML_HG_UIPANEL + 1;

    // non HG - Java swing that are not already associated with a
    //        proxy above (Axes, uicontrol, etc. )
    static final int ML_JAVA_SWING = ML_JAVA_AWT + 1;

    // ActiveX component
    static final int ML_ACTIVEX = ML_JAVA_SWING + 1;

    // type names corresponds to the above constants
    static final String[] MLOBJECT_TYPE_NAMES = {
        "udd",          // 0
        "uicontrol",    // 1
        "axes",         // 2
        "uipanel",      // 3
        "awt",          // 4
        "swing",        // 5
        "activex"      // 6
    };

    /**
     * Applied to every component built in init.
     */
    private static final Font DEFAULT_FONT = new Font("SansSerif",Font.PLAIN, 10);
    /*************************************************************
     * Method called to create the actual Java component(s) represent
     * MObject.
     **/
    protected abstract Component buildComponent();

    /* indicate if the swing component has been created */
    boolean isProxyCreated() { return fComponent != null; }


    /* Type of the java component represents this MObject */
    int getType() { return fType; }

    /* Type of the Java component represents this MObject */
    String getTypeString() { return MLOBJECT_TYPE_NAMES[fType]; }

    /* style of proxy. Each proxy may have different styles. Not all type of MObject supports mulitple styles. */
    int getStyle() { return fStyle; }

    /* string version of proxy syle */
    protected String getStyleString() { return null; }

    /* Java component that has been built to represents MObject in Java */
    Component getComponent() { return fComponent; }

    /* proxy data stored in anonymous array */
    protected Object[] getProxyData() { return null; }

    /* proxy setup proxy data stored in anonymous array */
    protected void setProxyData(Object[] pd) {}

    /* Wrapper associated to MObject, if any. Only some of the sublcass, i.e containers
     * will have MObjectWrapper associated to it.
     **/
    MObjectWrapper getWrapper() { return fWrapper; }

    void setWrapper(MObjectWrapper wrapper) { fWrapper  = wrapper; }

    /*************************************************************
     * Module call that actually setup and replace specific proxy
     * values. The calling code of these methods assumes that the proxy
     * object, once created, are never "reverted" back to type unknown.
     * (i.e. A unknown MObject -> uicontrol proxy -> unknown proxy) though
     * style may have changed - (A uicontrol push button -> uicontrol checkbox)
     **/

    /* initialize the proxy */
    final void init(int type, int style) {
        // Type and style are assigned before buildComponent runs, so it can read them.
        fType = type;
        fStyle = style;
        fComponent = buildComponent();
        // A null component leaves the proxy empty, and isProxyCreated stays false.
        if (fComponent != null) {
            fComponent.setFont(DEFAULT_FONT);
	    // BorderLayout.CENTER makes the component fill the proxy's bounds.
	    setLayout(new BorderLayout());
            add(fComponent,BorderLayout.CENTER);
        }
    }
    /**
     * Updates the proxy from the given object. Only the position is
     * updated here.
     */
    public void updateProxy(Object obj) {

        // Get the position of this proxy's Java object
        if (obj instanceof UDDObject) {
            UDDObject controlObj = (UDDObject)obj;
	    updatePosition(controlObj);
        }
    }

    void updatePosition(UDDObject theObj) {
	// A null object is ignored and the bounds stay as they are.
	if (theObj == null) return;

        // TODO: this should probably comparing to the default units
        // of a uicontrol
	int units  = 4;
	Object value = null;
	// Units stays 4 when the property is missing or not an Integer.
	value = theObj.getPropertyValue("Units");
        if (value != null && value instanceof Integer) {
            Integer newUnit = (Integer) value;
            units = newUnit.intValue();
        }
        // Units is switched to pixels only for the Position read and restored right after, so the
        // object keeps its own units. The order matters: reading Position after restoring would
        // give non-pixel values.
        if (units != 4) {
            // Force to pixel
            theObj.setPropertyValue("Units",new Integer(4));
        }
        value = theObj.getPropertyValue("Position");
        if (units != 4) {
            // revert to original units
            theObj.setPropertyValue("Units",new Integer(units));
        }
        if (value != null && value instanceof HGRectangle) {
            updateComponentPosition((HGRectangle)value);
        }

    }

    private void updateComponentPosition(final HGRectangle rect) {
        // Swing bounds must change on the event thread. From other threads, the update is queued
        // and lands later.
        if (SwingUtilities.isEventDispatchThread()) {
            /* already in AWT event, just go */
            updateComponentPositionAWT(rect);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateComponentPositionAWT(rect);
                }
            });
        }
    }

    protected void updateComponentPositionAWT(HGRectangle rect) {
         // Starts from the current bounds, so a null rectangle keeps them unchanged.
         Rectangle bounds = getBounds();

         if (rect != null && rect instanceof HGRectangle) {
             // figure out parent panel height
             Container parent = getParent();
             // Without a parent, the last known height is reused, which starts at 0.
             if (parent != null) fParentHeight = parent.getSize().height;
             // Casting to int truncates fractional pixels.
             bounds.x = (int) rect.getX();
             // HG measures y upward from the bottom, Swing downward from the top. For a parent
             // height of 300, y 50 and height 40, the result is 300 - 90 = 210.
             bounds.y = fParentHeight - (int) (rect.getY() + rect.getHeight());
             bounds.width = (int) rect.getWidth();
             bounds.height = (int) rect.getHeight();
         }
         setBounds(bounds);
         // Position of children are not affected by the parent position
         LayoutArea.forceLayout(this);
     }

    /* indicate this proxy is capable of represents an enclosure - i.e Panel/Group */
    boolean isEnclosure() { return fType == ML_HG_UIPANEL; }

    /* indicate this proxy can be enclosed - i.e activex can not be enclosed */
    boolean isEnclosable() { return fType != ML_ACTIVEX; }

    /* indicate if this proxy be a parent object of a given proxy type */
    boolean canEnclose(int childType) {
        // Only uipanel proxies enclose, and ActiveX is never accepted as a child.
        return isEnclosure() && childType != ML_ACTIVEX;
    }
}
