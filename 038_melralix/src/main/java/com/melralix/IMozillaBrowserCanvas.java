/*
 * Adds to the base canvas what only the Mozilla engine offers: listeners for script status text,
 * prompts and form-element changes, a handler bound to each custom protocol name, a certificate
 * store that can be filled, listed, queried, trusted and emptied, and a switch for the default
 * drop-target listener.
 */
package com.melralix;

import com.melralix.event.DOMListener;
import com.melralix.event.JavascriptListener;
import com.melralix.event.PromptListener;
import com.melralix.event.ProtocolListener;

import java.security.cert.X509Certificate;

/** A web rendering component on the Mozilla engine. */
public interface IMozillaBrowserCanvas extends IBrowserCanvas {

    /**
     * A JavascriptListener receives a JavascriptEvent that carries the status text the page's
     * script set.
     */
    public void addJavascriptListener(JavascriptListener listener);

    public void removeJavascriptListener(JavascriptListener listener);

    public void addPromptListener(PromptListener listener);

    public void removePromptListener(PromptListener listener);

    /**
     * DOMListener events carry the changed element, its id and its new value.
     */
    public void addDOMListener(DOMListener listener);

    public void removeDOMListener(DOMListener listener);

    public void registerProtocol(String protocol, ProtocolListener listener);

    public void importCertificate(X509Certificate cert, boolean marked);

    public String[] getCertificateNameList();

    /**
     * Looks a certificate up by its String nickname; getCertificates gives the certificates
     * themselves as an array.
     */
    public X509Certificate getCertificateByName(String certNickname);

    public X509Certificate[] getCertificates();

    public void setCertificateTrust(X509Certificate cert, boolean trust);

    public void deleteCertificate(X509Certificate cert);

    public void disableDefaultDropTargetListener(boolean disable);
}
