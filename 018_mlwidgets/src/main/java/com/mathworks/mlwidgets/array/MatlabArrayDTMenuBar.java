package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJMenuBar;

/**
 * The menu bar of an array view in the Array Editor; the editor hands it to its desktop client.
 */
public class MatlabArrayDTMenuBar extends MJMenuBar {
}
