/*
 * Routes code strings from two message-service channels into MATLAB. Code on the execution channel
 * is evaluated with console output through the EditorMatlab. Code on the authoring channel is
 * passed to the Command Window executor. The constructor subscribes both handlers at once, so an
 * instance is live as soon as it is built. dispose must be called to unsubscribe those same
 * handler objects.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.cmdwin.CmdWinExecuteServices;
import com.mathworks.mde.editor.EditorMatlab;
import com.mathworks.mde.editor.RealMatlab;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

public class MatlabExecutionService
{
    private final MessageService fMessageService;

    private static final String EXECUTION_EVAL = "/editor/executionservice/executionEval";
    private static final String AUTHORING_EVAL = "/editor/executionservice/authoringEval";
    private final Subscriber fExecutionEvalSubscriber;
    private final Subscriber fAuthoringEvalSubscriber;

    private final EditorMatlab fMatlab;
    private final CmdWinExecuteServices fCmdWinExecuteServices;

    public MatlabExecutionService()
    {
        // The no-argument form uses the shared message service from the factory and a new
        // RealMatlab; the two-argument form lets callers supply both.
        this(MessageServiceFactory.getMessageService(), new RealMatlab());
    }

    public MatlabExecutionService(final MessageService messageService,
                                  final EditorMatlab matlab)
    {
        // The handlers are built before the other fields are set, which works because they only
        // call instance methods when a message arrives. They are kept in final fields so dispose
        // can unsubscribe the identical objects.
        fExecutionEvalSubscriber = createExecutionEvalSubscriber();
        fAuthoringEvalSubscriber = createAuthoringEvalSubscriber();

        fMessageService = messageService;
        fMatlab = matlab;
        fCmdWinExecuteServices = new CmdWinExecuteServices();

        fMessageService.subscribe(AUTHORING_EVAL, fAuthoringEvalSubscriber);
        fMessageService.subscribe(EXECUTION_EVAL, fExecutionEvalSubscriber);
    }

    private Subscriber createExecutionEvalSubscriber()
    {
        return new Subscriber(){
            public void handle(Message message){
                executionEval(getCodeFromMessage(message));
            }
        };
    }

    private static String getCodeFromMessage(final Message message){
        // The payload must be a String; any other data type makes this cast throw
        // ClassCastException inside the handler.
        return (String)message.getData();
    }

    private Subscriber createAuthoringEvalSubscriber()
    {
        return new Subscriber(){
            public void handle(Message message){
                authoringEval(getCodeFromMessage(message));
            }
        };
    }

    private void executionEval(final String code){
        fMatlab.evalConsoleOutput(code);
    }

    private void authoringEval(final String code){
        fCmdWinExecuteServices.executeCommand(code);
    }

    public void dispose(){
        fMessageService.unsubscribe(EXECUTION_EVAL, fExecutionEvalSubscriber);
        fMessageService.unsubscribe(AUTHORING_EVAL, fAuthoringEvalSubscriber);
    }
}
