// Stand-in for the browser host that runs the HTML renderer (the renderer's own classes are
// absent): it runs tasks on the AWT event thread.
package ice.storm;

import java.awt.EventQueue;

import javax.swing.Timer;

public class Storm {

    public boolean isEventThread() {
        return EventQueue.isDispatchThread();
    }

    /** Runs the task once on the event thread, delay milliseconds from now. */
    public void runOnEventThreadLater(Runnable task, long delay) {
        Timer timer = new Timer((int) delay, e -> task.run());
        timer.setRepeats(false);
        timer.start();
    }
}
