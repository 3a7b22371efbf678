/*
 * A Swing panel where the user picks a download type (RAM or flash application code) and an S19
 * file for it, and which shows a status text and a start/stop button. The browse button opens a
 * file chooser filtered by the suffix for the current type, and getDownloadFilename checks that
 * the typed or chosen file exists and has that suffix. The button's action command flips between
 * the download and cancel commands through downloadStarted and downloadStopped, and each click is
 * passed on to listeners added with addActionListener. Status and button updates are queued on the
 * Swing event thread, so other threads can call them.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.mwswing.MJFileChooser;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

public class DownloadPanel extends javax.swing.JPanel {

    /**
     * Kept as a field so the chooser's folder and selected file carry over between openings;
     * downloadTypeActionPerformed clears the selection.
     */
    private MJFileChooser chooser = new MJFileChooser();
    private MyFileFilter ram_filter;
    private MyFileFilter flash_filter;
    /**
     * The folder the chooser opens in. After a successful browse it holds the chosen file's full
     * path instead.
     */
    private String work_dir;

    /** Creates new form DownloadPanel */
    public DownloadPanel(String work_dir) {
	// Must run first: it creates downloadType and fileTextField, which the following lines use.
	initComponents();
	// These exact strings are what getDownloadType returns, and other methods compare them with
	// equals.
	downloadType.addItem(MPC555Control.RAM_APPLICATION_CODE);
	downloadType.addItem(MPC555Control.FLASH_APPLICATION_CODE);
	// Each filter matches a combined suffix, for example "_flash.s19" for flash and "_ram.s19" for
	// RAM.
	flash_filter = new MyFileFilter(MPC555Control.FLASH_APPLICATION_CODE_EXT);
	ram_filter = new MyFileFilter(MPC555Control.RAM_APPLICATION_CODE_EXT);
	this.work_dir = work_dir;
    }
    
    /**
     * Only String items are added to the combo box, so the cast holds for any selection made
     * through this class.
     */
    protected String getDownloadType() {
	return (String)downloadType.getSelectedItem();
    }
    
    protected void setDownloadType(String type) {
	downloadType.setSelectedItem(type);
    }
    
    /**
     * Returns the path only when the file exists and its name ends with the suffix for the
     * selected type; every other case throws IOException with a message meant for the user.
     * Example: with RAM selected, "model_ram.s19" passes, while "model_flash.s19" fails the
     * "_ram.s19" check.
     */
    protected String getDownloadFilename() throws IOException {
	File file;
	
	// A relative path in the text field is resolved against the JVM working directory, not against
	// work_dir.
	file = new File(fileTextField.getText());
	String name = file.getName();
	if (file.exists()) {
	    // endsWith is case-sensitive here, so "model_RAM.s19" fails this check.
	    if (getDownloadType().equals(MPC555Control.RAM_APPLICATION_CODE)) {
		if (!name.endsWith(MPC555Control.RAM_APPLICATION_CODE_EXT))
		    throw new IOException("The extension of the file you have selected to download is incorrect. The expected file extension for a RAM application is " + MPC555Control.RAM_APPLICATION_CODE_EXT);
	    } else if (getDownloadType().equals(MPC555Control.FLASH_APPLICATION_CODE)) {
		if (!name.endsWith(MPC555Control.FLASH_APPLICATION_CODE_EXT))
		    throw new IOException("The extension of the file you have selected to download to the target is incorrect. The expected file extension for a flash application is " + MPC555Control.FLASH_APPLICATION_CODE_EXT);
	    } else {
		// Reached only if the selected item is neither of the two type strings.
		throw new IOException("The application type that you are trying to download to the target has not been recognised.");
	    }

	    return file.getPath();
	} else {
	    // When the field still shows the placeholder, the File's name equals it, so the user is
	    // asked to pick a file rather than told that a file is missing.
	    if (name.equals(MPC555Control.NO_FILE_SELECTED))
		throw new IOException("Please select a valid download file before attempting to download to the target.");
	    else
		throw new IOException("The file you are trying to download does not exist. Please select a valid download file before attempting to download to the target.");
	}
    }
    
    /**
     * A path that does not exist is not shown; the placeholder replaces it.
     */
    protected void setDownloadFilename(String filename) {
	if (new File(filename).exists())
	    fileTextField.setText(filename);
	else
	    fileTextField.setText(MPC555Control.NO_FILE_SELECTED);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // Builds a two-column grid inside jPanel3: labels on the left, and on the right the type
        // combo, the file field with browse button, the status area and the download button.
        jPanel3 = new JPanel();
        jLabel1 = new javax.swing.JLabel();
        downloadType = new JComboBox();
        jLabel2 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        fileTextField = new com.mathworks.toolbox.ecoder.canlib.PropertyEditors.FormTextField();
        fileButton = new javax.swing.JButton();
        downloadButton = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        statusLabel = new javax.swing.JTextArea();
        jPanel1 = new javax.swing.JPanel();

        // The outer layout holds only jPanel3, stretched in both directions.
        setLayout(new GridBagLayout());

        setMinimumSize(new java.awt.Dimension(256,350));
        jPanel3.setLayout(new GridBagLayout());

        jLabel1.setText("Executable type :");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.ipady = 10;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 7, 0, 0);
        jPanel3.add(jLabel1, gridBagConstraints1);

        downloadType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downloadTypeActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1;
        gridBagConstraints2.insets = new Insets(7, 5, 2, 6);
        jPanel3.add(downloadType, gridBagConstraints2);

        jLabel2.setText("Executable filename :");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.ipady = 5;
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        gridBagConstraints3.insets = new Insets(0, 7, 0, 0);
        jPanel3.add(jLabel2, gridBagConstraints3);

        // jPanel2 places the file field and the browse button side by side, so together they fill
        // one grid cell.
        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.X_AXIS));

        // Starts with the placeholder, which getDownloadFilename recognises by name.
        fileTextField.setText(MPC555Control.NO_FILE_SELECTED);
        fileTextField.setPreferredSize(new java.awt.Dimension(78, 20));
        fileTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        fileTextField.setMargin(new Insets(0, 5, 0, 0));
        fileTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileTextFieldActionPerformed(evt);
            }
        });

        jPanel2.add(fileTextField);

        fileButton.setToolTipText("Browse for file.");
        fileButton.setFont(new java.awt.Font("Arial", 1, 18));
        fileButton.setText("...");
        fileButton.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(new Insets(2, 2, 2, 2))));
        fileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileButtonActionPerformed(evt);
            }
        });

        jPanel2.add(fileButton);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.insets = new Insets(8, 5, 2, 6);
        jPanel3.add(jPanel2, gridBagConstraints4);

        statusLabel.setWrapStyleWord(true);
        statusLabel.setToolTipText("");
        statusLabel.setLineWrap(true);
        statusLabel.setEditable(false);
        statusLabel.setFont(new java.awt.Font("Dialog", 2, 12));
        statusLabel.setText("Press 'Start Download' to download.");
        // The background comes from the look-and-feel table, so the read-only status area blends
        // with the frame rather than looking like an input field.
        statusLabel.setBackground((Color)UIManager.get("JFrame.background"));
        statusLabel.setBorder(new CompoundBorder(new LineBorder(new Color(153,153,153)), new EmptyBorder(new Insets(5, 5, 5, 5))));
        statusLabel.setMinimumSize(new java.awt.Dimension(10,70));
        statusLabel.setRequestFocusEnabled(false);

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 2;
        gridBagConstraints8.fill = GridBagConstraints.BOTH;
        gridBagConstraints8.ipadx = 3;
        gridBagConstraints8.insets = new Insets(6, 6, 4, 6);
        jPanel3.add(statusLabel, gridBagConstraints8);

        downloadButton.setToolTipText("");
        downloadButton.setText("Start Download");
        // This literal equals MPC555Control.DOWNLOAD_ACTION, so the first click is routed to
        // starting a download.
        downloadButton.setActionCommand("DOWNLOAD_ACTION");
        downloadButton.setMargin(new Insets(2, 5, 2, 5));
        downloadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downloadButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 3;
        gridBagConstraints9.anchor = GridBagConstraints.EAST;
        gridBagConstraints9.insets = new Insets(6, 6, 4, 6);
        jPanel3.add(downloadButton, gridBagConstraints9);

        jLabel3.setText("Status :");
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 2;
        // NORTHEAST keeps "Status :" aligned with the top of the status area when that area grows
        // taller.
        gridBagConstraints10.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints10.insets = new Insets(10, 0, 0, 0);
        jPanel3.add(jLabel3, gridBagConstraints10);

        // An empty panel spanning both columns in the last row; its weighty of 1 takes all spare
        // height, so the rows above stay at the top.
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.gridwidth = 2;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.weighty = 1;
        jPanel3.add(jPanel1, gridBagConstraints11);

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.fill = GridBagConstraints.BOTH;
        gridBagConstraints12.weightx = 1;
        gridBagConstraints12.weighty = 1;
        add(jPanel3, gridBagConstraints12);

    }

    private void fileTextFieldActionPerformed(ActionEvent evt) {
	    
    }

    /**
     * Resets the button to start mode. The action command is what the owner uses to tell a start
     * click from a stop click.
     */
    public void downloadStopped() {
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		downloadButton.setText("Start Download");
		statusLabel.setText("Press 'Start Download' to download.");
		downloadButton.setActionCommand(MPC555Control.DOWNLOAD_ACTION);
	    }
	});
    }
    
    /**
     * Queued with invokeLater, so it may be called from any thread; the text changes only once the
     * event queue runs the task.
     */
    public void setStatus(final String status) {
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		statusLabel.setText(status);
	    }
	});
    }
    
    /**
     * Reads the text directly, so a setStatus call still waiting on the queue is not yet visible
     * here.
     */
    public String getStatus() {
	return statusLabel.getText();
    }
    
    /**
     * Switches the button to stop mode, so the next click carries CANCEL_DOWNLOAD_ACTION.
     */
    public void downloadStarted(final String message) {
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		downloadButton.setText("Stop Download");
		statusLabel.setText(message);
		downloadButton.setActionCommand(MPC555Control.CANCEL_DOWNLOAD_ACTION);
	    }
	});
    }
    
    /**
     * Forwards the event unchanged, so listeners see whichever action command the button holds at
     * that moment.
     */
    private void downloadButtonActionPerformed(ActionEvent evt) {
	fireActionListenerActionPerformed(evt);
    }
    
    private void fileButtonActionPerformed(ActionEvent evt) {
	chooser.setCurrentDirectory(new File(work_dir));
	// Filters are cleared and then only the one for the current type is added, so switching type
	// never leaves both suffixes offered.
	chooser.resetChoosableFileFilters();
	if (getDownloadType().equals(MPC555Control.RAM_APPLICATION_CODE))
	    chooser.addChoosableFileFilter(ram_filter);
	else 
	    chooser.addChoosableFileFilter(flash_filter);

	// Only an existing file is accepted. Its path is stored in work_dir and shown in the field.
	if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) { 
	    if (chooser.getSelectedFile() != null && 
		chooser.getSelectedFile().exists()) {
		work_dir = chooser.getSelectedFile().getPath();
		fileTextField.setText(work_dir);
	    }
				
	} else {
	    // On cancel, a still-selected existing file updates work_dir but leaves the field as it
	    // was.
	    if (chooser.getSelectedFile() != null && 
		chooser.getSelectedFile().exists()) {
		work_dir = chooser.getSelectedFile().getPath();		
	    }
	}

    }

    /**
     * Any change of type clears both the field and the chooser selection, so a file picked for one
     * type is not kept under the other.
     */
    private void downloadTypeActionPerformed(ActionEvent evt) {
	fileTextField.setText(MPC555Control.NO_FILE_SELECTED);
	chooser.setSelectedFile(null);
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
	// EventListenerList stores class and listener in alternating slots. With two listeners the
	// array has length 4, so i takes the values 2 and 0, and the most recently added listener is
	// called first.
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i]==ActionListener.class) {
		((ActionListener)listeners[i+1]).actionPerformed(event);
	    }	       
	}
    }

    private javax.swing.JButton downloadButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JButton fileButton;
    private javax.swing.JComboBox downloadType;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel jLabel2;
    private com.mathworks.toolbox.ecoder.canlib.PropertyEditors.FormTextField fileTextField;
    private javax.swing.JTextArea statusLabel;
    private javax.swing.JPanel jPanel3;
    
    private EventListenerList listenerList =  null;

    /**
     * Chooser filter for one suffix.
     */
    private class MyFileFilter extends FileFilter {
	private String filter;

	public MyFileFilter(String filter) {
	    super();
	    this.filter = filter;
	}
	
	public boolean accept(File f) {
	    // Directories are accepted so the user can move through folders in the dialog.
	    if (f.isDirectory())
		return true;
	    // The name is lowercased before matching, so "A_RAM.S19" is listed for the "_ram.s19"
	    // filter.
	    if (f.getName().toLowerCase().endsWith(filter))
		return true;
	    return false;
	}
	/**
	 * Shown in the chooser's filter list, for example "*_ram.s19".
	 */
	public String getDescription() {
	    return "*" + filter;
	}
	
    }
				      
}
