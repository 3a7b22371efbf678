/*
 * Builds a wizard page where the user types the number of hidden neurons, checks it, and asks
 * MATLAB to create the network before moving on. Edits in the text field reach updateSettings
 * through the action and caret listeners. A changed count is stored, clears the created flag,
 * invalidates later panels and refreshes the warning icon, field colour, status line and default
 * button through updateStatus. The typed text is also converted to an integer and synced into the
 * diagram's size variable, and optionally squared into the first output's size. Subclasses supply
 * the diagram, its size variable, its initialization and the subtitle.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.nnet.v6.gui.nnColors;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.gui.NNWarningIcon;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.matlab.nnAcceptor;
import com.mathworks.toolbox.nnet.matlab.nnMatlabError;
import com.mathworks.toolbox.nnet.v6.diagram.nnNetwork;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.nnImage2JComponent;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnStringField;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.image.nnAlignTopLeftImage;
import com.mathworks.toolbox.nnet.v6.image.nnBorderImage;
import com.mathworks.toolbox.nnet.v6.image.nnExpandImage;
import com.mathworks.toolbox.nnet.v6.image.nnFitImage;
import com.mathworks.toolbox.nnet.v6.variables.nnSync;
import com.mathworks.toolbox.nnet.v6.variables.nnTransform;
import com.mathworks.toolbox.nnet.v6.variables.nnTransformed;
import com.mathworks.toolbox.nnet.v6.variables.nnTransforms;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * This abstract class handles the interface and interaction for
 * specifying the number of hidden neurons in a network.
 */

public abstract class nnNetworkSizePage extends nnWizardPage
{
  // GRAPHICAL DESIGN CONSTANTS ======================================================

  // Neural image dimensions.
  private static final int border = 20;
  /**
   * The diagram is fitted into the inherited page width and half height, less the border on both
   * sides. The expand step then widens it to the same width, and the border is added back around
   * it.
   */
  private static final Point2D fitSize = new Point2D.Double(width - 2*border, halfHeight-2*border);
  private static final Point2D expandSize = new Point2D.Double(width - 2*border, 0);

  // Title string.
  private static final String TITLE = "Network Size";

    
  // VARIABLES ======================================================================

  // Default size.
  private final int defaultHiddenSize;

  // Component.
  private final Component panel;

  // Diagram
  private final nnNetwork diagram;
  
  // Variables.
  private final nnVariable<String> sizeStringVariable = new nnVariable<String>("");
  /**
   * The field edits sizeStringVariable directly, so typing also drives sizeIntegerVariable and,
   * through sizeSync, the diagram.
   */
  private final nnStringField neuronsField = nnWidgets.newStringField(sizeStringVariable, 6);
  /**
   * This holds the integer form of the field text, produced by the string2PosInteger transform,
   * and is the source for both syncs built in the constructor.
   */
  private final nnTransformed<String,Integer> sizeIntegerVariable =
   new nnTransformed<String,Integer>(sizeStringVariable, nnTransforms.string2PosInteger);
  /**
   * This links the typed size to the variable that the subclass returns for the diagram, so the
   * drawing follows the field as the user types.
   */
  private final nnSync<Integer> sizeSync;
  
  // Icon.
  private final NNWarningIcon neuronsWarningIcon = new NNWarningIcon();
    
