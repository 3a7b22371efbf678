// Stand-in for the engine's context (the engine is not here): the one context of this process, which names the
// engine session whose settings are read and written; it is the engine that commands go to (see MVM).
package com.mathworks.mvm.context;

public class MvmContext extends com.mathworks.mvm.MVM {
    private static final MvmContext sContext = new MvmContext();

    public static MvmContext get() {
        return sContext;
    }
}
