/*
 * Checks that JavaAudioRecorder cannot be built when the system has no capture line for 8 kHz,
 * 16-bit, mono, signed, big-endian audio, and that it fails with an AudioException whose message
 * mentions "not supported". assumeFalse skips the test on machines that do have such a line.
 */
package com.mathworks.toolbox.matlab.audiovideo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

import org.junit.Test;

public class JavaAudioRecorderTest {

    @Test
    public void recorderWithoutCaptureLineReportsUnsupportedFormat() {
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, true);
        assumeFalse(AudioSystem.isLineSupported(new DataLine.Info(TargetDataLine.class, format)));
        try {
            new JavaAudioRecorder(8000, 16, 1);
            // Reached only if the constructor returns normally.
            throw new AssertionError("a recorder was made with no capture line");
        } catch (AudioException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not supported"));
        }
    }
}
