package com.mathworks.toolbox.nnet.nntool;

/**
 * NNTrainThread trains an NNNetworkWindow's network on a separate thread.
 *
 * Fields:
 *   window 
 *
 * Methods:
 *   NNTrainThread 
 *   void run() 
 */
class NNTrainThread extends Thread {
	NNNetworkWindow window;

	NNTrainThread(NNNetworkWindow newWindow) {
		window = newWindow;
	}

	/**
	 * window.train runs on this thread rather than the Swing event thread only when start is
	 * called; calling run directly does not.
	 */
	public void run() {
		window.train();
	}

} // END of NNTrainThread class
