/*
 * Opens at most one data browser. The constructor searches the window registry for an owner whose
 * long name equals the browser title and brings that one to the front; otherwise it creates a new
 * frame and shows it on a separate thread through run.
 */
package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;

import java.util.Enumeration;

public class DataBrowserLauncher implements Runnable {
    private DataBrowser fDBrowser;
    public DataBrowser getDataBrowser() {
        return fDBrowser;
    }

    public DataBrowserLauncher(int screenWidth, int screenHight){
        MWWindowOwner owner = lookUpExistingDataBrowser();

        if (owner == null){ // no DataBrowser frame exists yet
            fDBrowser = new DataBrowser(screenWidth, screenHight);
            Thread thread = new Thread(this);
            thread.start();
        } else { // DataBrowser frame already exists, activate it
            // This cast assumes that any owner registered under that title is a DataBrowserPanel,
            // which keeps a reference to its frame.
            fDBrowser = ((DataBrowserPanel)owner).getDataBrowser();
            owner.setActive(true);
        }
    }

    public void run(){
        fDBrowser.showDataBrowser();
    }

    private MWWindowOwner lookUpExistingDataBrowser(){
        WindowRegistry registry = WindowRegistry.getRegistry();
        Enumeration owners = registry.owners();

        while (owners.hasMoreElements()) {
            MWWindowOwner owner = (MWWindowOwner)owners.nextElement();
            if (DataBrowser.DIALOG_TITLE.equals(owner.getLongName())) {
                return owner;
            }
        }
        return null;
    }
}
