/*
 * Keeps a shared list of asynchronous objects and one background thread that calls poll() on each
 * in turn, sleeping 5 ms between passes; addInstrument starts that thread on first use.
 */
package com.mathworks.toolbox.instrument;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Polls the open asynchronous objects for incoming data on one thread, every few milliseconds. */
public class Poller
{
    /**
     * Copy-on-write, so the loop walks a snapshot while other threads add or remove objects
     * without locking.
     */
    private static final List<InstrumentAsync> INSTRUMENTS = new CopyOnWriteArrayList<InstrumentAsync>();
    private static Thread thread = null;

    public static synchronized void addInstrument(InstrumentAsync instrument)
    {
        if (!INSTRUMENTS.contains(instrument))
        {
            INSTRUMENTS.add(instrument);
        }
        if (thread == null)
        {
            thread = new Thread(Poller::run, "Instrument poller");
            // Daemon, so it never keeps the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    public static void removeInstrument(InstrumentAsync instrument)
    {
        INSTRUMENTS.remove(instrument);
    }

    private static void run()
    {
        while (true)
        {
            for (InstrumentAsync instrument : INSTRUMENTS)
            {
                instrument.poll();
            }
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                // An interrupt during the sleep ends polling.
                return;
            }
        }
    }
}
