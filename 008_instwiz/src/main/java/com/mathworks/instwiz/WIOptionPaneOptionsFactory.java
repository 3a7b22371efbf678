/*
 * Maps an option type to an ordered set of wizard buttons for a JOptionPane and marks one of them
 * as the default. createOptions picks one nested WIOptionsDefault subclass, and that subclass asks
 * the button factory for its buttons in display order. It wraps each button in an
 * OptionPaneAction, which writes that button's option code into the pane when fired. An
 * initialValue equal to a button's code makes that button the default, and -1 selects the first
 * button. Option types the switch does not match, such as JOptionPane.DEFAULT_OPTION or
 * WIOptionPane.SKIP_OPTION, fall back to a single OK button.
 */
package com.mathworks.instwiz;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Factory for option panes.
 */
public final class WIOptionPaneOptionsFactory implements WIOptionsFactory {

	/**
	 * Creates a new instance of this factory.
	 * 
	 * @param pane
	 *            the component containing the option buttons.
	 * @param buttonFactory
	 *            the factory providing button instances.
	 */
	public WIOptionPaneOptionsFactory(JOptionPane pane,
			WIButtonFactory buttonFactory) {
		super();
		this.fPane = pane;
		this.fFactory = buttonFactory;
	}

	/**
	 * Builds a new button set on each call. Every set built by this factory shares the pane and
	 * button factory given to the constructor.
	 */
	public WIOptions createOptions(int optionType, int initialValue) {
		WIOptionsDefault options;
		switch (optionType) {
		case JOptionPane.YES_NO_OPTION:
			options = new YesNoOptions(this.fPane, this.fFactory, initialValue);
			break;
		case JOptionPane.YES_NO_CANCEL_OPTION:
			options = new YesNoCancelOptions(this.fPane, this.fFactory,
					initialValue);
			break;
		case JOptionPane.OK_CANCEL_OPTION:
			options = new OkCancelOptions(this.fPane, this.fFactory,
					initialValue);
			break;
		case WIOptionPane.YES_TO_ALL_NO_TO_ALL_OPTION:
			options = new YesToAllNoToAllOptions(this.fPane, this.fFactory,
					initialValue);
			break;
		case WIOptionPane.RETRY_IGNORE_CANCEL_OPTION:
			options = new RetryIgnoreCancelOptions(this.fPane, this.fFactory,
					initialValue);
			break;
		case WIOptionPane.YES_TO_ALL_OPTION:
			options = new YesToAllOptions(this.fPane, this.fFactory,
					initialValue);
			break;
		case WIOptionPane.OK_SKIP_OPTION:
			options = new OkSkipOptions(this.fPane, this.fFactory, initialValue);
			break;
		default:
			options = new OkOptions(this.fPane, this.fFactory, initialValue);
		}
		return options;
	}

	/**
	 * The pane receives every button's value, and the button factory supplies each button.
	 */
	private final JOptionPane fPane;
	private final WIButtonFactory fFactory;

	/**
	 * OK, then Skip; the Skip button reports SKIP_OPTION (96) rather than a stock JOptionPane
	 * code.
	 */
	private static final class OkSkipOptions extends WIOptionsDefault {

		public OkSkipOptions(final JOptionPane pane,
				WIButtonFactory buttonFactory, final int initialValue) {
			super();
			// The first button is the default for -1 both through this test and through add's
			// first-button rule. For example, with initialValue SKIP_OPTION, OK becomes the
			// default when added and Skip replaces it on the next line.
			add(buttonFactory.createOkButton(new OptionPaneAction(pane,
					JOptionPane.OK_OPTION)),
					initialValue == JOptionPane.OK_OPTION
							|| initialValue == -1);
			add(buttonFactory
					.createSkipButton(new OptionPaneAction(pane, WIOptionPane.SKIP_OPTION)),
					initialValue == WIOptionPane.SKIP_OPTION);
		}
	}

	/**
	 * Yes, Yes to All, No, Cancel, in that order; Yes to All reports YES_TO_ALL_OPTION (98).
	 */
	private static final class YesToAllOptions extends WIOptionsDefault {

		public YesToAllOptions(final JOptionPane pane,
				WIButtonFactory buttonFactory, final int initialValue) {
			super();
			add(buttonFactory.createYesButton(new OptionPaneAction(pane,
					JOptionPane.YES_OPTION)),
					initialValue == JOptionPane.YES_OPTION
							|| initialValue == -1);
			add(buttonFactory.createYesToAllButton(new OptionPaneAction(pane,
					WIOptionPane.YES_TO_ALL_OPTION)), initialValue == WIOptionPane.YES_TO_ALL_OPTION);
			add(buttonFactory.createNoButton(new OptionPaneAction(pane,
					JOptionPane.NO_OPTION)),
					initialValue == JOptionPane.NO_OPTION);
			add(buttonFactory.createCancelButton(new OptionPaneAction(pane,
					JOptionPane.CANCEL_OPTION)),
					initialValue == JOptionPane.CANCEL_OPTION);
		}
	}

