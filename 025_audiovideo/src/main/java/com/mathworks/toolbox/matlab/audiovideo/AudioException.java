package com.mathworks.toolbox.matlab.audiovideo;

/**
 * An error of an audio object, with the message that the engine shows.
 */
public class AudioException extends Exception {
    public AudioException(String message) {
        super(message);
    }
}
