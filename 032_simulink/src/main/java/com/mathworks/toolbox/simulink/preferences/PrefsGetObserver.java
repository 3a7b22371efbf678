package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.jmi.CompletionObserver;

class PrefsGetObserver implements CompletionObserver    
{
    private PrefsDescriptor[] fPrefsDesc;
    
    public PrefsGetObserver(PrefsDescriptor[] prefsDesc)
    {
        fPrefsDesc = prefsDesc;
    }
    
    /**
     * The payload holds one value per descriptor, in the same order. A null or empty payload
     * leaves the widgets untouched.
     */
    public void completed(int callid, Object payload)
    {
        Object[] prefsValues = (Object[])payload;
        
        if ((prefsValues != null) && (prefsValues.length > 0)) {
            for (int pos = 0; pos < fPrefsDesc.length; ++pos) {
                fPrefsDesc[pos].configPrefsWidget(prefsValues[pos]);
            }
        }
    }
}
