package com.mathworks.mde.editor.debug;

/**
 *
 * Callbacks for a debug GUI object (e.g. a toolstrip) that is refreshed when the
 * MATLAB busy or debug state changes.
 */
public interface ToolstripRefresher
{
    /**
      * Refresh the object's content.
      */
    void refreshToolstrip();


    /**
     *
     * Indicates whether the toolstrip is active (i.e. one or more of its tabs are open).
     *
     * @return true if the toolstrip is open, false otherwise
     */
    boolean isOpen();
}
