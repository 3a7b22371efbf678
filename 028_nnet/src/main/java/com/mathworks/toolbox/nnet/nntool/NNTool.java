package com.mathworks.toolbox.nnet.nntool;

/**
 * NNTool global static constructor.
 */
public final class NNTool
{
	/**
	 * Return the network/data manager window of
	 * NNTool. If it doesn't exist, create it.
	 */
	protected static NNManager nnManager = null;
	/**
	 * Creates the manager on the first call and returns the same one afterwards. nnManager is read
	 * directly elsewhere and is null until this runs.
	 */
	public static NNManager getInstance() {
		if (nnManager == null)
			nnManager = new NNManager();
		return nnManager;
	}


	/**
	 * Launch and activate an instance of NNTool.
	 */
	public static void launchInstance()
	{
		NNTool.getInstance().launch();
	}
}
