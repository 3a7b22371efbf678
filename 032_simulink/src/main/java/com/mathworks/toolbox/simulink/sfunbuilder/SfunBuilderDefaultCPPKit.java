package com.mathworks.toolbox.simulink.sfunbuilder;

import com.mathworks.widgets.text.ccode.CPPKit;

class SfunBuilderDefaultCPPKit extends CPPKit {

	@Override
	public String getContentType() {

		// Reports the C++ MIME type in place of the one inherited from CPPKit.
		return "text/x-c++";
	}
}
