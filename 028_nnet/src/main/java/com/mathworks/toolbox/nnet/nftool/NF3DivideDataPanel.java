/*
 * Lets the user split the samples counted in parent.numExamples into training, validation and test
 * sets, using two drop-downs for the validation and test percentages; training takes the rest. A
 * change in either menu, or the Restore Defaults button, invalidates the parent's next panel and
 * reruns updateStatus, which recomputes the percentages and rounded sample counts for display.
 * finish later writes the same figures into the parent's fields. Both methods turn a selection
 * into a percentage as 5 times one more than the selected index, so the order of the menu items is
 * part of the contract.
 */
package com.mathworks.toolbox.nnet.nftool;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.gui.NNWizardPanel;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public final class NF3DivideDataPanel extends NNWizardPanel {

  private static final String TITLE = "Validation and Test Data";
  private static final String SUBTITLE = "Set aside some samples for validation and testing.";

  // Status
  private final ActionListener menuActionListener = new ActionListener()
  {
    // A new split changes what later panels work on, so the next panel is invalidated before
    // the displayed split is refreshed.
    public void actionPerformed(ActionEvent e) { parent.invalidateNextPanel(); updateStatus(); }
  };
  
  /**
   * Shared wizard state: numExamples is read from it, and finish writes the chosen percentages and
   * sample counts back into it.
   */
  NFTool parent;

  // Components
  private final String[] percentages = new String[] {"   5%","  10%","  15%","  20%","  25%","  30%","  35%"};
  /**
   * Starts blank; updateStatus fills in the total sample count, so the label stays empty until
   * that first runs.
   */
  private final MJLabel examplesLabel = new MJLabel("",NNIcons.ALL_DATA_LABEL_ICON.get(),SwingConstants.LEFT);
  private final MJLabel trainPercentLabel = new MJLabel();
  /**
   * Item i stands for 5*(i+1) percent, from 5% to 35%. updateStatus and finish compute the
   * percentage from the selected index rather than parsing the item text, so reordering the array
   * changes the split. Each menu tops out at 35%, so at most 70% is held out and training keeps at
   * least 30%.
   */
  private final MJComboBox validationPercentMenu = new MJComboBox(percentages);
  private final MJComboBox testPercentMenu = new MJComboBox(percentages);
  private final MJLabel trainExamplesLabel = new MJLabel();
  private final MJLabel validateExamplesLabel = new MJLabel();
  private final MJLabel testExamplesLabel = new MJLabel();
  private final MJButton defaultButton = new MJButton("Restore Defaults");

  // Construction
  protected NF3DivideDataPanel(final NFTool parent)
  {
    // Wizard Panel
    super(TITLE,SUBTITLE);

    // Parent
    this.parent = parent;

    // Naming
    trainPercentLabel.setName("trainPercentLabel_pnl3");
    validationPercentMenu.setName("validationPercentMenu_pnl3");
    testPercentMenu.setName("testPercentMenu_pnl3");
    trainExamplesLabel.setName("trainExamplesLabel_pnl3");
    validateExamplesLabel.setName("validateExamplesLabel_pnl3");
    testExamplesLabel.setName("testExamplesLabel_pnl3");
    defaultButton.setName("defaultButton_pnl3");

    // Tool Tips
    trainPercentLabel.setToolTipText("Percentage of samples used to optimize the network");
    validationPercentMenu.setToolTipText("Percentage of samples used to stop training for best generalization");
    testPercentMenu.setToolTipText("Percentage of samples used to evaluate network performance");
    trainExamplesLabel.setToolTipText("Number of samples used to optimize the network");
    validateExamplesLabel.setToolTipText("Number of samples used to stop training for best generalization");
    testExamplesLabel.setToolTipText("Number of samples used to evaluate network performance");
    defaultButton.setToolTipText("Set percentages to commonly used values");
  }

  protected MJPanel createBodyPanel()
  {
    // Font
    final Font font = new Font(Font.MONOSPACED,Font.PLAIN,12);
    // A monospaced font makes the space-padded items such as "   5%" and "  10%" line up with the
    // training percentage label, which updateStatus pads the same way.
    trainPercentLabel.setFont(font);
    validationPercentMenu.setFont(font);
    testPercentMenu.setFont(font);

    // Percent Panel
    final MJPanel percentPanel = new MJPanel(new GridLayout(3,3,0,5));
    // Filled row by row into the 3x3 grid, so the add order sets the table. Each of training,
    // validation and testing gets its name, its percentage and its sample count.
    percentPanel.add(new MJLabel("Training: ",NNIcons.TRAIN_DATA_LABEL_ICON.get(),SwingConstants.LEFT));
    percentPanel.add(NNLayout.newCenterPanel(trainPercentLabel));
    percentPanel.add(NNLayout.newRightPanel(trainExamplesLabel));
    percentPanel.add(new MJLabel("Validation: ",NNIcons.VALIDATE_DATA_LABEL_ICON.get(),SwingConstants.LEFT));
    percentPanel.add(NNLayout.newCenterPanel(validationPercentMenu));
    percentPanel.add(NNLayout.newRightPanel(validateExamplesLabel));
    percentPanel.add(new MJLabel("Testing: ",NNIcons.TEST_DATA_LABEL_ICON.get(),SwingConstants.LEFT));
    percentPanel.add(NNLayout.newCenterPanel(testPercentMenu));
    percentPanel.add(NNLayout.newRightPanel(testExamplesLabel));

    // Selection Panel
    Box box = Box.createVerticalBox();
    box.add(Box.createVerticalStrut(5));
    box.add(NNLayout.newLeftPanel(examplesLabel));
    box.add(Box.createVerticalStrut(15));
    box.add(percentPanel);
    final Box box1 = box;
    Box buttonsBox = Box.createVerticalBox();
    buttonsBox.add(Box.createVerticalStrut(10));
    buttonsBox.add(NNLayout.newCenterPanel(defaultButton));
    final Box buttonsBox1 = buttonsBox;
    final MJPanel selectionPanel = NNLayout.newTopBottomPanel(
      box1,
      buttonsBox1);
    selectionPanel.setBorder(nnBorders.newTitledBorder("Select Percentages"));

    // Explanation Panel
    final MJTextArea trainingText = NNLayout.newDisplayTextArea(1);
    trainingText.setText("These are presented to the network during training, " +
      "and the network is adjusted according to its error.");
    final MJTextArea validationText = NNLayout.newDisplayTextArea(1);
    validationText.setText("These are used to measure network generalization, " +
      "and to halt training when generalization stops improving.");
    final MJTextArea testText = NNLayout.newDisplayTextArea(1);
    testText.setText("These have no effect on training and so provide an independent measure " +
      "of network performance during and after training.");
    box = Box.createVerticalBox();
    box.add(Box.createVerticalStrut(5));
    box.add(NNLayout.newLeftPanel(new MJLabel("Three Kinds of Samples:",NNIcons.ALL_DATA_LABEL_ICON.get(),SwingConstants.LEFT)));
    box.add(Box.createVerticalStrut(15));
    box.add(NNLayout.newLeftPanel(new MJLabel("Training: ",NNIcons.TRAIN_DATA_LABEL_ICON.get(),SwingConstants.LEFT)));
    box.add(Box.createVerticalStrut(2));
    box.add(trainingText);
    box.add(Box.createVerticalStrut(15));
    box.add(NNLayout.newLeftPanel(new MJLabel("Validation: ",NNIcons.VALIDATE_DATA_LABEL_ICON.get(),SwingConstants.LEFT)));
    box.add(Box.createVerticalStrut(2));
    box.add(validationText);
    box.add(Box.createVerticalStrut(15));
    box.add(NNLayout.newLeftPanel(new MJLabel("Testing: ",NNIcons.TEST_DATA_LABEL_ICON.get(),SwingConstants.LEFT)));
    box.add(Box.createVerticalStrut(2));
    box.add(testText);
    final Box box2 = box;
    final MJPanel explanationPanel = NNLayout.newStretchyTopPanel(box2);
    explanationPanel.setBorder(nnBorders.newTitledBorder("Explanation"));

    // Panel
    final MJPanel panel = new MJPanel(new GridLayout(1,2));
    panel.add(selectionPanel);
    panel.add(explanationPanel);

    // Listeners
    validationPercentMenu.addActionListener(menuActionListener);
    // Both menus share one listener, so a change to either invalidates the next panel and
    // refreshes all three rows, since training depends on both.
    testPercentMenu.addActionListener(menuActionListener);
    // Restore Defaults invalidates the next panel first, then initializePanel resets both menus
    // and refreshes the display.
    defaultButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        parent.invalidateNextPanel();
        initializePanel();
      }
    });

    return panel;
  }

  /**
   * Only refreshes the labels from whatever the menus currently hold; it does not reset the
   * selections.
   */
  protected void initializeWizard()
  {
    updateStatus();
  }

  /**
   * Index 3 is 5*(3+1) = 20%, so the defaults are 20% validation, 20% testing and 60% training.
   * updateStatus checks for this same index to decide whether Restore Defaults is enabled.
   */
  protected void initializePanel()
  {
    validationPercentMenu.setSelectedIndex(3);
    testPercentMenu.setSelectedIndex(3);
    updateStatus();
  }

  /**
   * Recomputes the split from the menu indices and parent.numExamples, then sets the labels, the
   * button state and the hint. It must use the same formulas as finish so the counts shown match
   * the counts stored.
   */
  private void updateStatus()
  {
    // Values
    final int validationPercent = 5*(1+validationPercentMenu.getSelectedIndex());
    final int testPercent = 5*(1+testPercentMenu.getSelectedIndex());
    final int trainPercent = 100-validationPercent-testPercent;
    // Counts are rounded to nearest by adding 0.5 before truncating. For example, 7 samples at 20%
    // gives 1.4 + 0.5 = 1.9, which truncates to 1 sample.
    final int numValidate = (int)((float)parent.numExamples*validationPercent*0.01+0.5);
    final int numTest = (int)((float)parent.numExamples*testPercent*0.01+0.5);
    // Training gets the remainder rather than its own rounded share, so the three counts always
    // add up to numExamples. With 7 samples and 20% each this gives 7 - 1 - 1 = 5.
    final int numTrain = parent.numExamples-numValidate-numTest;

    // Components
    trainPercentLabel.setText((trainPercent < 100 ? "  " : "") + trainPercent + "%");
    examplesLabel.setText("Randomly divide up the " + parent.numExamples + " samples:");
    trainExamplesLabel.setText( "" + numTrain + " samples");
    validateExamplesLabel.setText("" + numValidate + " samples");
    testExamplesLabel.setText("" + numTest + " samples");
    // True when either index differs from the default 3, so the button is greyed out exactly when
    // both defaults are already selected.
    defaultButton.setEnabled(validationPercentMenu.getSelectedIndex() != 3 | testPercentMenu.getSelectedIndex() != 3);

    // Hint
    hintLabel.setText("Change the percentages if desired, then click [Next] to continue.");
  }

  protected ImageIcon getTitleIcon()
  {
    return NNIcons.VALIDATE_ICON.get();
  }

  /**
   * Stores the chosen percentages and counts in the parent for later panels. It recomputes them
   * with the same index-to-percent and rounding rules as updateStatus rather than reading the
   * labels.
   */
  protected void finish()
  {
    // Values
    int validationPercent = 5*(1+validationPercentMenu.getSelectedIndex());
    int testPercent = 5*(1+testPercentMenu.getSelectedIndex());

    // Store
    parent.validatePercent = validationPercent;
    parent.testPercent = testPercent;
    parent.numValidate = (int)((float)parent.numExamples*validationPercent*0.01+0.5);
    parent.numTest = (int)((float)parent.numExamples*testPercent*0.01+0.5);
    // As in updateStatus, training takes whatever validation and test leave, so the stored counts
    // sum to numExamples.
    parent.numTrain = parent.numExamples-parent.numValidate-parent.numTest;
  }
}
