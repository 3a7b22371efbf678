/*
 * Shows a Swing window with a label and a progress bar whose position is set as a double within a
 * settable minimum and maximum. That double is mapped onto the bar's integer range of 0 to
 * Integer.MAX_VALUE. Label, indeterminate-mode and value changes are posted to the event dispatch
 * thread with invokeLater, so callers may run on any thread.
 */
package com.mathworks.toolbox.simulink.progressbar;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class SLProgressBar extends MJFrame {

    private MJProgressBar fProgressBar;
    /**
     * The range and last value are kept as doubles so that a later change of either bound can
     * re-map the stored value.
     */
    private double fMin = 0.;
    private double fMax = 1.;
    private double fValue = 0.;
    private MJLabel fProgressBarLabel;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.progressbar.resources.RES_progressbar");

    public void setProgressStatusLabel(final String lbl) {
        try {
            // The label text is captured as a final parameter because the update runs later on the
            // event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fProgressBarLabel.setText(lbl);
                    fProgressBarLabel.repaint();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // setProgressStatusLabel

    public SLProgressBar(String title) {

        setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/com/mathworks/mwswing/resources/simulinkicon.gif")));
        setTitle(title);

        // Create and configure the progress-bar:
        int initVal = 0;
        int min = 0;
        // Integer.MAX_VALUE as the bar's maximum gives the finest integer resolution for the
        // double mapping done in setValue.
        int max = Integer.MAX_VALUE;
        fProgressBar = new MJProgressBar(initVal, min, max);

        int width = 400;
        int labelX = width/3;

        // This must follow the creation of fProgressBar, because the posted update dereferences
        // it.
        setValue(fMin);

        MJPanel progressPanel = new MJPanel(new BorderLayout(5, 5)) {
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };

        fProgressBarLabel = new MJLabel(sRes.getString("progressbar.PleaseWait"));
        fProgressBarLabel.setLocation(labelX, 5);
        progressPanel.add(fProgressBarLabel, BorderLayout.NORTH);
        progressPanel.add(fProgressBar, BorderLayout.CENTER);

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(progressPanel, BorderLayout.NORTH);

        int initX = 650;
        int initY = 460;
        int initWidth = width;
        int initHeight = 90;
        setBounds(initX, initY, initWidth, initHeight);

    } // SLProgressBar 

    /**
     * Construct a ProgressBar "window" without showing it
     */
    public static SLProgressBar CreateProgressBar(String title) {
        // The frame is only built, so the caller must make it visible.
        return new SLProgressBar(title);
    } // CreateProgressBar

    public void setCircularProgressBar(final boolean val) {
        try {
            SwingUtilities.invokeLater(
                 new Runnable() {
                     public void run() {
                         // True shows the bar as an indeterminate animation instead of a fill
                         // level.
                         fProgressBar.setIndeterminate(val);
                     }
                 }
             );
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // setCircularProgressBar

    public void setMinimum(double min) {
        this.fMin = min;
        // The stored value is re-mapped against the new range so the bar matches it.
        this.setValue(fValue);
    }
    public double getMinimum() { return fMin; }

    public void setMaximum(double max) {
        this.fMax = max;
        this.setValue(fValue);
    }
    public double getMaximum() { return fMax; }


    public void setValue(final double val) {
        fValue = val;
        // For example, with a range of 0 to 1 and val 0.5 this gives (int)(2147483647 * 0.5) =
        // 1073741823. A val of 2 gives a product beyond the int range, which the cast clamps to
        // Integer.MAX_VALUE.
        final int ProgValue = (int) (Integer.MAX_VALUE * (fValue - fMin) / (fMax - fMin));

        try {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        fProgressBar.setString(sRes.getString("progressbar.PleaseWait"));
                        fProgressBar.setValue(ProgValue);
                    }
                }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // setValue
    

} // class SLProgressBar
