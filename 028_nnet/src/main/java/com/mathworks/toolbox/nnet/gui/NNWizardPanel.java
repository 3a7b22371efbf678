package com.mathworks.toolbox.nnet.gui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.v6.gui.nnColors;
import com.mathworks.toolbox.nnet.v6.gui.nnFonts;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Base wizard panel class.  Derived class to implement body panel,
 * as well as respond to activation, initialization and closing by
 * the user.
 */
public abstract class NNWizardPanel extends MJPanel {

  /**
   * Title.
   */
  private final String title;

  /**
   * Subtitle.
   */
  private final String subtitle;
  
  /**
   * Hint string.
   */
  public final static String DEFAULT_HINT = "To continue, click [Next].";
  
  /**
   * Refers to this wizard's parent.  This reference
   * is initialized by the wizard to which this panel
   * is added.
   */
  protected NNWizard wizard = null;

  /**
   * Panel readiness status as true or false.
   */
  private boolean ready = true;

  /**
   * Hint label, starts as DEFAULT_HINT.
   */
  protected final MJLabel hintLabel =
    new MJLabel(DEFAULT_HINT,NNIcons.GREEN_FLAG_ICON.get(),SwingConstants.LEFT);

  /**
   * Busy waiting?
   */
  protected boolean busy = false;

  /**
   * Constructor.
   */
  public NNWizardPanel(String title,String subtitle) {

    // Set data members.

    this.title = title;
    this.subtitle = subtitle;

    // Misc.

    hintLabel.setFont(nnFonts.BOLD_LABEL_FONT);
    hintLabel.setForeground(nnColors.TITLE_COLOR);
    hintLabel.setName("hintLabel");
  }

  /**
   * Setup panel.
   */
  protected final void setup() {

    // Get body panel.
    MJPanel body = createBodyPanel();
    
    // Panel title.

    MJLabel titleIconLabel = new MJLabel(getTitleIcon());
    MJLabel titleLabel = new MJLabel(title,SwingConstants.LEFT);
    titleLabel.setFont(nnFonts.WIZARD_TITLE_FONT);
    MJLabel subtitleLabel = new MJLabel(subtitle,SwingConstants.LEFT);
    subtitleLabel.setFont(nnFonts.WIZARD_SUBTITLE_FONT);

    Box titleView = Box.createVerticalBox();
    titleView.add(NNLayout.newLeftPanel(titleLabel));
    titleView.add(Box.createVerticalStrut(10));
    titleView.add(NNLayout.newLeftPanel(subtitleLabel));
    titleView.add(Box.createVerticalStrut(5));

    // Left-aligned row with 5-pixel gaps: the title icon, then the title and subtitle stack.
    MJPanel top = new MJPanel(new FlowLayout(FlowLayout.LEFT,5,5));
    top.add(titleIconLabel);
    top.add(titleView);

    // Panel bottom.

    MJPanel bottom = NNLayout.newLeftPanel(hintLabel,5,5);

    // This Panel.

    setLayout(new BorderLayout());
    add(top,"North");
    // The body comes from createBodyPanel(), called here and so only after the subclass
    // constructor has finished.
    add(body,"Center");
    add(bottom,"South");
    // 10-pixel empty margin on all four sides.
    setBorder(new EmptyBorder(10,10,10,10));
  }

  /**
   * Creates the body view of wizard panel.  Subclasses
   * should override this.
   * @return Body view, a Swing JPanel component.
   */
  protected MJPanel createBodyPanel() {
    // Placeholder body, shown only when a subclass does not override this method.
    return createTextBodyPanel("Default Panel", "Override NNWizardPanel.createBodyPanel to put something better here.");
  }

  /**
   * Helper function that creates generic body view
   * containing read only text area.
   * @return Body view, a Swing JPanel component.
   */
   protected final MJPanel createTextBodyPanel(String msgTitle,
    String msgText) {

    final int rows = 1;

    MJTextArea textArea = NNLayout.newWideDisplayTextArea(rows);
    textArea.setText(msgText);
    MJPanel textPanel = NNLayout.newStretchyTopPanel(textArea);
    textPanel.setBorder(nnBorders.newTitledBorder(msgTitle));
    return textPanel;
  }

  /**
   * Initialize wizard
   */
  protected void initializeWizard() {}

  /**
   * Initialize panel.
   */
  protected void initializePanel() {}

  /**
   * Close permitted?
   */
  protected boolean closePermitted() { return true; }

  /**
   * Returns readiness, true if ready or false otherwise.
   * @return Panel's readiness as a boolean.
   */
  protected final boolean isReady() { return ready; }

  /**
   * Sets readiness.
   * @param ready True if components are completed
   * and false otherwise.
   */
  protected final void setReady(boolean ready) {
    // Only stores the flag and does not refresh the wizard. Call updateWizardButtons() afterwards
    // so Next follows the new state.
    if (this.ready == ready) return;  // Shortcut.
    this.ready = ready;
  }

  /**
   * Update wizard buttons.
   */
  protected final void updateWizardButtons() {
    // wizard stays null until NNWizard.setup() assigns it, so this must not run earlier, e.g. from
    // a constructor.
    wizard.updateButtons();
  }

  /**
   * Returns busy status.
   * @return Busy readiness.
   */
  protected final boolean isBusy() { return busy; }

  /**
   * Returns the title icon.
   * @return Title icon as a ImageIcon object.
   */
  protected ImageIcon getTitleIcon() { return NNIcons.RIGHT_ICON.get(); }

  /**
   * Finish wizard.
   */
  protected void finish() {}

  /**
   * Panel was activated.
   */
  protected void activate() {}

}
