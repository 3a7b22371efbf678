package com.mathworks.mde.licensing.borrowing.comparator;

import com.mathworks.mde.licensing.borrowing.model.Feature;

import java.util.Comparator;

/**
 * Order: bit number ML first, then SL, then other numbered features by name, then features without
 * a bit number by name. Names are compared ignoring case.
 */
public class MatlabeticalComparator implements Comparator<Feature> {
   
   /**
    * Bit numbers are compared with equals, so the Integer values decide, not identity.
    */
   private static final Integer ML = 1;
   private static final Integer SL = 2;
   
   @Override
   public int compare(final Feature f1, final Feature f2) {
      // Neither has a bit number: order by product name
      if (null == f1.getBitnumber() && null == f2.getBitnumber()) {
         return f1.getProductName().compareToIgnoreCase(f2.getProductName());
      }
      
      // Features without a bit number sort last
      if (null == f1.getBitnumber()) {
         // Reached only when exactly one of the two has a bit number.
         return 1;
      } else if (null == f2.getBitnumber()) {
         return -1;
      }
      
      // MATLAB comes first
      if (f1.getBitnumber().equals(ML)) {
         // f1 == ML
         return -1;
         
      } else if (f2.getBitnumber().equals(ML)) {
         // f2 == ML
         return 1;
      }
      
      if (f1.getBitnumber().equals(SL)) {
         // f1 == SL
         return -1;
         
      } else if (f2.getBitnumber().equals(SL)) {
         // f2 == SL
         return 1;
      }
      
      // Otherwise order by product name
      return f1.getProductName().compareToIgnoreCase(f2.getProductName());
   }
}
