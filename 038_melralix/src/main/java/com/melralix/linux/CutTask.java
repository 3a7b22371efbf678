/*
 * Control task that asks the native library to cut the current selection in the canvas's browser.
 * It returns true, to be run again, while the canvas has no native pointer.
 */
package com.melralix.linux;

class CutTask extends ControlTask
{

    public CutTask(MozillaBrowserCanvas canvas)
    {
        super(canvas);
    }

  public boolean task( TaskContext t)
  {
    if (canvas.getPointer() != 0)
    {
      NativeMozillaLibrary.cut( canvas.getPointer());
      return false;
    }
    return true;    
  }
}
