package com.mathworks.toolbox.simulink.signalviewer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.QSortAlgorithm;

import java.util.ResourceBundle;

public class Simulink
    extends Matlab
{
/* DELIMITER separates the elements of strings returned by M-function calls
* that return string arrays.
* Convert returned string into an array of strings using MString2Array().
*/
  public final static String DELIMITER = "\uFFFD";

/* INVALID_HANDLE is returned by M-function calls, that return
* array of doubles.
* When encoutering this handle in the array, ignore current handle.
*/
  public final static double INVALID_HANDLE = -1.0;

  /**
   * Each signature holds Class.toString() text, such as "class java.lang.Double". The array forms
   * start with "class [", so none of the scalar signatures matches inside an array signature.
   */
  public static final String ObjectSignature =
      (new Object()).getClass().toString();
  public static final String DoubleSignature =
      (new Double(1.0)).getClass().toString();
  public static final String StringSignature =
      (new String()).getClass().toString();
  public static final String CharacterSignature =
      (new Character('a')).getClass().toString();
  public static final String ObjectArraySignature =
      (new Object[1]).getClass().toString();
  public static final String doubleArraySignature =
      (new double[1]).getClass().toString();
  public static final String StringArraySignature =
      (new String[1]).getClass().toString();
  public static final String charArraySignature =
      (new char[1]).getClass().toString();

  private static Simulink fSim_UniqueSimulinkInstance = null;

  private static ResourceBundle sRes = ResourceBundle.getBundle(
      "com.mathworks.toolbox.simulink.signalviewer.resources.RES_SignalViewer");

/* The constructor is private, since Simulink is a singleton class.
*/
  private Simulink()
  {}

/* Return reference to the unique instance of the class.
*/
  public static Simulink getSimulinkInstance()
  {
    // The instance is created on the first call; later calls return the same instance.
    if (fSim_UniqueSimulinkInstance == null)
    {
      fSim_UniqueSimulinkInstance = new Simulink();
    }

    return fSim_UniqueSimulinkInstance;
  }

/* Asynchronous calls of M-function s with the command s2 and further arguments.
* The results are passed to ActionPerformer.
*/
  public void feval(String s, String s2, int ReturnObjectsNumber, CompletionObserver ActionPerformer)
  {
    // s2 becomes the first argument of the M-function s. ReturnObjectsNumber sets how the result
    // is postprocessed.
    Object[] requestParams =
        new Object[]
    {
        s2};
    AsynchronousMatlabCall(s, requestParams, ReturnObjectsNumber, ActionPerformer);
  }

  public void feval(String s, String s2, Object arg2, int ReturnObjectsNumber, CompletionObserver ActionPerformer)
  {
    Object[] requestParams =
        new Object[]
    {
        s2, arg2};
    AsynchronousMatlabCall(s, requestParams, ReturnObjectsNumber, ActionPerformer);
  }

  public void feval(String s, String s2, Object arg2, Object arg3, int ReturnObjectsNumber, CompletionObserver ActionPerformer)
  {
    Object[] requestParams =
        new Object[]
    {
        s2, arg2, arg3};
    AsynchronousMatlabCall(s, requestParams, ReturnObjectsNumber, ActionPerformer);
  }

  public void feval(String s, String s2, Object arg2, Object arg3, Object arg4, int ReturnObjectsNumber,
      CompletionObserver ActionPerformer)
  {
    Object[] requestParams =
        new Object[]
    {
        s2, arg2, arg3, arg4};
    AsynchronousMatlabCall(s, requestParams, ReturnObjectsNumber, ActionPerformer);
  }

  public void feval(String s, String s2, Object arg2, Object arg3, Object arg4, Object arg5,
      int ReturnObjectsNumber, CompletionObserver ActionPerformer)
  {
    Object[] requestParams =
        new Object[]
    {
        s2, arg2, arg3, arg4, arg5};
    AsynchronousMatlabCall(s, requestParams, ReturnObjectsNumber, ActionPerformer);
  }

  public void feval(String s, String s2, Object arg2, Object arg3, Object arg4, Object arg5,
      Object arg6, int ReturnObjectsNumber, CompletionObserver ActionPerformer)
  {
    Object[] requestParams =
        new Object[]
    {
        s2, arg2, arg3, arg4, arg5, arg6};
    AsynchronousMatlabCall(s, requestParams, ReturnObjectsNumber, ActionPerformer);
  }

/* These methods handle MString objects.
* 1. MString2Array returns array of strings, corresponding to a passed in MString object.
* 2. ConvertStrings2Booleans converts array of strings with "true"/"on"
*    or "false"/"off" values into a boolean array.
* 3. SortMData sorts an array of strings, or an array of handles together
*    with an array of names.
*/
  public Object SortMData(Object obj)
  {
    String sIncoming_Type = obj.getClass().toString();

/* If data to sort is array of strings
*/
    if(sIncoming_Type.indexOf(ObjectSignature) >=0 ||
         sIncoming_Type.indexOf(StringArraySignature) >= 0)
      (new QSortAlgorithm()).sort( (String [])obj );
// If the data is an array of handles and names - sort the handles along
// with the names
    else
      if(sIncoming_Type.indexOf(ObjectArraySignature) >= 0)
      {
        // obj must hold a double[] of handles at index 0 and a String[] of names at index 1. The
        // handles are written back into that same array, so obj is returned changed in place.
        double daArray[] = ( (double []) ((Object[]) obj)[0] );
        Object[][] objects_array = new Object[2][daArray.length];

        DDQSortAlgorithm sort_alg = new DDQSortAlgorithm();
        for(int i = 0; i < daArray.length; i++)
          objects_array[0][i] = new Double(daArray[i]);
        objects_array[1] = (String [])(((Object []) obj)[1]);

        sort_alg.sort(objects_array, 1, 1);
        for(int i = 0; i < daArray.length; i++)
          daArray[i] = ( (Double) objects_array[0][i]).doubleValue();
      } else
        System.err.println(sRes.getString("message.WrongInputDataType"));
    return obj;
  }

  public static String[] MString2Array(String s, int resrv_len)
  {
    String[] AList = null;
    // The length divided by the delimiter length is an upper bound on the number of delimiters, so
    // Elements cannot overflow.
    char[][] Elements = new char[s.length() / DELIMITER.length()][];
    int InterlinkId = -1;
    int DelimiterId = 0;
    int i = 0;

/* Each element lies between two consecutive delimiters; the first resrv_len
* characters after the opening delimiter are skipped.
*/
    while (DelimiterId != -1)
    {
      // Each element's closing delimiter is also the next element's opening one. For example, with
      // D standing for DELIMITER, "DabDcD" gives {"ab", "c"}. Text before the first delimiter or
      // after the last is dropped. A string with no delimiter gives an empty array.
      InterlinkId = s.indexOf(DELIMITER, InterlinkId + 1);
      DelimiterId = s.indexOf(DELIMITER, InterlinkId + 1);
      if (DelimiterId != -1)
      {
        // If resrv_len is longer than an element, the length here is negative and
        // NegativeArraySizeException is thrown.
        Elements[i] = new char[DelimiterId - InterlinkId - DELIMITER.length() - resrv_len];
        s.getChars(InterlinkId + DELIMITER.length() + resrv_len, DelimiterId, Elements[i++], 0);
      }
    }

/* Construct list of the Strings to return
 */
    AList = new String[i];
    for (int j = 0; j < i; j++)
      AList[j] = String.valueOf(Elements[j]);
    return AList;
  }

/* Some more overloading for comfortable use
*/
  public static String[] MString2Array(String s, String s_prefix)
  {
    return MString2Array(s, s_prefix.length());
  }

  public static String[] MString2Array(String s)
  {
    return MString2Array(s, 0);
  }

  public boolean[] ConvertStrings2Booleans(String[] sa)
  {
    boolean ba[] = new boolean[sa.length];

    for (int i = 0; i < ba.length; i++)
    {
      // The match is case sensitive. Any other value makes the whole result null, not just that
      // element.
      if (sa[i].equals("true") || sa[i].equals("on"))
        ba[i] = true;
      else if (sa[i].equals("false") || sa[i].equals("off"))
        ba[i] = false;
      else
      {
        System.err.println(sRes.getString("message.WrongDataConvertStringsToBooleans"));
        return null;
      }
    }
    return ba;
  }

/* Wraps a single returned value into a one-element array; empty arrays
*  become null.
*/
  private Object PostprocessMData(Object obj)
  {
    String sIncomingType = obj.getClass().toString();

/* Return of the function if it returns only one object.
* We put it into an array which has only one element.
*/
    if (sIncomingType.indexOf(DoubleSignature) >= 0)
    {
      double da[] = new double[]
         {
          ( (Double) obj).doubleValue()};
      return da;
    }
    else if (sIncomingType.indexOf(CharacterSignature) >= 0)
    {
      char ca[] = new char[]
         {
          ( (Character) obj)};
      return ca;
    }
    else if (sIncomingType.indexOf(StringSignature) >= 0)
    {
      String sa[] = new String[]
         {
          ( (String) obj)};
      return sa;
    }
/* Return of the function in the cases, when a function can return any
* number of objects.
*/
    else if (sIncomingType.indexOf(doubleArraySignature) >= 0)
    {
      // An empty array becomes null, so callers treat no data the same for every type.
      if ( ( (double[]) obj).length == 0)
        return null;
      else
        return obj;
    }
    else if (sIncomingType.indexOf(StringArraySignature) >= 0)
    {
      if ( ( (String[]) obj).length == 0)
        return null;
      else
        return obj;
    }
    else
    {
      System.out.println(sRes.getString("message.IllegalDataType"));
      return null;
    }
  }
  

/* Asynchronous accesssor functions. We define an internal class,
* which postprocesses the returned data before passing it on to the
* caller's observer.
*/
  private class SimulinkComplitionObserver
      implements CompletionObserver
  {
    private CompletionObserver fCompObs_ChainedObserver = null;
    private int fi_numObjectsReturned = 0;

    public void setNumObjectsReturned(int numReturnedObjects)
    {
      fi_numObjectsReturned = numReturnedObjects;
    }

    private SimulinkComplitionObserver()
    {}

    public SimulinkComplitionObserver(CompletionObserver compObs_ActionHandlerObject)
    {
      fCompObs_ChainedObserver = compObs_ActionHandlerObject;
    }

    public void completed(int status, Object result)
    {
      // On a failing status the raw result goes to the chained observer unchanged.
      if (Matlab.getExecutionStatus(status) == 0) // call succeeded
      {
        switch (fi_numObjectsReturned)
        {
          case 0:
            break;
          case 1:
          {
            if (result != null)
              result = PostprocessMData(result);
            break;
          }
          default:
          {
            boolean bEmptyResult = true;

            if (result != null)
            {
              Object[] oa_result = (Object[]) result;
              // result must have at least fi_numObjectsReturned elements. Null outputs are left as
              // null.
              for (int i = 0; i < fi_numObjectsReturned; i++)
              {
                if (oa_result[i] != null)
                {
                  bEmptyResult = false;
                  oa_result[i] = PostprocessMData(oa_result[i]);
                }
              }
              // If every output is null, result collapses to a single null.
              if (bEmptyResult)
                result = null;
              else
                result = oa_result;
            }
            break;
          }
        } // Done with checking all the possible cases
      } // Finished with the postproc of the returned data
      fCompObs_ChainedObserver.completed(status, result);
    }
  } // End private class SimulinkComplitionObserver implements CompletionObserver

  // Calls the M-function s_Function with oa_parameters, expecting i
  // returned objects.
  // CompletionObserver ActionPerformer - the caller's observer, called
  // when the function completes asynchronously
  private void AsynchronousMatlabCall(String s_Function,
      Object[] oa_parameters, int i, CompletionObserver ActionPerformer)
  {
/* Wrapping original CompletionObserver object into an intermediate object,
*  that ensures postprocessing of the returned data
*/
    SimulinkComplitionObserver PreprocessingObserver =
        new SimulinkComplitionObserver(ActionPerformer);
    PreprocessingObserver.setNumObjectsReturned(i);
    if (isMatlabAvailable() == true)
    {
      // Single-output calls use the feval overload without an output count, which matches the
      // bare-value handling in case 1.
      if (i == 1)
        feval(s_Function, oa_parameters, PreprocessingObserver);
      else
        feval(s_Function, oa_parameters, i, PreprocessingObserver);
    }
    else
      System.err.println(sRes.getString("message.MatlabNotAvailable"));
  }

}