	/**
	 * Like YesToAllOptions but with No to All inserted before Cancel, giving five buttons; No to
	 * All reports NO_TO_ALL_OPTION (95).
	 */
	private static final class YesToAllNoToAllOptions extends
			WIOptionsDefault {

		YesToAllNoToAllOptions(final JOptionPane pane,
				WIButtonFactory buttonFactory, final int initialValue) {
			super();
			add(buttonFactory.createYesButton(new OptionPaneAction(pane,
					JOptionPane.YES_OPTION)),
					initialValue == JOptionPane.YES_OPTION
							|| initialValue == -1);
			add(buttonFactory.createYesToAllButton(new OptionPaneAction(pane,
					WIOptionPane.YES_TO_ALL_OPTION)), initialValue == WIOptionPane.YES_TO_ALL_OPTION);
			add(buttonFactory.createNoButton(new OptionPaneAction(pane,
					JOptionPane.NO_OPTION)),
					initialValue == JOptionPane.NO_OPTION);
			add(buttonFactory.createNoToAllButton(new OptionPaneAction(pane,
					WIOptionPane.NO_TO_ALL_OPTION)), initialValue == WIOptionPane.NO_TO_ALL_OPTION);
			add(buttonFactory.createCancelButton(new OptionPaneAction(pane,
					JOptionPane.CANCEL_OPTION)),
					initialValue == JOptionPane.CANCEL_OPTION);
		}
	}

	/**
	 * Retry, Ignore, Cancel. No button here tests for -1, yet Retry still becomes the default for
	 * -1 through add's first-button rule.
	 */
	private static final class RetryIgnoreCancelOptions extends
			WIOptionsDefault {

		RetryIgnoreCancelOptions(final JOptionPane pane,
				WIButtonFactory buttonFactory, final int initialValue) {
			super();
			add(buttonFactory.createRetryButton(new OptionPaneAction(pane,
					WIOptionPane.RETRY_OPTION)), initialValue == WIOptionPane.RETRY_OPTION);
			add(buttonFactory.createIgnoreButton(new OptionPaneAction(pane,
					WIOptionPane.IGNORE_OPTION)), initialValue == WIOptionPane.IGNORE_OPTION);
			add(buttonFactory.createCancelButton(new OptionPaneAction(pane,
					JOptionPane.CANCEL_OPTION)),
					initialValue == JOptionPane.CANCEL_OPTION);
		}
	}

	/**
	 * Yes, No, Cancel; initialValue 1 (NO_OPTION) or 2 (CANCEL_OPTION) selects the second or third
	 * button.
	 */
	private static final class YesNoCancelOptions extends WIOptionsDefault {

		public YesNoCancelOptions(final JOptionPane pane,
				WIButtonFactory buttonFactory, final int initialValue) {
			super();
			add(buttonFactory.createYesButton(new OptionPaneAction(pane,
					JOptionPane.YES_OPTION)),
					initialValue == JOptionPane.YES_OPTION
							|| initialValue == -1);
			add(buttonFactory.createNoButton(new OptionPaneAction(pane,
					JOptionPane.NO_OPTION)),
					initialValue == JOptionPane.NO_OPTION);
			add(buttonFactory.createCancelButton(new OptionPaneAction(pane,
					JOptionPane.CANCEL_OPTION)),
					initialValue == JOptionPane.CANCEL_OPTION);
		}
	}

	/**
	 * OK_OPTION and YES_OPTION share the value 0, so an initialValue of YES_OPTION also picks OK
	 * here.
	 */
	private static final class OkCancelOptions extends WIOptionsDefault {

		public OkCancelOptions(final JOptionPane pane,
				WIButtonFactory buttonFactory, final int initialValue) {
			super();
			add(buttonFactory.createOkButton(new OptionPaneAction(pane,
					JOptionPane.OK_OPTION)),
					initialValue == JOptionPane.OK_OPTION
							|| initialValue == -1);
			add(buttonFactory.createCancelButton(new OptionPaneAction(pane,
					JOptionPane.CANCEL_OPTION)),
					initialValue == JOptionPane.CANCEL_OPTION);
		}
	}

	private static final class YesNoOptions extends WIOptionsDefault {

		public YesNoOptions(final JOptionPane pane,
				WIButtonFactory buttonFactory, final int initialValue) {
			super();
			add(buttonFactory.createYesButton(new OptionPaneAction(pane,
					JOptionPane.YES_OPTION)),
					initialValue == JOptionPane.YES_OPTION
							|| initialValue == -1);
			add(buttonFactory.createNoButton(new OptionPaneAction(pane,
					JOptionPane.NO_OPTION)),
					initialValue == JOptionPane.NO_OPTION);
		}
	}

	/**
	 * The fallback set has one button, so that button is always the default.
	 */
	private static final class OkOptions extends WIOptionsDefault {

		public OkOptions(final JOptionPane pane,
				WIButtonFactory buttonFactory, final int initialValue) {
			super();
			add(buttonFactory.createOkButton(new OptionPaneAction(pane,
					JOptionPane.OK_OPTION)),
					initialValue == JOptionPane.OK_OPTION
							|| initialValue == -1);
		}
	}

	/**
	 * The action only records its code on the pane; the dialog that JOptionPane.createDialog
	 * builds closes when that value property changes.
	 */
	private static final class OptionPaneAction extends AbstractAction {

		public OptionPaneAction(final JOptionPane pane, final int value) {
			super();
			this.fPane = pane;
			this.fValue = value;
		}

		public final void actionPerformed(ActionEvent actionEvent) {
			// The int is boxed to an Integer, which is the type WIOptionPane.show reads back.
			this.fPane.setValue(this.fValue);
		}

		private final JOptionPane fPane;
		private final int fValue;
	}
}
