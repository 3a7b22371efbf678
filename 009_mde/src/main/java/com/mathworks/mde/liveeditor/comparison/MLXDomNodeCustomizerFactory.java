package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizerFactory;

public class MLXDomNodeCustomizerFactory implements DOMNodeCustomizerFactory {
	
	@Override
	/** creates a new dom node customizer for the given comparison configuration and arguments */
	public DOMNodeCustomizer createCustomizer(ComparisonConfiguration configuration, ComparisonArguments arguments) {
		// Each call returns a new customizer, so line counters never carry over between
		// comparisons. The configuration and arguments are not used.
		return new MLXDomNodeCustomizer();
	}
	
}
