// Stand-in for the maker's standard Print action of its widget library: the Swing extension's Print action.
package com.mathworks.widgets.action;

public abstract class AbstractPrintAction extends com.mathworks.mwswing.action.AbstractPrintAction {
}
