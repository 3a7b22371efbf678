/*
 * Sends asynchronous MATLAB calls and post-processes their results for the caller. The feval
 * overloads pack arguments into an array for AsynchronousMatlabCall. That method dispatches
 * through the inherited feval with a wrapping observer, which converts scalars to one-element
 * arrays and empty arrays to null before handing the result to the caller's observer. Static
 * helpers split delimited strings, and instance helpers map on/off strings to booleans and sort
 * returned data. One shared instance is obtained through getSimulinkInstance.
 */
package com.mathworks.toolbox.simulink.util.simulink;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.simulink.signalviewer.DDQSortAlgorithm;
import com.mathworks.util.QSortAlgorithm;

public class Simulink extends com.mathworks.jmi.Matlab {
    /**
     * The single separator character that MString2Array splits on; its length becomes delimSize.
     */
    public final static String DELIMITER = "\ufffd";
    public final static double INVALID_HANDLE = -1;

    /**
     * Class.toString yields strings such as "class java.lang.Double" or "class [D" for a double
     * array; SortMData and PostprocessMData pick a branch by finding these inside the argument's
     * class string.
     */
    public final static String ObjectSignature = (new Object()).getClass().toString();
    public final static String DoubleSignature = (new Double(1)).getClass().toString();
    public final static String StringSignature = (new String()).getClass().toString();
    public final static String CharacterSignature = (new Character('a')).getClass().toString();
    public final static String ObjectArraySignature = (new Object[1]).getClass().toString();
    public final static String doubleArraySignature = (new double[1]).getClass().toString();
    public final static String StringArraySignature = (new String[1]).getClass().toString();
    public final static String charArraySignature = (new char[1]).getClass().toString();

    /**
     * Created on the first call to getSimulinkInstance and then shared; the constructor is
     * private.
     */
    private static Simulink fSim_UniqueSimulinkInstance = null;
    private long fNextRequestId;

    private Simulink(){};

    public static Simulink getSimulinkInstance(){
        if (fSim_UniqueSimulinkInstance == null)
            fSim_UniqueSimulinkInstance = new Simulink();
        return fSim_UniqueSimulinkInstance;
    }

    /**
     * Returns the current count without advancing it; the count rises only when
     * AsynchronousMatlabCall actually dispatches a request.
     */
    public Long getNextRequestId(){
        return new Long(fNextRequestId);
    }

    /**
     * Each feval overload puts objNames_s first and the extra arguments after it in order, then
     * passes the array and expected output count to AsynchronousMatlabCall.
     */
    public void feval(String matlabCommand, String objNames_s, int fi_numObjectsReturned, com.mathworks.jmi.CompletionObserver compObs){
        Object[] argIs = new Object[1];
        argIs[0] = objNames_s;
        AsynchronousMatlabCall(matlabCommand,argIs,fi_numObjectsReturned, compObs);
    }

    public void feval(String matlabCommand, String objNames_s, Object nArg1,
		int fi_numObjectsReturned, com.mathworks.jmi.CompletionObserver compObs){
        Object[] argIs = new Object[2];
        argIs[0] = objNames_s;
        argIs[1] = nArg1;
        AsynchronousMatlabCall(matlabCommand,argIs,fi_numObjectsReturned, compObs);
    }

    public void feval(String matlabCommand, String objNames_s, Object nArg1, Object nArg2,
		int fi_numObjectsReturned, com.mathworks.jmi.CompletionObserver compObs)
	{
        Object[] argIs = new Object[3];
        argIs[0] = objNames_s;
        argIs[1] = nArg1;
        argIs[2] = nArg2;
        AsynchronousMatlabCall(matlabCommand,argIs,fi_numObjectsReturned, compObs);
    }

    public void feval(String matlabCommand, String objNames_s, Object nArg1, Object nArg2, Object nArg3,
		int fi_numObjectsReturned, com.mathworks.jmi.CompletionObserver compObs)
	{
        Object[] argIs = new Object[4];
        argIs[0] = objNames_s;
        argIs[1] = nArg1;
        argIs[2] = nArg2;
        argIs[3] = nArg3;
        AsynchronousMatlabCall(matlabCommand,argIs,fi_numObjectsReturned, compObs);
    }

    public void feval(String matlabCommand, String objNames_s, Object nArg1, Object nArg2,
            Object nArg3, Object nArg4,
            int fi_numObjectsReturned, com.mathworks.jmi.CompletionObserver compObs)
	{
        Object[] argIs = new Object[5];
        argIs[0] = objNames_s;
        argIs[1] = nArg1;
        argIs[2] = nArg2;
        argIs[3] = nArg3;
        argIs[4] = nArg4;
        AsynchronousMatlabCall(matlabCommand,argIs,fi_numObjectsReturned, compObs);
    }

