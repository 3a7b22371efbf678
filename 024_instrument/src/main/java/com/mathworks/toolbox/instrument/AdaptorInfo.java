package com.mathworks.toolbox.instrument;

/** The VISA vendors and the base names of their libraries, index-aligned. */
public class AdaptorInfo
{
    public static final String[] VISA_ADAPTORS = {"visaagilent", "visani", "visatek"};
    public static final String[] VISA_VENDORS = {"agilent", "ni", "tek"};
}
