package com.melralix.event;

import java.util.EventListener;

/** Receives the page's alert, confirm and prompt dialogs before they show. */
public interface PromptListener extends EventListener {

    public void onPrompt(PromptEvent event);
}
