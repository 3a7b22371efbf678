// Stand-in for the maker's browser library: the actions of an HTML component, by their id.
package com.mathworks.html;

import java.util.Map;
import javax.swing.Action;

public interface HtmlActions {
    Map<StandardHtmlActionId, ? extends Action> getBasicActions();
}
