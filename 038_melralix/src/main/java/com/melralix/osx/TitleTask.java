package com.melralix.osx;

/**
 * queued task to return the title of the page 
 *
 */
class TitleTask extends ResultTask
{
	/**
	 * create a new title task
	 * @param canvas the native mozilla browser canvas
	 * @param inEventQueue passed on to the base task
	 */
	public TitleTask(NativeBrowserCanvas canvas, boolean inEventQueue)
	{
		super(canvas, inEventQueue);
	}
	
	/**
	 * perform this task
	 * @return true if the task is re-entrant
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
			if(canvas.getBrowserType().equals(decode(""))) {
				NativeMozillaLibrary.getTitle(canvas.a(), result);
				if (flag == 0) 
					return false;				
			}
			NativeMozillaLibrary.getTitleSafari(canvas.a(), result);
			if (flag == 0)
				return false;								
		}
		canvas.sendMessage(1040, result);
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
                k = 61;
                break;

            case 1: // '\001'
                k = 93;
                break;

            case 2: // '\002'
                k = 16;
                break;

            case 3: // '\003'
                k = 14;
                break;

            default:
                k = 53;
                break;
            }
            ac[_tmp] = (char)(c ^ k);
        }

        return new String(ac);
    }
}
