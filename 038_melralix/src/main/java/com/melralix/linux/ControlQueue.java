package com.melralix.linux;

import java.util.Iterator;
import java.util.Vector;

public class ControlQueue extends Thread {
	protected static final int WAIT_TIME = 2;
	protected volatile boolean stillShouldRun = true;
	protected Vector controls;
	private TaskContext context = new TaskContext();
	protected Vector stopResultHolders = new Vector();
	protected boolean lockedDown = false;

	public synchronized void lockDown() {
	}
	
	public synchronized void releaseLockDown() {
		lockedDown = false;
	}
	
	/**
	 * Create a new <code>ControlQueue</code>. The queue is used to serialize
	 * any control to the Mozilla engine (so threading won't be an issue).
	 */
	public ControlQueue() {
		super(decode(""));
		controls = new Vector();
	}

	/**
	 * Stops this thread.
	 */
	public void stopControlQueue(ResultHolder holder) {
		stopResultHolders.add(holder);
		stillShouldRun = false;
	}

	/**
	 * Schedule a <code>ControlTask</code> to be run in this
	 * control queue thread.
	 */
	public void schedule(ControlTask task) {
		String name = Thread.currentThread().getName();
		if (decode("").equals(name) || lockedDown) {
			if (task.task(context)) {
				synchronized (controls) {
					controls.add(task);
				}
			}
		} else {
			synchronized (controls) {
				controls.add(task);
			}
		}
	}

	/**
	 * <i>Do not invoke this method</i>. To start this thread, invoke the <code>start</code>
	 * method on the thread object.
	 * @see Thread#run
	 */
	public void run() {
		while (stillShouldRun) {
			Vector runTasks = null;
			synchronized (controls) {
				runTasks = new Vector(controls);
				controls.clear();
			}
			
			context = new TaskContext();
			Vector doRunAgain = new Vector();
			Iterator it = runTasks.iterator();
			while (it.hasNext()) {
				ControlTask task = (ControlTask)it.next();
				if (task.task(context)) {
					doRunAgain.add(task);
				}
			}
			
			synchronized (controls) {
				controls.addAll(doRunAgain);
			}

			try {
				sleep(WAIT_TIME);
			} catch (InterruptedException e) {
			}
		}
		// the holders are only set once the loop has ended, so a caller
		// waiting on one knows the queue has stopped
		synchronized (stopResultHolders) {
			for (int i = 0; i < stopResultHolders.size(); i++) {
				((ResultHolder)stopResultHolders.elementAt(i)).set(decode(""));
			}
		}
	}
	
	private static String decode(String s) {
		final char[] buffer = s.toCharArray();
		
		int count = buffer.length;
		for(int i = 0;i < count;++i) {
			int j = i;
			char c = buffer[j];
			switch(i%5) {
				case 0:
					c ^= 'G';
					break;
				case 1:
					c ^= ';';
					break;
				case 2:
					c ^= 'p';
					break;
				case 3:
					c ^= 'o';
					break;
				case 4:
					c ^= 0x14;
					break;
			}
			buffer[j] = c;
		}
		
		return new String(buffer);
	}
}
