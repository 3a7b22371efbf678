/*
 * Builds a ten-by-six spreadsheet in a window whose closing ends the program, then opens a wizard
 * frame on TwoPages. The frame asks TwoPages which buttons to offer and which panel to show.
 * TwoPages keeps only the index of the current page, and each next or previous call moves that
 * index before it builds the panel.
 */
package examples;

import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;
import com.mathworks.widgets.wizard.IWizardContents;
import com.mathworks.widgets.wizard.WizardFrame;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Opens a spreadsheet (select a block, Ctrl+C copies it as tab-separated text, Ctrl+V pastes) and
 * a two-page wizard, with the contents a toolbox hands to the wizard frame.
 */
public class Widgets {

    public static void main(String[] args) throws Exception {
        // Both windows are made inside invokeAndWait, so the Swing components are created on the
        // event thread and main returns only after they are shown.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("Spreadsheet");
            frame.add(new SpreadsheetScrollPane(new SpreadsheetTable(new DefaultTableModel(10, 6))));
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(500, 300);
            frame.setVisible(true);
            new WizardFrame(new TwoPages()).setVisible(true);
        });
    }

    /** Two pages; the second one finishes. */
    private static class TwoPages implements IWizardContents {
        /**
         * Zero-based page index: 0 for the first page, 1 for the second; it starts at 0, so the
         * startup panel reads "Page 1 of 2".
         */
        private int fPage;

        private JPanel page() {
            JPanel p = new JPanel();
            p.add(new JLabel("Page " + (fPage + 1) + " of 2"));
            return p;
        }

        public String getName() { return "Wizard"; }
        public Dimension getPreferredSize() { return new Dimension(360, 220); }
        public JPanel getStartupPanel() { return page(); }
        /**
         * The index moves before page() runs, so the new panel's label already names the page it
         * leads to; two calls in one step would pass page 2.
         */
        public JPanel getNextPanel() { fPage++; return page(); }
        public JPanel getPreviousPanel() { fPage--; return page(); }
        /**
         * Next is offered only on page 0, and Back and Finish only on page 1, which keeps the
         * index at 0 or 1 while the frame asks for panels only through offered buttons.
         */
        public boolean isNextAvailable() { return fPage == 0; }
        public boolean isBackAvailable() { return fPage == 1; }
        public boolean isFinishAvailable() { return fPage == 1; }
        public boolean needsBothNextAndFinish() { return false; }
        public boolean isHelpAvailable() { return false; }
        public void showHelp() { }
        public void cancel() { }
        public boolean finish() { return true; }
        public void addActionListener(ActionListener l) { }
        public void removeActionListener(ActionListener l) { }
    }
}
