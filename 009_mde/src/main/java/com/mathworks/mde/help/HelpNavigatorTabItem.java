package com.mathworks.mde.help;

/**
 * Interface that all Help Navigator Tabs must implement, mainly for actions that should occur
 * as users flip from one tab into another.
 */
interface HelpNavigatorTabItem
{
    /**
     * Implementations supply all three hooks. This interface holds no shared behaviour.
     */
    void tabSelected();
    void tabUnselected();
    void reset();
}
