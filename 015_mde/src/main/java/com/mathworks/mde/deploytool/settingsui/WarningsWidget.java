/*
 * Builds a Swing panel that edits a map from warning identifier to WarningState. Each warning gets
 * a row of three mutually exclusive radio buttons (off, on, error) beside its description, with
 * four bulk buttons below. Three maps keyed by warning identifier hold each row's buttons: getData
 * reads the selected buttons back into a map, and setData selects buttons from one. After each
 * change the base class reports, the bulk buttons are re-evaluated, so each stays enabled only
 * while pressing it would alter some row and the widget is enabled.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jidesoft.swing.MultilineLabel;
import com.mathworks.matlab.api.deploytool.WarningState;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WarningsWidget extends AbstractParamWidget<Map<String,WarningState>> {

   /**
    * Each of these three maps has one entry per warning key given to the constructor, and for a
    * key the three buttons share one ButtonGroup, so at most one of them is selected.
    */
   private final Map<String, MJRadioButton>  fEnableChecks;
   private final Map<String, MJRadioButton>  fDisableChecks;
   private final Map<String, MJRadioButton> fErrorChecks;
   /**
    * Private copy of the defaults passed in, so later changes to the caller's map do not alter
    * what the Default button restores.
    */
   private final Map<String, WarningState>   fDefaults;

   private final MJPanel       fComponent;
   private final MJButton      fDisableAllButton;
   private final MJButton      fEnableAllButton;
   private final MJButton      fErrorAllButton;
   private final MJButton      fDefaultButton;

   /**
    * Set by setEnabled and combined with each bulk button's own test, so a disabled widget keeps
    * all four bulk buttons disabled.
    */
   private boolean fWidgetEnabled = true;

   public WarningsWidget(String prefix,
                         String comments,
                         Map<String,String> warnings,
                         Map<String,WarningState> defaults) {
      super();
      fDefaults = new HashMap<String,WarningState>(defaults);
      fEnableChecks = new HashMap<String, MJRadioButton>();
      fDisableChecks = new HashMap<String, MJRadioButton>();
      fErrorChecks = new HashMap<String, MJRadioButton>();

      
      fComponent = new MJPanel(new BorderLayout(0, 10));
      fComponent.setOpaque(false);
      
      MJPanel mainPanel = new MJPanel(new GridBagLayout());
      mainPanel.setOpaque(false);
      // One constraints object is reused for every cell, so each row must reset gridx, fill,
      // anchor and weightx after the previous description cell changed them.
      GridBagConstraints c = new GridBagConstraints();
      c.gridx  = 0;
      c.gridy  = 0;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(3, 3, 3, 3);
      
      MJLabel disableLabel = new MJLabel(BuiltInResources.getString("build.warning.disable"));
      disableLabel.setName(prefix + ".header.disable");
      MJLabel enableLabel = new MJLabel(BuiltInResources.getString("build.warning.enable"));
      enableLabel.setName(prefix + ".header.enable");
      MJLabel errorLabel = new MJLabel(BuiltInResources.getString("build.warning.error"));
      errorLabel.setName(prefix + ".header.error");
      MJLabel labelTitle = new MJLabel(BuiltInResources.getString("build.warning.title"));
      labelTitle.setName(prefix + ".header.name");
      
      // Row 0 is the header: columns 0 to 2 name the three states, and column 3, which alone has
      // weightx 1.0, takes the spare width for the title.
      mainPanel.add(disableLabel, c);
      
      c.gridx++;
      mainPanel.add(enableLabel, c);
      c.gridx++;
      mainPanel.add(errorLabel, c);
      c.gridx++;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0d;
      c.anchor = GridBagConstraints.WEST;
      mainPanel.add(labelTitle, c);
      
      // Rows follow the iteration order of the warnings map, and each entry gets the next gridy;
      // for example, the third entry lands on row 3, below the header.
      for (Map.Entry<String, String> warningEntry : warnings.entrySet())
      {
         
         c.gridy++;
         c.gridx = 0;
         c.weightx = 0.0d;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.CENTER;

         
         
         MJRadioButton disableCheck = new MJRadioButton();
         disableCheck.setOpaque(false);
         disableCheck.setName(prefix + ".radio.disable." + warningEntry.getKey());
         MJRadioButton enableCheck = new MJRadioButton();
         enableCheck.setName(prefix + ".radio.enable." + warningEntry.getKey());
         enableCheck.setOpaque(false);
         MJRadioButton errorCheck = new MJRadioButton();
         errorCheck.setName(prefix + ".radio.error." + warningEntry.getKey());
         errorCheck.setOpaque(false);

         mainPanel.add(disableCheck, c);
         c.gridx++;
         mainPanel.add(enableCheck, c);
         c.gridx++;
         mainPanel.add(errorCheck, c);
         c.gridx++;
         
         c.anchor = GridBagConstraints.WEST;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.weightx = 1.0d;
         mainPanel.add(new MJLabel(warningEntry.getValue()), c);
         // Grouping makes the row's three buttons exclusive; none is selected until setData or a
         // bulk button picks one, and until then getData omits this key.
         ButtonGroup group = new ButtonGroup();
         group.add(disableCheck);
         group.add(enableCheck);
         group.add(errorCheck);
         
         fEnableChecks.put(warningEntry.getKey(), enableCheck);
         fDisableChecks.put(warningEntry.getKey(), disableCheck);
         fErrorChecks.put(warningEntry.getKey(), errorCheck);

         // A separate listener is created per button; selecting one button deselects the old one
         // in its group, so one click can raise two item events.
         enableCheck.addItemListener(createItemListener());
         disableCheck.addItemListener(createItemListener());
         errorCheck.addItemListener(createItemListener());
         
      }
      
      fDisableAllButton = new MJButton(BuiltInResources.getString("warnings.disableAll"));
      fDisableAllButton.setName(prefix + ".button.disable.all");
      // Selecting each off button lets its ButtonGroup clear the row's other buttons; Enable All
      // and Error All follow the same pattern.
      fDisableAllButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            for (MJRadioButton disableCheck : fDisableChecks.values()) {
               disableCheck.setSelected(true);
            }
         }
         
      });
      fEnableAllButton = new MJButton(BuiltInResources.getString("warnings.enableAll"));
      fEnableAllButton.setName(prefix + ".button.enable.all");
      fEnableAllButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            for (MJRadioButton enableCheck : fEnableChecks.values()) {
               enableCheck.setSelected(true);
            }
         }
         
      });
      
      fErrorAllButton = new MJButton(BuiltInResources.getString("warnings.errorAll"));
      fErrorAllButton.setName(prefix + ".button.error.all");
      fErrorAllButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
             for (MJRadioButton errorCheck : fErrorChecks.values()) {
                errorCheck.setSelected(true);
             }
          }
          
       });

      fDefaultButton = new MJButton(BuiltInResources.getString("warnings.default"));
      fDefaultButton.setName(prefix + ".button.default");
      fDefaultButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Restores the defaults through setData, so every key in the defaults map must be a
            // warning shown here, and warnings absent from the defaults keep their current
            // selection.
            setData(fDefaults);
         }
         
      });
      
      JPanel disableButtons =
         ButtonBarFactory.buildLeftAlignedBar(fDisableAllButton, fEnableAllButton,
                                              fErrorAllButton, fDefaultButton);
      disableButtons.setOpaque(false);

      if (comments != null)
      {
         // A preferred width of 0 keeps a long comment from widening the whole panel; the label is
         // laid out at the width BorderLayout gives it and keeps its natural height.
         MultilineLabel commentsLabel = new MultilineLabel(comments) {
            @Override
            public Dimension getPreferredSize() {
               return new Dimension(0, (int)super.getPreferredSize().getHeight());
            }
         };
         
         commentsLabel.setOpaque(false);
         fComponent.add(commentsLabel, BorderLayout.NORTH);
      }
      
      fComponent.add(mainPanel, BorderLayout.CENTER);
      fComponent.add(disableButtons, BorderLayout.SOUTH);

      addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            updateButtonStates();
         }        
      });     
      
   }

   private void updateButtonStates()
   {
      // The button updates are handed to MJUtilities.runOnEventDispatchThread because Swing
      // components are touched here.
      MJUtilities.runOnEventDispatchThread(new Runnable() {
         public void run() {
            boolean canEnableAll = false;
            boolean canDisableAll = false;
            boolean canDefault = false;
            boolean canErrorAll = false;
            Map<String, WarningState> currentData = getData();
            // A bulk button is enabled if at least one row differs from what it would set. Rows
            // with no selection are absent from getData and so never count. Example: with {a=ON,
            // b=ON}, canEnableAll stays false, while canDisableAll and canErrorAll become true. A
            // key with no default compares against null and always counts as differing.
            for (Map.Entry<String, WarningState> entry : currentData.entrySet())
            {
               canEnableAll = canEnableAll ||
               (entry.getValue() != WarningState.ON);
               canDisableAll =  canDisableAll ||
               (entry.getValue() != WarningState.OFF);
               canErrorAll = canErrorAll ||
               (entry.getValue() != WarningState.ERROR);

               canDefault =  canDefault ||
               (entry.getValue() != fDefaults.get(entry.getKey()));
            }
            fEnableAllButton.setEnabled(fWidgetEnabled && canEnableAll);
            fDisableAllButton.setEnabled(fWidgetEnabled && canDisableAll);
            fDefaultButton.setEnabled(fWidgetEnabled && canDefault);
            fErrorAllButton.setEnabled(fWidgetEnabled && canErrorAll);
         }
      });
   }
   
   /**
    * The panel carries its own header row and title label.
    */
   @Override
   public boolean isExternalLabelRequired()
   {
      return false;
   }
   
   /**
    * A key is mapped only if one of its buttons is selected, so a row never touched yields no
    * entry. A group allows only one selection, so the three passes never write one key twice; if
    * they did, the final disable pass would win.
    */
   public Map<String, WarningState> getData() {
      Map<String, WarningState> result = new HashMap<String, WarningState>();
      for (Map.Entry<String,MJRadioButton> checkBox : fEnableChecks.entrySet()) {
         if (checkBox.getValue().isSelected()) {
            result.put(checkBox.getKey(), WarningState.ON);
         }
      }
      
      for (Map.Entry<String,MJRadioButton> checkBox : fErrorChecks.entrySet()) {
          if (checkBox.getValue().isSelected()) {
             result.put(checkBox.getKey(), WarningState.ERROR);
          }
       }
      
      for (Map.Entry<String,MJRadioButton> checkBox : fDisableChecks.entrySet()) {
         if (checkBox.getValue().isSelected()) {
            result.put(checkBox.getKey(), WarningState.OFF);
         }
      }
      
      return result;
   }

   /**
    * The flag is stored first so updateButtonStates takes it into account; every radio button is
    * then enabled or disabled directly.
    */
   public void setEnabled(boolean enabled) {
      fWidgetEnabled = enabled;
      updateButtonStates();
      Iterator<MJRadioButton> enableIter = fEnableChecks.values().iterator();
      while (enableIter.hasNext()) {
         ((JComponent)enableIter.next()).setEnabled(enabled);
      }
      
      Iterator<MJRadioButton> disableIter = fDisableChecks.values().iterator();
      while (disableIter.hasNext()) {
         ((JComponent)disableIter.next()).setEnabled(enabled);
      }  
      
      Iterator<MJRadioButton> errorIter = fErrorChecks.values().iterator();
      while (errorIter.hasNext()) {
         ((JComponent)errorIter.next()).setEnabled(enabled);
      }
   }
   
   /**
    * ON selects the enable button and OFF the disable button; any other value, null included,
    * selects the error button. Every key in target must be one given to the constructor; for any
    * other key, Map.get returns null and the call throws NullPointerException. Warnings absent
    * from target keep their selection.
    */
   public void setData(Map<String,WarningState> target) {
      for (Map.Entry<String,WarningState> state : target.entrySet()) {
         if (state.getValue() == WarningState.ON) {
            fEnableChecks.get(state.getKey()).setSelected(true);
         } else if (state.getValue() == WarningState.OFF) {
            fDisableChecks.get(state.getKey()).setSelected(true);
         } else { 
            fErrorChecks.get(state.getKey()).setSelected(true);
         }
      }
   }
   
   public Component getComponent() {
      return fComponent;
   }
}
