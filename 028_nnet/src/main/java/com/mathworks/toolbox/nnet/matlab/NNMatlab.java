/*
 * Runs MATLAB functions away from the AWT thread. Each worker evaluates on the MATLAB thread and
 * then hands its result back on the event dispatch thread. The acceptor form sends the outcome to
 * succeed or fail. The NNCallReturn form routes the result through the delay window, which later
 * passes it to the acceptor. callNNTool reports only completion, never a result.
 */
package com.mathworks.toolbox.nnet.matlab;

import com.mathworks.jmi.MatlabWorker;

import java.util.Vector;

/**
 * Class to call MATLAB.
 */
public final class NNMatlab {

  /**
   * Calls MATLAB in a separate thread.
   */
  public static void call(
    nnAcceptor acceptor,
    nnMFunction mfunction,
    Object... args)
  {
    new MatlabWorker2(acceptor,mfunction,args).start();
  }

  /**
   * Calls nntool with the arguments collected in a Vector.
   */
  public static void callNNTool(
    NNCompletor completor,
    Object... args)
  {
    new MatlabWorker3(completor,"nntool",args).start();
  }

  /**
   * Calls MATLAB in a separate thread.  Shows
   * delay window until done.
   */
  public static void call(
    NNCallReturn nncr,
    nnMFunction mfunction,
    Object... args)
  {
    // Launch comes before the worker starts because launch resets the window's finished flag and
    // stored result; a finish arriving earlier would be wiped out.
    nncr.delayWindow.launch(nncr);
    new MatlabWorker1(nncr,mfunction,args).start();
  }
  
  // **********************************************************************************
  // MATLAB WORKERS
  // **********************************************************************************
  
  private static class MatlabWorker1 extends MatlabWorker {
    
    private final nnMFunction mfunction;
    private final Object[] args;
    private final NNMatlabDelayWindow dw;
    
    public MatlabWorker1(NNCallReturn nncr, nnMFunction mfunction, Object[] args) {
      this.mfunction = mfunction;
      this.args = args;
      this.dw = nncr.delayWindow;
    }
     
    public Object runOnMatlabThread() {
      // A failure yields null, which the delay window then passes to the acceptor's succeed like
      // any other result.
      try { return feval(mfunction.name,args,1); }
      catch (Exception e) { return null; }
    }
    
    public void runOnAWTEventDispatchThread(Object result) {
      dw.finish(result);
    }
  }
  
  private static class MatlabWorker2 extends MatlabWorker {
    
    private final nnMFunction mfunction;
    private final Object[] args;
    private final nnAcceptor acceptor;
    
    public MatlabWorker2(nnAcceptor acceptor, nnMFunction mfunction, Object[] args) {
      this.acceptor = acceptor;
      this.mfunction = mfunction;
      this.args = args;
    }
    
    public Object runOnMatlabThread() {
      // Exceptions become an nnMatlabError so that the dispatch-thread step can tell them apart
      // from normal results.
      try { return feval(mfunction.name,args,1); }
      catch (Exception e) { return new nnMatlabError("Failure to access MATLAB."); }
    }
    
    public void runOnAWTEventDispatchThread(Object result) {
      // Any nnMatlabError goes to fail, including one returned by the MATLAB function itself.
      if (result instanceof nnMatlabError) {
        acceptor.fail((nnMatlabError) result);
      } else {
        acceptor.succeed(result);
      }
    }
  }

  private static class MatlabWorker3 extends MatlabWorker {
    
    private final NNCompletor completor;
    private final String mfunction;
    private final Object[] args;
    
    public MatlabWorker3(NNCompletor completor, String mfunction, Object[] args) {
      this.completor = completor;
      this.mfunction = mfunction;
      this.args = args;
    }
     
    public Object runOnMatlabThread() {
      Vector vector = new Vector();
      for (int i=0; i<args.length; i++) { vector.add(args[i]); }
      // All arguments are packed into one Vector passed as the only argument, so callNNTool(c, a,
      // b) calls nntool with a two-element Vector. Exceptions are printed, not rethrown.
      try { feval(mfunction,new Object[] { vector } ,1); }
      catch (Exception e) { System.out.println(e.toString()); }
      return null;
    }
    
    public void runOnAWTEventDispatchThread(Object result) {
      // The completor runs even when the call failed; null means no notification.
      if (completor != null) completor.complete();
    }
  }

}
