/*
 * Supplies JavaBeans introspection with a descriptor for MXArrayWrapper whose display name is the
 * label shown in bean tools.
 */
package com.mathworks.toolbox.simulink.databrowser.util;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * @see MXArrayWrapper
 */
public class MXArrayWrapperBeanInfo extends SimpleBeanInfo {
    public BeanDescriptor getBeanDescriptor() {
        final BeanDescriptor desc = new BeanDescriptor(MXArrayWrapper.class);
        desc.setDisplayName("MATLAB numeric array");
        return desc;
    }
}
