/*
 * Result task that asks the native library for the list of certificate names; the result stays
 * null without a native pointer.
 */
package com.melralix.linux;

public class GetCertificateNameList extends ResultTask {
	public GetCertificateNameList(MozillaBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task(TaskContext ctx) {
		String[] strList = null;
		if (canvas.getPointer() != 0) {	
			strList = NativeMozillaLibrary.getCertificateNameList();
		}
		setResult(strList);
		return false;
	}
}
