/*
 * Wraps one typo-correction suggestion string as an event that can be fired. The event type name
 * is fetched from native code once, after the native library is loaded, and then cached in a
 * volatile static. Equality and the hash code depend only on the suggestion text.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mvm.eventmgr.FirableMvmEvent;

public class TypoSuggestionEvent implements FirableMvmEvent 
{
    static volatile String sEventType;
    private final String theSuggestion;

    public TypoSuggestionEvent(String typoSuggestion)
    {
        theSuggestion = typoSuggestion;
    }

    private static final native long nativeFactory(TypoSuggestionEvent jevent);
    private static native TypoSuggestionEvent nativeFactory(long nativeObject);

    public static String getStaticEventType()
    {
        // The lazy setup uses no lock, so callers racing on the first call may each load and
        // query. Volatile makes the stored type visible to every thread.
        if (sEventType == null) {
            LoadNativeCmdWin.loadNativeCmdWin();
            sEventType = getEventType();
        }
        return sEventType;
    }

    private static native String getEventType();

    public String getSuggestion()
    {
        return theSuggestion;
    }

    public boolean equals(Object other_)
    {
        return (other_ instanceof TypoSuggestionEvent) 
            && equals((TypoSuggestionEvent) other_);
    }

    public int hashCode()
    {
        return java.util.Objects.hashCode(getSuggestion());
    }

    public boolean equals(TypoSuggestionEvent other_)
    {
        return other_ != null
            && getSuggestion().equals(other_.getSuggestion());
    }
}
