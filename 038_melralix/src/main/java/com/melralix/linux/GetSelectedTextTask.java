package com.melralix.linux;

final class GetSelectedTextTask extends l
{

  GetSelectedTextTask(MozillaBrowserCanvas ownerCanvas, MozillaBrowserCanvas canvas){
    super(canvas);
    owner = ownerCanvas;
  }

  public boolean task(dh t)
  {
    setResult(NativeMozillaLibrary.getSelectedText(a.b()));
    return false;
  }

  final MozillaBrowserCanvas owner;
}
