/*
 * Static factories for the toolkit's custom widgets, returning each concrete type except the radio
 * button, which is typed as MJRadioButton. Convenience overloads wrap plain String or Icon
 * arguments in nnConstant and pass a null name, then delegate to the fuller overload, so each
 * widget type ends in one or two constructor calls. Button overloads come in two families: those
 * with an ActionListener reach the five-argument nnButton constructor, and those without it reach
 * the four-argument one. String labels given no font use nnStyle.DEFAULT_LABEL_FONT.
 */
package com.mathworks.toolbox.nnet.v6.gui.widgets;

import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnStyle;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.Icon;

// Factory for creation of all UI widgets with non-default implementations //
/////////////////////////////////////////////////////////////////////////////

// A class for creation of all UI widgets with non-default implementations.

public final class nnWidgets {

  /// Icon Label

  public static nnIconLabel newIconLabel(final String name, final nnDynamic<nnIcon> icon) {
    // The icon stays dynamic, so the label is handed the nnDynamic itself rather than its current
    // value.
    return new nnIconLabel(name, icon);
  }

  public static nnIconLabel newIconLabel(final nnIcon icon) {
    // A fixed icon becomes an nnConstant, and the name is left null.
    return newIconLabel(null, new nnConstant<nnIcon>(icon));
  }

  /// Spinning Icon Label

  public static nnSpinningIconLabel newSpinningIconLabel(final String name, final nnDynamic<nnIcon> icon, final nnDynamic<Boolean> spinning) {
    return new nnSpinningIconLabel(name, icon, spinning);
  }

  /// Button

  public static nnButton newButton(final String name, final nnDynamic<String> text, final nnDynamic<Icon> icon, final String tip, final ActionListener action) {
    // Every action-taking button overload ends here.
    return new nnButton(name, text, icon, tip, action);
  }

  public static nnButton newButton(final String name, final nnDynamic<String> text, final String tip, final ActionListener action) {
    // Instead of a null reference, a constant whose value is null fills the icon slot, so nnButton
    // always receives an nnDynamic.
    return newButton(name, text, new nnConstant<Icon>(null), tip, action);
  }

  public static nnButton newButton(final String name, final String text, final Icon icon, final String tip, final ActionListener action) {
    // Both plain values are wrapped as constants before delegating to the fullest form.
    return newButton(name, new nnConstant<String>(text), new nnConstant<Icon>(icon), tip, action);
  }

  public static nnButton newButton(final String name, final String text, final String tip, final ActionListener action) {
    // Chains through the dynamic-text overload above, which then adds the null-icon constant.
    return newButton(name, new nnConstant<String>(text), tip, action);
  }

  public static nnButton newButton(final String name, final nnDynamic<String> text, final nnDynamic<Icon> icon, final String tip) {
    // Uses the nnButton constructor that takes no ActionListener; the overloads below funnel here.
    return new nnButton(name, text, icon, tip);
  }

  public static nnButton newButton(final String name, final nnDynamic<String> text, final String tip) {
    // Same null-icon constant as the action-taking variant.
    return newButton(name, text, new nnConstant<Icon>(null), tip);
  }

  public static nnButton newButton(final String name, final String text, final Icon icon, final String tip) {
    // Wraps both values, mirroring the action-taking overload with an icon.
    return newButton(name, new nnConstant<String>(text), new nnConstant<Icon>(icon), tip);
  }

  public static nnButton newButton(final String name, final String text, final String tip) {
    // Wraps the text, then takes the dynamic-text path that adds the null icon.
    return newButton(name, new nnConstant<String>(text), tip);
  }

  /// Radio Button

  public static MJRadioButton newRadioButton(final nnVariable<Boolean> variable) {
    // The declared return type is MJRadioButton, so callers never see nnRadioButton directly.
    return new nnRadioButton(variable);
  }

  /// Progress Bar

  public static nnProgressBar newProgressBar(final double min, final double max, final double initial) {
    // Range and starting value pass through unchanged.
    return new nnProgressBar(min, max, initial);
  }

  /// String Field

  public static nnStringField newStringField(final nnVariable<String> variable, final int columns) {
    // The field is bound to a read-write nnVariable, not a read-only nnDynamic.
    return new nnStringField(variable, columns);
  }

  /// String Label

  public static nnStringLabel newStringLabel(final String name, final nnDynamic<String> text, final Font font) {
    return new nnStringLabel(name, text, font);
  }

  public static nnStringLabel newStringLabel(final String text, final Font font) {
    // The name is null and the text is fixed.
    return new nnStringLabel(null, new nnConstant<String>(text), font);
  }

  public static nnStringLabel newStringLabel(final String name, final nnDynamic<String> text) {
    // Falls back to the shared default label font.
    return new nnStringLabel(name, text, nnStyle.DEFAULT_LABEL_FONT);
  }

  public static nnStringLabel newStringLabel(final String text) {
    // Null name, constant text and the default font together.
    return new nnStringLabel(null, new nnConstant<String>(text), nnStyle.DEFAULT_LABEL_FONT);
  }

  /// String Menu

  public static nnStringMenu newStringMenu(final nnVariable<String> variable, final String[] options, final String defaultOption) {
    // The option list and the fallback option go straight to the menu.
    return new nnStringMenu(variable, options, defaultOption);
  }

  /// Text Label

  public static nnTextLabel newTextLabel(final String name, final nnDynamic<String> text, final int rows, final int columns) {
    // Rows come before columns in the argument order.
    return new nnTextLabel(name, text, rows, columns);
  }

  public static nnTextLabel newTextLabel(final String text, final int rows, final int columns) {
    // Fixed text and a null name, then delegates with the rows and columns.
    return newTextLabel(null, new nnConstant<String>(text), rows, columns);
  }

  public static nnTextLabel newTextLabel(final String name, final nnDynamic<String> text) {
    // Without sizes, nnTextLabel's two-argument constructor is used.
    return new nnTextLabel(name, text);
  }

  public static nnTextLabel newTextLabel(final String text) {
    // Wraps the text directly, with no sizes.
    return new nnTextLabel(null, new nnConstant<String>(text));
  }

}
