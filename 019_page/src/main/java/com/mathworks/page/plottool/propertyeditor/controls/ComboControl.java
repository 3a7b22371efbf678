package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.beans.EnumPair;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.Component;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.event.CellEditorListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * A control that displays a set of options in a JComboBox.
 * Options can either be supplied in the constructor or added later
 * using setOptions. Supports optional option strings which correspond
 * to options. addEditStoppedSupport lets selection changes stop editing.
 * <P>
 *
 */
public class ComboControl extends PropertyControl{
    
    /**
     * Combo box that can suppress action events while a value is set from code.
     */
    protected EventHackedComboBox fCombo;
    
    /**
     * Icons indexed like the model's entries. An entry whose icon is null is rendered as text.
     */
    protected Icon[] fIcons;
    
    /**
     * the <code>NumberFormat</code> used to format this control's
     * string representations of the values it models.
     */
    protected NumberFormat fNumberFormat;
    
    /**
     * The item last selected by setDisplayedValue, restored when typed text fails to parse.
     */
    private Object fPrevValue = null;
    
    // Set for every constructor: the default number format for float and double, three fraction
    // digits, so 2.71828 appears as 2.718.
    {
	fNumberFormat = NumberFormat.getInstance ();
	fNumberFormat.setGroupingUsed (false);
	setMaximumFractionDigits (3);
    }
    
    /**
     * Creates a <code>ComboControl</code> with no parameters or options
     * assigned.
     */
    public ComboControl(){
	fCombo = new EventHackedComboBox(this);
	setCustomEditor (fCombo);
    }
    
    /** 
     * Constructs a <code>ComboControl</code> with the given parameters, but
     * no options.
     * <p>
     * @param propertyName the name of the property represented by this control.
     * @param editorListener a <code>CellEditorListener</code> that should be
     * notified if editing stops.
     */
    public ComboControl(String propertyName,
			CellEditorListener editorListener){
	super (propertyName, editorListener);
	fCombo = new EventHackedComboBox(this);
	setCustomEditor (fCombo);
    }

    /**
     * Creates an <code>ComboBox</code>, and sets fCombo to
     * render using a <code>ComboCellRenderer</code>.
     */
    public ComboControl(EnumPair[] options){
	// this() builds fCombo first, because constructorHelper needs it for the renderer and the
	// model.
	this();
	constructorHelper(options);
    }

    /**
     * Creates an <code>ComboBox</code>, and sets fCombo to
     * render using a <code>ComboCellRenderer</code>.
     */
    public ComboControl(String propertyName,
			CellEditorListener editorListener,
			EnumPair[] options){
	super(propertyName, editorListener);
	fCombo = new EventHackedComboBox(this);
	setCustomEditor (fCombo);
	constructorHelper(options);
    }

    /**
     * Creates an <code>ComboControl</code>, and sets fCombo to
     * render using a <code>ComboCellRenderer</code>.
     */
    public ComboControl(String propertyName,
			CellEditorListener editorListener,
			EnumPair[] options,
			String[] iconNames){
	super(propertyName, editorListener);
	fCombo = new EventHackedComboBox(this);
	// One icon per option position. The renderer looks icons up by model index, so iconNames
	// should line up with options. A null name gives no icon.
	fIcons = new Icon[iconNames.length];
	for (int i = 0; i < iconNames.length; i++){
	    fIcons[i] = iconNames[i] == null ? null : createIcon(iconNames[i]); 
	}
	setCustomEditor (fCombo);
	constructorHelper(options);
    }

    /**
     * Splits each EnumPair into its stored value and its label. The model then holds only labels,
     * and stringToValue maps a label back.
     */
    private void constructorHelper(EnumPair[] options) {
	fCombo.setRenderer(new ComboCellRenderer(this));
	//break off the options into objects and corresponding strings
	int numOptions = options.length;
	Object[] possibleValues = new Object[numOptions];
	String[] optionLabels = new String[numOptions];
	for (int i = 0; i < numOptions; i++) {
	    possibleValues[i] = options[i].getObjectValue();
	    optionLabels[i] = options[i].getName();
	}
	//and finally set them as the combo box choices
	setOptions(possibleValues, optionLabels);
    }

	public String getName() {
		return fCombo.getName();
	}

	public void setName(String n) {
		fCombo.setName(n);
	}
	
