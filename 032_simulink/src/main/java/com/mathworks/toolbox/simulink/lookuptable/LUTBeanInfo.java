package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJFrame;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;

// This class extends SimpleBeanInfo and uses the Introspector to provide
// information about the various events, properties, etc, used by the
// Bean.
public class LUTBeanInfo extends SimpleBeanInfo {
  //  Describe the LUT listener event set
  public EventSetDescriptor[] getEventSetDescriptors(){
    try {
      // Introspection expects addLUTListener and removeLUTListener on LUT and a listener method
      // named "lut" on LUT.LUTListener. Renaming any of them makes this constructor throw.
      EventSetDescriptor esd1 = new EventSetDescriptor(LUT.class,
                                                       "LUT",
                                                       LUT.LUTListener.class,
                                                       new String[]{"lut"},
                                                       "addLUTListener",
                                                       "removeLUTListener");
      EventSetDescriptor[] eset = {esd1};
      return (eset);
    }
    catch (IntrospectionException ex) {
      ex.printStackTrace();
      // If the descriptor cannot be built, the SimpleBeanInfo result is returned instead, so the
      // Introspector falls back to its own analysis.
      return super.getEventSetDescriptors();
    }
  }

  // Provide additional bean information
  public BeanInfo[] getAdditionalBeanInfo(){
    // MJFrame's bean info is supplied as additional info, so properties inherited from the frame
    // are reported along with LUT's own.
    try {
      //  Get bean info for MJFrame
      BeanInfo[] bimp =  {Introspector.getBeanInfo(MJFrame.class)};
      return(bimp);
    }
    catch(IntrospectionException ex) {
      ex.printStackTrace();
      // Null means no additional bean info is supplied.
      return null;
    }
  }
}
