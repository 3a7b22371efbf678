/*
 * Edits a list of string values, one per layer, through a single shared sub-control that shows one
 * element at a time. The values vector holds every element, and index marks the element currently
 * loaded into the sub-control. Edits go into the sub-control and are copied back into values
 * whenever anything reads the list or switches element. setLength must give the list at least one
 * element before any read. With an empty vector, copying back into slot 0 throws
 * ArrayIndexOutOfBoundsException. For text-field sub-controls, the last element gets a separate
 * last-layer default.
 */
package com.mathworks.toolbox.nnet.nntool.property;

import java.util.Vector;

final public class NNArrayControl implements NNPropertyControl {
	
	final public NNPropertyControl subControl;
	
	private Vector<Object> values;
    private int index;
    
    //==============================================
	//   Construction
	//==============================================
    
    public NNArrayControl(NNPropertyControl subControl) {
		this.subControl = subControl;
        values = new Vector();
        index = 0;
	}
	
    //==============================================
	//   Active
	//==============================================
	
	public void setActive(boolean a) { subControl.setActive(a); }
	
	//==============================================
	//   Array (controller only)
	//==============================================
   
    private void updateCurrentlyEditedValue() {
        // Stores the sub-control's current text into the slot being edited. Every reader calls
        // this first so the vector reflects unsaved typing.
        values.setElementAt(subControl.getValue(),index);
    }
    
    public Vector getValues() {
        updateCurrentlyEditedValue();
        return values;
    }
    
    /**
     * Only the element at index can be stale, because other slots were saved when the editor moved
     * away from them.
     */
    public String getValue(int i) {
        if (i == index) updateCurrentlyEditedValue();
        return (String) values.elementAt(i);
    }
   
    public int getLength() {
        return values.size();
    }

    /**
     * Growing keeps existing elements. Each new slot gets the ordinary default, except the new
     * final slot, which gets the last-layer default. Example: growing from 2 to 4 fills slot 2
     * with the default and slot 3 with the last-layer default. Shrinking moves editing to element
     * 0 and loads it into the sub-control, so index never points past the end. Equal lengths
     * change nothing.
     */
    public void setLength(int length) {
        int size = values.size();
        values.setSize(length);
        if (size < length) {
            String defaultValue = subControl.getDefaultValue();
            String lastDefault = defaultValue;
            if (subControl instanceof NNTextFieldControl) {
                lastDefault = ((NNTextFieldControl)subControl).getDefaultValue(true);
            } 
            for (int i=size; i<length; i++) {
                boolean lastLayer = (i == length-1);
                values.setElementAt(lastLayer ? lastDefault : defaultValue,i);
            }
        } else if (size > length) {
            index = 0;
            subControl.setValue((String) values.elementAt(index));
        }
    }

    /**
     * Order matters: the old slot is saved before index moves, otherwise typing in the sub-control
     * would be written into the newly selected slot.
     */
    public void setIndex(int i) {
        values.setElementAt(subControl.getValue(),index);
        index = i;
        subControl.setValue((String) values.elementAt(index));
    }
    
    /**
     * Overwrites every element with its default, the final one with the last-layer default, then
     * reloads the sub-control so it shows the reset value.
     */
    public void defaults() {
        String defaultValue = subControl.getDefaultValue();
        String lastDefault = defaultValue;
        if (subControl instanceof NNTextFieldControl) {
            lastDefault = ((NNTextFieldControl)subControl).getDefaultValue(true);
        } 
        int size = values.size();
        for (int i=0; i<size; i++) {
            boolean lastLayer = (i == size-1);
            values.setElementAt(lastLayer ? lastDefault : defaultValue,i);
        }
        subControl.setValue((String) values.elementAt(index));
    }
        
    //==============================================
	//   Implement Array (controller only)
	//==============================================
	
	public Object getNNValue() {
        // Wraps each element in an NNValue tagged with the sub-control's type, after saving the
        // current edit.
        updateCurrentlyEditedValue();
        int type = getType();
        int size = values.size();
        Vector v = new Vector(size);
        for (int i=0; i<size; i++)
            v.addElement(new NNValue(type,(String) values.elementAt(i)));
        return v;
	}
    
	/**
	 * Like getNNValue but leaves out the final element. The list must not be empty: a size of -1
	 * passed to the Vector constructor throws IllegalArgumentException.
	 */
	public Object getNNValueDropLast() {
        updateCurrentlyEditedValue();
        int type = getType();
        int size = values.size() - 1;
        Vector v = new Vector(size);
        for (int i=0; i<size; i++)
            v.addElement(new NNValue(type,(String) values.elementAt(i)));
        return v;
	}
    
	//==============================================
	//   Implement NNPropertyControl
	//==============================================
	
	public String getName() { return subControl.getName(); }
    
	public String getValue() {
        updateCurrentlyEditedValue();
        return (String) values.elementAt(index); 
	}
    
	public String getDefaultValue() { 
        // The default depends on the current element: the last-layer default applies only while
        // the final element is selected.
        boolean lastLayer = index == (values.size()-1);
        if (subControl instanceof NNTextFieldControl) {
            return ((NNTextFieldControl)subControl).getDefaultValue(lastLayer);
        } else {
            return subControl.getDefaultValue();
        }
    }
    
	/**
	 * Writes both the display and the stored slot, so the two agree without a later save.
	 */
	public void setValue(String value) {
        subControl.setValue(value);
        values.setElementAt(value,index);
    }
    
	public int getType() { return subControl.getType(); }
}