    public void feval(String matlabCommand, String objNames_s, Object nArg1, Object nArg2,
            Object nArg3, Object nArg4, Object nArg5,
            int fi_numObjectsReturned, com.mathworks.jmi.CompletionObserver compObs)
	{
        Object[] argIs = new Object[6];
        argIs[0] = objNames_s;
        argIs[1] = nArg1;
        argIs[2] = nArg2;
        argIs[3] = nArg3;
        argIs[4] = nArg4;
        argIs[5] = nArg5;
        AsynchronousMatlabCall(matlabCommand,argIs,fi_numObjectsReturned, compObs);
    }

    /**
     * Sorts in place and returns the same object. A String[] is sorted directly. An Object[] must
     * hold a double[] at index 0 and a String[] at index 1; the doubles are boxed into row 0 of a
     * table whose row 1 is the caller's own String[], the table goes to DDQSortAlgorithm, and row
     * 0 is copied back into the caller's double[]. Any other type only prints an error.
     */
    public Object SortMData(Object nInMData){
        String nClassName_s = nInMData.getClass().toString();

        if (nClassName_s.indexOf(ObjectSignature) >= 0 || nClassName_s.indexOf(StringArraySignature) >= 0){
            QSortAlgorithm qsext = new QSortAlgorithm();
            qsext.sort((String[]) nInMData);
        } else if (nClassName_s.indexOf(ObjectArraySignature) >= 0){
            double[] l_nReturnDArray = (double[])(((Object[]) nInMData)[0]);
            Object[][] objList = new Object[2][l_nReturnDArray.length];
            DDQSortAlgorithm qsext;

            for (int i = 0; i < l_nReturnDArray.length; i++)
                objList[0][i] = new Double(l_nReturnDArray[i]);

            objList[1] = (String[])(((Object[]) nInMData)[1]);

            qsext = new DDQSortAlgorithm();
            qsext.sort(objList, 1, 1);

            for (int i = 0; i < l_nReturnDArray.length; i++)
                l_nReturnDArray[i] = ((Double)objList[0][i]).doubleValue();

        } else {
            System.err.println(" Wrong data type for the input argument of method <SortMData> in class <Simulink>");
        }
        return nInMData;
    }


    /**
     * Returns the text between each pair of consecutive DELIMITERs, skipping offset characters at
     * the start of each piece; text before the first or after the last delimiter is dropped.
     * Example, offset 0, with | as DELIMITER in "|ab|cd|": positions 0 and 3 give "ab", positions
     * 3 and 6 give "cd", then no later delimiter ends the loop, giving {"ab","cd"}.
     */
    public static String[] MString2Array(String str, int offset)
    {
        int delimSize = DELIMITER.length();
        int delimPos = -1;
        int nextDelimPos = 0;
        int nb = 0;
        // At most length/delimSize pieces can occur, so this bound is later trimmed to nb entries.
        char initialString[][] = new char[str.length()/delimSize][];
        String finalString[];

        while (nextDelimPos != -1)
        {
            delimPos = str.indexOf(DELIMITER, delimPos+1);
            nextDelimPos = str.indexOf(DELIMITER, delimPos+1);
            if (nextDelimPos != -1)
            {
                // An offset longer than a piece makes this size negative, which throws
                // NegativeArraySizeException.
                initialString[nb] = new char[(nextDelimPos-delimPos-delimSize-offset)];
                str.getChars(delimPos+delimSize+offset, nextDelimPos, initialString[nb++], 0);
            }
        }

        finalString = new String[nb];
        for (int i=0; i<nb; i++)
            finalString[i] = String.valueOf(initialString[i]);
        return finalString;
    }

    /**
     * del is not used as a separator; only its length is passed on as the number of characters to
     * skip after each DELIMITER.
     */
    public static String[] MString2Array(String str, String del)
    {
        return MString2Array(str, del.length());
    }

    public static String[] MString2Array(String str)
    {
        return MString2Array(str, 0);
    }

    /**
     * Matching is case-sensitive: "true" and "on" give true, and "false" and "off" give false. Any
     * other entry prints an error and makes the whole result null.
     */
    public boolean[] ConvertStrings2Booleans(String[] nInMString){
        boolean[] doubleArray = new boolean[nInMString.length];

        for (int i = 0; i < doubleArray.length; i++){
            if (nInMString[i].equals("true") || nInMString[i].equals("on")){
                doubleArray[i] = true;
            } else if (nInMString[i].equals("false") || nInMString[i].equals("off")) {
                doubleArray[i] = false;
            } else {
                System.err.println(" Wrong data in <ConvertStrings2Booleans> method of <Simulink> class");
                return null;
            }
        }
        return doubleArray;
    }