    /**
     * Gets the <code>maximumFractionDigits</code> of this control's
     * internal <code>NumberFormat</code>. By default, this is 3.
     */
    public int getMaximumFractionDigits() {
        return fNumberFormat.getMaximumFractionDigits();
    }
    
    /**
     * Sets the <code>maximumFractionDigits</code> for this control's internal
     * <code>NumberFormat</code>. By default, this is 3.
     */
    public void setMaximumFractionDigits(int n) {
    	fNumberFormat.setMaximumFractionDigits(n);
    }
    
    /**
     * Sets options of this ComboControl. Options and optionStrings arrays
     * should have entries corresponding to one another.
     * <p>
     * If optionStrings is null, options are added to the combo box as they are.
     * <p>
     * If optionStrings is not null, options can be any Objects. For each
     * index i, fCombo will display optionStrings[i] to the user. If the user
     * selects it in the combo Box, getDisplayedValue will return options[i].
     * If setDisplayedValue is called with options[i], optionStrings[i]
     * will be displayed.
     * 
	 */	
    public void setOptions(Object[] options, String[] optionStrings) {
	
	// A new model replaces all earlier entries. When labels are given, each is registered against
	// its value, and optionStrings must be at least as long as options.
	DefaultComboBoxModel model = new DefaultComboBoxModel();
	if (optionStrings != null) {
	    for (int i = 0; i < options.length; i++) {
		putValueString(optionStrings[i], options[i]);
		model.addElement(optionStrings[i]);
	    }
	}else{
	    for (int i = 0; i < options.length; i++)
		model.addElement(options[i]);
	}
	fCombo.setModel(model);
    }
    
    /** Add support for marking changes using editing. */
    public void addEditStoppedSupport () {
		// setDisplayedValue turns action events off, so only selections not made from code reach
		// this listener.
		fCombo.addActionListener (action);
    }
    
    /**
     * Sets the displayed value without firing action events. If the given
     * Object has a registered option string, that string is selected.
     * Otherwise Float and Double values are formatted with the current
     * number format, and any other value is selected as it is.
	 * <P>
	 * If the value is {@link PropertyControl#MIXED_VALUES}, a non-editable
	 * combo box is made editable while the value is recorded and selected,
	 * and then made non-editable again.
     */
    public void setDisplayedValue(Object value) {
	// Keeps a selection made from code from looking like a user edit. Re-enabled at the end.
	fCombo.willFireActionEvents = false;
	if(value == PropertyControl.MIXED_VALUES){
	    // Either way MIXED_VALUES is recorded and selected, and a non-editable box is left
	    // non-editable.
	    if(!fCombo.isEditable()){
		fCombo.setEditable(true);
		fPrevValue = PropertyControl.MIXED_VALUES;
		fCombo.setSelectedItem(fPrevValue);
		fCombo.setEditable(false);
	    }else
		fPrevValue = PropertyControl.MIXED_VALUES; //must set for getDisplayedValue
        } else {
        	// A value with a registered label is shown by that label.
        	String s = valueToString(value);
        	if (s != null) { // Found existing string?
        		fPrevValue = s;
        	} else { // Format numeric values depending on the current number format
        		if (value instanceof Float) {
        			// Shown with the current fraction digits, so 0.12345 becomes 0.123 by default.
        			// The selected item is then a String.
        			fPrevValue = fNumberFormat.format(((Float) value).floatValue());
        		} else if (value instanceof Double) {
        			// Round the value to the maximum fraction digits set in fNumberFormat
        			fPrevValue = fNumberFormat.format(((Double) value).doubleValue());
				} else {
					fPrevValue = value; // Can not be formatted
				}
			}
		}
	// For a non-editable JComboBox, an item not in the model leaves the current selection
	// unchanged.
	fCombo.setSelectedItem(fPrevValue);
	fCombo.willFireActionEvents = true;
    }

