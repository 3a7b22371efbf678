package com.mathworks.instwiz.services;

import com.mathworks.instutil.FontHandler;
import com.mathworks.instutil.services.ServiceThread;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPaintedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

//
// Displays an indefinite progress in a modal dialog while waiting for a service thread
// to complete. As long as cancellable is set to true the dialog may be cancelled
// to interrupt the service thread.
//
public class ServiceDialog extends JDialog {

    //
    // Progress bar
    //
    private final JProgressBar fProgressBar = new JProgressBar();

    //Dialog dimensions, scaled by the wizard's font handler
    private static final int DIALOG_WIDTH = 250;
    private static final int DIALOG_HEIGHT = 150;
    
    //
    // Construct the dialog to display the service progress to the user.
    // The dialog will be modal and guard against errant clicking on the parent
    // window for the duration of processing.
    //
    public ServiceDialog(final InstWizard owner, final ServiceThread thread, String title, String message) {
        // Modal, so showing this dialog blocks the caller and input to the wizard until the dialog
        // is hidden.
        super(owner,title,true);

        //Create the label to hold the message
        WILabel label = new WILabel(message);

        //Add an invisible button to the dialog
        final JButton defaultButton = new JButton();
        defaultButton.setVisible(false);
        add(defaultButton);
        
        //The progress bar is indeterminate.
        fProgressBar.setIndeterminate(true);

        //Create a panel to hold the label and the progress bar
        JPanel panel = new WIPaintedPanel(owner);
        panel.setLayout(new GridBagLayout());
        panel.setOpaque(false);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(10,10,10,10);//Top, left, bottom, right
        panel.add(label,constraints);
        
        //The progress bar reuses the label's constraints on the next row
        constraints.gridx = 0;
        // Row 1 puts the progress bar under the label, with the same fill, weight and insets.
        constraints.gridy = 1;
        panel.add(fProgressBar,constraints);
        // The content pane uses a border layout, so the panel takes the centre slot that the
        // hidden button was added to.
        add(panel);

        //Don't do anything on a default close operation.  The dialog will be pushed
        //out of the way in the windowClosing listener
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        //If the user tries to close the window, handle it as a cancel action
        addWindowListener(new WindowAdapter () {
            @Override
            public void windowClosing(WindowEvent e) {
                // When the thread is not cancellable, closing the window does nothing at all,
                // because the default close operation is disabled and the dialog stays up.
                if (thread.isCancellable()){
                    //Signal to the thread that it should stop running what ever task it is
                    //doing at this time.
                    thread.cancel();
                    //Hide the dialog
                    ServiceDialog.this.setVisible(false);
                }
            }
        });

        // Pack lays out the components first; the setSize below then replaces the packed size with
        // the font-scaled fixed size.
        pack();
        //Size the dialog according to the wizard's font scaling
        FontHandler fh = owner.getFontConverter();
        setSize(fh.getSize(DIALOG_WIDTH),fh.getSize(DIALOG_HEIGHT));
        
        // A null reference centres the dialog on the screen, not over the wizard.
        setLocationRelativeTo(null);
    }
}
