// Stand-in for the maker's standard Cut action of its widget library: the Swing extension's Cut action.
package com.mathworks.widgets.action;

public abstract class AbstractCutAction extends com.mathworks.mwswing.action.AbstractCutAction {
}
