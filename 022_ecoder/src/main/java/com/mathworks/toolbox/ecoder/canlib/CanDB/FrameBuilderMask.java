/*
 * Dialog that hosts a MessageCompositionPanel for editing one Message, with OK, Cancel, Help and
 * Apply buttons along the bottom. Each button handler passes its ActionEvent, whose command is one
 * of the *_ACTION constants, to every registered ActionListener; OK and Apply first tell the panel
 * to apply its edits. Closing the window sends a synthetic CANCEL_ACTION event and disposes the
 * dialog. The buttons leave it open, so listeners decide when to close it through mCloseDialog,
 * and they read the result back with getMessage.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.event.EventListenerList;

/**
 * Mask loaded by the FrameBuilder CAN block
 */
public class FrameBuilderMask extends com.mathworks.mwswing.MJDialog
{

    /**
     * Created on the first addActionListener call and null until then; firing with no listeners
     * registered returns early.
     */
    private javax.swing.event.EventListenerList listenerList = null;

    /**
     * Working directory, library block name and comment, handed to the MessageCompositionPanel
     * that initComponents builds.
     */
    private String MATLAB_pwd, library_block_name, comment;

    /** Creates new FrameBuilderMask */
    public FrameBuilderMask(java.awt.Frame parent, boolean modal, String pwd,
                            String libraryBlockName, String comment)
    {
        super(parent, modal);

        // These fields must be set before initComponents runs, because it passes them to the
        // panel's constructor.
        MATLAB_pwd = pwd;

        this.library_block_name = libraryBlockName;

        this.comment = comment;

        initComponents();

        pack();
    }

    public FrameBuilderMask(java.awt.Frame parent, boolean modal, Message m, String pwd,
                            String libraryBlockName, String comment) throws IOException
    {
        this(parent, modal, pwd, libraryBlockName, comment);

        // The panel is first built around an empty Message in initComponents, and m then replaces
        // that placeholder.
        messageCompositionPanel1.setMessage(m);
    }

