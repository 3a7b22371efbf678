/*
 * Shared, stateless transforms between integers, strings and booleans, each a single instance for
 * use with nnTransformed.
 */
package com.mathworks.toolbox.nnet.v6.variables;

public class nnTransforms {
    public static final nnTransform<Integer,String> integer2String =
        new nnTransform<Integer,String>() {
            public String apply(Integer i) {
                // Null passes through as null.
                return (i == null) ? null : i.toString();
            }
        };

    public static final nnTransform<String,Integer> string2Integer =
        new nnTransform<String,Integer>() {
            public Integer apply(String s) {
                try {
                    // Unparsable text, including null, is caught and becomes null rather than an
                    // exception.
                    return Integer.parseInt(s);
                }
                catch (Exception e) {
                    return null;
                }
            }
        };

    public static final nnTransform<Integer,String> posInteger2String =
        new nnTransform<Integer,String>() {
            public String apply(Integer i) {
                if (i == null) return null;
                // Zero and negatives map to null, so 0 gives null and 3 gives "3".
                if (i < 1) return null;
                return i.toString();
            }
        };

    public static final nnTransform<String,Integer> string2PosInteger =
        new nnTransform<String,Integer>() {
            public Integer apply(String s) {
                try {
                    int i = Integer.parseInt(s);
                    // Parses first, then rejects values below 1: "7" gives 7, while "0" and "-2"
                    // give null.
                    return (i >= 1) ? Integer.valueOf(i) : null;
                }
                catch (Exception e) {
                    return null;
                }
            }
        };

    public static final nnTransform<Boolean,Boolean> not =
        new nnTransform<Boolean,Boolean>() {
            public Boolean apply(Boolean b) {
                return !b;
            }
        };

    public static final nnTransform<Integer,Boolean> isNull =
        new nnTransform<Integer,Boolean>() {
            public Boolean apply(Integer i) {
                // True only for a null integer; any number, including 0, gives false.
                return i == null;
            }
        };
}
