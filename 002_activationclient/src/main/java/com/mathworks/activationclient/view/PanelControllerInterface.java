package com.mathworks.activationclient.view;

/**
 * What every panel asks of its controller: the buttons at the bottom, and the installation folder
 * that help pages are found in.
 */
public interface PanelControllerInterface {

    void nextButton();

    void backButton();

    void helpButton();

    String getRootDir();
}
