package com.melralix.linux;

class CutTask extends k
{

    public CutTask(MozillaBrowserCanvas canvas)
    {
        super(canvas);
    }

  public boolean task( dh t)
  {
    if (a.b() != 0)
    {
      NativeMozillaLibrary.cut( a.b());
      return false;
    }
    return true;    
  }
}
