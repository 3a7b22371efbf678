/*
 * Holds one NNIconCache per toolbox image, each keeping a path relative to the nnresource folder
 * under the MATLAB root, so callers write NNIcons.X.get() instead of loading files themselves.
 * Building these constants at class load only stores the paths. NNIconCache.get() reads the file
 * on the first call for a constant and returns that same ImageIcon on every later call. Because
 * that instance is shared, changing its image or description changes it for every component
 * showing it. A file that cannot be read on the first call leaves a blank 16x16 icon in its place
 * for as long as the constant lives, and the file is never retried.
 */
package com.mathworks.toolbox.nnet.gui;

public final class NNIcons {
  
  // ICONS
  
  public static final NNIconCache WARNING_ICON = new NNIconCache("icons/warning.png");
  
  /**
   * These constants and most below read from the icon16 folder; editing a path here changes the
   * image for every caller of that constant at once.
   */
  public static final NNIconCache BACK_ICON = new NNIconCache("icon16/back.png");
  public static final NNIconCache NEXT_ICON = new NNIconCache("icon16/next.png");
  public static final NNIconCache CANCEL_ICON = new NNIconCache("icon16/cancel.png");
  /**
   * OK_ICON and CHECK_LABEL_ICON name the same file but are separate caches, so the file is read
   * once for each and the two get() calls return different ImageIcon objects.
   */
  public static final NNIconCache OK_ICON = new NNIconCache("icon16/check.png");
  
  /**
   * The three flags differ only by file name; each falls back to the blank icon on its own if its
   * file is missing.
   */
  public static final NNIconCache BLUE_FLAG_ICON = new NNIconCache("icon16/flag_blue.png");
  public static final NNIconCache RED_FLAG_ICON = new NNIconCache("icon16/flag_red.png");
  public static final NNIconCache GREEN_FLAG_ICON = new NNIconCache("icon16/flag_green.png");
  
  
  /**
   * Constants in the icons folder use the same fallback as the icon16 ones, so a missing file here
   * also yields a 16x16 blank, whatever size the real image has.
   */
  public static final NNIconCache INFO_ICON = new NNIconCache("icons/info.png");
  public static final NNIconCache RIGHT_ICON = new NNIconCache("icons/right.png");
  
  public static final NNIconCache IMPORT_ICON = new NNIconCache("icons/import.png");
  public static final NNIconCache EXPORT_ICON = new NNIconCache("icons/export.png");
  
  public static final NNIconCache TRAIN_ICON = new NNIconCache("icons/train.png");
  public static final NNIconCache FINISH_ICON = new NNIconCache("icons/finish.png");
  public static final NNIconCache EVALUATE_ICON = new NNIconCache("icons/evaluate.png");
  
  public static final NNIconCache VALIDATE_ICON = new NNIconCache("icons/validate.png");
  
  public static final NNIconCache SIZE_ICON = new NNIconCache("icons/size.png");
  
  public static final NNIconCache TOOL_ICON = new NNIconCache("icons/tool.png");
  public static final NNIconCache NETWORK_ICON = new NNIconCache("icons/network.png");
  public static final NNIconCache MATLAB_ICON = new NNIconCache("icons/matlab.png");

  public static final NNIconCache NEW_WINDOW_ICON = new NNIconCache("icons/window_new.png");

  public static final NNIconCache OVERWRITE_ICON = new NNIconCache("icons/overwrite.png");
  
  public static final NNIconCache ALL_DATA_LABEL_ICON = new NNIconCache("icon16/data_all.png");
  public static final NNIconCache TEST_DATA_LABEL_ICON = new NNIconCache("icon16/data_test.png");
  public static final NNIconCache TRAIN_DATA_LABEL_ICON = new NNIconCache("icon16/data_train.png");
  public static final NNIconCache VALIDATE_DATA_LABEL_ICON = new NNIconCache("icon16/data_validate.png");
  
  public static final NNIconCache TEST_GAUGE_LABEL_ICON = new NNIconCache("icon16/gauge_test.png");
  public static final NNIconCache TRAIN_GAUGE_LABEL_ICON = new NNIconCache("icon16/gauge_train.png");
  public static final NNIconCache VALIDATE_GAUGE_LABEL_ICON = new NNIconCache("icon16/gauge_validate.png");
  
  public static final NNIconCache DISK_LABEL_ICON = new NNIconCache("icon16/disk.png");
  public static final NNIconCache DELETE_LABEL_ICON = new NNIconCache("icon16/delete.png");
  
  public static final NNIconCache NEW_DOCUMENT_LABEL_ICON = new NNIconCache("icon16/document_new.png");
  
