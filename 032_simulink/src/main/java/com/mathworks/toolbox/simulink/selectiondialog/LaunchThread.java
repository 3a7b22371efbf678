package com.mathworks.toolbox.simulink.selectiondialog;

/**
 * showDialog runs on this thread instead of the thread that starts it.
 */
class LaunchThread extends Thread {
    //Another thread to launch the show.
    private SelectionDialog fSDialog;

    public LaunchThread(SelectionDialog sDialog) {
        fSDialog = sDialog;
    }

    public void run() {
        fSDialog.showDialog();
    }
}
