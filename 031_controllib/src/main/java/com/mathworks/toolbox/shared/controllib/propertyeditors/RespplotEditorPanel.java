/*
 * Builds the response plot editor form: three two-line text areas for the title, x label and y
 * label, each beside a localized caption, plus a button. Owners attach a Callback to each widget
 * through the create*Listener methods. After that, every edit posts the area's full text and a
 * button press posts an empty callback. The disable/restore pairs detach and reattach the same
 * handler so text can be set from code without posting, and the qeGet accessors return the widgets
 * themselves.
 */
package com.mathworks.toolbox.shared.controllib.propertyeditors;

import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.shared.controllib.messagesystem.MessageDataBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>Title: RespplotEditorPanel</p>
 *
 * <p>Description: This is the main class for the response plot property editor panel</p>
 *
 */
public class RespplotEditorPanel  extends MJPanel{
	private static final long serialVersionUID = 24362462L;

  /**
   * Handlers are kept in fields so disable and restore can remove and re-add the very same
   * instance; a newly built handler would not be found by removeDocumentListener.
   */
  private TextAreaHandler fTitleCallbackListener;

  private TextAreaHandler fXLabelCallbackListener;

  private TextAreaHandler fYLabelCallbackListener;

  private ButtonHandler fButtonCallbackListener;

  private MJTextArea fTitleEditBox;

  private MJTextArea fXLabelEditBox;

  private MJTextArea fYLabelEditBox;

  private MJButton fButton;

  public RespplotEditorPanel() {  super();
    createWidgets();
  }

