// Stand-in for the maker's standard PageSetup action of its widget library: the Swing extension's PageSetup action.
package com.mathworks.widgets.action;

public abstract class AbstractPageSetupAction extends com.mathworks.mwswing.action.AbstractPageSetupAction {
}
