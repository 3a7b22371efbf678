package com.mathworks.mde.richeditor;

/**
 * Interface for managing toolstrip selection and visibility
 */
public interface ToolstripManager {

    /**
     * Select a tool strip by id
     *
     * @param id
     */
    void select(final String id);

    /**
     * Turn visibility on or off for toolstrip tab by id
     *
     * @param id
     * @param visible
     */
    void setVisible(final String id, final boolean visible);
}
