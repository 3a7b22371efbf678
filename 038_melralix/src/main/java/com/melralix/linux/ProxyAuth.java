package com.melralix.linux;

public class ProxyAuth extends k
{

  public ProxyAuth( MozillaBrowserCanvas canvas, String username1, String password1)
  {
    super( canvas);
    username = username1;
    password = password1;
  }
	
	public boolean task( dh t )
	{
    if ( a.b() != 0)
    {
      NativeMozillaLibrary.setProxyAuth( a.b(), username, password);
    } else
    {
      return true;  
    }
		return false;
	}

	String username;

  String password;

}
