package com.mathworks.mde.liveeditor.figure;

/**
 * Interface to represent Figure IDs and Editor ID. It also has the last region numbers which have been already assigned in the document, and the axes count.
 */
public interface FigureIdentifiers {
    public String[] getFigureIds();
    public String getEditorID();
    /**
     * Boxed Double elements, unlike the primitive axes count, so entries may be null.
     */
    public Double[] getLastRegionNumbers();
    public int getAxesCount();
}
