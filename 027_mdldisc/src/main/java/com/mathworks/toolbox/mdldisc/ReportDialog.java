/*
 * Modal report viewer that shows HTML text in a scrolling editor pane and lets the user save it or
 * close it. The three-argument text constructor sizes and places the dialog relative to its frame,
 * loads the text and shows it, while jbInit builds the layout and wires both buttons. Saving asks
 * for a file name, sends the name and the text to MATLAB through MdlDisc.runMatlabCommand, and
 * then disposes the dialog.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.border.TitledBorder;

public class ReportDialog extends MJDialog {
  BorderLayout borderLayout1 = new BorderLayout();
  MJPanel jPanel1 = new MJPanel();
  MJButton jButton1 = new MJButton();
  MJButton jButton3 = new MJButton();
  MJPanel jPanel2 = new MJPanel();
  MJLabel jLabel1 = new MJLabel();
  TitledBorder titledBorder1;
  String emptyHtmlString = "<html>\n<body>\n</body>\n</html>";
  /**
   * Starts as an empty HTML document; the HTML content type makes setText render the report as
   * markup rather than plain text.
   */
  JEditorPane jEditorPane1 = new JEditorPane("text/html", emptyHtmlString);
  MJScrollPane jScrollPane1 = new MJScrollPane(jEditorPane1);
  String htmltxt = null;
  /**
   * Save outcome flag, set by the completion observer; it starts true.
   */
  boolean isMLSuccess = true;

  public ReportDialog(MJFrame frame, String title, boolean modal) {
    super(frame, title, modal);
    // Enabling window events lets processWindowEvent see the closing event without any registered
    // listener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
      pack();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public ReportDialog(MJFrame frame) {
    this(frame, "", false);
  }

  public ReportDialog(MJFrame frame, boolean modal) {
    this(frame, "", modal);
  }

  public ReportDialog(MJFrame frame, String title) {
    this(frame, title, false);
  }

  public ReportDialog(MJFrame frame, String title, String htmltxt) {
    // Always modal, so show() below blocks until the dialog is disposed.
    this(frame, title, true);

    // Width matches the frame and height is two thirds of it, e.g. a 900 by 600 frame gives 900 by
    // 400; the dialog sits 10 pixels right of and below the frame's corner.
    setSize(frame.getBounds().width, frame.getBounds().height * 2 / 3);
    setLocation(new Point(frame.getLocation().x + 10, frame.getLocation().y + 10));

    this.htmltxt = htmltxt;
    jEditorPane1.setText(htmltxt);
    show();
  }

  void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);
    jButton1.setText(MdlDisc.getString("rptdlgsave"));
    jButton3.setText(MdlDisc.getString("rptdlgcancel"));
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jLabel1.setFont(new Font("Dialog", Font.PLAIN, 16));
    jLabel1.setText("Simulink Model Discretizer Report");
    jEditorPane1.setBorder(BorderFactory.createEtchedBorder());
    jPanel1.add(jButton1, null);
    jPanel1.add(jButton3, null);
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel2.add(jLabel1, null);
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    this.getContentPane().add(jPanel2,  BorderLayout.NORTH);

    jButton1.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // A null name skips saving and leaves the dialog open.
        String fileName = Util.showFileDialog("Save report", ReportDialog.this, "save");
        if (fileName != null) {
          MdlDisc.runMatlabCommand("sldiscutil", new Object[] {"save_report", new Object[] {fileName, htmltxt}}, 0, new CompletionObserver() {
            /**
             * Called when the MATLAB request completes.
             *
             * @param requestId - The id associated with the request from the MATLAB Command that just finished executing
             * @param data      - The result data from the MATLAB Command that just finished executing
             */
            public void completed(int requestId, Object data)
            {
              // Execution status 0 counts as success; both paths mark MdlDisc completed.
              if (Matlab.getExecutionStatus(requestId) == 0) {
                isMLSuccess = true;
                MdlDisc.setCompleted(true);
              } else {
                isMLSuccess = false;
                MdlDisc.setCompleted(true);
              }
            }
          });

          // After the error message, if any, the dialog is disposed whether or not the save
          // worked.
          if (!isMLSuccess)
            Util.showLastError("Error occurred when saving report!\n");

          cancel();
        }
      }
    });

    jButton3.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    });
  }

  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    // Closing disposes the dialog, and the event still passes to the superclass afterwards.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel();
    }
    super.processWindowEvent(e);
  }

  void cancel() {
    dispose();
  }
}
