package com.melralix.osx;

/**
 * Queued event that calls the native return method and passes its result on
 *
 */
class ReturnMethodTask extends ResultTask
{
	/**
	 * Arguments to pass to the native method
	 */
	Object[] args=new Object[3];
	
	/**
	 * Create a new return method task
	 * @param canvas owning MozillaBrowserCanvas
	 * @param jpegOrder first native argument, passed as 1 or 0
	 * @param returnImage second native argument, passed as 1 or 0
	 * @param inEventQueue passed on to the base task
	 */
	public ReturnMethodTask(NativeBrowserCanvas canvas, boolean jpegOrder, boolean returnImage, boolean inEventQueue)
	{
		super(canvas, inEventQueue);
		args[0]=new Integer(jpegOrder?1:0);
		args[1]=new Integer(returnImage?1:0);
		args[2]=result;
	}
	
	/**
	 * Perform this task
	 * @return true if the task wants to re-enter the event queue
	 */
	public boolean task()
	{
		if (canvas.b() == 0)
		{
			setResult("");
			return false;
		}
		if (inEventQueue)
		{
			NativeMozillaLibrary.getReturnMethod(canvas, 400, args);
			if (NativeMozillaLibrary.branchSwitch == 0)
				return false;
		}
		canvas.sendMessage(400, args);
		return false;
	}
}
