/*
 * Runs one wizard page that builds a fitting network, trains it on request, and shows the sample
 * count, MSE and R for the training, validation and test splits in a 4x4 grid. initializePanel
 * fills the counts from the parent tool, marks the page busy and asks NFTool to create the
 * network; its callback only clears busy. The Train button invalidates the next page and calls
 * train(), whose callback trainReturn stores eight results on the parent and fills the grid. The
 * busy and trained flags are the shared state, and every step ends in updateControls, which
 * derives button state, button text and the hint from them.
 */
package com.mathworks.toolbox.nnet.nftool;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.gui.NNButton;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.gui.NNStrings;
import com.mathworks.toolbox.nnet.gui.NNWizardPanel;
import com.mathworks.toolbox.nnet.matlab.NNCallReturn;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;

/**
 * Supplies the body panel, title icon and initialize hook that NNWizardPanel declares, and
 * refreshes its own controls after each asynchronous NFTool call returns.
 */
public final class NF5TrainNetworkPanel extends NNWizardPanel {
	
	private static final String TITLE = "Train Network";
	private static final String SUBTITLE = "Train the network to fit the input and target data.";
	/**
	 * Parent tool that provides the split counts, split percentages, hidden neuron count and the
	 * delay window for progress, and receives every training result.
	 */
	private final NFTool parent;
	
	// Useful for making table headers
	private static final Font tableHeadingFont = (new MJLabel()).getFont().deriveFont(Font.BOLD);

	// Labels for samples, MSE and regression
	private final MJLabel trainExamplesHeading = new MJLabel("Training: ",NNIcons.TRAIN_DATA_LABEL_ICON.get(),MJLabel.LEFT);
	private final MJLabel validateExamplesHeading = new MJLabel("Validation: ",NNIcons.VALIDATE_DATA_LABEL_ICON.get(),MJLabel.LEFT);
	private final MJLabel testExamplesHeading = new MJLabel("Testing: ",NNIcons.TEST_DATA_LABEL_ICON.get(),MJLabel.LEFT);
	
	/**
	 * Value cells start empty; initializePanel writes the counts and "-" placeholders into them
	 * before any training run.
	 */
	private final MJLabel trainExamplesLabel = new MJLabel("",MJLabel.CENTER);	
	private final MJLabel trainMSELabel = new MJLabel("",MJLabel.CENTER);
	private final MJLabel trainRegLabel = new MJLabel("", MJLabel.CENTER);
	
	private final MJLabel validateExamplesLabel = new MJLabel("",MJLabel.CENTER);
	private final MJLabel validateMSELabel = new MJLabel("", MJLabel.CENTER);
	private final MJLabel validateRegLabel = new MJLabel("", MJLabel.CENTER);
	
	private final MJLabel testExamplesLabel = new MJLabel("",MJLabel.CENTER);
	private final MJLabel testMSELabel = new MJLabel("", MJLabel.CENTER);
	private final MJLabel testRegLabel = new MJLabel("",MJLabel.CENTER);
	
	// Buttons
	private NNButton trainButton = new NNButton("Retrain",NNIcons.TRAIN_LABEL_ICON.get());
	/**
	 * The Retrain text given to trainButton is only a starting value, because updateControls
	 * resets it to "Train" until trainReturn sets trained.
	 */
	private NNButton regressionButton = new NNButton("View Regression",NNIcons.NEW_WINDOW_LABEL_ICON.get());
	
	// Table headings
	private final MJLabel samplesLabel = new MJLabel("Samples",NNIcons.ALL_DATA_LABEL_ICON.get(),MJLabel.CENTER);
	private final MJLabel errorLabel = new MJLabel("MSE",NNIcons.MSE_SM.get(),MJLabel.CENTER);
	private final MJLabel regressionLabel = new MJLabel("R",NNIcons.REGRESSION_SM.get(),MJLabel.CENTER);
	
	// Training status
	private boolean trained = false;
	
