package com.melralix.windows;

/**
 *
 * A synchronized object for storing the result.
 * The result can be set only once; readers wait until it is set.
 */
class ResultHolder
{
   /**
    * Basic constructor
    */
   public ResultHolder()
   {
   }
   /**
    * Synchronized method for setting the return value
    */
   public synchronized void set(Object value)
   {
      if (noResult)
      {
         // since this is a one shot event object
         //    we only want to set it once.
         result = value;
         noResult = false;
         // notify waiting thread there's a value.
         notify();
      }
   }
   /**
    * Synchronized method for getting the result
    */
   public synchronized Object get()
   {
      while (noResult)
      {
         try
         {
            wait(WAIT_TIME);
         }
         catch (InterruptedException ie)
         {
         }
      }
		
      return result;
   }
	
   /**
    * Time we'll loop on the wait()
    */
   protected final int WAIT_TIME = 10;
   /**
    * The synchronized result
    */
   protected Object result = null;
   /**
    * Flag indicating if the set() method has been called yet.
    */
   protected boolean noResult = true;
}
