package com.melralix.windows;

/**
 *
 * This is a sub-class of NativeTask and is meant to provided a
 * simple mechanism for getting the result back to the Java thread.
 */
abstract class ResultTask extends NativeTask
{
   /**
    * Basic constructor
    */
   public ResultTask(NativeBrowserCanvas parent)
   {
      super(parent);
   }

   /**
    * Waits for the result and returns it.
    */
   public Object getResult()
   {
      return result.get();
   }

   /* our result holder object */
   protected ResultHolder result = new ResultHolder();

   /**
    * Method for storing the value in the ResultHolder object
    */
   protected void setResult(Object value)
   {
      result.set(value);
   }
}