    private void initComponents()
    {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        helpButton = new JButton();
        applyButton = new JButton();
        // The panel gets this dialog as its owner, together with the working directory, block name
        // and comment stored above.
        messageCompositionPanel1 = new MessageCompositionPanel(new Message(), this, MATLAB_pwd,
							       this.library_block_name, this.comment);

        // Closing from the title bar goes to closeDialog, so listeners treat it like Cancel and
        // the dialog is also disposed.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                closeDialog(evt);
            }
        }
                         );

        // Buttons are right-aligned in the order they are added: OK, Cancel, Help, Apply.
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setText("OK");
        // The action command lets a single listener tell the buttons apart; the same strings are
        // public constants for comparison.
        okButton.setActionCommand(OK_ACTION);
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        }
                                  );

        jPanel1.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        }
                                      );

        jPanel1.add(cancelButton);

        helpButton.setText("Help");
        helpButton.setActionCommand(HELP_ACTION);
        helpButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                helpButtonActionPerformed(evt);
            }
        }
                                    );

        jPanel1.add(helpButton);

        applyButton.setText("Apply");
        applyButton.setActionCommand(APPLY_ACTION);
        applyButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                applyButtonActionPerformed(evt);
            }
        }
                                     );

        jPanel1.add(applyButton);

        // The button row sits at the bottom and the composition panel fills the centre of the
        // content pane.
        this.getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        getContentPane().add(messageCompositionPanel1, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The panel's edits are applied before listeners are told, so a listener calling
        // getMessage sees the applied state.
        messageCompositionPanel1.ApplyPressed();
        fireActionListenerActionPerformed(evt);
    }


    private void helpButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Help does no work of its own; all handling is left to the listeners.
        fireActionListenerActionPerformed(evt);
    }


    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
    {//GEN-HEADEREND:event_cancelButtonActionPerformed
        // Cancel only notifies; the dialog stays visible until a listener closes it.
        fireActionListenerActionPerformed(evt);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
    {//GEN-HEADEREND:event_okButtonActionPerformed
        // OK runs the same steps as Apply and differs only in the action command that listeners
        // receive.
        messageCompositionPanel1.ApplyPressed();
        fireActionListenerActionPerformed(evt);
    }//GEN-LAST:event_okButtonActionPerformed

    /** Closes the top level window. */
    private void closeDialog(java.awt.event.WindowEvent evt)//GEN-FIRST:event_closeDialog
    {//GEN-HEADEREND:event_closeDialog
        // The synthetic event uses ACTION_FIRST as its id and CANCEL_ACTION as its command, so
        // listeners handle a closed window exactly like the Cancel button.
        fireActionListenerActionPerformed(new java.awt.event.ActionEvent(evt.getSource(),
                                          java.awt.event.ActionEvent.ACTION_FIRST, CANCEL_ACTION));
        internalDispose();
    }//GEN-LAST:event_closeDialog

    private void internalDispose()
    {
        // Hides the dialog and then releases it; shared by closeDialog and mCloseDialog.
        setVisible(false);
        dispose();
    }

    // Disposes the dialog later on the event dispatch thread.
    public void mCloseDialog()
    {
        // Deferring the work to the event dispatch thread lets callers close the dialog from any
        // thread. A listener still handling one of the button events can call it too, and the
        // disposal waits until that event has finished.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                internalDispose();
            }
        }
                                              );
    }


    /**
    * @param args the command line arguments
    */
    public static void main(String args[])
    {
        // Standalone trial: shows the dialog modally in a throwaway frame, and any button or
        // window close prints the event and ends the JVM.
        javax.swing.JFrame jframe;
        FrameBuilderMask m = new FrameBuilderMask(jframe = new javax.swing.JFrame(),
                true, "d:\\", "Generic Library Block Name", "Generic Comment");
        m.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                System.out.println(evt);
                System.exit(0);
            }
        });
        m.setSize(650, 700);
        m.show();
    }

    public Message getMessage()
    {
        return messageCompositionPanel1.getMessage();
    }

    /**
     * Synchronized together with removeActionListener, so the lazy creation of the list and the
     * registrations do not interleave.
     */
    public synchronized void addActionListener(java.awt.event.ActionListener listener)
    {
        if (listenerList == null)
        {
            listenerList = new EventListenerList();
        }

        listenerList.add(ActionListener.class, listener);
    }

    public synchronized void removeActionListener(java.awt.event.ActionListener listener)
    {
        listenerList.remove(ActionListener.class, listener);
    }

    private void fireActionListenerActionPerformed(java.awt.event.ActionEvent e)
    {
        if ( listenerList == null )
        {
            return;
        }

        Object[] array = listenerList.getListenerList();

        // getListenerList holds pairs of class and listener, so the loop steps by two from the
        // last pair. With two listeners the array has four slots, and i visits 2 then 0, so the
        // most recently added listener is notified first.
        for ( int i = array.length - 2; i >= 0; i -= 2 )
        {
            if ( array[i] == java.awt.event.ActionListener.class )
            {
                ((java.awt.event.ActionListener)array[i + 1]).actionPerformed(e);
            }
        }
    }

    /**
     * Toggles only OK, Cancel and Apply; Help stays usable, and the dialog's own enabled state is
     * left alone because super.setEnabled is not called.
     */
    public void setEnabled(boolean value)
    {
        cancelButton.setEnabled(value);
        okButton.setEnabled(value);
        applyButton.setEnabled(value);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton helpButton;
    private javax.swing.JButton applyButton;
    private MessageCompositionPanel messageCompositionPanel1;

    /**
     * Action commands carried by the button events and by the synthetic event sent when the window
     * closes.
     */
    public static final String OK_ACTION = "OK_ACTION";
    public static final String CANCEL_ACTION = "CANCEL_ACTION";
    public static final String HELP_ACTION = "HELP_ACTION";
    public static final String APPLY_ACTION = "APPLY_ACTION";
    // End of variables declaration//GEN-END:variables

}
