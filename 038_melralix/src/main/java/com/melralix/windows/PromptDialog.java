package com.melralix.windows;

import com.melralix.event.PromptEvent;

/**
 * Simple class designed to abstract the prompt dialog code.
 * 
 */
public class PromptDialog extends CanvasEventTask
{
   protected ResultHolder result;
   protected PromptEvent event;
   protected int dlgType;
   
   /** 
    * Basic constructor
    */
   public PromptDialog(NativeBrowserCanvas parent, int type)
   {
      super(parent);
      
      // create event used to store dialog options
      event = new PromptEvent(parent, type);
      result = new ResultHolder();
   }
   /**
    * Passes the prompt event to the canvas and stores the outcome.
    */
   public void propogate()
   {
      // call out to prompt propogator to handle button clicks.
      boolean success = canvas.promptOnPromptDialogPropogator(event);

      // notify waiting thread of the outcome.
      setResult(new Integer(success ? 1 : 0));
   }
   /**
    * Waits for the result and returns it.
    */
   public Object getResult()
   {
      Object value = result.get();
      // the holder is released once the result has been read
      result = null;
      return value;
   }
   /* 
    * Stores the result in the result holder
    */
   protected void setResult(Object value)
   {
      result.set(value);
   }

}
