// Stand-in for the maker's utility library IntBuffer: a growable list of ints.
package com.mathworks.util;

public class IntBuffer {
    private int[] fData = new int[16];
    private int fLength;

    public void append(int value) {
        if (fLength == fData.length) {
            fData = java.util.Arrays.copyOf(fData, fLength * 2);
        }
        fData[fLength++] = value;
    }

    public int getAt(int index) {
        if (index >= fLength) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return fData[index];
    }

    public void setAt(int index, int value) {
        if (index >= fLength) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        fData[index] = value;
    }

    public int length() {
        return fLength;
    }
}
