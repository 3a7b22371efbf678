package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Helpers shared by the discretizer's window and actions: string splitting, grid-bag layout,
 * labels, messages and file dialogs.
 */
class Util {

    /** The folder the discretizer works in: the folder it was started from. */
    static final String WORK_FOLDER = System.getProperty("user.dir");

    /** Splits a string at any of the delimiter characters; empty pieces are dropped. */
    static String[] tokenize(String text, String delimiters) {
        StringTokenizer tokens = new StringTokenizer(text, delimiters);
        String[] result = new String[tokens.countTokens()];
        for (int i = 0; i < result.length; i++) {
            result[i] = tokens.nextToken();
        }
        return result;
    }

    /** The index of the first entry equal to the value (text ignoring case, as "replace" finds "Replace"), or -1. */
    static int getIndexInArray(Object value, Object[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null && (array[i].equals(value)
                    || value instanceof String && array[i] instanceof String && ((String) value).equalsIgnoreCase((String) array[i]))) {
                return i;
            }
        }
        return -1;
    }

    static MJLabel createLabel(String text) {
        MJLabel label = new MJLabel(text);
        label.setName(text);
        return label;
    }

    /** Adds a component to a grid-bag container at the given cell, weights, span, fill, insets and anchor. */
    static void addComponent(Container container, Component component, int gridx, int gridy, double weightx,
                             double weighty, int gridwidth, int gridheight, int fill, Insets insets, int anchor) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridx;
        c.gridy = gridy;
        c.weightx = weightx;
        c.weighty = weighty;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.fill = fill;
        c.insets = insets;
        c.anchor = anchor;
        container.add(component, c);
    }

    static void showMsg(String message, String title) {
        MJOptionPane.showMessageDialog(MdlDisc.sMdlDiscWindow, message, title, JOptionPane.ERROR_MESSAGE);
    }

    static void showErrMsg(String message, Component parent) {
        MJOptionPane.showMessageDialog(parent, message, MdlDisc.getString("error.Dialog.Title"), JOptionPane.ERROR_MESSAGE);
    }

    static void showLastError(String message) {
        showMsg(message, MdlDisc.getString("error.Dialog.Title"));
    }

    /** Asks for a model file to open or a file to save; the chosen path, or null when cancelled. */
    static String showFileDialog(String title, Component parent, String openOrSave) {
        MdlDiscFileChooser chooser = new MdlDiscFileChooser(openOrSave, new File(System.getProperty("user.dir")));
        chooser.setDialogTitle(title);
        int result = openOrSave.equalsIgnoreCase("save") ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getAbsolutePath() : null;
    }

    /** The model name of a model file path: the file name without its folder and extension. */
    static String getModelName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Splits a sample time entry, "Ts" or "[Ts offset]" (comma or space separated), into its one or
     * two parts; null when it has none or more than two.
     */
    static String[] parseSampleTimeExpr(String text) {
        String expr = text.trim();
        if (expr.startsWith("[") && expr.endsWith("]")) {
            expr = expr.substring(1, expr.length() - 1);
        }
        List<String> parts = new ArrayList<String>();
        for (String part : tokenize(expr, ", \t")) {
            parts.add(part);
        }
        return parts.isEmpty() || parts.size() > 2 ? null : parts.toArray(new String[parts.size()]);
    }
}
