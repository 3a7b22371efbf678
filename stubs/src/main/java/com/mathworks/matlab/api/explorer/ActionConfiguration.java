// Stand-in for the maker's file-browser API: one action of the browser as a plug-in sets it up: the label it
// shows for a selection (null: its own) and the code it runs.
package com.mathworks.matlab.api.explorer;

import com.mathworks.util.Converter;

public interface ActionConfiguration {
    void setLabel(Converter<ActionInput, String> label);

    void setCode(SelectionMode mode, StatusRunnable<ActionInput> code);
}
