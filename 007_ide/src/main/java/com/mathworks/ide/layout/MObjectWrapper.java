package com.mathworks.ide.layout;

/**
 * Holds the engine object (the bean) that a layout proxy stands for.
 */
class MObjectWrapper {

    private final Object fBean;

    MObjectWrapper(Object bean) {
        fBean = bean;
    }

    Object getBean() {
        return fBean;
    }
}
