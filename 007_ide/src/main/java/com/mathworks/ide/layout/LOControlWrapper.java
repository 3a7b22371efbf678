package com.mathworks.ide.layout;

/**
 * A control of the layout area: its engine object, the proxy that shows it and the control that
 * encloses it (null for a control placed straight on the figure).
 */
class LOControlWrapper extends MObjectWrapper {

    private final MObjectProxy fProxy;
    private final LOControlWrapper fParent;

    LOControlWrapper(Object bean, MObjectProxy proxy, LOControlWrapper parent) {
        super(bean);
        fProxy = proxy;
        fParent = parent;
        proxy.setWrapper(this);
    }

    LOControlWrapper getParent() {
        return fParent;
    }

    boolean isEnclosure() {
        return fProxy.isEnclosure();
    }

    boolean isEnclosable() {
        return fProxy.isEnclosable();
    }
}
