package com.mathworks.toolbox.stats;

/**
 * Formats numbers the way C's printf does for a format holding one %g conversion (optionally with a precision,
 * e.g. "%.4g"): the given number of significant digits (6 by default), trailing zeros dropped, and exponent
 * notation when the exponent is below -4 or not below the precision. Text around the conversion is kept.
 */
class PrintfFormat {

	private String fPrefix;
	private String fSuffix;
	private int fPrecision = 6;

	PrintfFormat(String format) {
		int start = format.indexOf('%');
		int end = format.indexOf('g', start);
		fPrefix = format.substring(0, start);
		fSuffix = format.substring(end + 1);
		String precision = format.substring(start + 1, end);
		if (precision.startsWith(".")) fPrecision = Math.max(1, Integer.parseInt(precision.substring(1)));
	}

	String sprintf(double x) {
		return fPrefix + formatG(x) + fSuffix;
	}

	private String formatG(double x) {
		if (Double.isNaN(x)) return "NaN";
		if (Double.isInfinite(x)) return (x > 0) ? "Inf" : "-Inf";
		if (x == 0) return "0";
		// The exponent after rounding to the precision decides the notation, so 999999.5 gives 1e+06.
		String sci = String.format(java.util.Locale.ROOT, "%." + (fPrecision - 1) + "e", x);
		int ePos = sci.indexOf('e');
		int exponent = Integer.parseInt(sci.substring(ePos + 1));
		if (exponent < -4 || exponent >= fPrecision) {
			String mantissa = stripZeros(sci.substring(0, ePos));
			return mantissa + "e" + (exponent < 0 ? "-" : "+") + (Math.abs(exponent) < 10 ? "0" : "") + Math.abs(exponent);
		}
		return stripZeros(String.format(java.util.Locale.ROOT, "%." + (fPrecision - 1 - exponent) + "f", x));
	}

	private static String stripZeros(String number) {
		if (number.indexOf('.') < 0) return number;
		number = number.replaceAll("0+$", "");
		return number.endsWith(".") ? number.substring(0, number.length() - 1) : number;
	}
}
