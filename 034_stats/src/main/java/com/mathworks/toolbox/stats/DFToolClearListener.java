package com.mathworks.toolbox.stats;

/**
 * Told by the DFToolClearManager when the session of the Distribution Fitting tool ends.
 */
interface DFToolClearListener {

	void dfToolClearing();
}
