// Stand-in for the maker's standard Copy action of its widget library: the Swing extension's Copy action.
package com.mathworks.widgets.action;

public abstract class AbstractCopyAction extends com.mathworks.mwswing.action.AbstractCopyAction {
}
