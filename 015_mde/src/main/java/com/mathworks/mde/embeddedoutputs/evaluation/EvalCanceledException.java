/*
 * Checked exception signalling that an MVM evaluation was canceled before finishing.
 */
package com.mathworks.mde.embeddedoutputs.evaluation;

public class EvalCanceledException extends Exception {
}
