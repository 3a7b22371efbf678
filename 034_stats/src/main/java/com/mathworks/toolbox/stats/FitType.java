package com.mathworks.toolbox.stats;

/**
 * One distribution the engine offers for fitting, as registered with DistributionFitting.addFitType: its real and
 * display names, the model type passed to dfittool, its parameters, the range of data it accepts and the kinds
 * of data it fits. A FittingPanel attaches the parameter panel it shows for the type to its own copy.
 */
class FitType {

	private String realName;
	private String displayName;
	private String modelType;
	private String[] parameterNames;
	private String[] parameterDescriptions;
	private boolean[] parameterRequired;
	private double lowerLimit;
	private double upperLimit;
	private boolean lowerLimitOK;
	private boolean upperLimitOK;
	private boolean integerOnly;
	private boolean censoredOK;
	private DFPanel parameterPanel;

	/**
	 * lowerLimitOK and upperLimitOK say whether data may equal the limit; integerOnly types fit integer data
	 * only, and censoredOK types accept censored data.
	 */
	FitType(String realName, String displayName, String modelType, String[] parameterNames,
			String[] parameterDescriptions, boolean[] parameterRequired, double lowerLimit, double upperLimit,
			boolean lowerLimitOK, boolean upperLimitOK, boolean integerOnly, boolean censoredOK) {
		this.realName = realName;
		this.displayName = displayName;
		this.modelType = modelType;
		this.parameterNames = parameterNames;
		this.parameterDescriptions = parameterDescriptions;
		this.parameterRequired = parameterRequired;
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
		this.lowerLimitOK = lowerLimitOK;
		this.upperLimitOK = upperLimitOK;
		this.integerOnly = integerOnly;
		this.censoredOK = censoredOK;
	}

	/**
	 * A copy without the parameter panel, which belongs to the panel that made it.
	 */
	FitType(FitType other) {
		this(other.realName, other.displayName, other.modelType, other.parameterNames,
				other.parameterDescriptions, other.parameterRequired, other.lowerLimit, other.upperLimit,
				other.lowerLimitOK, other.upperLimitOK, other.integerOnly, other.censoredOK);
	}

	String getRealName() { return realName; }

	String getDisplayName() { return displayName; }

	String getModelType() { return modelType; }

	String[] getParameterNames() { return parameterNames; }

	String[] getParameterDescriptions() { return parameterDescriptions; }

	boolean[] getParameterRequired() { return parameterRequired; }

	double getLowerLimit() { return lowerLimit; }

	double getUpperLimit() { return upperLimit; }

	boolean getLowerLimitOK() { return lowerLimitOK; }

	boolean getUpperLimitOK() { return upperLimitOK; }

	boolean getIntegerOnly() { return integerOnly; }

	boolean getCensoredOK() { return censoredOK; }

	DFPanel getParameterPanel() { return parameterPanel; }

	void setParameterPanel(DFPanel parameterPanel) { this.parameterPanel = parameterPanel; }
}
