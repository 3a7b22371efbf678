package com.melralix.event;

/**
 * <p>This is an adapter class for receiving DOM events. Extend this class to
 * listen to DOM and/or AJAX events like button clicks or radio checks on the
 * page.</p> 
 * 
 * <p>Use the <code>addDOMListener</code> and <code>removeDOMListener</code> methods 
 * to add and remove DOM event listeners from an <code>IBrowserCanvas</code> object
 * <br>
 * 
 * EXAMPLE:<br>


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
public abstract class DOMAdapter implements DOMListener
{

    public DOMAdapter() {

    }

    public void onDropdownChanged(DOMEvent event) {

    }

    public void onCheckBoxChecked(DOMEvent event) {

    }

    public void onCheckBoxUnchecked(DOMEvent event) {

    }

    public void onRadioSelected(DOMEvent event) {

    }

    public void onInputTextChanged(DOMEvent event) {

    }

    public void onButtonClicked(DOMEvent event) {

    }

}
