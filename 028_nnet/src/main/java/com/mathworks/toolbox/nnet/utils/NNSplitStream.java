package com.mathworks.toolbox.nnet.utils;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Copies each written byte to every stream in the list, starting one new thread per byte.
 */
public class NNSplitStream extends OutputStream implements Runnable
{
    private static final char NULL_CHAR = 0;

/**
 * Vector of PrintStreams to publish characters to.
 */

Vector<PrintStream> streams = new Vector<PrintStream>();

/**
 * Vector of waiting threads, waiting to publish characters.
 */

Vector waitingThreads = new Vector();

/**
 * The last parameter character not yet published.
 */

int paramChar = NULL_CHAR;

/**
 * True while a started thread has not yet published paramChar.
 */

private volatile boolean pending = false;

/**
 * Constructor.
 * @param streams The streams to publish to.
 */

public NNSplitStream(PrintStream... streams)
{
for (int i=0; i<streams.length; ++i)
this.streams.addElement( streams[i] );
}

/**
 * Write an input character.
 */

public synchronized void write(int paramChar)
{
// Waits until the thread started for the previous byte has written it and reset paramChar.
while (pending)
{
Thread.yield();
}
this.paramChar = paramChar;
pending = true;
new Thread(this).start();
}

/**
 * Runnable to write a character.
 */

public void run()
{
// Streams are written last to first.
for (int i=streams.size()-1; i>=0; --i)
{
PrintStream stream = streams.elementAt(i);
stream.write(paramChar);
}
// Clearing the pending flag lets the next write call proceed.
paramChar = NULL_CHAR;
pending = false;
}

}