  // Listeners.  
  private final ActionListener actionListener = new ActionListener()
  {
    // Fires when Enter is pressed in the field.
    public void actionPerformed(ActionEvent event)
    {
      updateSettings();
    }
  };
  /**
   * Fires on every caret move or edit, so the stored count and status follow each keystroke.
   */
  private final CaretListener caretListener = new CaretListener()
  {
    public void caretUpdate(CaretEvent event)
    {
      updateSettings();
    }
  };
  /**
   * Sets the field back to the default count and refreshes the status.
   */
  private final ActionListener defaultButtonListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent event)
    {
      restoreDefaults();
    }
  };
  
  // Buttons.
  private final MJButton defaultButton = new MJButton("Restore Defaults");

  // Creation.
  private boolean isCreating = false;
  /**
   * True once MATLAB has created a network for the current count; next() then skips re-creation
   * and goes straight forward.
   */
  private boolean hasCreated = false;
  /**
   * This is -1 whenever the field text is empty, not all digits or too large to parse, because
   * updateSettings stores the -1 that getNumHiddenNeurons returns.
   */
  private Integer numHiddenNeurons;
  
  // Maximum size.
  private Integer maxSize;
  

  // CONSTRUCTOR =====================================================================

  /**
   * Constructor.
   *
   * @param wizard
   *    The wizard to which this page belongs.
   */
  public nnNetworkSizePage(nnWizard wizard, int defaultHiddenSize,
    int maximumSize, String panelTitle, String labelText)
  {
    // Set wizard and panel.
    super(wizard, "networkSizePanel");
    this.defaultHiddenSize = defaultHiddenSize;
    this.maxSize = maximumSize;
    
    // Create diagram.
    diagram = createNetwork();
    
    // Set names.
    neuronsField.setName("neuronsField_pnl4");
    neuronsWarningIcon.setName("neuronsWarningIcon_pnl4");
    defaultButton.setName("defaultButton_pnl4");
    
    // Set tooltips.
    neuronsField.setToolTipText("Choose how many neurons");
    defaultButton.setToolTipText("Set number of neurons to recommended starting value");
    
    // Text areas.
    final MJTextArea area = NNLayout.newDisplayTextArea(1);
    area.setText("Return to this panel and change the number of neurons if the network does not perform well after training.");

    neuronsWarningIcon.setUndefinedError("Number of neurons must be defined.");

    // Image.
    final ImageIcon networkIcon = NNIcons.FF2_DIAGRAM.get();

    // Labels.
    final MJLabel networkLabel = new MJLabel("", networkIcon, MJLabel.CENTER);
    networkLabel.setToolTipText("Two-layer feed-forward network to be trained with backpropagation");
    final MJLabel hiddenLabel = new MJLabel(labelText, MJLabel.LEFT);
    hiddenLabel.setToolTipText("Determines how complex a problem the network can solve");

    // Create panel.
    panel = NNLayout.newCenterBottomPanel(
      nnPanels.newGridPanel(1, 2, new Component[] {
        nnPanels.newTitledBorderPanel(
          panelTitle,
          nnPanels.newTopBottomPanel(
            nnPanels.newLeftRightPanel(
              hiddenLabel,
              nnPanels.newRightPanel(
                 nnPanels.newRowPanel(new Component[] {
                    neuronsField,
                    nnPanels.newHSpace(5),
                    neuronsWarningIcon
                  })
                )
            ),
            nnPanels.newColumnPanel(
              new Component[] {
                nnPanels.newVSpace(10),
                nnPanels.newCenterHPanel(defaultButton)
              }
            )
          )
        ),
        
        nnPanels.newTitledBorderPanel("Recommendation",
          nnPanels.newStretchyTopPanel(
            nnPanels.newColumnPanel(
              new Component[] {
                nnPanels.newLeftPanel(area),
                nnPanels.newVSpace(5)
              }
            )
          )
        )
      }),
      nnPanels.newTitledBorderPanel(
        "Neural Network",
        nnPanels.newCenterHPanel(
          new nnImage2JComponent(
            new nnBorderImage(
              new nnExpandImage(
                new nnFitImage(
                  new nnAlignTopLeftImage(diagram),
                  fitSize),
                expandSize),
            border)))));
    
    // Add listeners.
    neuronsField.addActionListener(actionListener);
    neuronsField.addCaretListener(caretListener);
    defaultButton.addActionListener(defaultButtonListener);
    
    // Sync SIZE.
    sizeSync = new nnSync<Integer>(sizeIntegerVariable, networkSizeVariable(diagram));
    // Subclasses that return true make output 0's size the square of the hidden size, so 10
    // neurons give an output size of 100. A null size stays null.
    if (squaredOutputs())
    {
      final nnTransform<Integer,Integer> squareTransform = new nnTransform<Integer,Integer>()
      {
        public Integer apply(Integer i)
        {
          return i == null ? null : i*i;
        }
      };
      final nnTransformed<Integer,Integer> squaredSize =
        new nnTransformed<Integer,Integer>(sizeIntegerVariable, squareTransform);
      final nnSync<Integer> squareSync = new nnSync<Integer>(squaredSize, diagram.getOutput(0).outputProperties.size);
    }

    // Finish up
    finishSetup();
  }
  
  // Retire page.
  public void retire()
  {
    // Remove listeners.
    neuronsField.removeActionListener(actionListener);
    // Listeners are removed before the field and variables are retired, so no late event calls
    // updateSettings on a retired page.
    neuronsField.removeCaretListener(caretListener);
    defaultButton.removeActionListener(defaultButtonListener);

    // Retire widgets.
    neuronsField.retire();

    // Retire variables.
    sizeIntegerVariable.retire();
    sizeSync.retire();
  }
  

  // TITLES ==========================================================================

  // Title.
  public String title()
  {
    return TITLE;
  }

  // Subtitle.
  public abstract String subtitle();
  
  // Icon.
  public nnIcon icon()
  {
    return nnIcons.SIZE_48;
  }
  
  // Title icon.
  protected ImageIcon getTitleIcon()
  {
    return NNIcons.SIZE_ICON.get();
  }

  // Component.
  public Component panel()
  {
    return panel;
  }
  
  
  // INITIALIZE ==================================================================
  
  // Initialize.
  public void initialize()
  {
    // Create.
    isCreating = false;
    hasCreated = false;
    
    // Initialize size.
    sizeStringVariable.set("" + defaultHiddenSize);
    // Both the variable and the visible text are set, so the diagram and the field agree on the
    // default before initializeNetwork runs.
    neuronsField.setText("" + defaultHiddenSize);
    
    // Other settings.
    numHiddenNeurons = defaultHiddenSize;
    
    //Initialize network.
    initializeNetwork(diagram);
    
    // Status.
    updateStatus();
  }
  

  // STATUS ==========================================================================
  
  // Update the status.
  public void updateStatus()
  {
    // Conditions
    final boolean defined = neuronsField.getText().length() > 0;
    // The && chain stops before isNumber when the text is empty. Together with the digits guard in
    // the next line, it also keeps intValue from being called on a null count.
    final boolean digits = numHiddenNeurons != null && defined && isNumber(neuronsField.getText());
    // For example, with maxSize 1000, the text "0" is digits but not valid, "1000" is valid, and
    // "1001" is not.
    final boolean valid = digits && numHiddenNeurons.intValue() > 0 & numHiddenNeurons.intValue() <= maxSize.intValue();
  
    // Error
    if (!defined)
    {
      neuronsWarningIcon.setUndefinedError("Number of neurons must be defined.");  
    }
    else if (!digits)
    {
      neuronsWarningIcon.setDigitsError("Only digits allowed in this field.");
    }
    else if (!valid)
    {
      // This branch is reached for all-digit text whose count is 0 or above maxSize. Digits too
      // long for an int also land here, since the stored count is then -1.
      neuronsWarningIcon.setDigitsError("Number of neurons must be between 1 and " + maxSize);
    }
    else
    {
      neuronsWarningIcon.clear();
    }
    neuronsField.setBackground(valid ? Color.white : nnColors.TEXT_ERROR_COLOR);

    // Set status.
    if (isCreating)
    {
      // This busy status is shown while the MATLAB call from next() is pending.
      setStatus(nnIcons.WIZARD_STATUS_BUSY,"Creating network.",true,true);
    }
    else if (valid)
    {
      setStatus(nnIcons.WIZARD_STATUS_NEXT,"Change the number of neurons if desired, then click [Next] to continue.",true,false);
    }
    else if (defined)
    {
      setStatus(nnIcons.WIZARD_STATUS_WARNING,"Number of Hidden Neurons must be between 1 and " + maxSize + ".",false,false);
    }
    else
    {
      setStatus(nnIcons.WIZARD_STATUS_WARNING,"Number of neurons is undefined.",false,false);
    }
    
    // Default Button Enablement.
    defaultButton.setEnabled(valid ? !equal(numHiddenNeurons, Integer.valueOf(defaultHiddenSize)) : true);
  }
  

  // NEXT ============================================================================

  // Next.
  public void next()
  {
    // A network already created for this count is reused. Any change of count clears hasCreated in
    // updateSettings.
    if (hasCreated)
    {
      goForwardPage();
    }
    else
    {
      isCreating = true;
      updateStatus();
      // The call to MATLAB is answered through finishAcceptor. Only its succeed path sets
      // hasCreated and moves the wizard forward.
      NNMatlab.call(finishAcceptor, wizard.mfunction, "createNetwork", numHiddenNeurons);
    }
  }
  
  // Abstract methods.
  protected abstract nnNetwork createNetwork();
  protected abstract void initializeNetwork(nnNetwork diagram);
  protected abstract nnVariable<Integer> networkSizeVariable(nnNetwork diagram);
  
  // Acceptor.
  nnAcceptor finishAcceptor = new nnAcceptor()
  {
    public void succeed(Object result)
    {
      isCreating = false;
      hasCreated = true;
      updateStatus();
      goForwardPage();
    }
    public void fail(nnMatlabError e)
    {
      // After a failure, isCreating is cleared and hasCreated stays false, so pressing Next again
      // retries the call.
      wizard.feedbackDialog.launch("Unable to Create Network.",e.message,nnIcons.ERROR_48);
      isCreating = false;
      updateStatus();
    }
  };
  
  
  // SETTING =========================================================================
  
  protected boolean squaredOutputs()
  {
    return false;
  }
  
  // Get a setting.
  public Object getPageSetting(Object key)
  {
    // The key is compared by reference. The returned count can be -1 when the field is invalid.
    if (key == nnSettingKeys.SIZE)
    {
      return numHiddenNeurons;
    }
    else
    {
      return null;
    }
  }
  
  // Update the settings.
  private void updateSettings()
  {
    Integer newHiddenNeurons = getNumHiddenNeurons();
    newHiddenNeurons = newHiddenNeurons == null ? -1 :newHiddenNeurons;
    // Nothing happens unless the count really changed. A change forces the network to be created
    // again and invalidates every later panel built from the old size.
    if (!equal(this.numHiddenNeurons,newHiddenNeurons))
    {
      numHiddenNeurons = newHiddenNeurons;
      hasCreated = false;
      invalidateFollowingPanels();
      updateStatus();
    }
  }
  
  // Equality.
  private boolean equal(Integer x, Integer y)
  {
    // When both are null, or both point to the same Integer, this returns true. When exactly one
    // is null, it returns false. Otherwise the values are compared.
    if (x == y)
    {
      return true;
    }
    else if (x == null & y != null)
    {
      return false;
    }
    else if (x != null & y == null)
    {
      return false;
    }
    else
    {
      return x.equals(y);
    }
  }
  
  // Gets the number of hidden neurons.
  private Integer getNumHiddenNeurons()
  {
    final String string = neuronsField.getText();
    final boolean defined = string.length() > 0;
    final boolean digits = defined ? isNumber(string) : false;
    int number = -1;
    try
    {
      // When the text is not all digits, or the digits overflow an int, the resulting exception is
      // caught below and number stays -1. The method therefore never returns null.
      number = digits ? Integer.parseInt(string) : null;
    }
    catch (Exception smack)
    {
    }
    return number;
  }
  
  // Is all digits?
  private boolean isNumber(String string)
  {
    // Returns true for the empty string, which is why callers first check that the text is
    // defined.
    boolean number = true;
    for (int i = 0; i < string.length(); i++)
    {
      char character = string.charAt(i);
      if (!Character.isDigit(character))
      {
        number = false;
      }
    }
    return number;
  }
  
  // Restore defaults.
  private void restoreDefaults()
  {
    // Only the text is set here. The stored count and the diagram change through the field's
    // listeners and its bound variable.
    neuronsField.setText("" + defaultHiddenSize);
    updateStatus();
  }
}