    /**
     * Returns the value shown in the combo box. If the property is a
     * numeric type, then the value shown must be converted to a number.
     */
    public Object getDisplayedValue() {
	// Text typed into an editable box is converted by the property's primitive type name. In a
	// non-editable box the label is mapped back through stringToValue. When no conversion applies,
	// the selected item itself is returned.
	Object selectedItem = fCombo.getSelectedItem();
	Object desiredValue = null;

	if (selectedItem instanceof String){
	    if (fCombo.isEditable()){
		String valueAsString = (String) selectedItem;
		try {
			// Keep in mind that the method getPropertyType() returns a class and that
			// instance of can not be used (returns always false).
			// Use the method getName() instead and compare the string
			String typeString = getPropertyType().getName();
			if (typeString.equals("double")) {
				desiredValue = Double.valueOf(valueAsString);
			}
			else if (typeString.equals("float")) {
				desiredValue = Float.valueOf(valueAsString);
			}
			else if (typeString.equals("int")) {
				// Fractional text such as "1.5" is rejected here and reaches the parse error.
				desiredValue = Integer.valueOf(valueAsString);
			}
			else if (typeString.startsWith ("[L") && typeString.indexOf ("String") > -1) {
			    // For a String array property the typed text becomes a one-element array, so "abc"
			    // gives {"abc"}.
			    desiredValue = new String[]{valueAsString};
			}
		}
		catch (NumberFormatException nfe) {
		    // Shows an error, quietly restores the previous selection, and returns null to mean
		    // there is no value.
		    String errorMsg = MessageFormat.format(PropertyEditorResources.getBundle ().getString ("PropertyControl.error.parse"), 
							   new Object[] {valueAsString});
		    ErrorHandler.showSimpleError(errorMsg, getTopLevelAncestor ());
		    //restore the previous selection without firing an action event
		    fCombo.willFireActionEvents = false;
		    fCombo.setSelectedItem(fPrevValue);
		    fCombo.willFireActionEvents = true;
		    return null;
		}
	    }
	    else {
		//not editable, use the string value to find the property value
		desiredValue = stringToValue((String)selectedItem);
	    }
	}
	// Also reached when the type is none of those handled, or when stringToValue finds no match.
	if(desiredValue == null)
	    desiredValue = selectedItem;
	return desiredValue;
    }

	public boolean isEditable() {
		return fCombo.isEditable();
	}

	public void setEditable(boolean b) {
		fCombo.setEditable(b);
	}
	
	/**
	 * Returns the maximum number of rows that can appear in the combo box.
	 */
	public int getMaximumRowCount() {
		return fCombo.getMaximumRowCount();
	}
	
	/** Sets the maximum number of rows in the combo box.
	 * If there are more items than the number in "max", a scroll bar appears.
	 */
	public void setMaximumRowCount(int maxRowCount) {
		fCombo.setMaximumRowCount(maxRowCount);
	}
	
    /**
     * Only action events are gated. Item and property listeners still fire while
     * willFireActionEvents is false.
     */
    static class EventHackedComboBox extends MJComboBox {
		
        protected boolean willFireActionEvents;
        private final ComboControl source;
        
    	EventHackedComboBox(ComboControl source) {
    	    this.source = source;
    	    willFireActionEvents = true;
    	}
		
		protected void fireActionEvent() {
		    if (willFireActionEvents) {
			super.fireActionEvent();
		    }
		}

		
	}
    
    static class ComboCellRenderer extends BasicComboBoxRenderer{
	
    	private final ComboControl source;
    	
    	ComboCellRenderer(ComboControl source) {
    		this.source = source;
    	}
 	    
    	/**
    	 * Takes the icon of the first model entry equal to value. A null icon shows the entry's
    	 * text; otherwise the text is cleared so only the icon shows.
    	 */
    	public Component getListCellRendererComponent(JList list, Object value, int i,
    												  boolean isSelected,
    												  boolean cellHasFocus) {
    		Component comp = super.getListCellRendererComponent(list, value, i, isSelected, cellHasFocus);
    		ComboBoxModel model = source.fCombo.getModel();
    		if (source.fIcons == null) {
    			setIcon(null);
    			return comp;
    		} else {
    			for (int j = 0; j < model.getSize(); j++) {
    				// Needs non-null model entries and at least as many fIcons as entries, since j
    				// indexes both.
    				if (model.getElementAt(j).equals(value)) {
    					setIcon(source.fIcons[j]);
    					if (source.fIcons[j] == null){
    						setText(model.getElementAt(j).toString());
    						return comp;
    					} else {
    						setText(null);
    						return comp;
    					}
    				}
    			}
    		}
    		return comp;
    	}
    	
    }
    
    private ImageIcon createIcon(String name) {
		// Resolved against the plot tool resources package on the class path.
		URL url = getClass().getResource("/com/mathworks/page/plottool/resources/" + name);
		return new ImageIcon(url);
	}

}
