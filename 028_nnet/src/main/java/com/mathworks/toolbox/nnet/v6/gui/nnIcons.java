package com.mathworks.toolbox.nnet.v6.gui;

/**
 * Icon definitions.
 * 
 * Each icon constant is created once; its image is loaded
 * lazily on first use.
 *
 */
public class nnIcons 
{
	
	/**
	 * Returns a new nnIcon for an icon file.
	 * 
	 * @param path Name of icon folder within the icon folder.
	 * @param size Icon size, which names the file within the folder.
	 * @return nnIcon object for the file.
	 */
	public static nnIcon getIcon(String path, int size)
	{
		// Each call builds a separate nnIcon with its own cache, so the shared constants below
		// should be reused instead of calling this again.
		return new nnIcon(path, size);
	}
	
	/**
	 * Returns a new nnIcon for a function icon file.
	 * 
	 * @param category Type of function action, ex. transfer, combination.
	 * @param name Function name.
	 * @param size Icon size.
	 * @return nnIcon object for the file.
	 */	
	public static final nnIcon getFunctionIcon(String category, String name, int size)
	{
		// Only the category is lower-cased; the name is used exactly as given. For example,
		// ("metric", "percent_error", 16) resolves to functions/metric/percent_error/16.png.
		return getIcon("functions/"+category.toLowerCase()+"/"+name, size);		
	}
	

	
// General icons
	
	public static final nnIcon ERROR_48 =							getIcon("general/warning",48);
	/**
	 * Constants that share a folder differ only in size, and the size alone picks the PNG file
	 * within that folder.
	 */
	public static final nnIcon BRAIN_48 =							getIcon("general/brain_left",48);
	public static final nnIcon BRAIN_32 =							getIcon("general/brain_left",32);
	public static final nnIcon BRAIN_20 =							getIcon("general/brain_left",20);
	public static final nnIcon BRAIN_16 =							getIcon("general/brain_left",16);
	public static final nnIcon DELAY_30 = 							getIcon("general/delay",30);
	public static final nnIcon ARROW_LEFT_16 =						getIcon("general/arrow_left",16);
	public static final nnIcon ARROW_RIGHT_16 =						getIcon("general/arrow_right",16);
	public static final nnIcon CANCEL_16 =							getIcon("actions/cancel",16);
	public static final nnIcon STOP_16 =							getIcon("actions/stop",16);
	public static final nnIcon FINISH_16 =							getIcon("actions/finish",16);
	public static final nnIcon SIMULINK_16 =						getIcon("actions/simulink",16);

// Wizard icons

	public static final nnIcon IMPORT_48 = 						    getIcon("general/import",48);
	/**
	 * Creating these constants does no file reading; nothing is read until toImageIcon is first
	 * called.
	 */
	public static final nnIcon DATA_DIVISON_48 =                    getIcon("general/data_division",48);
	public static final nnIcon SIZE_48 = 				            getIcon("general/size",48);
	public static final nnIcon TRAIN_48 =                           getIcon("general/train",48);
	
	public static final nnIcon DATA_INPUT_16 = 						getIcon("general/data_input",16);
	public static final nnIcon DATA_TARGET_16 = 					getIcon("general/data_target",16);
	
	/**
	 * All wizard status icons use the 24-pixel files.
	 */
	public static final nnIcon WIZARD_STATUS_NEXT = 				getIcon("wizard_status/next",24);
	public static final nnIcon WIZARD_STATUS_NEXT_HOT = 			getIcon("wizard_status/next_hot",24);
	public static final nnIcon WIZARD_STATUS_INFO = 				getIcon("wizard_status/info",24);
	public static final nnIcon WIZARD_STATUS_WARNING = 				getIcon("wizard_status/warning",24);
	public static final nnIcon WIZARD_STATUS_BUSY =		 			getIcon("wizard_status/busy",24);
	public static final nnIcon WIZARD_STATUS_FINISHED =		 		getIcon("wizard_status/finish",24);

// Data icons
	
	public static final nnIcon DATA_ROWS_16 = 						getIcon("data_orientation/rows",16);
	public static final nnIcon DATA_COLUMNS_16 = 					getIcon("data_orientation/columns",16);
	
// Metric function icons
	
	public static final nnIcon Performance = 						getFunctionIcon("metric", "performance", 16);
	public static final nnIcon Regression =	 					    getFunctionIcon("metric", "regression", 16);
	public static final nnIcon PercentError = 						getFunctionIcon("metric", "percent_error", 16);

// Sample function icons
	
	public static final nnIcon Training = 							getFunctionIcon("sample", "training", 16);
	public static final nnIcon Validation = 						getFunctionIcon("sample", "validation", 16);
	public static final nnIcon Testing = 							getFunctionIcon("sample", "testing", 16);		

}
