package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class OptimGUIOptionWidgets {

    private OptimGUIModels models;

    /** insets for row if there is a checkbox and a textfield */
    private Insets initialCheckBoxInsets = new Insets(0,5,5,0);

    /**
     * Insets for the last component of a row; the right inset of 10 keeps it off the panel edge.
     */
    private Insets finalInsets = new Insets(0,5,5,10);


    /**
     * Handles the widget
     *
     * OutputFcnOptions : A checkbox and a text field that show the functions
     * -- History: a checkbox, a label and an interval textfield that are
     *       displayed only for the ga, gamultiobj and patternsearch solvers
     *
     * The history widgets depend on the solver; editing the interval
     * textfield selects the history function checkbox.
     */
    public class GADSOutputFcnOption extends OptimGUIOption {

        private MJCheckBox GAHistoryCB = new MJCheckBox(OptimGUI.getString("checkbox.historyToNewWindow"),
                                                        false);

        private MJCheckBox PSHistoryCB = new MJCheckBox(OptimGUI.getString("checkbox.historyToNewWindow"),
                                                        false);

        private MJCheckBox customFunCB = new MJCheckBox(OptimGUI.getString("label.customFunction"),
                                                        false);
        private GADSOutputFcnsTextField GAIntervalTextField = new GADSOutputFcnsTextField();
        private GADSOutputFcnsTextField PSIntervalTextField = new GADSOutputFcnsTextField();
        /**
         * Point at the GA or PS widgets of the current solver and are swapped by
         * solverChangedAction.
         */
        private GADSOutputFcnsTextField intervalTextField;
        private MJCheckBox historyCB;
        private GADSOutputFcnsTextField customTextField = new GADSOutputFcnsTextField();

        TextFieldListener GAIntervalTextFieldListener = new TextFieldListener(GAHistoryCB);
        TextFieldListener PSIntervalTextFieldListener = new TextFieldListener(PSHistoryCB);
        TextFieldListener customTextFieldListener = new TextFieldListener(customFunCB);

        CheckBoxListener fCheckBoxListener = new CheckBoxListener();

        private String optionField;
        private String historyFunction = "@gaoutputgen";

        /**
         * History functions of all solvers; tokens found here are never taken as custom functions.
         */
        private String allHistoryFunctions = "@gaoutputgen @psoutputhistory";

        private MJPanel gadsOutputPanel;
        private GridBagConstraints gadsOutputGBC;
        private MJLabel intervalLabel = new MJLabel(OptimGUI.getString("label.Interval"));
        private int row;

        public GADSOutputFcnOption(String name) {
            super(name);
            optionField = "OutputFcns";
            super.setOptionFields(new String[]{optionField});

            customFunCB.setName(name + "CustomFunCheckBox");
            GAHistoryCB.setName(name + "GAHistoryCheckBox");
            PSHistoryCB.setName(name + "PSHistoryCheckBox");
            customTextField.setName(name + "CustomTF");

            GAIntervalTextField.setName(name + "GAIntervalTF");
            PSIntervalTextField.setName(name + "PSIntervalTF");

            /* attach listeners */

            Dimension preferredSize = customTextField.getPreferredSize();
            // A small preferred width lets the column width come from weightx and horizontal fill
            // rather than from the text length.
            preferredSize.width = 20;
            customTextField.setPreferredSize(preferredSize);
            customTextField.getDocument().addDocumentListener(customTextFieldListener);
            GAIntervalTextField.getDocument().addDocumentListener(GAIntervalTextFieldListener);
            PSIntervalTextField.getDocument().addDocumentListener(PSIntervalTextFieldListener);
            customFunCB.addActionListener(fCheckBoxListener);
            GAHistoryCB.addActionListener(fCheckBoxListener);
            PSHistoryCB.addActionListener(fCheckBoxListener);

            /* initialize the fields */
            historyFunction = "@gaoutputgen";
            // Start with the ga history widgets, the same choice solverChangedAction makes for an
            // empty or ga solver.
            intervalTextField = GAIntervalTextField;
            historyCB = GAHistoryCB;

            customTextField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent evt) {
                        updateOptionAction();
                    }
                });

            GAIntervalTextField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent evt) {
                        updateOptionAction();
                    }
                });

            PSIntervalTextField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent evt) {
                        updateOptionAction();
                    }
                });
        }

        private void updateOptionAction() {
            String value = "{ ";
            if (historyCB.isSelected()) {
                String historyPart = value +
                    "{" + historyFunction + ", ";
                value = historyPart + intervalTextField.getText().trim()
                    + "} ";
            }
            if (customFunCB.isSelected()) {
                value += customTextField.getText().trim();
            }
            // Length 2 means only the "{ " prefix is there: history is unselected, and the custom
            // part is unselected or blank. With nothing selected the value is "{  []  }". With
            // history at interval 5 and custom "{@myfun}" it is "{ {@gaoutputgen, 5} {@myfun} }".
            if (value.length() == 2) {
                // no function is selected
                value += " [] ";
            }
            value += " }";
            models.putValueToOptionModels(optionField, value);
        }

        /**
         * Add the options components to the panel.
         */
        public int addToPanel(MJPanel panel,
                              GridBagConstraints constraints, int row) {
            gadsOutputPanel = panel;
            gadsOutputGBC = constraints;
            this.row = updatePanel(true);
            return this.row;
        }

        public void setEnabled(boolean enabled) {
            intervalLabel.setEnabled(enabled);
            customFunCB.setEnabled(enabled);
            GAHistoryCB.setEnabled(enabled);
            PSHistoryCB.setEnabled(enabled);
            customTextField.setEnabled(enabled);
            PSIntervalTextField.setEnabled(enabled);
            GAIntervalTextField.setEnabled(enabled);
        }

        /**
         * The solver argument is not consulted. The history function from the last
         * solverChangedAction is used, or ga's before any call.
         */
        public void setDefault(String solver) {
            initWidgets();
            updateOptionAction();
        }

        /**
         * Resets to empty custom text, interval 1 and all checkboxes cleared. Document listeners
         * are detached first because setText fires insert or remove updates that would select the
         * checkboxes again. They are attached again before returning.
         */
        private void initWidgets() {

            /* removing documentListeners */
            customTextField.getDocument().removeDocumentListener(customTextFieldListener);
            customTextField.setText("");
            GAIntervalTextField.getDocument().removeDocumentListener(GAIntervalTextFieldListener);
            GAIntervalTextField.setText("1");
            PSIntervalTextField.getDocument().removeDocumentListener(PSIntervalTextFieldListener);
            PSIntervalTextField.setText("1");
            customFunCB.setSelected(false);
            GAHistoryCB.setSelected(false);
            PSHistoryCB.setSelected(false);

            /* readding documentListener */
            customTextField.getDocument().addDocumentListener(customTextFieldListener);
            GAIntervalTextField.getDocument().addDocumentListener(GAIntervalTextFieldListener);
            PSIntervalTextField.getDocument().addDocumentListener(PSIntervalTextFieldListener);
        }

        /**
         * Update the gui for option.
         */
        public Hashtable updateGUI(Hashtable optionsTable) {

            // Listeners are attached again after this call, so setting the interval text while
            // parsing also selects the current history checkbox. Non-empty custom text likewise
            // selects the custom checkbox. The option model is not written here.
            initWidgets();

            if (optionsTable.containsKey(optionField)) {
                String value = (String)optionsTable.get(optionField);
                if (!value.equals("[]")) {
                    if (isFunctionsOnly(value)) {
                        parseFunctions(value);
                    } else {
                        parseFunctionsAndParams(value);
                    }
                }
            }
            return optionsTable;
        }

        /**
         * Returns true if in the options table only a list of functions and no
         * parameters are send.
         */
        private boolean isFunctionsOnly(String value) {
            // A plain list such as "{@a @b}" splits into one token on '{'. A nested form such as
            // "{ {@gaoutputgen, 1} }" gives two, so it is parsed with parameters.
            return new StringTokenizer(value, "{").countTokens() < 2;
        }

        /**
         * Parses a value that only contains functions.
         * The history function and custom function are placed into the correct
         * category.
         */
        private void parseFunctions(String value) {
            StringTokenizer tokens = new StringTokenizer(value, "{} ");
            StringBuffer buffer = new StringBuffer("");
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                // indexOf matches substrings, so any token contained in allHistoryFunctions is
                // dropped rather than kept as a custom function. This includes the other solver's
                // history function.
                if (token.equals(historyFunction)) {
                    historyCB.setSelected(true);
                    intervalTextField.setText("1");
                } else if (allHistoryFunctions.indexOf(token) != -1
                           || token.equals("[]")) {
                    // skip other history functions and empty lists
                } else {
                    // custom functions have no parameter
                    buffer.append(token).append(" ");
                }
            }
            setCustomFields(buffer);
        }

        /**
         * When the solver is changed, change the structure of the
         * gadsOutputPanel accordingly.
         */
        public void solverChangedAction(String solver) {
            // An empty solver name is treated like ga. Other solvers hide the history row, but
            // historyCB and intervalTextField keep their last assignment and still feed
            // updateOptionAction.
            boolean showHistory = true;
            if (solver.equals("") ||
                solver.equals("ga") ||
                solver.equals("gamultiobj")) {
                historyFunction = "@gaoutputgen";
                intervalTextField = GAIntervalTextField;
                historyCB = GAHistoryCB;
            } else if (solver.equals("patternsearch")) {
                historyFunction = "@psoutputhistory";
                intervalTextField = PSIntervalTextField;
                historyCB = PSHistoryCB;
            } else {
                showHistory = false;
            }

            updatePanel(showHistory);
            updateOptionAction();
        }

        /**
         * Updates the gadsOutputPanel. If showHistory is true, the
         * component of the history function are added, are removed
         * otherwise.
         */
        private int updatePanel(boolean showHistory) {
            // addToPanel must have run first so that the panel and constraints are set. The
            // constraints object belongs to the caller and is modified in place.
            gadsOutputPanel.removeAll();
            gadsOutputGBC.anchor = GridBagConstraints.WEST;
            gadsOutputGBC.weightx = 0.0;
            gadsOutputGBC.gridy = 0;
            gadsOutputGBC.gridx = 0;
            gadsOutputPanel.add(Box.createVerticalStrut(5), gadsOutputGBC);
            // Rows are counted in the row field, not from the addToPanel argument, and the field
            // only grows across rebuilds. GridBagLayout gives rows without components zero height.
            // On the first build the strut is at 0, history at 1 and custom at 2, and 3 is
            // returned.
            row++;

            if (showHistory) {
                gadsOutputGBC.gridx = 0;
                gadsOutputGBC.gridy = row;
                gadsOutputGBC.insets = initialCheckBoxInsets;
                gadsOutputGBC.fill = GridBagConstraints.NONE;
                gadsOutputGBC.anchor = GridBagConstraints.LINE_START;
                gadsOutputGBC.weightx = 0.0;
                gadsOutputGBC.gridwidth = 1;
                gadsOutputPanel.add(historyCB, gadsOutputGBC);

                gadsOutputGBC.gridx = 1;
                gadsOutputGBC.gridy = row;
                gadsOutputGBC.insets = new Insets(0,30,5,0);
                gadsOutputGBC.fill = GridBagConstraints.NONE;
                gadsOutputGBC.anchor = GridBagConstraints.LINE_START;
                gadsOutputGBC.weightx = 0.0;
                gadsOutputGBC.gridwidth = 1;
                gadsOutputPanel.add(intervalLabel, gadsOutputGBC);

                gadsOutputGBC.gridx = 2;
                gadsOutputGBC.insets = finalInsets;
                gadsOutputGBC.fill = GridBagConstraints.HORIZONTAL;
                gadsOutputGBC.anchor = GridBagConstraints.LINE_END;
                gadsOutputGBC.weightx = 1.0;
                // The interval field spans columns 2 and 3, and the custom field below spans 1 to
                // 3, so both end at the same right edge.
                gadsOutputGBC.gridwidth = 2;

                gadsOutputPanel.add(intervalTextField, gadsOutputGBC);
                row++;
            }
            gadsOutputGBC.gridx = 0;
            gadsOutputGBC.gridy = row;
            gadsOutputGBC.insets = initialCheckBoxInsets;
            gadsOutputGBC.fill = GridBagConstraints.NONE;
            gadsOutputGBC.anchor = GridBagConstraints.LINE_START;
            gadsOutputGBC.weightx = 0.0;
            gadsOutputGBC.gridwidth = 1;
            gadsOutputPanel.add(customFunCB, gadsOutputGBC);

            gadsOutputGBC.gridx = 1;
            gadsOutputGBC.insets = finalInsets;
            gadsOutputGBC.fill = GridBagConstraints.HORIZONTAL;
            gadsOutputGBC.anchor = GridBagConstraints.LINE_END;
            gadsOutputGBC.weightx = 1.0;
            gadsOutputGBC.gridwidth = 3;

            gadsOutputPanel.add(customTextField, gadsOutputGBC);
            row++;
            return row;
        }

        /**
         * Initialize the custom field with the function names
         */
        private void setCustomFields(StringBuffer buffer) {
            // Checked exactly when a custom function was found. The names are wrapped in one more
            // pair of braces, so "@a @b " becomes "{@a @b }".
            customFunCB.setSelected(buffer.length() > 0);
            if (buffer.length() > 0) {
                buffer.insert(0, "{");
                buffer.insert(buffer.length(), "}");
            }
            customTextField.setText(buffer.toString());
        }

        /**
         * Parses the value that contains functions and their parameters.
         */
        private void parseFunctionsAndParams(String value) {
            // Only '{', ',' and space are delimiters, so closing braces stay on tokens and mark
            // where a function's parameter list ends. For "{ {@gaoutputgen, 5} {@myfun} }" the
            // tokens are "@gaoutputgen", "5}", "@myfun}" and "}".
            StringTokenizer tokens = new StringTokenizer(value, "{, ");
            StringBuffer buffer = new StringBuffer("");
            StringBuffer paramBuffer = new StringBuffer("");

            while (tokens.hasMoreTokens()) {
                boolean isCustom = false;
                String token  = tokens.nextToken();
                if (token.indexOf('}') == 0) {
                    // token starts with a closing brace
                    continue;
                }

                if (token.equals(historyFunction)) {
                    historyCB.setSelected(true);
                } else if (allHistoryFunctions.indexOf(token) == -1) {
                    // custom functions
                    isCustom = true;
                    // Custom functions get their own opening brace here and keep the trailing '}'
                    // from their last token, so "@myfun}" becomes "{@myfun} ".
                    buffer.append("{").append(token).append(" ");
                }

                boolean more = true;
                paramBuffer.setLength(0);

                // A token that ends in '}' carries no parameters, so the inner loop is skipped.
                if (token.lastIndexOf('}') == token.length() - 1) {
                    more = false;
                }
                while (more && tokens.hasMoreTokens()) {
                    String str = tokens.nextToken();
                    if (str.lastIndexOf('}') == str.length() - 1) {
                        more = false;
                    }

                    if (isCustom) {
                        buffer.append(str).append(" ");
                    } else {
                        paramBuffer.append(str).append(" ");
                    }
                }

                if (!isCustom) {
                    // Cut the parameters at the first '}', so "5} " leaves "5" for the interval
                    // field. A parameter list that starts with '}' leaves an empty buffer, and the
                    // interval falls back to 1.
                    paramBuffer.setLength(paramBuffer.toString()
                                          .indexOf('}'));
                    if (paramBuffer.length() == 0) {
                        intervalTextField.setText("1");
                    } else {
                        intervalTextField.setText(paramBuffer.toString());
                    }
                }

            }
            setCustomFields(buffer);
        }

        private class GADSOutputFcnsTextField extends OptimGUITextField {

            /**
             * A drop only recomputes the option value from the current text; super.drop is not
             * called.
             */
            public void drop(DropTargetDropEvent e) {
                updateOptionAction();
            }
        }

        private class TextFieldListener implements DocumentListener {

            MJCheckBox checkbox;

            public TextFieldListener(MJCheckBox cb) {
                checkbox = cb;
            }

            /**
             * Any edit selects the checkbox but does not write the option model. That only happens
             * on focus loss, a checkbox action or a drop.
             */
            public void insertUpdate(DocumentEvent e) {
                checkbox.setSelected(true);
            }

            public void removeUpdate(DocumentEvent e) {
                checkbox.setSelected(true);
            }

            /**
             * Attribute changes do not select the checkbox.
             */
            public void changedUpdate(DocumentEvent e) {}
        }

        private class CheckBoxListener implements ActionListener {
            CheckBoxListener() {}

            public void actionPerformed(ActionEvent e) {
                updateOptionAction();
            }
        }
    }


    /**
     * Handles an option that holds a list of functions.
     *
     * A checkbox is shown with a textField that holds the list of
     * functions.
     */
    public class OutputOption extends OptimGUIOption {

        private MJCheckBox customFunCB = new MJCheckBox(OptimGUI.getString("label.customFunction"));
        private OutputOptionTextField textField = new OutputOptionTextField();
        private String key;

        TextFieldListener textFieldListener = new TextFieldListener();
        CheckBoxListener fCheckBoxListener = new CheckBoxListener();

        public OutputOption(String key) {
            super(key);
            this.key = key;
            customFunCB.setName(this.key + "CheckBox");
            textField.setName(this.key + "TF");

            Dimension preferredSize = textField.getPreferredSize();
            preferredSize.width = 20;
            textField.setPreferredSize(preferredSize);
            textField.getDocument().addDocumentListener(textFieldListener);
            customFunCB.addActionListener(fCheckBoxListener);

            textField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent evt) {
                        updateOptionAction();
                    }
                });
        }

        private void updateOptionAction() {
            String text = textField.getText().trim();
            if (!customFunCB.isSelected() || text.equals("")) {
                models.putValueToOptionModels(key, "[]");
            } else {
                if (text.startsWith("{") && text.endsWith("}")) {
                    text = text.substring(1, text.length()-1);
                }
                StringBuffer buffer = new StringBuffer("{");
                if (customFunCB.isSelected() && !text.equals("")) {
                    buffer.append(text);
                }
                buffer.append("}");
                models.putValueToOptionModels(key, buffer.toString());
            }
        }

        /**
         * Add the OutputOption to the panel.
         */
        public int addToPanel(MJPanel panel,
                              GridBagConstraints constraints,
                              int row) {
            // Checkbox in column 0 and text field across columns 1 to 3, taking one row; row + 1
            // is returned.
            constraints.gridx = 0;
            constraints.gridy = row;
            constraints.insets = initialCheckBoxInsets;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.LINE_START;
            constraints.weightx = 0.0;
            constraints.gridwidth = 1;
            panel.add(customFunCB, constraints);

            constraints.gridx = 1;
            constraints.insets = finalInsets;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.LINE_END;
            constraints.weightx = 1.0;
            constraints.gridwidth = 3;
            panel.add(textField, constraints);
            row++;
            return row;
        }

        public void setEnabled(boolean enabled) {
            customFunCB.setEnabled(enabled);
            textField.setEnabled(enabled);
        }

        public void setDefault(String solver) {
            // Detached so that clearing the text does not select the checkbox again. The default
            // then writes "[]" to the model.
            textField.getDocument().removeDocumentListener(textFieldListener);
            textField.setText("");
            customFunCB.setSelected(false);
            updateOptionAction();
            textField.getDocument().addDocumentListener(textFieldListener);
        }

        public Hashtable updateGUI(Hashtable optionsTable) {
            // Both listeners are detached while loading, so the checkbox reflects only the stored
            // value. "{@f}" loads "@f" checked, while "[]" or "{}" loads empty and unchecked.
            textField.getDocument().removeDocumentListener(textFieldListener);
            customFunCB.removeActionListener(fCheckBoxListener);

            /* initializing gui */
            textField.setText("");
            customFunCB.setSelected(false);

            if (optionsTable.containsKey(key)) {
                String value = (String)optionsTable.get(key);
                value = value.trim();
                if (!value.equals("[]")) {
                    if (value.startsWith("{") && value.endsWith("}")) {
                        value = value.substring(1, value.length()-1);
                    }
                    if (value.length() > 0) {
                        textField.setText(value);
                        customFunCB.setSelected(true);
                    }
                }
            }
            customFunCB.addActionListener(fCheckBoxListener);
            textField.getDocument().addDocumentListener(textFieldListener);
            return optionsTable;
        }


        private class OutputOptionTextField extends OptimGUITextField {

            public void drop(DropTargetDropEvent e) {
                updateOptionAction();
            }
        }

        private class TextFieldListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                customFunCB.setSelected(true);
            }

            public void removeUpdate(DocumentEvent e){
                customFunCB.setSelected(true);
            }

            public void changedUpdate(DocumentEvent e) {}
        }

        private class CheckBoxListener implements ActionListener {

            public void actionPerformed(ActionEvent actionEvent) {
                updateOptionAction();
            }
        }
    }
}
