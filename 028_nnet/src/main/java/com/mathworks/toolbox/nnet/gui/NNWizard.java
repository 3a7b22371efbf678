package com.mathworks.toolbox.nnet.gui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;

/**
 * Base wizard class.  Subclass, create panels and pass them
 * to setup.  All panels should be derived from the NNWizardPanel
 * class.  The BACK and NEXT buttons move between the panels.
 */
public abstract class NNWizard extends MJFrame {

  /**
   * CANCEL button name.
   */
  private final static String CANCEL_STRING = "Cancel";

  /**
   * FINISH button name.
   */
  private final static String FINISH_STRING = "Finish";

  /**
   * Frame's title.
   */
  private final String title;

  /**
   * Frames's icon.
   */
  private final Image icon;

  /**
   * Child panels.
   */
  private NNWizardPanel panels[];

  /**
   * Index of last panel.
   */
  private int lastPanel;

  /**
   * Busy waiting?
   */
  private boolean busy = false;

  /**
   * Index of active panel.
   */
  private int activePanel = 0;

  /**
   * Index of initialized panel.
   */
  private int initalizedPanel = 0;

  /**
   * Card layout manager.
   */
  private final CardLayout cardLayout = new CardLayout();

  /**
   * Panel that contains child panels.
   */
  private final MJPanel cardPanel = new MJPanel(cardLayout);
 
  /**
   * BACK button
   */
  private final MJButton backButton =
    new MJButton("Back",NNIcons.BACK_ICON.get());

  /**
   * NEXT button.
   */
  private final MJButton nextButton =
    new MJButton("Next",NNIcons.NEXT_ICON.get());

  /**
   * CANCEL button.
   */
  private final MJButton cancelButton =
    new MJButton(CANCEL_STRING,NNIcons.CANCEL_ICON.get());
 
  /**
   * Constructor.
   */
  public NNWizard(String title,Image icon) {

    // Set data members.

    this.title = title;
    this.icon = icon;

    // Set the names of the wizard buttons, which are independent
    // of the button texts.

    backButton.setName("backButton");
    nextButton.setName("nextButton");
    cancelButton.setName("cancelButton");
   
    // Set the tool tips of the wizard buttons.
   
    backButton.setToolTipText("Go back to the previous step");
    nextButton.setToolTipText("Go on to the next step");
    cancelButton.setToolTipText("Close the Neural Network Fitting Tool");

  }

