package com.mathworks.toolbox.nnet.gui;

import com.mathworks.mwswing.MJLabel;

/**
 * Warning label which displays a small warning icon and associates
 * with the icon a tooltip message.
 */
public final class NNWarningIcon extends MJLabel {

  /**
   * Constructor.
   */
  public NNWarningIcon() {
    // Starts with empty text and the blank icon, the same state clear() returns to.
    super("", NNIcons.BLANK_ICON.get(), LEFT);
  }

  /**
   * Clears warning tooltip and icon.
   */
  public void clear() {
    setToolTipText(null);
    // Calls the private NNIconCache overload below, which unwraps the cache with get().
    setIcon(NNIcons.BLANK_ICON);
  }

  /**
   * Sets icon to an NNIcon stored in the NNIcons enum.
   * @param cache NNIcon used to set the warning icon.
   */
  private void setIcon(NNIconCache cache) { setIcon(cache.get()); }

  /**
   * Sets warning tooltip and icon.
   * @param message Warning message.
   */
  public void setError(String message) {
    setToolTipText(message);
    // A null message removes the tooltip and restores the blank icon, so setError(null) acts like
    // clear().
    setIcon(message == null ? NNIcons.BLANK_ICON : NNIcons.GENERAL_ERROR_ICON);
  }

  /**
   * Sets warning tooltip and icon.
   * @param message Warning message.
   */
  public void setTextError(String message) {
    setToolTipText(message);
    setIcon(message == null ? NNIcons.BLANK_ICON : NNIcons.GENERAL_ERROR_ICON);
  }

  /**
   * Sets warning tooltip and icon.
   * @param message Warning message.
   */
  public void setDigitsError(String message) {
    setToolTipText(message);
    setIcon(message == null ? NNIcons.BLANK_ICON : NNIcons.GENERAL_ERROR_ICON);
  }

  /**
   * Sets warning tooltip and icon.
   * @param message Warning message.
   */
  public void setDuplicateError(String message) {
    setToolTipText(message);
    setIcon(message == null ? NNIcons.BLANK_ICON : NNIcons.GENERAL_ERROR_ICON);
  }

  /**
   * Sets warning tooltip and icon.
   * @param message Warning message.
   */
  public void setUndefinedError(String message) {
    setToolTipText(message);
    // Same null rule as the other setters. Only the icon shown for a non-null message differs.
    setIcon(message == null ? NNIcons.BLANK_ICON : NNIcons.UNDEFINED_ERROR_ICON);
  }

  /**
   * Sets warning tooltip and icon.
   * @param message Warning message.
   */
  public void setWarning(String message) {
    setToolTipText(message);
    setIcon(message == null ? NNIcons.BLANK_ICON : NNIcons.WARNING_LABEL_ICON);
  }

  /**
   * Sets warning tooltip and icon.
   * @param message Warning message.
   */
  public void setOverwriteWarning(String message) {
    setToolTipText(message);
    setIcon(message == null ? NNIcons.BLANK_ICON : NNIcons.OVERWRITE_LABEL_ICON);
  }
}