  public static final NNIconCache RESTART_LABEL_ICON = new NNIconCache("icon16/restart.png");
  public static final NNIconCache CHECK_LABEL_ICON = new NNIconCache("icon16/check.png");
  public static final NNIconCache NEW_WINDOW_LABEL_ICON = new NNIconCache("icon16/window_new.png");
  public static final NNIconCache WINDOW_LABEL_ICON = new NNIconCache("icon16/window.png");
  public static final NNIconCache NETWORK_LABEL_ICON = new NNIconCache("icon16/network.png");
  
  /**
   * PERFORMANCE_ICON reads the same gauge_train.png as TRAIN_GAUGE_LABEL_ICON, yet keeps its own
   * cache and its own ImageIcon.
   */
  public static final NNIconCache PERFORMANCE_ICON = new NNIconCache("icon16/gauge_train.png");
  public static final NNIconCache TARGET_ICON = new NNIconCache("icon16/target.png");
  public static final NNIconCache INPUT_ICON = new NNIconCache("icon16/input.png");
  public static final NNIconCache OUTPUT_ICON = new NNIconCache("icon16/output.png");
  public static final NNIconCache ERROR_ICON = new NNIconCache("icon16/error.png");
  public static final NNIconCache DELAY_ICON = new NNIconCache("icon16/delay.png");
  public static final NNIconCache MSE_SM = new NNIconCache("icon16/mse.png");
  public static final NNIconCache REGRESSION_SM = new NNIconCache("icon16/regression.png");
  
  public static final NNIconCache IMPORT_LABEL_ICON = new NNIconCache("icon16/import.png");
  public static final NNIconCache EXPORT_LABEL_ICON = new NNIconCache("icon16/export.png");
  
  public static final NNIconCache STRUCTURE_ICON = new NNIconCache("icon16/structure.png");
  public static final NNIconCache DEFAULT_ICON = new NNIconCache("icon16/default.png");
  public static final NNIconCache INC_ICON = new NNIconCache("icon16/inc.png");
  public static final NNIconCache DEC_ICON = new NNIconCache("icon16/dec.png");
  public static final NNIconCache CREATE_ICON = new NNIconCache("icon16/create.png");
  public static final NNIconCache TRAIN_LABEL_ICON = new NNIconCache("icon16/train.png");
  public static final NNIconCache SIZE_LABEL_ICON = new NNIconCache("icon16/size.png");
  /**
   * MATLAB_16 and MATLAB_ICON both name matlab.png but in different folders, so they are two
   * files, not two caches of one.
   */
  public static final NNIconCache MATLAB_16 = new NNIconCache("icon16/matlab.png");
  
  public static final NNIconCache WARNING_LABEL_ICON = new NNIconCache("icon16/warning.png");
  
  public static final NNIconCache OVERWRITE_LABEL_ICON = new NNIconCache("icon16/overwrite.png");

  public static final NNIconCache TEXT_WARNING_ICON = new NNIconCache("icon16/warning_text.png");
  public static final NNIconCache TEXT_ERROR_ICON = new NNIconCache("icon16/error_text.png");
  
  public static final NNIconCache DUPLICATE_ERROR_ICON = new NNIconCache("icon16/error_duplicate.png");
  public static final NNIconCache UNDEFINED_ERROR_ICON = new NNIconCache("icon16/error_undefined.png");
  public static final NNIconCache DIGITS_ERROR_ICON = new NNIconCache("icon16/error_digits.png");
  public static final NNIconCache GENERAL_ERROR_ICON = new NNIconCache("icon16/error_general.png");
  
  
  public static final NNIconCache INFO_LABEL_ICON = new NNIconCache("icon16/info.png");
  
  /**
   * BLANK_ICON loads blank.png from disk; it is not the in-memory image NNIconCache substitutes
   * for unreadable files, though that substitute is what it returns if blank.png itself is
   * missing.
   */
  public static final NNIconCache BLANK_ICON = new NNIconCache("icon16/blank.png");


  // DIAGRAMS
  
  public static final NNIconCache FF2_DIAGRAM = new NNIconCache("diagrams/ff2.png");
  /**
   * Diagram and image constants go through the same NNIconCache, so they also come back as
   * ImageIcons with the 16x16 blank fallback; REAL_NEURONS is a GIF, which ImageIcon reads too.
   */
  public static final NNIconCache MEDIUM_FF2_DIAGRAM = new NNIconCache("diagrams/ff2_medium.png");
  public static final NNIconCache SMALL_FF2_DIAGRAM = new NNIconCache("diagrams/ff2_small.png");
  
  // IMAGES

  public static final NNIconCache REAL_NEURONS = new NNIconCache("images/realneurons.gif");
  
}
