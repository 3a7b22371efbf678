/*
 * Sends the page's dialogs to PromptListener. Its single Functor casts the listener and the
 * PromptEvent and calls onPrompt.
 */
package com.melralix.event.internal;

import com.melralix.event.PromptEvent;
import com.melralix.event.PromptListener;

import java.util.EventListener;
import java.util.EventObject;

/** Hands the page's dialogs on to the listeners. */
public class PromptManager extends EventListenerManager {

    public class PromptDialog implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((PromptListener) listener).onPrompt((PromptEvent) event);
        }
    }
}
