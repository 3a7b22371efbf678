package com.mathworks.toolbox.instrument;

/**
 * An instrument object whose data arrives without a read request: the Poller calls poll(),
 * which moves what the hardware holds into the input buffer.
 */
public abstract class InstrumentAsync extends Instrument
{
    /** Cleared by a read that found nothing, so the poll moves on to the next object. */
    private boolean completedAction = true;

    protected void setCompletedAction(boolean completedAction)
    {
        this.completedAction = completedAction;
    }

    /** Reads while the object has room and the hardware has data, at most 64 reads a poll. */
    void poll()
    {
        for (int reads = 0; (reads < 64) && (status == 1); reads++)
        {
            setCompletedAction(true);
            if (!okToPollRead())
            {
                return;
            }
            byte[] data = readAsynchronousDataFromHardware(inputBufferSize - getBytesAvailable());
            if ((data != null) && (data.length > 0))
            {
                putDataInputBuffer(data, data.length, null);
            }
            if (!completedAction)
            {
                return;
            }
        }
    }

    protected boolean okToPollRead()
    {
        return false;
    }

    protected byte[] readAsynchronousDataFromHardware(int count)
    {
        return null;
    }

    protected void putDataInputBuffer(byte[] data, int length, Object info)
    {
        inputBuffer.addData(data, 0, info, 0, length);
    }
}
