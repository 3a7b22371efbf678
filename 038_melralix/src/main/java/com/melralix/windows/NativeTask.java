package com.melralix.windows;

/**
 *
 * A task class used by the native listener threads.
 */
abstract class NativeTask
{
   /**
    * Basic constructor
    */
   public NativeTask(NativeBrowserCanvas parent)
   {
      canvas = parent;
   }
   /**
    * Returns the class name of this task
    */
   public String getName()
   {
      return this.getClass().getName();
   }
   /**
    * Abstracted function which performs the task.
    * @return boolean representing successful message processing.
    */
   public abstract boolean task();

   /* our main instance of the browser */
   NativeBrowserCanvas canvas;
}
// EOF
