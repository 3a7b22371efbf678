/*
 * Wizard page where the user picks validation and test percentages from two menus; training gets
 * whatever percentage remains, and each share is turned into a sample count using the NUM_SAMPLES
 * setting. A change in either menu reaches the shared watcher, which calls updateSettings; that
 * method stores the new percentages, invalidates the panels that follow, and refreshes the labels
 * through updateStatus. Other pages read the resulting split through getPageSetting. retire
 * detaches the watcher that the constructor attached.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnStringMenu;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
Data divide page.
*/
public abstract class nnDivideDataPage extends nnWizardPage
{

  // Percentage options
  private final String[] percentageStrings =
  {
    "   5%","  10%","  15%","  20%","  25%","  30%","  35%"
  };
  /**
   * The default is the third entry, "  15%" at index 2. It must stay in step with
   * defaultPercentage (15) and with the index-2 check in updateStatus: index 2 maps to (2+1)*5 =
   * 15 in updateSettings.
   */
  private final String defaultPercentageString = percentageStrings[2];
  private final int defaultPercentage = 15;
  private final MJLabel examplesLabel = new MJLabel("",NNIcons.ALL_DATA_LABEL_ICON.get(),MJLabel.LEFT);
  /**
   * Each variable holds the string currently selected in its menu; the menus are built on these
   * variables below.
   */
  private final nnVariable<String> validationVariable = new nnVariable<String>(defaultPercentageString);
  private final nnVariable<String> testVariable = new nnVariable<String>(defaultPercentageString);
  private final MJLabel trainPercentLabel = new MJLabel();
  private final nnStringMenu validationPercentMenu = nnWidgets.newStringMenu(validationVariable,percentageStrings,defaultPercentageString);
  private final nnStringMenu testPercentMenu = nnWidgets.newStringMenu(testVariable,percentageStrings,defaultPercentageString);
  private final MJLabel trainExamplesLabel = new MJLabel();
  private final MJLabel validateExamplesLabel = new MJLabel();
  private final MJLabel testExamplesLabel = new MJLabel();
  private final MJButton defaultButton = new MJButton("Restore Defaults");
  private final Container panel;
  /**
   * One watcher instance is shared by both menu variables, so a change in either menu recomputes
   * both percentages together.
   */
  private final nnChangeWatcher menuActionListener = 
    new nnChangeWatcher()
    {
      public void changed()
      {
        updateSettings();
      }
    };
    
  // Private Settings
  private int percentValidation;
  /**
   * Java starts both fields at 0, which gives a 100% training split until initialize or a menu
   * change sets them.
   */
  private int percentTest;
  
