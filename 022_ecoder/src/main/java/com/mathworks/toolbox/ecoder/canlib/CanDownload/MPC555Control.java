/*
 * An abstract frame with two tabs, a DownloadPanel and a CCPPanel, plus a row of Save Settings,
 * OK, Cancel and Help buttons. Subclasses supply startDownload and stopDownload, and the download
 * tab's button is routed to one or the other by its action command. The network and CCP settings
 * and the download type and file are read and written by delegating to the two panels.
 * downloadStarted and downloadStopped switch the panel's button and enable or disable OK. Closing
 * the frame fires GENERIC_CANCEL_ACTION to registered listeners and may end the JVM.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

public abstract class MPC555Control extends javax.swing.JFrame {

    /**
     * Shown as the combo box items and compared by value with the current selection.
     */
    public static final String RAM_APPLICATION_CODE = "RAM application code";
    public static final String FLASH_APPLICATION_CODE = "Flash application code";
    public static final String RAM_APPLICATION_CODE_FILE_TOK = "_ram";
    public static final String FLASH_APPLICATION_CODE_FILE_TOK = "_flash";
    public static final String S19_APPLICATION_CODE_EXT = ".s19";
    public static final String ELF_APPLICATION_CODE_EXT = ".elf";
    public static final String MAP_APPLICATION_CODE_EXT = ".map";
    public static final String BIN_APPLICATION_CODE_EXT = ".bin";
    /**
     * Built from the two parts above: "_ram.s19" for RAM and "_flash.s19" for flash.
     */
    public static final String RAM_APPLICATION_CODE_EXT = RAM_APPLICATION_CODE_FILE_TOK + S19_APPLICATION_CODE_EXT;
    public static final String FLASH_APPLICATION_CODE_EXT = FLASH_APPLICATION_CODE_FILE_TOK + S19_APPLICATION_CODE_EXT;
    public static final String FLASH_BOOT_CODE = "Flash boot code";

    /**
     * Placeholder text for the file field; DownloadPanel checks for it to produce its "please
     * select" message.
     */
    public static final String NO_FILE_SELECTED = "No file selected";
    /**
     * Action commands that listeners use to tell events apart.
     */
    public static final String DOWNLOAD_ACTION = "DOWNLOAD_ACTION";
    public static final String CANCEL_DOWNLOAD_ACTION = "CANCEL_DOWNLOAD_ACTION";
    public static final String GENERIC_CANCEL_ACTION = "GENERIC_CANCEL_ACTION";
    public static final String HELP_ACTION = "HELP_ACTION";
    public static final String SAVE_PREFS_ACTION = "SAVE_PREFS_ACTION";
    public static final String CAN_NETWORK_NODE = "CAN";
    public static final String SERIAL_NETWORK_NODE = "Serial";

    /**
     * When true, closing the frame calls System.exit(0) once listeners have been notified.
     */
    private boolean exit_on_close;

    /** Creates new form MPC555Control */
    public MPC555Control(Image icon, String work_dir, boolean exit_on_close) {
	// Must run before the tabs are added, because it creates tabbedPane.
	initComponents();
	
	this.exit_on_close = exit_on_close;

	setIconImage(icon);

	// The panels are created in this order, so "Download" is the first tab.
	tabbedPane.add("Download", downloadPanel = new DownloadPanel(work_dir));
	tabbedPane.add("Communication Options", ccpPanel = new CCPPanel(icon));

	// The same button both starts and stops; its command changes only when downloadStarted or
	// downloadStopped runs, and any other command is ignored.
	downloadPanel.addActionListener
	    (new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    String cmd = evt.getActionCommand();
		    
		    if (cmd.equals(DOWNLOAD_ACTION))
			startDownload();
		    else if (cmd.equals(CANCEL_DOWNLOAD_ACTION))
			stopDownload();
		}
	    });
    }

    /**
     * This getter and the ones that follow pass values to and from ccpPanel unchanged.
     */
    public String getNetworkType() {
	return ccpPanel.getNetworkType();
    }

    public void setNetworkType(String type) {
	ccpPanel.setNetworkType(type);
    }

    public String getSerialCommPort() {
	    return ccpPanel.getSerialCommPort();
    }

    public void setSerialCommPort(String port) {
	    ccpPanel.setSerialCommPort(port);
    }

    public int getCCP_CRO_Id() {
	return ccpPanel.getCCP_CRO_Id();
    }

    public void setCCP_CRO_Id(int id) {
	ccpPanel.setCCP_CRO_Id(id);
    }

    public int getCCP_DTO_Id() {
	return ccpPanel.getCCP_DTO_Id();
    }

    public void setCCP_DTO_Id(int id) {
	ccpPanel.setCCP_DTO_Id(id);
    }

    public int getCCP_Station_Id() {
	return ccpPanel.getCCP_Station_Id();
    }
    
    public void setCCP_Station_Id(int id) {
	ccpPanel.setCCP_Station_Id(id);
    }

    public int getApplicationChannel() {
	return ccpPanel.getApplicationChannel();
    }

    public void setApplicationChannel(int channel) {
	ccpPanel.setApplicationChannel(channel);
    }
    
    public String getCanHardware() {
	return ccpPanel.getCanHardware();
    }

    public void setCanHardware(String name) {
    	ccpPanel.setCanHardware(name);
    }

    public int getBitRate() {
    	return ccpPanel.getBitRate();
    }

    public int getNumQuanta() {
    	return ccpPanel.getNumQuanta();
    }

    public double getSamplePoint() {
    	return ccpPanel.getSamplePoint();
    }

    public void setBitRate(int bitrate) {
    	ccpPanel.setBitRate(bitrate);
    }

    public void setNumQuanta(int nquanta) {
    	ccpPanel.setNumQuanta(nquanta);
    }

    public void setSamplePoint(double samplepvalue) {
    	ccpPanel.setSamplePoint(samplepvalue);
    }

    public String getDownloadType() {
	return downloadPanel.getDownloadType();
    }

    public void setDownloadType(String type) {
	downloadPanel.setDownloadType(type);
    }

    /**
     * Passes on the panel's IOException, whose message explains why the file was rejected.
     */
    public String getDownloadFilename() throws IOException {
	return downloadPanel.getDownloadFilename();
    }
    
    public void setDownloadFilename(String filename) {
	downloadPanel.setDownloadFilename(filename);
    }
    
    /**
     * Called on a stop click, on Cancel and when the window closes.
     */
    protected abstract void stopDownload();

    /**
     * Re-enables OK, then asks the panel to reset; the panel queues one more task of its own, so
     * the button changes one event later.
     */
    protected void downloadStopped() {
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		OKButton.setEnabled(true);
		downloadPanel.downloadStopped();
	    }
	});
    }

    protected abstract void startDownload();

    /**
     * Disables OK while a download runs. Cancel and window close stay available, and both call
     * stopDownload before closing.
     */
    protected void downloadStarted(final String message) {
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		OKButton.setEnabled(false);
		downloadPanel.downloadStarted(message);
	    }
	});
    }
 
    /**
     * Delegates to the panel, which queues the change on the event thread.
     */
    public void setStatus(String status) {
	downloadPanel.setStatus(status);
    }

    public String getStatus() {
	return downloadPanel.getStatus();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        tabbedPane = new javax.swing.JTabbedPane();
        jPanel2 = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        savePrefs = new javax.swing.JButton();
        OKButton = new javax.swing.JButton();

        getContentPane().setLayout(new GridBagLayout());

        setTitle("Download Control Panel");
        setBackground(UIManager.getColor("TabbedPane.background"));
        // Routed to the overload that stops any download before closing.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

	tabbedPane.setMinimumSize(new java.awt.Dimension(5, 5));
	// Preferred size for the tab area; pack uses it to size the frame.
	tabbedPane.setPreferredSize(new java.awt.Dimension(500, 250));

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.weighty = 1;
        getContentPane().add(tabbedPane, gridBagConstraints1);

        jPanel2.setLayout(new GridBagLayout());

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 2;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.anchor = GridBagConstraints.SOUTHEAST;
        jPanel2.add(cancelButton, gridBagConstraints6);

        helpButton.setText("Help");
	helpButton.setActionCommand(HELP_ACTION);
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 3;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.anchor = GridBagConstraints.SOUTHEAST;
        jPanel2.add(helpButton, gridBagConstraints7);

        savePrefs.setText("Save Settings");	
	savePrefs.setActionCommand(SAVE_PREFS_ACTION);
        savePrefs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                savePrefsActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 0;
        gridBagConstraints8.anchor = GridBagConstraints.SOUTHWEST;
        jPanel2.add(savePrefs, gridBagConstraints8);

        OKButton.setText("OK");
        OKButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OKButtonActionPerformed(evt);
            }
        });

        // Order in the button row: Save Settings, OK, Cancel, Help. OK's weightx of 1 takes the
        // spare width, so the buttons after it sit at the right.
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 0;
        gridBagConstraints9.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints9.weightx = 1;
        jPanel2.add(OKButton, gridBagConstraints9);

        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints10.weightx = 1;
        gridBagConstraints10.insets = new Insets(3, 0, 2, 0);
        // The button row sits under the tabs and stretches across the full width.
        getContentPane().add(jPanel2, gridBagConstraints10);

        // Sizes the frame from the preferred sizes, before the tabs are added in the constructor.
        pack();
    }

    /**
     * Closes without calling stopDownload; while a download runs this button is disabled.
     */
    private void OKButtonActionPerformed(ActionEvent evt) {
	closeDialog();
    }

    /**
     * Save Settings and Help are only forwarded to listeners, carrying SAVE_PREFS_ACTION and
     * HELP_ACTION.
     */
    private void savePrefsActionPerformed(ActionEvent evt) {
	fireActionListenerActionPerformed(evt);
    }
    
    private void helpButtonActionPerformed(ActionEvent evt) {
	fireActionListenerActionPerformed(evt);
    }
    
    /**
     * Hides and disposes the frame, then notifies listeners, then exits if asked. This order lets
     * listeners run before System.exit ends the JVM.
     */
    private void closeDialog() {
	setVisible(false);
        dispose();	
	ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, MPC555Control.GENERIC_CANCEL_ACTION);
	fireActionListenerActionPerformed(evt);
	if(exit_on_close)
	    System.exit(0);
    }
    
    /**
     * Window close behaves like Cancel: stop first, then close.
     */
    private void closeDialog(WindowEvent evt) {
	stopDownload();
	closeDialog();
    }
    
    private void cancelButtonActionPerformed(ActionEvent evt) {
	stopDownload();	
	closeDialog();
    }
    
    /**
     * The list is created on first use. Synchronized so that two threads adding at once do not
     * each create their own list.
     */
    public synchronized void addActionListener(ActionListener listener) {
	if (listenerList == null) {
	    listenerList = new EventListenerList();
	}
	
	listenerList.add(ActionListener.class, listener);
    }
    
    public synchronized void removeActionListener(ActionListener listener) {
	listenerList.remove(ActionListener.class, listener);
    }
    
    // Notify all listeners that have registered interest for
    // notification on this event type.
    private void fireActionListenerActionPerformed(ActionEvent event) {
	// No listener was ever added, so there is nothing to notify.
	if (listenerList == null) {
	    return;
	}
	
	// Process the listeners last to first, notifying
	// those that are interested in this event
	Object[] listeners = listenerList.getListenerList();
	// Walks the alternating class and listener slots from the end, so the most recently added
	// listener hears the event first.
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i]==ActionListener.class) {
		((ActionListener)listeners[i+1]).actionPerformed(event);
	    }	       
	}
    }
    
    /**
     * Both panels are assigned once in the constructor and receive every delegated call.
     */
    private DownloadPanel downloadPanel;
    private CCPPanel ccpPanel;
    private ControlPanel controlPanel;
	
    private javax.swing.JPanel jPanel2;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JButton helpButton;
    private javax.swing.JButton savePrefs;
    private javax.swing.JButton OKButton;
    
    private EventListenerList listenerList =  null;
}