	/**
	 * Only names the components and sets tooltips and fonts; building and placing them is left to
	 * createBodyPanel.
	 */
	protected NF5TrainNetworkPanel(NFTool parent) {
		// Initialize wizard panel
		super(TITLE,SUBTITLE);

		// Keep track of parent GUI
		this.parent = parent;
		
		// Set component names
		this.trainExamplesLabel.setName("trainExamplesLabel_pnl5");
		this.trainMSELabel.setName("trainMSELabel_pnl5");
		this.trainRegLabel.setName("trainRegLabel_pnl5");
		this.validateExamplesLabel.setName("validateExamplesLabel_pnl5");
		this.validateMSELabel.setName("validateMSELabel_pnl5");
		this.validateRegLabel.setName("validateRegLabel_pnl5");
		this.testExamplesLabel.setName("testExamplesLabel_pnl5");
		this.testMSELabel.setName("testMSELabel_pnl5");
		this.testRegLabel.setName("testRegLabel_pnl5");
		this.trainButton.setName("trainButton_pnl5");
		this.testRegLabel.setName("testRegLabel_pnl5");
		this.regressionButton.setName("regressionButton_pnl5");
		
		// Create tooltips
		this.trainExamplesHeading.setToolTipText("Examples used to optimize the network");
		this.validateExamplesHeading.setToolTipText("Examples used to stop training for best generalization");
		this.testExamplesHeading.setToolTipText("Examples used to evaluate network performance");
		this.trainExamplesLabel.setToolTipText("Examples used to optimize the network");
		this.validateExamplesLabel.setToolTipText("Examples used to stop training for best generalization");
		this.testExamplesLabel.setToolTipText("Examples used to evaluate network performance");
		this.trainMSELabel.setToolTipText("Mean squared difference between training outputs and targets");
		this.validateMSELabel.setToolTipText("Mean squared diffdifference between validation outputs and targets");
		this.testMSELabel.setToolTipText("Mean squared difference between training test and targets");
		this.trainRegLabel.setToolTipText("Correlation between training outputs and targets");
		this.validateRegLabel.setToolTipText("Correlation between validation outputs and targets");
		this.testRegLabel.setToolTipText("Correlation between test outputs and targets");
		this.samplesLabel.setToolTipText("Number of samples in each category");
		// The heading font is the default MJLabel font made bold, computed once in the static
		// field and shared by the three column headings.
		this.samplesLabel.setFont(tableHeadingFont);
		this.errorLabel.setToolTipText("Average squared difference between output and target");
		this.errorLabel.setFont(tableHeadingFont);
		this.regressionLabel.setToolTipText("Correlation between network outputs and targets");
		this.regressionLabel.setFont(tableHeadingFont);
		this.trainButton.setToolTipText("Optimize network on inputs and targets");
		this.regressionButton.setToolTipText("Plot correlations between test input and outputs");
	}
	
	/*
	 *  Abstract members for WizardPanel
	 */
	
