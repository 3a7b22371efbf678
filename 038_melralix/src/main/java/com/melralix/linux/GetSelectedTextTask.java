/*
 * Result task that fetches the selected text from the canvas's native browser and stores it as the
 * task result. It finishes on its first run.
 */
package com.melralix.linux;

final class GetSelectedTextTask extends ResultTask
{

  GetSelectedTextTask(MozillaBrowserCanvas ownerCanvas, MozillaBrowserCanvas canvas){
    super(canvas);
    owner = ownerCanvas;
  }

  public boolean task(TaskContext t)
  {
    setResult(NativeMozillaLibrary.getSelectedText(canvas.getPointer()));
    return false;
  }

  final MozillaBrowserCanvas owner;
}
