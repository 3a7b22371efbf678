package com.melralix.event;

import java.util.EventListener;

/**
 * <p>This class should be implemented by the developer in order to 
 * listen for DOM events. It must be added/removed to a <code>IBrowserCanvas</code>
 * object using the <code>addDOMListener</code> and <code>removeDOMListener</code>
 * methods.
 * <br>
 * 
 * EXAMPLE:<br>
 * 
 * 
<pre> 
nbc.addDOMListener(new DOMAdapter()
{
   public void onButtonClicked(DOMEvent event)
   {
        System.out.println("User clicked on button (id="+event.getID()+"). -- new value="+event.getNewValue());
   }
});

</pre>
*/
public interface DOMListener extends EventListener
{  

    
    /**
     * This event is called anytime a dropdown form field is changed by the user.
     * 
     * @param event DOMEvent describing the dropdown box
     * @see DOMEvent
     */
    public void onDropdownChanged (DOMEvent event);
    

    /**
     * This event is called anytime a form check box is checked by the user.
     * 
     * @param event a DOMEvent describing the check box
     * @see DOMEvent
     */
    public void onCheckBoxChecked (DOMEvent event);
    
    /**
     * This event is called anytime a form check box is un-checked by the user.
     * 
     * @param event a DOMEvent describing the check box
     * @see DOMEvent
     */
    public void onCheckBoxUnchecked (DOMEvent event);


    /**
     * This event is called anytime a radio button is selected by the user.
     * 
     * @param event a DOMEvent describing the radio button
     * @see DOMEvent
     */
     public void onRadioSelected (DOMEvent event);

    
    /**
     * This event is called anytime a form text field is changed by the user.
     * 
     * @param event a DOMEvent describing the text field
     * @see DOMEvent
     */
    public void onInputTextChanged (DOMEvent event);
    
    /**
     * This event is called anytime a form button is clicked by the user.
     * 
     * @param event a DOMEvent describing the button
     * @see DOMEvent
     */
    public void onButtonClicked (DOMEvent event);
    
    
}
