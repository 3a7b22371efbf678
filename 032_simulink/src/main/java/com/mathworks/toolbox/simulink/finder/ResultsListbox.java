package com.mathworks.toolbox.simulink.finder;

import com.mathworks.mwt.MWListbox;

/**
 * The list of the objects a search found, one row an object.
 */
class ResultsListbox extends MWListbox {
}