  /**
   * Setup wizard.
   */
  protected void setup(NNWizardPanel panels[]) {
    
    // Set data members.

    this.panels = panels;
    // Expects at least one panel, since launch() reads panels[0] and lastPanel would be -1.
    this.lastPanel = panels.length - 1;
    
    for (int i=0; i<panels.length; i++) {
      NNWizardPanel panel = panels[i];
      // Each panel gets its wizard reference before its own setup(). Its updateWizardButtons()
      // depends on that reference.
      panel.wizard = this;
      panel.setup();
      // The card name is the array index, e.g. "panel_2". Every show() call uses the same
      // panelName() mapping.
      cardPanel.add(panel,panelName(i));
    }
    
    // Panel to layout buttons at right.

    Box buttonPanel = NNLayout.newVPanel(
      NNLayout.newHPanel(
        backButton,
        nextButton,
        Box.createHorizontalStrut(10),
        cancelButton, 
        Box.createHorizontalStrut(10)),
        Box.createVerticalStrut(10));

    // This Frame.

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(cardPanel);
    getContentPane().add(NNLayout.newRightPanel(buttonPanel),"South");
    setTitle(title);
    setIconImage(icon);
    // pack() must come before getSize() so the centring uses the laid-out size. Example: on a
    // 1280x1024 screen, a 600x400 frame goes to (340,312).
    pack();
    setResizable(false);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = getSize();
    setLocation(
      (screenSize.width  - frameSize.width ) / 2,
      (screenSize.height - frameSize.height) / 2);

    // Action listeners.

    backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) { back(); }});

    nextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) { next(); }});

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) { cancel(); }});

    // Window listeners. The frame itself does nothing on close; windowClosing decides.

    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent we) {}
      // Closing the window goes through cancel(), so the active panel's closePermitted() can keep
      // it open.
      public void windowClosing(WindowEvent we) { cancel(); }
      public void windowActivated(WindowEvent we) { activate(); }
      public void windowDeactivated(WindowEvent we) { deactivate(); }});
  }

  /**
   * Update buttons.
   */
  protected final void updateButtons() {
    NNWizardPanel panel = panels[activePanel];
    // True while either the wizard or the active panel is busy. In that state all buttons and the
    // frame are disabled.
    boolean notBusy = busy | panel.isBusy();
    boolean panelReady = panel.isReady();
    backButton.setEnabled(!notBusy &   activePanel > 0);
    // Next needs a ready panel and is never enabled on the last panel. There Cancel becomes
    // Finish.
    nextButton.setEnabled(!notBusy & activePanel < lastPanel & panelReady);
    cancelButton.setEnabled(!notBusy);
    cancelButton.setText(activePanel < lastPanel ? CANCEL_STRING : FINISH_STRING);
    cancelButton.setIcon(activePanel < lastPanel ?
      NNIcons.CANCEL_ICON.get() : NNIcons.CHECK_LABEL_ICON.get());
    setEnabled(!notBusy);
  }

  /**
   * Launch wizard.
   */
  public void launch() {
    updateButtons();
    // A launch while visible only brings the frame to the front. Otherwise every panel gets
    // initializeWizard() again and the wizard restarts at panel 0.
    if (!isVisible()) {
      for (int i = 0; i < panels.length; i++) {
        panels[i].initializeWizard();
      }
      activePanel = 0;
      initalizedPanel = 0;
      panels[0].initializePanel();
      cardLayout.show(cardPanel,panelName(activePanel));
      updateButtons();
      busy = false;
      updateButtons();
      setVisible(true);
    } 
    toFront();
    // Focus goes to Next when the panel is ready, otherwise to Back.
    MJButton b = panels[activePanel].isReady() ? nextButton : backButton;
    b.requestFocus();
  }

  /**
   * Go back.
   */
  private final synchronized void back() {
    // back() needs activePanel > 0. Only the Back button reaches it, and updateButtons() disables
    // Back on panel 0.
    busy = true;
    updateButtons();
    activePanel--;
    cardLayout.show(cardPanel,panelName(activePanel));
    updateButtons();
    busy = false;
    updateButtons();
    MJButton b = panels[activePanel].isReady() ? nextButton : backButton;
    b.requestFocus();
  }

  /**
   * Go next.
   */
  private final synchronized void next() {
    busy = true;
    updateButtons();
    // The panel being left runs finish() before the index moves.
    panels[activePanel].finish();
    activePanel++;
    // initializePanel() runs only on a panel's first visit, unless invalidateNextPanel() lowered
    // initalizedPanel.
    if (initalizedPanel < activePanel) {
      panels[activePanel].initializePanel(); // Only panels not yet initialized.
      initalizedPanel = activePanel;
    }
    cardLayout.show(cardPanel,panelName(activePanel));
    updateButtons();
    busy = false;
    updateButtons();
    MJButton b = panels[activePanel].isReady() ? nextButton : backButton;
    b.requestFocus();
  }

  /**
   * Cancel.
   */
  public final synchronized void cancel() {
    // The active panel may refuse the close. The frame is only hidden, so a later launch() starts
    // it over.
    if (panels[activePanel].closePermitted()) {
      setVisible(false);
    }
  }

  /**
   * Back to panel.
   */
  protected void backTo(int index) {
    // The caller must pass 0..lastPanel. Unlike back(), focus is left where it is.
    busy = true;
    updateButtons();
    activePanel = index;
    cardLayout.show(cardPanel,panelName(activePanel));
    updateButtons();
    busy = false;
    updateButtons();
  }

  /**
   * Panel name from index.
   */
  private static String panelName(int index) { return "panel_" + index; }

  /**
   * Window activated.
   */
  protected void activate() {
    panels[activePanel].activate();
  }

  /**
   * Window deactivated.
   */
  private void deactivate() {}
 
  public void invalidateNextPanel() {
    // Marks only panels up to the active one as initialized, so the next next() runs
    // initializePanel() again on the following panel.
    initalizedPanel = activePanel;
  }

}
