/*
 * Callback interface for the stages of a page load: an implementer receives a NetworkEvent for
 * progress, document load and completion, network status and errors, and HTTP responses and their
 * headers.
 */
package com.melralix.event;

import java.util.EventListener;

/** Receives the progress, status and errors of the page's loading. */
public interface NetworkListener extends EventListener {

    public void onProgressChange(NetworkEvent event);

    public void onDocumentLoad(NetworkEvent event);

    public void onDocumentComplete(NetworkEvent event);

    public void onNetworkStatus(NetworkEvent event);

    public void onNetworkError(NetworkEvent event);

    public void onHTTPResponse(NetworkEvent event);

    public void onHTTPInterceptHeaders(NetworkEvent event);
}
