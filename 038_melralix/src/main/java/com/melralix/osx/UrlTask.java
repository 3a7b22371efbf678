package com.melralix.osx;

/**
 * Queued event to allow our component to query for the browser's current url
 * Request URL
 *
 */
class UrlTask extends ResultTask
{
	
	/**
	 * Create a new Queued URL Task
	 * @param canvas owning MozillaBrowserCanvas
	 * @param inEventQueue not used
	 */
	public UrlTask(NativeBrowserCanvas canvas, boolean inEventQueue)
	{
		super(canvas, true);
	}

	/**
	 * Perform this Task
	 * @return true if the task wants to re-enter
	 */
	public boolean task()
	{
		int flag = NativeMozillaLibrary.branchSwitch;
		if (canvas.b() == 0)
		{
			setResult("");
			return false;
		}
		if (inEventQueue)
		{
			//use these method when safari compenent is not used 
			if(canvas.getBrowserType().equals(decode("")))
			{
				NativeMozillaLibrary.getUrl(canvas.a(), result);
				if (flag == 0) 
					return false;
			}
			//use this method to get URL from safari component
			NativeMozillaLibrary.getUrlSafari(canvas.a(), result);
			if (flag == 0)
				return false;			
		}
		canvas.sendMessage(1000, result);
		return false;
	}
	
	private static String decode(String a)
    {
        char ac[] = a.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int _tmp = j;
            char c = ac[_tmp];
            int k;
            switch(j % 5)
            {
            case 0: // '\0'
                k = 15;
                break;

            case 1: // '\001'
                k = 61;
                break;

            case 2: // '\002'
                k = 30;
                break;

            case 3: // '\003'
                k = 99;
                break;

            default:
                k = 59;
                break;
            }
            ac[_tmp] = (char)(c ^ k);
        }

        return new String(ac);
    }
}
