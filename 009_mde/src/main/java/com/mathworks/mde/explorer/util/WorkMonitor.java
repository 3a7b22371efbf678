/*
 * Tracks running work items and notifies listeners on the event thread when that set changes.
 * startTask registers a task and, one second later, fires a change only if the task is still
 * running, so short tasks announce just their finish. finished removes the task and always fires.
 * Listeners such as the wait-cursor hook read isBusy, getLatestTask or shouldUseWaitCursor.
 */
package com.mathworks.mde.explorer.util;

import com.mathworks.mwswing.MJUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class WorkMonitor
{
    private final List<Task> fTasks = new Vector<Task>();
    private final List<ChangeListener> fListeners = new Vector<ChangeListener>();
    
    /**
     * Timer delay in milliseconds before a still-running task is announced.
     */
    private static final int LONG_WORK_ITEM_MIN = 1000; 
    
    public Task startTask(String name) {
        return startTask(name, false);
    }
    
    public Task startTask(final String argDisplayName, final boolean argUseWaitCursor) {
        final Task result = new Task() {
            public String getDisplayName() {
                return argDisplayName;
            }
            
            public void finished() {
                // Removal matches this task by identity. Calling finished twice fires two changes,
                // though the second one removes nothing.
                fTasks.remove(this);
                fireChange();
            }

            public boolean shouldUseWaitCursor() {
                return argUseWaitCursor;
            }
        };
        
        fTasks.add(result);
        
        // A task finishing within 1000 ms fires only its finish change. One still running when the
        // timer ends fires an extra change while it runs.
        Timer delay = new Timer(LONG_WORK_ITEM_MIN, new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                if (fTasks.contains(result)) {
                    fireChange();
                }
            }
        });
        
        delay.setRepeats(false);
        delay.start();
        
        return result;
    }
    
    /**
     * Newest unfinished task, or null when nothing is running.
     */
    public Task getLatestTask() {
        synchronized (fTasks) {
            if (fTasks.size() == 0) {
                return null;
            } else {
                return fTasks.get(fTasks.size() - 1);
            }
        }
    }
    
    public List<Task> getTasks() {
        // Returns a snapshot, so callers can iterate it while tasks start and finish.
        return new Vector<Task>(fTasks);
    }
    
    public boolean isBusy() {
        return fTasks.size() > 0; 
    }
    
    public boolean shouldUseWaitCursor() {
        List<Task> tasks = new Vector<Task>(fTasks);
        
        for (Task task: tasks) {
            if (task.shouldUseWaitCursor()) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Shows the wait cursor over the component while a task that asks for it is running.
     */
    public void registerComponentForWaitCursor(final java.awt.Component argComponent) {
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // A null cursor makes the component show its parent's cursor again.
                argComponent.setCursor(shouldUseWaitCursor()
                        ? java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR) : null);
            }
        });
    }

    public void addChangeListener(ChangeListener argListener) {
        fListeners.add(argListener);
    }
    
    public void removeChangeListener(ChangeListener argListener) {
        fListeners.remove(argListener);
    }
    
    private void fireChange() {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run() {
                // The copy lets a listener add or remove listeners during notification without
                // disturbing the loop.
                List<ChangeListener> listeners = new Vector<ChangeListener>(fListeners);
                for (ChangeListener listener: listeners) {
                    listener.stateChanged(new ChangeEvent(this));
                }
            }
        });
    }
    
    public interface Task
    {
        public void finished();
        
        public String getDisplayName();
        
        public boolean shouldUseWaitCursor();
    }
}