  /** Constructs a divide data wizard page. */
  public nnDivideDataPage(nnWizard wizard) 
  {
    super(wizard,"divideDataPanel");

    // Names
    trainPercentLabel.setName("trainPercentLabel_pnl3");
    validationPercentMenu.setName("validationPercentMenu_pnl3");
    testPercentMenu.setName("testPercentMenu_pnl3");
    trainExamplesLabel.setName("trainExamplesLabel_pnl3");
    validateExamplesLabel.setName("validateExamplesLabel_pnl3");
    testExamplesLabel.setName("testExamplesLabel_pnl3");
    defaultButton.setName("defaultButton_pnl3");
    
    // Tooltips
    trainPercentLabel.setToolTipText("Percentage of samples used to optimize the network");
    validationPercentMenu.setToolTipText("Percentage of samples used to stop training for best generalization");
    testPercentMenu.setToolTipText("Percentage of samples used to evaluate network performance");
    trainExamplesLabel.setToolTipText("Number of samples used to optimize the network");
    validateExamplesLabel.setToolTipText("Number of samples used to stop training for best generalization");
    testExamplesLabel.setToolTipText("Number of samples used to evaluate network performance");
    defaultButton.setToolTipText("Set percentages to commonly used values");

    // Monospace font
    Font font = new Font(Font.MONOSPACED,Font.PLAIN,12);
    // The percentage strings are space-padded to five characters, and updateStatus pads the
    // training percentage the same way, so a monospaced font keeps the percentage column aligned.
    trainPercentLabel.setFont(font);
    validationPercentMenu.setFont(font);
    testPercentMenu.setFont(font);
    
    // Options panel components
    MJTextArea trainingDescription = nnPanels.newDisplayTextArea(1);
    trainingDescription.setText("These are presented to the network during training, and the network is adjusted according to its error.");
    MJTextArea validationDescription = nnPanels.newDisplayTextArea(1);
    validationDescription.setText("These are used to measure network generalization, and to halt training when generalization stops improving.");
    MJTextArea testDescription = nnPanels.newDisplayTextArea(1);
    testDescription.setText("These have no effect on training and so provide an independent measure of network performance during and after training.");
    // Two columns: the controls on the left, in a 3x3 grid where each row holds a name, a
    // percentage and a sample count, and the fixed explanation text on the right.
    panel = nnPanels.newGridPanel(1,2,

      nnPanels.newTitledBorderPanel("Select Percentages",
      nnPanels.newTopBottomPanel(

        nnPanels.newColumnPanel(
          nnPanels.newVSpace(5),
          nnPanels.newLeftPanel(examplesLabel),
          nnPanels.newVSpace(15),
          nnPanels.newGridPanel(3,3,0,5,
            new MJLabel("Training: ", NNIcons.TRAIN_DATA_LABEL_ICON.get(),MJLabel.LEFT),
            nnPanels.newCenterHPanel(trainPercentLabel),
            nnPanels.newRightPanel(trainExamplesLabel),
            new MJLabel("Validation: ", NNIcons.VALIDATE_DATA_LABEL_ICON.get(),MJLabel.LEFT),
            nnPanels.newCenterHPanel(validationPercentMenu),
            nnPanels.newRightPanel(validateExamplesLabel),
            new MJLabel("Testing: ", NNIcons.TEST_DATA_LABEL_ICON.get(),MJLabel.LEFT),
            nnPanels.newCenterHPanel(testPercentMenu),
            nnPanels.newRightPanel(testExamplesLabel)
          )
        ),

        nnPanels.newColumnPanel(
          nnPanels.newVSpace(10),
          nnPanels.newCenterHPanel(defaultButton)
        )
        
      )),
      nnPanels.newTitledBorderPanel("Explanation",
      nnPanels.newStretchyTopPanel(
        nnPanels.newColumnPanel(
          nnPanels.newVSpace(5),
          nnPanels.newLeftPanel(new MJLabel("Three Kinds of Samples:", NNIcons.ALL_DATA_LABEL_ICON.get(),MJLabel.LEFT)),
          nnPanels.newVSpace(15),
          nnPanels.newLeftPanel(new MJLabel("Training: ", NNIcons.TRAIN_DATA_LABEL_ICON.get(),MJLabel.LEFT)),
          nnPanels.newVSpace(2),
          trainingDescription,
          nnPanels.newVSpace(15),
          nnPanels.newLeftPanel(new MJLabel("Validation: ", NNIcons.VALIDATE_DATA_LABEL_ICON.get(),MJLabel.LEFT)),
          nnPanels.newVSpace(2),
          validationDescription,
          nnPanels.newVSpace(15),
          nnPanels.newLeftPanel(new MJLabel("Testing: ", NNIcons.TEST_DATA_LABEL_ICON.get(),MJLabel.LEFT)),
          nnPanels.newVSpace(2),
          testDescription
        )
      ))

    );
    // Listeners
    validationVariable.addWatcher(menuActionListener);
    // Attached after the panel is built, so updateSettings can only run once every label exists.
    testVariable.addWatcher(menuActionListener);
    defaultButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Restore Defaults resets both the menus and the stored percentages through initialize.
          initialize();
        }
      });
      
    // Done
    super.finishSetup();
  }
  


  /** Removes the menu listeners. */
  public void retire()
  {
    // Remove Listeners
    validationVariable.removeWatcher(menuActionListener);
    // Must remove the same watcher instance that the constructor added.
    testVariable.removeWatcher(menuActionListener);
  }
  
  // Title
  public String title() { return "Validation and Test Data"; }

  // Subtitle
  public String subtitle() { return "Set aside some samples for validation and testing."; }
  
  // Icon
  public nnIcon icon() { return nnIcons.DATA_DIVISON_48; }
    
  public Component panel() {
    return panel;
  }

  // Restore default percentages
  public void initialize() {
    // The fields are also set directly below, so the stored percentages equal the default entry's
    // value of 15.
    validationPercentMenu.setDefaults();
    testPercentMenu.setDefaults();
    percentValidation = defaultPercentage;
    percentTest = defaultPercentage;
  }
  
  // Update wizard buttons and banner for a new situation.
  public void updateStatus()
  {
    // Unboxes the sample count shared by the wizard. A missing setting would fail here with a
    // NullPointerException.
    int numSamples = (Integer) getSetting(nnSettingKeys.NUM_SAMPLES);
    int calcTrainingPercent = calcTrainingPercent();
    int calcNumTrainingSamples = calcNumTrainingSamples();
    int calcNumValidationSamples = calcNumValidationSamples();
    int calcNumTestSamples = calcNumTestSamples();
    // Values under 100 get two leading spaces so their width matches the menu strings; for example
    // 70 becomes "  70%".
    trainPercentLabel.setText((calcTrainingPercent < 100 ? "  " : "") + calcTrainingPercent + "%");
    examplesLabel.setText("Randomly divide up the " + numSamples + " samples:");
    trainExamplesLabel.setText("" + calcNumTrainingSamples + " samples");
    validateExamplesLabel.setText("" + calcNumValidationSamples + " samples");
    testExamplesLabel.setText("" + calcNumTestSamples + " samples");
    // Enabled unless both menus are at the default entry
    defaultButton.setEnabled(
      (validationPercentMenu.getSelectedIndex() != 2) |
      (testPercentMenu.getSelectedIndex() != 2));

    setStatus(nnIcons.WIZARD_STATUS_NEXT,
      "Change percentages if desired, then click [Next] to continue.",true,false);
  }

  // What to do when we get Next
  public void next() {
    goForwardPage();
  }
      
  // Provide page settings to other panels.
  public Object getPageSetting(Object key)
  {
    // Keys are compared by identity, so callers must pass the nnSettingKeys constants themselves.
    // Values come back boxed as Integer, and any unknown key yields null.
    if (key == nnSettingKeys.TRAINING_PERCENT_SETTING)
    {
      return calcTrainingPercent();
    }
    else if (key == nnSettingKeys.VALIDATION_PERCENT_SETTING)
    {
      return percentValidation;
    }
    else if (key == nnSettingKeys.TEST_PERCENT_SETTING)
    {
      return percentTest;
    }
    else if (key == nnSettingKeys.NUM_TRAINING_SAMPLES_SETTING)
    {
      return calcNumTrainingSamples();
    }
    else if (key == nnSettingKeys.NUM_VALIDATION_SAMPLES_SETTING)
    {
      return calcNumValidationSamples();
    }
    else if (key == nnSettingKeys.NUM_TEST_SAMPLES_SETTING)
    {
      return calcNumTestSamples();
    }

    return null;
  }
  
  private void updateSettings()
  {
    // Menu index i maps to (i+1)*5 percent, so index 0 gives 5 and index 6 gives 35. This depends
    // on the menu keeping the same order as percentageStrings.
    int newValidationPercent = (validationPercentMenu.getSelectedIndex() + 1) * 5;
    int newTestPercent = (testPercentMenu.getSelectedIndex() + 1) * 5;
    // Following panels are invalidated and the status refreshed only when a percentage actually
    // changed, so a repeated notification with the same selection has no effect.
    if ((percentValidation != newValidationPercent) |
        (percentTest != newTestPercent))
    {
      percentValidation = newValidationPercent;
      percentTest = newTestPercent;
      invalidateFollowingPanels();
      updateStatus();
    }
  }
  
  private int calcTrainingPercent()
  {
    // The remainder goes to training. Both menus top out at 35%, so training ranges from 30% (35 +
    // 35) to 90% (5 + 5) once the fields are set.
    return 100 - percentValidation - percentTest;
  }
  
  private int calcNumTrainingSamples()
  {
    // The training count is taken as what remains after the two rounded counts, so the three
    // counts always add up to NUM_SAMPLES. For example, 101 samples at 15% each gives validation
    // and test 15 apiece, leaving 71 for training.
    return ((Integer) getSetting(nnSettingKeys.NUM_SAMPLES)) -
      calcNumValidationSamples() -
      calcNumTestSamples();
  }
    
  private int calcNumValidationSamples()
  {
    // Rounds to the nearest whole sample by adding 0.5 and truncating. For example, 50 samples at
    // 15% gives 7.5 + 0.5 = 8.0, which becomes 8.
    return (int) ((float) ((Integer) getSetting(nnSettingKeys.NUM_SAMPLES)) * percentValidation * 0.01 + 0.5);
  }

  private int calcNumTestSamples()
  {
    // Uses the same round-half-up formula as the validation count, applied to percentTest.
    return (int) ((float) ((Integer) getSetting(nnSettingKeys.NUM_SAMPLES)) * percentTest * 0.01 + 0.5);
  }

}