	@Override
	protected MJPanel createBodyPanel() {		
		// Make panel for training controls
		MJPanel trainControlsPanel= NNLayout.newTopBottomPanel(
				  NNLayout.newVPanel(
					NNLayout.newDisplayTextArea("Train using Levenberg-Marquardt optimization."),
					NNLayout.vSpace(15),
					NNLayout.newCenterPanel(this.trainButton),
					NNLayout.vSpace(10)
				  ),
				  NNLayout.newDisplayTextArea(
				    "Training automatically stops when generalization stops improving, as indicated by an increase in the mean square error of the validation samples."
				  )
			    );
		trainControlsPanel.setBorder(nnBorders.newTitledBorder("Train Network"));
		
		// Make panel of labels with data
		MJPanel gridPanel = new MJPanel(new java.awt.GridLayout(4, 4, 0, 8));
        // GridLayout fills cells row by row, so this add order is the table: a blank corner cell
        // and three headings, then one row per split holding heading, samples, MSE and R. A new
        // column needs GridLayout(4, 5) and one more add in every row, or the values shift under
        // the wrong headings.
        gridPanel.add(new MJLabel(" "));
        gridPanel.add(this.samplesLabel);
        gridPanel.add(this.errorLabel);
        gridPanel.add(this.regressionLabel);
        gridPanel.add(this.trainExamplesHeading);
        gridPanel.add(this.trainExamplesLabel);
        gridPanel.add(this.trainMSELabel);
        gridPanel.add(this.trainRegLabel);
        gridPanel.add(this.validateExamplesHeading);
        gridPanel.add(this.validateExamplesLabel);
        gridPanel.add(this.validateMSELabel);
        gridPanel.add(this.validateRegLabel);
        gridPanel.add(this.testExamplesHeading);
        gridPanel.add(this.testExamplesLabel);
        gridPanel.add(this.testMSELabel);
        gridPanel.add(this.testRegLabel);      
		
		// Make panel of training results
        MJPanel resultsPanel =  NNLayout.newStretchyTopPanel(
			  NNLayout.newVPanel(
			  gridPanel,
			  Box.createVerticalStrut(15),
			  new JSeparator(),
			  Box.createVerticalStrut(10),
			  NNLayout.newCenterPanel(this.regressionButton)
	          )
            );
        resultsPanel.setBorder(nnBorders.newTitledBorder("Results"));
        
        // Make row of split panels
        MJPanel splitPanel = new MJPanel(new java.awt.GridLayout(1, 2));
        // Training controls go on the left and results on the right, in two equal cells of a
        // one-row grid.
        splitPanel.add(trainControlsPanel);
        splitPanel.add(resultsPanel);
        
        // Add notes on training
        String f1 = "Training multiple times will generate different results due to different initial conditions and sampling.";
        String f2 = "Mean Squared Error is the average squared difference between outputs and targets. Lower values are better. Zero means no error.";
        String f3 = "Regression R Values measure the correlation between outputs and targets. An R value of 1 means a close relationship, 0 a random relationship.";
        
        // The notes sit in two equal columns: the training and MSE notes are stacked on the left
        // and the R note is on the right.
        MJPanel notesPanel = new MJPanel(new java.awt.GridLayout(1, 2));
        notesPanel.add(NNLayout.newStretchyTopPanel(
           NNLayout.newLeftVPanel(
             NNLayout.newIconDisplayTextArea(f1,NNIcons.TRAIN_LABEL_ICON.get()),
             Box.createVerticalStrut(8),
             NNLayout.newIconDisplayTextArea(f2,NNIcons.MSE_SM.get())
     		)
            )
        );
                
        notesPanel.add(NNLayout.newStretchyTopPanel(
    		 NNLayout.newLeftPanel(NNLayout.newIconDisplayTextArea(f3,NNIcons.REGRESSION_SM.get()))
           )
         );
        notesPanel.setBorder(nnBorders.newTitledBorder("Notes"));
        // End of notes on training
        
		// Assemble body panel
		MJPanel bodyPanel = NNLayout.newTopCenterPanel(
			splitPanel,
			notesPanel
		);
		
		// Actions
		this.trainButton.addActionListener(
			new ActionListener() {
				// The next page is invalidated before training starts, so this happens even if the
				// new run never returns.
				public void actionPerformed(ActionEvent e) {
					NF5TrainNetworkPanel.this.parent.invalidateNextPanel();
					NF5TrainNetworkPanel.this.train();
				}
			}
		);

		this.regressionButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The plot is drawn by NFTool; this panel only tracks the busy state around
					// the call.
					NF5TrainNetworkPanel.this.showRegression();
				}
			}
		);

		return bodyPanel;
	}
	
	@Override
	protected ImageIcon getTitleIcon() { 
		return NNIcons.TRAIN_ICON.get();
	}
	
	/*
	 *  Abstract initialize.
	 */
	@Override
	protected void initializePanel() {	
		// Set up controls
		this.trained = false;
		// The counts are read again from the parent each time the page is initialized, so changes
		// made on earlier pages show up here.
		this.trainExamplesLabel.setText("" + this.parent.numTrain);
		this.validateExamplesLabel.setText("" + this.parent.numValidate);
		this.testExamplesLabel.setText("" + this.parent.numTest);
		// The "-" placeholders also appear disabled, because updateControls enables the result
		// labels only when trained is true.
		this.trainMSELabel.setText("-");
		this.validateMSELabel.setText("-");
		this.testMSELabel.setText("-");
		this.trainRegLabel.setText("-");
		this.validateRegLabel.setText("-");
		this.testRegLabel.setText("-");
		
		// Busy
		this.setReady(false);
		// Ready is cleared before the network is rebuilt, and only trainReturn sets it back, so
		// the page counts as finished only after a training run completes.
		this.busy = true;
		this.updateControls();
		
		// Create Network
		NFTool.createNetwork(this.parent.numHiddenNeurons,
		new NNCallReturn(this.parent.delayWindow,"Creating Network",NNIcons.NETWORK_ICON.get())
		{
			// The creation result is ignored; the callback only ends the busy state, and because
			// trained is still false the button reads "Train".
			@Override
			public void accept(Object result) {
				NF5TrainNetworkPanel.this.finishInitialize();
			}
		});
	}
	
	/**
	 * Leaves trained alone, so after creation the page shows the untrained state until train()
	 * succeeds.
	 */
	private void finishInitialize() {
		// Ready
		this.busy = false;		
		this.updateControls();
	}
	
	// Train button pressed
	private void train() {
		// Busy
		this.busy = true;
		this.updateControls();

		// Train network
		NNCallReturn callReturn = new NNCallReturn(this.parent.delayWindow,"Training Network",NNIcons.TRAIN_ICON.get())
		{
			@Override
			public void accept(Object result) {
				NF5TrainNetworkPanel.this.trainReturn(result);
			}
		};
		// Passes the parent's validation and test percentages so the network is trained with the
		// split shown on earlier pages.
		NFTool.trainNetwork(this.parent.validatePercent,this.parent.testPercent,callReturn);
	}
	
	/**
	 * Expects a Vector whose first eight elements come in fixed order: three Double MSE values for
	 * training, validation and test, three Double R values in the same order, then two Strings for
	 * the random seed and training function. For example, [0.02, 0.03, 0.04, 0.98, 0.97, 0.96, s,
	 * f] gives trainMSE 0.02 and testReg 0.96. A shorter vector or a wrong element type throws
	 * before busy is cleared.
	 */
	private void trainReturn(Object result) {
		// MSE and Regression values from parent
		Vector v = (Vector) result;
		this.parent.trainMSE = (Double) v.elementAt(0);
		this.parent.validateMSE = (Double) v.elementAt(1);
		this.parent.testMSE = (Double) v.elementAt(2);
		this.parent.trainReg = (Double) v.elementAt(3);
		this.parent.validateReg = (Double) v.elementAt(4);
		this.parent.testReg = (Double) v.elementAt(5);
		this.parent.randSeed = (String) v.elementAt(6);
		this.parent.trainFcn = (String) v.elementAt(7);
		
		// Bring parent window to front
		this.parent.toFront();
	
		// Ready
		this.trained = true;
		// Both flags are set before the labels change, so the updateControls call at the end
		// enables the results, the regression button and the "Retrain" text together.
		this.busy = false;
		
		// Update MSE and Regression labels
		this.trainMSELabel.setText(NNStrings.doubleToEString(this.parent.trainMSE));
		this.validateMSELabel.setText(NNStrings.doubleToEString(this.parent.validateMSE));
		this.testMSELabel.setText(NNStrings.doubleToEString(this.parent.testMSE));
		this.trainRegLabel.setText(NNStrings.doubleToMString(this.parent.trainReg));
		this.validateRegLabel.setText(NNStrings.doubleToMString(this.parent.validateReg));
		this.testRegLabel.setText(NNStrings.doubleToMString(this.parent.testReg));
		
		// Add tool tips
		this.trainMSELabel.setToolTipText(this.parent.trainMSE + "");
		this.validateMSELabel.setToolTipText(this.parent.validateMSE + "");
		this.testMSELabel.setToolTipText(this.parent.testMSE + "");
		this.trainRegLabel.setToolTipText(this.parent.trainReg + "");
		this.validateRegLabel.setToolTipText(this.parent.validateReg + "");
		this.testRegLabel.setToolTipText(this.parent.testReg + "");
		
		// The only place that sets the page ready, so only a successful training return marks this
		// step complete.
		this.setReady(true);
		this.updateControls();
	}
	
	// View Regression button pressed
	private void showRegression() {
		// Busy
		this.busy = true;
		// While the plot is drawn, only Train is disabled; the regression button depends on
		// trained alone, so it stays enabled during its own call.
		this.updateControls();

		// Regression plot
		NFTool.showTrainRegression(
			new NNCallReturn(this.parent.delayWindow,"Plotting Regression",NNIcons.NEW_WINDOW_ICON.get())
			{
				@Override
				public void accept(Object result) {
					// The plot callback's result is not used; returning only clears busy.
					NF5TrainNetworkPanel.this.showRegressionReturn();
				}
			}
		);
	}
	
	/**
	 * Does not touch trained or ready, so viewing the regression never changes whether the page is
	 * complete.
	 */
	private void showRegressionReturn() {
		// Ready
		this.busy = false;
		this.updateControls();
	}
		
	// Control state
	protected void updateControls() {
		// Buttons
		this.trainButton.setEnabled(!this.busy);
		// Button text follows trained: "Train" before the first completed run and "Retrain" after
		// it.
		this.trainButton.setText(this.trained ? "Retrain" : "Train");
		
		// Results
		this.trainMSELabel.setEnabled(this.trained);
		this.validateMSELabel.setEnabled(this.trained);
		this.testMSELabel.setEnabled(this.trained);
		this.trainRegLabel.setEnabled(this.trained);
		this.validateRegLabel.setEnabled(this.trained);
		this.testRegLabel.setEnabled(this.trained);

		// Regression
		this.regressionButton.setEnabled(this.trained);
		
		// Hint
		if (this.trained) {
			// The green flag and continue hint appear once any run has completed; before that, the
			// blue flag asks for training first.
			this.hintLabel.setText("View regression, train again, or click [Next] to continue.");
			this.hintLabel.setIcon(NNIcons.GREEN_FLAG_ICON.get());
		}
		else {
			this.hintLabel.setText("Train network, then click [Next].");
			this.hintLabel.setIcon(NNIcons.BLUE_FLAG_ICON.get());
		}
		
		// Wizard buttons
		this.updateWizardButtons();
	}
}
