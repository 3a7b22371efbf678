/*
 * Asks MATLAB to step into a call during debugging. The constructor registers a handler under this
 * feature's id. The handler reads the request's numeric 'uniqueId' and passes it to doStepIn.
 * doStepIn submits a feval of the builtin '_DbstepInCharacterPosition' with that id, sends all
 * output to a NullWriter, and returns without waiting for the request to finish.
 */
package com.mathworks.mde.editor.plugins.editordataservice.functionhints;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.io.Writer;
import java.util.Map;

import org.apache.commons.io.output.NullWriter;

public class MatlabStepInAnywhereFeature extends EditorFeature {
    private static final MVM fMvm = MvmFactory.getCurrentMVM();
    private static final String STEP_IN_FUNCTION = "_DbstepInCharacterPosition";

    public MatlabStepInAnywhereFeature(final EditorDataServiceBroadcast editorDataServiceBroadcast) {
        editorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(),new FeatureResponse() {

            @Override
            public Map<String, Object> handle(final Map<String, Object> data) {
                // Request numbers arrive as Double. Any other type fails this cast with a
                // ClassCastException.
                Double uniqueId = (Double) data.get("uniqueId");
                doStepIn(uniqueId);
                // The client gets no response data.
                return null;
            }
        });
    }
    
    
    public void doStepIn(Double uniqueId) {
        MatlabExecutor executor = fMvm.getExecutor();

        Writer out = new NullWriter();
        Object[] args = { STEP_IN_FUNCTION, uniqueId };
        // Calls builtin('_DbstepInCharacterPosition', uniqueId) with zero outputs. Both output
        // streams are discarded.
        MatlabFevalRequest fevalRequest = new MatlabFevalRequest("builtin", 0, out, out, args);
        executor.submit(fevalRequest);
    }

    @Override
    public String getFeatureId() {
        return "code.stepinanywhere";
    }

}
