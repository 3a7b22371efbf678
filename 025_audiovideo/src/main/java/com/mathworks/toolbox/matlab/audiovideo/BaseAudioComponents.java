package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.jmi.Matlab;

import javax.swing.Timer;

/**
 * What the audio objects share: the sample format, the sample count, the engine callbacks
 * (StartFcn, StopFcn, TimerFcn), the display properties, and error and warning reports.
 */
public class BaseAudioComponents {
    protected double sampleRate;
    protected int bitsPerSample;
    protected int numChannels;
    protected int bytesPerSampleFrame;
    protected int totalSamples;

    protected String startFunction;
    protected String stopFunction;
    protected String timerFunction;
    protected double timerPeriod = 0.05;
    protected String userData;
    protected String objectTag;
    protected int deviceID = -1;

    protected final CallerBacker startCallerBacker = new CallerBacker(true);
    protected final CallerBacker stopCallerBacker = new CallerBacker(false);
    protected CallbackThread callbackThread;

    /** Sends the StartFcn or StopFcn to the engine. */
    protected class CallerBacker {
        private final boolean fStart;

        CallerBacker(boolean start) {
            fStart = start;
        }

        public void DoCallbackNow() {
            new Matlab().evalConsoleOutput(fStart ? startFunction : stopFunction);
        }
    }

    /** Sends the TimerFcn to the engine every TimerPeriod seconds while it runs. */
    protected class CallbackThread {
        private final Timer fTimer = new Timer((int) (timerPeriod * 1000), e -> new Matlab().evalConsoleOutput(timerFunction));

        public void Start() {
            fTimer.start();
        }

        public void Stop() {
            fTimer.stop();
        }
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getNumberOfChannels() {
        return numChannels;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public double getTimerPeriod() {
        return timerPeriod;
    }

    public String getTag() {
        return objectTag;
    }

    protected void printLineOfText(String text) {
        System.out.println(text);
    }

    protected void reportError(String message) throws AudioException {
        throw new AudioException(message);
    }

    protected void reportWarning(String message) {
        new Matlab().feval("warning", new Object[] {message});
    }

    /** 8-bit samples are stored unsigned (128 is silence); flipping the top bit makes them signed. */
    protected static void unsignedToSigned(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= (byte) 0x80;
        }
    }

    /** The reverse of unsignedToSigned, for a 1-D or 2-D byte array. */
    protected static void signedToUnsigned(Object data) {
        if (data instanceof byte[][]) {
            for (byte[] row : (byte[][]) data) {
                unsignedToSigned(row);
            }
        } else {
            unsignedToSigned((byte[]) data);
        }
    }
}