    /**
     * Wraps the caller's observer so that results are converted before it sees them;
     * fi_numObjectsReturned must be set before completion because it selects how the result is
     * unpacked.
     */
    private class SimulinkComplitionObserver implements com.mathworks.jmi.CompletionObserver{
        private com.mathworks.jmi.CompletionObserver fCompObs_ChainedObserver;
        private int fi_numObjectsReturned = 0;

        public void setNumObjectsReturned(int n){fi_numObjectsReturned = n;};
        private SimulinkComplitionObserver(){
            fCompObs_ChainedObserver = null;
        }

        public SimulinkComplitionObserver(com.mathworks.jmi.CompletionObserver origin){
            fCompObs_ChainedObserver = origin;
        }

        /**
         * Conversion happens only when getExecutionStatus(status) is 0; otherwise the raw result
         * is forwarded. With one output the result itself is converted. With more, it is treated
         * as an Object[] of that length, each non-null entry is converted, and an all-null array
         * is forwarded as null. The chained observer, if any, gets the original status.
         */
        public synchronized void completed(int status,Object result){
            Object l_oObjArray;
            int l_iIsNullValues = 1;
            if ((com.mathworks.jmi.Matlab.getExecutionStatus(status) == 0)){
                switch (fi_numObjectsReturned){
                    case 0:
                        break;
                    case 1:
                        if (result != null)
                            result = PostprocessMData(result);
                        break;
                    default:
                        if (result !=null) {
                            l_oObjArray = result;
                            for (int i = 0; i < fi_numObjectsReturned; i++){
                                if (((Object[])l_oObjArray)[i] != null){
                                    l_iIsNullValues = 0;
                                    ((Object[])l_oObjArray)[i] = PostprocessMData(((Object[])l_oObjArray)[i]);
                                }
                            }
                            if (l_iIsNullValues == 1){result = null;
                            } else {result = l_oObjArray;}
                        }
                        break;
                }
            }
            if (fCompObs_ChainedObserver != null)
                fCompObs_ChainedObserver.completed(status,result);
        }
    }

    /**
     * Each call gets a new wrapper. If MATLAB is unavailable, nothing is sent and compObs is never
     * called.
     */
    private void AsynchronousMatlabCall(String fs_MatlabCommand, Object[] arg, int fi_numObjectsReturned, com.mathworks.jmi.CompletionObserver compObs){
        SimulinkComplitionObserver SimComObs = new Simulink.SimulinkComplitionObserver(compObs);

        SimComObs.setNumObjectsReturned(fi_numObjectsReturned);
        if (isMatlabAvailable()){
            fNextRequestId++;
            if (fi_numObjectsReturned == 1){
                feval(fs_MatlabCommand, arg, SimComObs);
            } else {
                feval(fs_MatlabCommand, arg, fi_numObjectsReturned, SimComObs);
            }
        } else {
            System.err.println("Matlab not available");
        }
    }

    /**
     * A Double becomes double[1], a Character becomes char[1], and a String becomes String[1], so
     * 3.0 becomes {3.0}. An empty double[] or String[] becomes null, and everything else passes
     * through unchanged.
     */
    private Object PostprocessMData(Object nData){
        Object nReturnValue = nData;
        String nResultClassName = nData.getClass().toString();

        if ( nResultClassName.indexOf(DoubleSignature) >= 0){
            double[] l_nReturnDArray = new double[1];
            l_nReturnDArray[0] = ((Double)nData).doubleValue();
            nReturnValue = l_nReturnDArray;
        } else if (nResultClassName.indexOf(CharacterSignature) >= 0) {
            char[] l_nReturnDArray = new char[1];
            l_nReturnDArray[0] = ((Character)nData).charValue();
            nReturnValue = l_nReturnDArray;
        } else if (nResultClassName.indexOf(StringSignature) >= 0) {
            String[] l_nReturnDArray = new String[1];
            l_nReturnDArray[0] = ((String)nData);
            nReturnValue = l_nReturnDArray;
        } else if (nResultClassName.indexOf(doubleArraySignature) >= 0) {
            double[] l_nReturnDArray = (double[])nData;
            if (l_nReturnDArray.length == 0)
                nReturnValue = null;
        } else if (nResultClassName.indexOf(StringArraySignature) >= 0) {
            String[] l_nReturnDArray = (String[])nData;
            if (l_nReturnDArray.length == 0){
                nReturnValue = null;
            }
        }
        return nReturnValue;
    }

}
