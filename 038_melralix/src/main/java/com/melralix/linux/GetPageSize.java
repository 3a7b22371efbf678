/*
 * Result task that reports the full scrollable page size as a Dimension built from the native
 * scroll bar totals. The result is null without a native pointer.
 */
package com.melralix.linux;

import java.awt.Dimension;

public class GetPageSize extends ResultTask {
	public GetPageSize(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext ctx) {
		if (canvas.getPointer() != 0) {	
			int height = NativeMozillaLibrary.getScrollBarTotalHeight(canvas.getPointer());
			int width = NativeMozillaLibrary.getScrollBarTotalWidth(canvas.getPointer());
			// Dimension takes width first, even though height is read first.
			setResult(new Dimension(width, height));
		} else {
			setResult(null);
		}
		return false;
	}
}
