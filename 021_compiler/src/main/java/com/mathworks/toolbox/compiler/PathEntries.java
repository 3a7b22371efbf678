/*
 * A modal dialog for editing a list of strings, one per line, in a plain text area. showDialog
 * blocks until OK or Cancel disposes the dialog. It then returns a TextVector filled from the text
 * joined with ';'. OK also writes that joined text into the parent text component, while Cancel or
 * closing the window restores the original lines first.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.JTextComponent;

public class PathEntries extends MJDialog implements ActionListener
{
    private final boolean USING_OLD_UI = true;
    JTextComponent m_cmpParent;
    
    MJPanel m_data;

    public int OK_ACTION = 0;
    public int CANCEL_ACTION = 1;
    
    /**
     * Starts as CANCEL_ACTION, so closing the window without pressing a button counts as a cancel.
     */
    private int submitAction = CANCEL_ACTION;
    MJPanel m_pnlData;
    MJTextArea m_data_new;
    private String m_originalText;
    MJDialog modalDialog = new MJDialog(this, true);
    public static final String separator =";";

    public PathEntries(String dialogTitle,
                       String[] values, 
                       JTextComponent parent, 
                       int UI_TYPE)
    {
        m_cmpParent = parent;
        m_pnlData = new MJPanel(new BorderLayout());
        
        // Each value is followed by a newline, so {"a","b"} becomes "a\nb\n". This string is also
        // kept to restore the text on cancel.
        String oldValue="";
        for(int i=0; i<values.length;i++)
            oldValue = oldValue + values[i] + "\n";
        
        m_data_new = new MJTextArea(oldValue);
        m_originalText = oldValue;
        m_pnlData.add(m_data_new);        
        
        this.setTitle(dialogTitle);
        this.getContentPane().add(m_pnlData, BorderLayout.CENTER);

        MJPanel pnlBottom = new MJPanel();
        MJButton cancel = new MJButton(Utils.sRes.getString("Cancel"));
        MJButton ok = new MJButton(Utils.sRes.getString("OK"));
        // Only the OK button gets the "OK" command; the cancel button's command defaults to its
        // label, which actionPerformed treats as a cancel.
        ok.setActionCommand("OK");
        pnlBottom.add(ok);
        pnlBottom.add(cancel);

        ok.addActionListener(this);
        cancel.addActionListener(this);

        this.getContentPane().add(pnlBottom,BorderLayout.SOUTH);
        pack();
    }

    public static char seperatorChar()
    {
        return separator.charAt(0);
    }

    @Override
    public String toString()
    {
        String separatedValue="";
        // Turns each newline into the separator, so "a\nb\n" becomes "a;b;" with a trailing
        // separator.
        return m_data_new.getText().replace('\n',seperatorChar());
    }

    public TextVector showDialog()
    {
        Object vector = null;
        this.setModal(true);
        this.setSize(300,300);
        // On a modal dialog this call blocks until actionPerformed calls dispose, so submitAction
        // is already final when the code below runs.
        this.setVisible(true);
        if(submitAction != OK_ACTION)
            m_data_new.setText(m_originalText);
        TextVector result = new TextVector();
        result.seperator = ";";
        result.populate(this.toString());
        return result;
   }
    
    
    public void actionPerformed(ActionEvent e)
    {
        if(e.getActionCommand().compareTo("OK") == 0)
        {
            //update the parent JtextComponent with the updated value
            m_cmpParent.setText(toString());
            //set the submit action flag
            submitAction = OK_ACTION;
        }
        else
        {
            submitAction = CANCEL_ACTION;
        }
        dispose();
    }
}
