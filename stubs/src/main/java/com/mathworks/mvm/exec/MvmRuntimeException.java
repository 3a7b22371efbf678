// Stand-in for the engine interface of the later desktop: the unchecked error of a request that the engine could not take.
package com.mathworks.mvm.exec;

public class MvmRuntimeException extends RuntimeException {
}
