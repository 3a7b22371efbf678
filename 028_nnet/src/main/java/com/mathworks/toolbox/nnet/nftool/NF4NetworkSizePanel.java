/*
 * Collects the number of hidden-layer neurons for a two-layer feed-forward network through a text
 * field. Caret events and Enter in the field, and the Restore Defaults button, invalidate the
 * parent's next panel and run updateStatus. updateStatus validates the text and sets the warning
 * icon, field colour, hint, button and ready state. It also writes the parsed value, or -1, into
 * parent.numHiddenNeurons and repaints a small drawing of the layer sizes, which reads the
 * parent's input, hidden and output sizes each time it paints. finish parses the field text into
 * the parent once more.
 */
package com.mathworks.toolbox.nnet.nftool;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.v6.gui.nnColors;
import com.mathworks.toolbox.nnet.v6.gui.nnFonts;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.gui.NNWarningIcon;
import com.mathworks.toolbox.nnet.gui.NNWizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public final class NF4NetworkSizePanel extends NNWizardPanel {

  private static final String TITLE = "Network Size";
  private static final String SUBTITLE = "Set the number of neurons in the feed-forward network's hidden layer.";

  // Notes Graphics Sizes
  private static final Dimension notesSize = new Dimension(430,40);

  // Hidden Data
  private static final int defaultHiddenSize = 20;

  // Status
  private final NFTool parent;

  // Components
  private final MJLabel numberLabel = new MJLabel("Number of Hidden Neurons: ",SwingConstants.LEFT);
  /**
   * Six columns wide. Any characters can be typed; the text is checked only afterwards in
   * updateStatus, which flags bad input.
   */
  private final MJTextField neuronsField = new MJTextField("",6);
  private final NNWarningIcon neuronsWarningIcon = new NNWarningIcon();
  /**
   * Fires when Enter is pressed in the field.
   */
  private final ActionListener actionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e) { parent.invalidateNextPanel(); updateStatus(); }
  };
  /**
   * Caret events arrive on every insertion or deletion and also on plain caret moves. So
   * validation runs as the user types, and the next panel is invalidated even when the text has
   * not changed.
   */
  private final CaretListener caretListener = new CaretListener()
  {
    public void caretUpdate(CaretEvent e) { parent.invalidateNextPanel(); updateStatus(); }
  };
  private final MJButton defaultButton = new MJButton("Restore Defaults");
  /**
   * Created in createBodyPanel. updateStatus calls notes.repaint(), so it needs the body panel to
   * exist already or it throws NullPointerException.
   */
  private MJComponent notes;

  protected NF4NetworkSizePanel(final NFTool parent)
  {
    // Wizard Panel
    super(TITLE,SUBTITLE);

    // Parent
    this.parent = parent;

    // Naming
    neuronsField.setName("neuronsField_pnl4");
    neuronsWarningIcon.setName("neuronsWarningIcon_pnl4");
    defaultButton.setName("defaultButton_pnl4");

    // Tool Tips
    numberLabel.setToolTipText("Determines how complex a problem the network can solve");
    neuronsField.setToolTipText("Choose how many neurons");
    defaultButton.setToolTipText("Set number of neurons to recommended starting value");
  }

  protected MJPanel createBodyPanel()
  {
    // Hidden Layer Size
    final MJTextArea numberDescriptionText = NNLayout.newDisplayTextArea(1);
    numberDescriptionText.setText("Return to this panel and increase the number of " +
      "neurons if the network does not perform well after training.");
    final MJPanel neuronPanel = new MJPanel(new BorderLayout());
    neuronPanel.add(numberLabel,BorderLayout.WEST);
    MJPanel fieldPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
    fieldPanel.add(neuronsField);
    fieldPanel.add(neuronsWarningIcon);
    neuronPanel.add(fieldPanel,BorderLayout.EAST);
    // Initial icon state for the empty field, before updateStatus has run.
    neuronsWarningIcon.setUndefinedError("Number of neurons must be defined.");
    Box box = Box.createVerticalBox();
    box.add(Box.createVerticalStrut(10));
    box.add(NNLayout.newCenterPanel(defaultButton));
    final Box buttonsPanel1 = box;
    final MJPanel numberPanel = NNLayout.newTopBottomPanel(
      neuronPanel,
      buttonsPanel1);
    numberPanel.setBorder(nnBorders.newTitledBorder("Hidden Layer"));

    // Recommendation Panel
    final MJPanel recommendationsPanel = NNLayout.newStretchyTopPanel(
      NNLayout.newVPanel(
      NNLayout.newLeftPanel(numberDescriptionText),
      Box.createVerticalStrut(5)));
    recommendationsPanel.setBorder(nnBorders.newTitledBorder("Recommendation"));

    // Top Panel
    final MJPanel topPanel = new MJPanel(new GridLayout(1,2));
    topPanel.add(numberPanel);
    topPanel.add(recommendationsPanel);

    // Network Diagram
    final MJLabel diagramLabel = new MJLabel("",NNIcons.FF2_DIAGRAM.get(),SwingConstants.CENTER);
    diagramLabel.setToolTipText("Two-layer feed-forward network to be trained with backpropagation");
    notes = new MJComponent()
    {
      public void paint(Graphics gr)
      {
        // Rendering hints are saved here and restored at the end, so the changed hints do not
        // carry over to other painting done with this Graphics.
        final Graphics2D g = (Graphics2D)gr;
        final RenderingHints r = g.getRenderingHints();
        g.setRenderingHints(NNLayout.RENDERING_HINTS);

        // Fonts
        final Font defaultFont = nnFonts.DEFAULT_LABEL_FONT;
        // Labels use the default label font, two points larger and bold.
        Font neuronLabelFont = defaultFont.deriveFont((float)(defaultFont.getSize()+2));
        neuronLabelFont = neuronLabelFont.deriveFont(Font.BOLD);

        // Hidden Size
        final boolean hiddenSet = parent.numHiddenNeurons > 0;

        // Input Neuron Label
        g.setColor(Color.black);
        // Each label is drawn centred at a fixed x offset within the fixed-size notes area; the
        // output size is drawn twice, at two positions.
        NNLayout.drawTopCenteredString(g,neuronLabelFont,"" + parent.inputSize,27,0);

        // Hidden Neuron Label
        g.setColor(hiddenSet ? Color.black : Color.red);
        // A hidden size of zero or below, including the -1 that updateStatus stores for unusable
        // text, is shown as a red "???".
        NNLayout.drawTopCenteredString(g,neuronLabelFont,"" + (hiddenSet ? "" + parent.numHiddenNeurons : "???"),171,0);

        // Output Neuron Labels
        g.setColor(Color.black);
        NNLayout.drawTopCenteredString(g,neuronLabelFont,"" + parent.outputSize,329,0);
        NNLayout.drawTopCenteredString(g,neuronLabelFont,"" + parent.outputSize,406,0);

        // Restore Rendering Hints
        g.setRenderingHints(r);
      }
      public Dimension getPreferredSize()
      {
        return notesSize;
      }
      public Dimension getMinimumSize()
      {
        return notesSize;
      }
      public Dimension getMaximumSize()
      {
        return notesSize;
      }
    };
    notes.setToolTipText("Two-layer feed-forward network to be trained with backpropagation");
    Box architectureBox = Box.createVerticalBox();
    architectureBox.add(NNLayout.newCenterPanel(diagramLabel));
    architectureBox.add(NNLayout.newCenterPanel(notes));
    architectureBox.setBorder(nnBorders.newTitledBorder("Architecture"));

    // Body Panel
    final MJPanel bodyPanel = NNLayout.newCenterBottomPanel(topPanel,architectureBox);

    // Listeners
    neuronsField.addActionListener(actionListener);
    neuronsField.addCaretListener(caretListener);
    defaultButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        parent.invalidateNextPanel();
        defaults();
      }
    });

    return bodyPanel;
  }

  protected void initializePanel()
  {
    neuronsField.setText("" + defaultHiddenSize);
    updateStatus();
  }

  /**
   * Checks run in order: empty text, then any non-digit, then a value outside 1 to 100,000. The
   * first check that fails picks the warning message.
   */
  private void updateStatus()
  {
    // Status
    final String numberString = neuronsField.getText();
    final boolean nonEmpty = numberString.length() > 0;
    // isNumber is skipped for empty text because it returns true for an empty string.
    final boolean isNumber = nonEmpty ? isNumber(numberString) : false;
    // -1 marks text that is not a usable number; in that case it is also the value stored in
    // parent.numHiddenNeurons.
    int number = -1;
    try
    {
      number = isNumber ? Integer.parseInt(numberString) : -1;
    }
    catch (Exception e) {} // too many digits for an int: stays -1
    // Digits alone are not enough. For example, "0" passes isNumber but fails the lower bound,
    // "200000" parses but fails the upper one, and "007" parses to 7 and is accepted.
    final boolean numberOK = isNumber && number > 0 & number <= 100000;

    // Warning Icons
    if (!nonEmpty)
    {
      neuronsWarningIcon.setUndefinedError("Number of neurons must be defined.");
    }
    else if (!isNumber)
    {
      neuronsWarningIcon.setDigitsError("Only digits allowed in this field.");
    }
    else if (!numberOK)
    {
      // Also reached when the digits overflow an int, since number then stays -1.
      neuronsWarningIcon.setDigitsError("Number of neurons must be between 1 and 100,000");
    }
    else
    {
      neuronsWarningIcon.clear();
    }

    // Colors
    neuronsField.setBackground(numberOK ? (Color.white) : (nnColors.TEXT_ERROR_COLOR));

    // Hint
    if (numberOK)
    {
      // The green or red flag and hint text follow numberOK, the same condition passed to setReady
      // below.
      hintLabel.setText("Change the number of neurons if desired, then click [Next] to continue.");
      hintLabel.setIcon(NNIcons.GREEN_FLAG_ICON.get());
    }
    else
    {
      hintLabel.setText("Define how many neurons, then click [Next].");
      hintLabel.setIcon(NNIcons.RED_FLAG_ICON.get());
    }

    // Button
    defaultButton.setEnabled(numberOK?(number != defaultHiddenSize):(true));

    // Ready
    setReady(numberOK);

    // Data
    parent.numHiddenNeurons = number;
    // The repaint comes after parent.numHiddenNeurons is set because paint reads that field. The
    // stored value is the parsed number even when it is out of range, and -1 only when the text
    // does not parse.
    notes.repaint();

    // Wizard Buttons
    updateWizardButtons();
  }

  /**
   * Returns true for an empty string. Character.isDigit also accepts Unicode decimal digits beyond
   * 0-9, which Integer.parseInt parses as well.
   */
  private boolean isNumber(String s)
  {
    // Look for non-digits
    boolean isNumber = true;
    for (int i=0; i < s.length(); i++)
    {
      if (!Character.isDigit(s.charAt(i)))
      {
        isNumber = false;
      }
    }
    return isNumber;
  }

  /**
   * Same reset as initializePanel, reached through the Restore Defaults button after the next
   * panel is invalidated.
   */
  private void defaults()
  {
    neuronsField.setText("" + defaultHiddenSize);
    updateStatus();
  }

  protected ImageIcon getTitleIcon()
  {
    return NNIcons.SIZE_ICON.get();
  }

  protected void finish()
  {
    // Parses the field again instead of reusing the value updateStatus stored. It throws
    // NumberFormatException for empty, non-digit or overflowing text, the cases in which
    // updateStatus calls setReady(false).
    parent.numHiddenNeurons = Integer.parseInt(neuronsField.getText());
  }
}
