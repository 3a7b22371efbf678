/*
 * Result task that reads the total, visible and position values of both scroll bars from the
 * native browser and packs them into a ScrollBarInfo.
 */
package com.melralix.linux;

import com.melralix.ScrollBarInfo;

public class GetScrollBars extends ResultTask {
	public GetScrollBars(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext ctx) {
		if (canvas.getPointer() != 0) {	
			int totalY = NativeMozillaLibrary.getScrollBarTotalHeight(canvas.getPointer());
			int visY = NativeMozillaLibrary.getScrollBarCurrentHeight(canvas.getPointer());
			int posY = NativeMozillaLibrary.getScrollBarYPos(canvas.getPointer());
			int totalX = NativeMozillaLibrary.getScrollBarTotalWidth(canvas.getPointer());
			int visX = NativeMozillaLibrary.getScrollBarCurrentWidth(canvas.getPointer());
			int posX = NativeMozillaLibrary.getScrollBarXPos(canvas.getPointer());
			// ScrollBarInfo receives the vertical values first (total, visible, position), then
			// the horizontal ones in the same order. Reordering these arguments would swap the
			// axes.
			setResult(new ScrollBarInfo(totalY, visY, posY, totalX, visX, posX));
		} else {
			// Null without a native pointer; false means the task never repeats.
			setResult(null);
		}
		return false;
	}
}
