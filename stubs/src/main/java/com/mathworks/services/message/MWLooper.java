// Stand-in for the maker's message service MWLooper: a named thread that delivers the messages posted to
// it to its handlers (to the message's own handler when it names one).
package com.mathworks.services.message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MWLooper {
    private final String fName;
    private final List<MWHandler> fHandlers = new CopyOnWriteArrayList<MWHandler>();
    private final ExecutorService fThread;

    public MWLooper(String name) {
        fName = name;
        fThread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    public String getName() {
        return fName;
    }

    public void addHandler(MWHandler handler) {
        fHandlers.add(handler);
    }

    public void post(final MWMessage msg) {
        fThread.execute(() -> {
            if (msg.getHandler() != null) {
                msg.getHandler().messageReceived(msg);
            } else {
                for (MWHandler h : fHandlers) {
                    h.messageReceived(msg);
                }
            }
        });
    }
}
