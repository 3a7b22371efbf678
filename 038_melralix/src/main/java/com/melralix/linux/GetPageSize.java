package com.melralix.linux;

import java.awt.Dimension;

public class GetPageSize extends ResultTask {
	public GetPageSize(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext ctx) {
		if (canvas.getHandle() != 0) {	
			int height = NativeMozillaLibrary.getScrollBarTotalHeight(canvas.getHandle());
			int width = NativeMozillaLibrary.getScrollBarTotalWidth(canvas.getHandle());
			setResult(new Dimension(width, height));
		} else {
			setResult(null);
		}
		return false;
	}
}
