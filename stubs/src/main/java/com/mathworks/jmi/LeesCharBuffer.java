// Stand-in for the numeric engine's Java interface: LeesCharBuffer, the character buffer in which the
// engine hands output text to the Command Window.
package com.mathworks.jmi;

public class LeesCharBuffer {
    private final StringBuilder fText;
    private boolean fLocked;

    public LeesCharBuffer(int initialSize, int increment) {
        fText = new StringBuilder(initialSize);
    }

    public synchronized void append(String text) {
        fText.append(text);
        fLocked = true;
    }

    public synchronized char[] getChars() {
        return fText.toString().toCharArray();
    }

    public synchronized int length() {
        return fText.length();
    }

    /** The reader is done with the text: the buffer is emptied for the next output. */
    public synchronized void releaseChars() {
        fText.setLength(0);
        fLocked = false;
    }

    public synchronized void unlock() {
        fLocked = false;
    }

    public synchronized boolean isLocked() {
        return fLocked;
    }
}
