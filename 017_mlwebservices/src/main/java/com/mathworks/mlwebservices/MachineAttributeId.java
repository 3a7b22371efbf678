/*
 * Lists three machine attribute kinds, each carrying the fixed integer code that getValue returns.
 */
package com.mathworks.mlwebservices;

public enum MachineAttributeId {
    MAC_ADDRESS(328),
    DISK_SERIAL_NUMBER(329),
    IP_ADDRESS(553);

    private int fValue;

    private MachineAttributeId(int value) {
        fValue = value;
    }

    public int getValue() {
        return fValue;
    }

}
