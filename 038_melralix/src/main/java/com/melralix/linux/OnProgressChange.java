/*
 * Reports loading progress to the canvas's listeners as a pair of current and maximum values plus
 * the transaction id.
 */
package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/** The page's loading progressed. */
class OnProgressChange extends CanvasEvent {

	protected int progress;

	protected int maxProgress;

	protected int transactionId;

	OnProgressChange(MozillaBrowserCanvas canvas, int progress, int maxProgress, int transactionId) {
		super(canvas);
		this.progress = progress;
		this.maxProgress = maxProgress;
		this.transactionId = transactionId;
	}

	public void propogate() {
		NetworkEvent event = new NetworkEvent(canvas);
		// Both numbers travel together and unscaled: progress 30 with maximum 120 reaches
		// listeners as 30 and 120, leaving any ratio to them.
		event.setProgress(progress, maxProgress);
		event.setTransactionId(transactionId);
		canvas.fireProgressChange(event);
	}
}
