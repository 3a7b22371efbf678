package examples;

import com.mathworks.toolbox.matlab.audiovideo.AudioException;
import com.mathworks.toolbox.matlab.audiovideo.JavaAudioRecorder;

/**
 * What the engine's audiorecorder object does: make a recorder, record for a while, pause, resume, stop, and read
 * the samples in each data type. On a machine with no capture line the recorder reports that instead.
 */
public class AudioVideo {
    public static void main(String[] args) throws Exception {
        try {
            JavaAudioRecorder recorder = new JavaAudioRecorder(8000, 16, 1);
            recorder.record();
            Thread.sleep(300);
            recorder.pause();
            recorder.resume();
            Thread.sleep(300);
            recorder.stop();
            recorder.display();
            for (String type : new String[] {"double", "single", "int16", "int8", "uint8"}) {
                System.out.println(type + ": " + recorder.GetAudioData(type).getClass().getSimpleName());
            }
        } catch (AudioException e) {
            System.out.println("audiorecorder: " + e.getMessage());
        }
    }
}
