package com.mathworks.toolbox.instrument;

/** An asynchronous object that reads either all the time or only on request. */
public abstract class InstrumentAsyncContinuous extends InstrumentAsync
{
    public static final String[] RA_MODES = {"continuous", "manual"};

    /** 0 continuous, 1 manual. */
    protected int readAsyncMode = 0;
    /** Bytes still wanted by a manual asynchronous read. */
    protected int readAsyncCount = 0;
}
