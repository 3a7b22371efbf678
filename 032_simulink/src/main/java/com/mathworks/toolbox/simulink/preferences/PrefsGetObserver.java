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
     * The payload holds one value per descriptor that gave a get string, in the same order. A null
     * or empty payload leaves the widgets untouched.
     */
    public void completed(int callid, Object payload)
    {
        Object[] prefsValues = (Object[])payload;
        
        if ((prefsValues != null) && (prefsValues.length > 0)) {
            for (int pos = 0, next = 0; pos < fPrefsDesc.length && next < prefsValues.length; ++pos) {
                if (fPrefsDesc[pos].getGetPrefsString() != null)
                    fPrefsDesc[pos].configPrefsWidget(prefsValues[next++]);
            }
        }
    }
}
