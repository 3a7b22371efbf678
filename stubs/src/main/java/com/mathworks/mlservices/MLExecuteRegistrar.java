// Stand-in for the maker's desktop service registry: MLExecuteRegistrar, hands out the registered MLExecute.
package com.mathworks.mlservices;

public interface MLExecuteRegistrar {
    MLExecute getMLExecute();
}