  /**
   * Runs from the constructor. Calling it again would build fresh widgets, replace the fields and
   * add a second form. Captions come from MessageDataBase, so without loaded strings and without
   * MATLAB they show fallback text such as "strTitle:".
   */
  public void createWidgets() {
    //set the subcomponents of the property editor panel.
    MJLabel titlelabel=new MJLabel(MessageDataBase.getString("Controllib:plots:strTitle")+":");
    // Two rows by thirty columns sets the preferred size; the scroll pane lets longer text scroll
    // instead of growing the form.
    fTitleEditBox=new MJTextArea(2,30);
    MJScrollPane titlescrollPane = new MJScrollPane(fTitleEditBox);

    MJLabel xlabellabel=new MJLabel(MessageDataBase.getString("Controllib:plots:strXLabel")+":");
    fXLabelEditBox=new MJTextArea(2,30);
    MJScrollPane xlabelscrollPane = new MJScrollPane(fXLabelEditBox);

    MJLabel ylabellabel=new MJLabel(MessageDataBase.getString("Controllib:plots:strYLabel")+":");
    fYLabelEditBox=new MJTextArea(2,30);
    MJScrollPane ylabelscrollPane = new MJScrollPane(fYLabelEditBox);

    fButton = new MJButton(MessageDataBase.getString("Controllib:plots:MoreProperties"));
    MJPanel otherPanel=new MJPanel(new GridBagLayout());
    otherPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(3,3,3,3)));
    GridBagConstraints scGridBagConstraints = new GridBagConstraints();
    // All six cells share the insets (top 4, left 4, bottom 5, right 0) and the horizontal fill;
    // only gridx and gridy change per cell, with column 0 holding captions and column 1 the scroll
    // panes.
    scGridBagConstraints.insets = new Insets(4,4,5,0);
    scGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
   //Row 1
    scGridBagConstraints.gridy = 0;
    scGridBagConstraints.gridx = 0;
    otherPanel.add(titlelabel,scGridBagConstraints);
    scGridBagConstraints.gridx = 1;
    otherPanel.add(titlescrollPane,scGridBagConstraints);
   //Row 2
    scGridBagConstraints.gridy = 1;
    scGridBagConstraints.gridx = 0;
    otherPanel.add(xlabellabel,scGridBagConstraints);
    scGridBagConstraints.gridx = 1;
    otherPanel.add(xlabelscrollPane,scGridBagConstraints);
   //Row 3
    scGridBagConstraints.gridy = 2;
    scGridBagConstraints.gridx = 0;
    otherPanel.add(ylabellabel,scGridBagConstraints);
    scGridBagConstraints.gridx = 1;
    otherPanel.add(ylabelscrollPane,scGridBagConstraints);
    // The bordered grid and the button are added to this panel separately, so the button sits
    // outside the bordered grid.
    add(otherPanel);
    add(fButton);
  }

  /**
   * setText fires document events, so with a title listener attached this also posts the new text
   * through the callback; the peer disables the listener around this call to avoid that.
   */
  public void setTitleData(String TitleData) {
    fTitleEditBox.setText(TitleData);
  }

  public String getTitleData() {
    return fTitleEditBox.getText();
  }

  public void setXLabelData(String XLabelData) {
    fXLabelEditBox.setText(XLabelData);
  }

  public String getXLabelData() {
    return fXLabelEditBox.getText();
  }

  public void setYLabelData(String YLabelData) {
    fYLabelEditBox.setText(YLabelData);
  }

  public String getYLabelData() {
    return fYLabelEditBox.getText();
  }

  public void createButtonListener(Callback callback) {
    fButtonCallbackListener = new ButtonHandler(callback);
    fButton.addActionListener(fButtonCallbackListener);
  }

  /**
   * Must run before disableTitleListener or restoreTitleListener, which reuse the handler stored
   * here; the x and y label methods follow the same create-then-toggle order.
   */
  public void createTitleListener(Callback callback) {
    fTitleCallbackListener = new TextAreaHandler(fTitleEditBox, callback);
    fTitleEditBox.getDocument().addDocumentListener(fTitleCallbackListener);
  }

  public void disableTitleListener() {
    fTitleEditBox.getDocument().removeDocumentListener(fTitleCallbackListener);
  }

  /**
   * Adds the handler without checking, so a restore without a preceding disable registers it twice
   * and each edit then posts twice.
   */
  public void restoreTitleListener() {
    fTitleEditBox.getDocument().addDocumentListener(fTitleCallbackListener);
  }

  public void createXLabelListener(Callback callback) {
    fXLabelCallbackListener = new TextAreaHandler(fXLabelEditBox, callback);
    fXLabelEditBox.getDocument().addDocumentListener(fXLabelCallbackListener);
  }

  public void disableXLabelListener() {
    fXLabelEditBox.getDocument().removeDocumentListener(fXLabelCallbackListener);
  }

  public void restoreXLabelListener() {
    fXLabelEditBox.getDocument().addDocumentListener(fXLabelCallbackListener);
  }

  public void createYLabelListener(Callback callback) {
    fYLabelCallbackListener = new TextAreaHandler(fYLabelEditBox, callback);
    fYLabelEditBox.getDocument().addDocumentListener(fYLabelCallbackListener);
  }

  public void disableYLabelListener() {
    fYLabelEditBox.getDocument().removeDocumentListener(fYLabelCallbackListener);
  }

  public void restoreYLabelListener() {
    fYLabelEditBox.getDocument().addDocumentListener(fYLabelCallbackListener);
  }

  public MJTextArea qeGetTitleEditField() {
    return fTitleEditBox;
  }

  public MJTextArea qeGetXLabelEditField() {
    return fXLabelEditBox;
  }

  public MJTextArea qeGetYLabelEditField() {
    return fYLabelEditBox;
  }

  public MJButton qeGetMorePropsButton() {
    return fButton;
  }

  public class TextEditHandler implements ActionListener {
    private Callback TextEditHandlerCallback;

    public TextEditHandler(Callback callback) {
      TextEditHandlerCallback = callback;
    }

    public void actionPerformed (ActionEvent e) {
      // The event source must be an MJTextField, otherwise the cast throws ClassCastException.
      MJTextField tmptx = (MJTextField) e.getSource();
      TextEditHandlerCallback.postCallback(new Object[] {tmptx.getText()});
    }
  }

  /**
   * Posts the whole current text, not the change, on every document event. A setText that replaces
   * non-empty text fires a removal and then an insertion, so the callback may first see an empty
   * string.
   */
  public class TextAreaHandler implements DocumentListener {
    private Callback TextAreaHandlerCallback;
    private MJTextArea TextArea;

    public TextAreaHandler(MJTextArea area, Callback callback) {
      TextArea = area;
      TextAreaHandlerCallback = callback;
    }
    public void changedUpdate(DocumentEvent e) {
      TextAreaHandlerCallback.postCallback(new Object[] {TextArea.getText()});
    }
    public void insertUpdate(DocumentEvent e) {
      TextAreaHandlerCallback.postCallback(new Object[] {TextArea.getText()});
    }
    public void removeUpdate(DocumentEvent e) {
      TextAreaHandlerCallback.postCallback(new Object[] {TextArea.getText()});
    }
  }

  public class ButtonHandler implements ActionListener {
    private Callback ButtonHandlerCallback;

    public ButtonHandler(Callback callback) {
      ButtonHandlerCallback = callback;
    }

    public void actionPerformed (ActionEvent e) {
      // Posts with no arguments; a button press carries no data.
      ButtonHandlerCallback.postCallback();
    }
  }


  /**
   * Shows the panel on its own in a frame. If the Windows look and feel cannot be set, the
   * exception is ignored and the default look is kept.
   */
  public static void main(String[] args) {
    try {
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    }

    catch (Exception exc) {
    }

      MJFrame frame = new MJFrame("Unit Test: RespplotPanel");

      frame.setContentPane(new RespplotEditorPanel());

      frame.setBounds(100, 100, 588, 462);

      frame.setVisible(true);

      // DISPOSE_ON_CLOSE makes closing the frame fire windowClosed, whose handler ends the JVM.
      frame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
      frame.addWindowListener
	  (new WindowAdapter() {
	    public void windowClosed(WindowEvent e){
	      System.exit(0);
	    }
	  }
	);

  }

}
