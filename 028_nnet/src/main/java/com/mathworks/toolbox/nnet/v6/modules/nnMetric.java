/*
 * Describes a performance metric for display: its name, a short abbreviation, an icon, a tooltip
 * and a longer description. Three shared instances cover squared error, regression R and percent
 * misclassification.
 */
package com.mathworks.toolbox.nnet.v6.modules;

import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;

public class nnMetric
{
    public final String name;
    public final String abbreviation;
    public final nnIcon icon;
    public final String tip;
    public final String description;
    
    /**
     * All fields are final and set only here, so each metric is immutable once built. The
     * constructor is public, so code elsewhere can create more metrics alongside the shared ones.
     */
    public nnMetric(String name, String abbreviation, nnIcon icon, String tip, String description)
    {
        this.name = name;
	this.abbreviation = abbreviation;
	this.icon = icon;
	this.tip = tip;
	this.description = description;
    }
    
    public static final nnMetric MSE = new nnMetric(
        "Mean Squared Error",
	"MSE",
	nnIcons.Performance,
	"Average squared difference between output and target.",
	"Mean Squared Error is the average squared difference" +
	" between outputs and targets. Lower values are better." +
	" Zero means no error."
	);

    /**
     * This is a metric constant; nnPlot declares its own separate Regression constant for the
     * plot.
     */
    public static final nnMetric Regression = new nnMetric(
        "Regression",
	"R",
	nnIcons.Regression,
	"Correlation between outputs and targets.",
	"Regression R Values measure the correlation between" +
	" outputs and targets. An R value of 1 means a close relationship," +
	" 0 a random relationship."
	);
	
    public static final nnMetric PercentError = new nnMetric(
        "Percent Error",
	"%E",
	nnIcons.PercentError,
	"Fraction of samples misclassified.",
	"Percent Error "+
	" indicates the fraction of samples which are misclassified." +
	" A value of 0 means no misclassifications, 100 indicates maximum misclassifications."
	);
}
