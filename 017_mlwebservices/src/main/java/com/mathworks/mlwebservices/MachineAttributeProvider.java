package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

/**
 * Supplies the host ids an activation is locked to.
 */
public interface MachineAttributeProvider {

    MWAMachineAttribute[] getMachineAttributes();
}
