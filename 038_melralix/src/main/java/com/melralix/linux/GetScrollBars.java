package com.melralix.linux;

import com.melralix.ScrollBarInfo;

public class GetScrollBars extends ResultTask {
	public GetScrollBars(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext ctx) {
		if (canvas.getHandle() != 0) {	
			int totalY = NativeMozillaLibrary.getScrollBarTotalHeight(canvas.getHandle());
			int visY = NativeMozillaLibrary.getScrollBarCurrentHeight(canvas.getHandle());
			int posY = NativeMozillaLibrary.getScrollBarYPos(canvas.getHandle());
			int totalX = NativeMozillaLibrary.getScrollBarTotalWidth(canvas.getHandle());
			int visX = NativeMozillaLibrary.getScrollBarCurrentWidth(canvas.getHandle());
			int posX = NativeMozillaLibrary.getScrollBarXPos(canvas.getHandle());
			setResult(new ScrollBarInfo(totalY, visY, posY, totalX, visX, posX));
		} else {
			setResult(null);
		}
		return false;
	}
}
