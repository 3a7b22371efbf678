package com.melralix.linux;

class CopyTask extends k
{

    public CopyTask(MozillaBrowserCanvas canvas)
    {
        super(canvas);
    }

  public boolean task( dh t)
  {
    if (a.b() != 0)
    {
      NativeMozillaLibrary.copy( a.b());
      return false;
    }
    return true;
    }
}
