package com.mathworks.toolbox.simulink.sfunbuilder;

import com.mathworks.widgets.text.cplusplus.CCKit;

class SfunBuilderDefaultCPPKit extends CCKit {

	@Override
	public String getContentType() {

		// Reports the C++ MIME type in place of the one inherited from CCKit.
		return "text/x-c++";
	}
}
