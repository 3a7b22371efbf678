/*
 * Builds a Swing panel that holds one row of five labelled buttons, laid out by a GridBagLayout.
 * The constructor creates the whole form.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ControlPanel extends JPanel
{
  public ControlPanel()
  {
	  initComponents();
  }
  
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents () {//GEN-BEGIN:initComponents
        JButton1 = new JButton(); 
        JButton2 = new JButton(); 
        JButton3 = new JButton(); 
        JButton4 = new JButton(); 
        JButton5 = new JButton(); 

        // The layout is set before the add calls, so each button's constraints reach the
        // GridBagLayout.
        setLayout(new GridBagLayout());

        JButton1.setText("Play"); 
        GridBagConstraints gridBagConstraints;
        
        // Each button gets a fresh default GridBagConstraints, which leaves gridx and gridy
        // RELATIVE. Each button is therefore placed to the right of the previous one, giving Play,
        // Stop, Step, Continue and etc... in one row.
        gridBagConstraints = new GridBagConstraints();
        
        add(JButton1, gridBagConstraints);

        JButton2.setText("Stop"); 
        gridBagConstraints = new GridBagConstraints();
        add(JButton2, gridBagConstraints);

        JButton3.setText("Step"); 
        gridBagConstraints = new GridBagConstraints();
        add(JButton3, gridBagConstraints);

        JButton4.setText("Continue"); 
        gridBagConstraints = new GridBagConstraints();
        add(JButton4, gridBagConstraints);

        JButton5.setText("etc..."); 
        gridBagConstraints = new GridBagConstraints();
        add(JButton5, gridBagConstraints);




    }//GEN-END:initComponents
    
  
    // Variables declaration//GEN-BEGIN:variables
    private JButton JButton1;
    private JButton JButton2;
    private JButton JButton3;
    private JButton JButton4;
    private JButton JButton5;
    // End of variables declaration//GEN-END:variables
    
}
