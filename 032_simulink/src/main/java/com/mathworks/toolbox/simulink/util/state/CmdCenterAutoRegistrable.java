package com.mathworks.toolbox.simulink.util.state;

/**
 * A command panel that registers its command sources with its command center when it is given one, and
 * unregisters them from the center it leaves.
 */
public interface CmdCenterAutoRegistrable {
    void registerCommandSources();

    void unregisterCommandSources();
}
