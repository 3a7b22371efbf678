// Stand-in for the maker's Swing validation extensions: told when a field's validity changes.
package com.mathworks.mwswing.validation;

public interface ValidationListener {
    void validityChanged(Validity oldValidity, Validity newValidity);
}
