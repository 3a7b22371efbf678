/*
 * One-shot, thread-safe slot through which a task hands a result to a waiting thread. Only the
 * first set is kept, and it wakes one waiter. get blocks in 20-millisecond waits until a value has
 * been set.
 */
package com.melralix.linux;

public class ResultHolder
{
    
    protected final int WAIT_TIME = 20;
    
    public ResultHolder()
    {
        result = null;
        noResult = true;
    }

    public synchronized void set( Object result1)
    {
        // Once a value is stored, later calls are ignored, so even a null result counts as set.
        if ( noResult)
        {
            result = result1;
            noResult = false;
            notify();
      }
    }

    public synchronized Object get()
    {
      // polls until a result has been set; waits once first unless the flag is clear
      boolean flag = MozillaBrowserCanvas.p == 0;
      while (!flag || noResult)
      {
        try
        {
          // With a timed wait, a missed notify costs at most 20 ms before noResult is checked
          // again. Interrupts are swallowed, so get cannot return early.
          wait( WAIT_TIME);
        }
        catch ( InterruptedException interruptedexception )
        {
        }
        flag = true;
      }
      return result;
    }

    public boolean noResult()
    {
        return noResult;
    }

    protected Object result;
    protected boolean noResult;
}
