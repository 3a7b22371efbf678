// Stand-in for the maker's older toolkit: the value of a table cell that is an image with a label. The image
// is read from the class path; one that is not there is a blank placeholder made in code.
package com.mathworks.mwt.table;

import java.awt.Component;
import java.awt.Image;

import com.mathworks.mwt.MWImageResource;

public class LabeledImageResource {
    private final Image fImage;
    private String fLabel;

    public LabeledImageResource(String imagePath, String label) {
        this(imagePath, null, label);
    }

    public LabeledImageResource(String imagePath, Component owner, String label) {
        fImage = new MWImageResource(imagePath, owner).getImage();
        fLabel = label;
    }

    public Image getImage() {
        return fImage;
    }

    public String getLabel() {
        return fLabel;
    }

    public void setLabel(String label) {
        fLabel = label;
    }

    @Override
    public String toString() {
        return fLabel;
    }
}
