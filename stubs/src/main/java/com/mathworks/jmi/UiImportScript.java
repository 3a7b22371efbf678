// Stand-in for the engine's uiimport script, which the engine stand-in runs for the uiimport command: it opens
// the Import Wizard on the file named (on the clipboard for -pastespecial, on a chosen source without an
// argument) and listens to the wizard as the script does. Each request of the wizard (preview a file, list its
// variables, preview a variable, finish, cancel, play a medium) reaches the engine as a call, feval
// "uiimportRequest" with the request's event, which the engine stand-in records; a test or an example
// answers for the engine through the report methods of the event's ImportProxy. It computes nothing.
package com.mathworks.jmi;

import com.mathworks.mde.dataimport.CancelEvent;
import com.mathworks.mde.dataimport.FilePreviewEvent;
import com.mathworks.mde.dataimport.FilePreviewListener;
import com.mathworks.mde.dataimport.FinishEvent;
import com.mathworks.mde.dataimport.ImportCompletionListener;
import com.mathworks.mde.dataimport.ImportProxy;
import com.mathworks.mde.dataimport.ImportWizardContents;
import com.mathworks.mde.dataimport.MultimediaEvent;
import com.mathworks.mde.dataimport.MultimediaListener;
import com.mathworks.mde.dataimport.VariableListDelimiterEvent;
import com.mathworks.mde.dataimport.VariableListEvent;
import com.mathworks.mde.dataimport.VariableListListener;
import com.mathworks.mde.dataimport.VariablePreviewEvent;
import com.mathworks.widgets.wizard.WizardFrame;

import java.io.File;
import java.util.EventObject;
import java.util.List;

final class UiImportScript implements FilePreviewListener, VariableListListener, ImportCompletionListener, MultimediaListener {
    private UiImportScript() {
    }

    static void open(List<String> args) {
        boolean clipboard = args.contains("-pastespecial");
        File file = args.isEmpty() || clipboard ? null : MatlabPath.getCurrentDirectory().toPath().resolve(args.get(0)).toFile();
        ImportWizardContents contents = new ImportWizardContents(clipboard, file, null, -1, null, null, null, null,
                                                                 null, null, null, null);
        ImportProxy proxy = contents.getImportProxy();
        UiImportScript script = new UiImportScript();
        proxy.addFilePreviewListener(script);
        proxy.addVariableListListener(script);
        proxy.addImportCompletionListener(script);
        proxy.addMultimediaListener(script);
        proxy.registrationCompleted();
        new WizardFrame(contents).setVisible(true);
    }

    private static void request(EventObject event) {
        new Matlab().feval("uiimportRequest", new Object[] {event});
    }

    public void filePreviewEvent(FilePreviewEvent e) {
        request(e);
    }

    public void variableListEvent(VariableListEvent e) {
        request(e);
    }

    public void variableListDelimiterEvent(VariableListDelimiterEvent e) {
        request(e);
    }

    public void variablePreviewEvent(VariablePreviewEvent e) {
        request(e);
    }

    public void finishEvent(FinishEvent e) {
        request(e);
    }

    public void cancelEvent(CancelEvent e) {
        request(e);
    }

    public void multimediaEvent(MultimediaEvent e) {
        request(e);
    }
}
