/*
 * Tasks scheduled from any thread run in turns on this queue's thread, roughly every 2 ms.
 * stopControlQueue lets the current turn finish, then ends the loop and fills each stop holder
 * with Boolean.TRUE.
 */
package com.melralix.osx;

import com.melralix.linux.ResultHolder;

import java.util.Vector;

/** Runs the calls to the native browser one after another on its own thread. */
public class ControlQueue extends Thread {

	protected Vector tasks = new Vector();

	protected volatile boolean running = true;

	protected Vector stopHolders = new Vector();

	public void schedule(ControlTask task) {
		synchronized (tasks) {
			tasks.add(task);
		}
	}

	public void stopControlQueue(ResultHolder holder) {
		stopHolders.add(holder);
		running = false;
	}

	public void run() {
		while (running) {
			Vector turn;
			synchronized (tasks) {
				// Copying and clearing under the lock lets other threads keep scheduling while
				// this turn runs.
				turn = new Vector(tasks);
				tasks.clear();
			}
			for (int i = 0; i < turn.size(); i++) {
				ControlTask task = (ControlTask) turn.elementAt(i);
				if (task.task()) {
					// A task that returns true goes back on the list, so it is retried every turn
					// until it finishes.
					schedule(task);
				}
			}
			try {
				sleep(2);
			} catch (InterruptedException e) {
			}
		}
		for (int i = 0; i < stopHolders.size(); i++) {
			((ResultHolder) stopHolders.elementAt(i)).set(Boolean.TRUE);
		}
	}
}
