/*
 * Control task that passes proxy credentials to the canvas's native browser. While the canvas has
 * no native pointer it returns true so the task can be tried again; after the native call it
 * returns false.
 */
package com.melralix.linux;

public class ProxyAuth extends ControlTask
{

  public ProxyAuth( MozillaBrowserCanvas canvas, String username1, String password1)
  {
    super( canvas);
    username = username1;
    password = password1;
  }
	
	public boolean task( TaskContext t )
	{
    if ( canvas.getPointer() != 0)
    {
      NativeMozillaLibrary.setProxyAuth( canvas.getPointer(), username, password);
    } else
    {
      return true;  
    }
		return false;
	}

	String username;

  String password;

}
