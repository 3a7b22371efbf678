package com.mathworks.mde.explorer.widgets;

import com.jidesoft.hints.AbstractListIntelliHints;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.JTextComponent;

/**
 * Completes a folder path typed in the address bar: the hints are the folders beside the typed
 * one whose names start with what has been typed of the last part. Accepting a hint navigates to
 * it.
 */
final class DocumentIntelliHints extends AbstractListIntelliHints {
    private final ParameterRunnable<String> fNavigate;

    private DocumentIntelliHints(JTextComponent field, ParameterRunnable<String> navigate) {
        super(field);
        fNavigate = navigate;
    }

    /**
     * Adds the hints to the field; the navigation code receives the path of the chosen folder.
     */
    static void install(DocumentContext context, JTextComponent field, ParameterRunnable<String> navigate) {
        new DocumentIntelliHints(field, navigate);
    }

    public boolean updateHints(Object typed) {
        String text = typed == null ? "" : typed.toString();
        int cut = Math.max(text.lastIndexOf('/'), text.lastIndexOf(File.separatorChar));
        if (cut < 0) {
            return false;
        }
        File folder = new File(cut == 0 || text.charAt(cut - 1) == ':' ? text.substring(0, cut + 1) : text.substring(0, cut));
        final String prefix = text.substring(cut + 1).toLowerCase();
        File[] children = folder.listFiles();
        if (children == null) {
            return false;
        }
        Arrays.sort(children);
        List<String> hints = new ArrayList<String>();
        for (File child : children) {
            if (child.isDirectory() && child.getName().toLowerCase().startsWith(prefix)) {
                hints.add(child.getAbsolutePath());
            }
        }
        setListData(hints.toArray());
        return !hints.isEmpty();
    }

    public void acceptHint(Object hint) {
        super.acceptHint(hint);
        fNavigate.run(hint.toString());
    }
}
