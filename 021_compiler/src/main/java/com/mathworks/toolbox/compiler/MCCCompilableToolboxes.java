/*
 * Holds one fixed list of toolbox directory names in a package-private class, as a single public
 * static array that other code in the package reads directly.
 */
package com.mathworks.toolbox.compiler;

/**
 * The names are not in alphabetical order, so code reading the array should not binary-search it
 * or expect sorted output. Entries may be nested paths, as the xpc entry shows, and these are
 * written with forward slashes whatever the platform's File.separator is.
 */
class MCCCompilableToolboxes {
    // String values are specific MATLAB directories relative to $matlabroot/toolbox
     public static final String[] compilableToolboxes =  {
                                               "aero", 
                                               "comm", 
                                               "control", 
                                               "curvefit",
                                               "daq", 
					       "database", 
                                               "datafeed", 
                                               "filterdesign", 
					       "finance", 
                                               "finderiv", 
                                               "finfixed", 
					       "fuzzy", 
                                               "rf", 
                                               "ident", 
  					       "images", 
                                               "imaq", 
                                               "instrument", 
 					       "map", 
                                               "mpc",
                                               "bioinfo", 
					       "nnet", 
					       "opc", 
					       "optim", 
                                               "pde", 
                                               "gads",   
					       "rptgen", 
                                               "rtw/targets/xpc/xpc",
					       "signal", 
                                               "splines", 
                                               "stats",
					       "vr",
                                               "wavelet",
                                               "distcomp",
                                               "geoweb",
                                               "econ"
                                                };
}
