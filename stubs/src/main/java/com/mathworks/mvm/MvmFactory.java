// Stand-in for the later engine's factory: the engine of this process (see MVM).
package com.mathworks.mvm;

public final class MvmFactory {
    private MvmFactory() {
    }

    public static MVM getCurrentMVM() {
        return com.mathworks.mvm.context.MvmContext.get();
    }
}
