/*
 * Holds the string keys that wizard pages pass to getSetting to read shared wizard values such as
 * sample counts and the training, validation and test percentages. Each key is built with new
 * String, so it is a distinct object and matches other keys only by equals.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

/**
 * NNET 6 wizard setting keys.
 *
 * <p>This class contains the predefined setting keys for wizard GUIs.</p>
 */

public class nnSettingKeys
{
  public static final String NUM_SAMPLES = new String("Number of Samples");
  /**
   * Has the same text as NUM_DATA_ELEMENTS, so any lookup by equals treats the two as one setting.
   */
  public static final String NUM_DATA_SAMPLES = new String("Number of data elements");
  public static final String SAMPLE_BY_COLUMN = new String("Sample by Column");
  public static final String TRAINING_PERCENT_SETTING = new String("Training Percent");
  public static final String VALIDATION_PERCENT_SETTING = new String("Validation Percent");
  public static final String TEST_PERCENT_SETTING = new String("Test Percent");
  public static final String NUM_TRAINING_SAMPLES_SETTING = new String("Number of Training Samples");
  public static final String NUM_VALIDATION_SAMPLES_SETTING = new String("Number of Test Samples");
  public static final String NUM_TEST_SAMPLES_SETTING = new String("Number of Validation Samples");
  public static final String SIZE = new String("Size");
  public static final String DATA = new String("Data");
  public static final String NUM_DATA_ELEMENTS = new String("Number of data elements");

}
