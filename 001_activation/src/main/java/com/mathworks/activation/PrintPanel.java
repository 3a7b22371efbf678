/*
 * Builds the page that shows the fax-or-mail activation form and lets the student print it or save
 * it as a text file. A single instance is made on first use through the lazy holder. Each time the
 * page is shown, preDisplay rebuilds the form from the shared ActivationInfo, so edits made on
 * earlier pages appear. getForm is the one source of the form's lines, for both the on-screen pane
 * and writeFile, and the Print button prints that same form pane. Next moves on to FinalPanel.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.PrintableEditorPane;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.actions.PrintAction;
import com.mathworks.mlwebservices.svact.Location;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The activation form for activating by fax or mail: the student's details, serial number and host
 * id, and the office to send them to with the proof of student status. writeFile saves the form
 * as activation/studentinfo.txt under the MATLAB root; the page shows it with a Print button.
 */
public class PrintPanel extends ActivatorPanel {
    private final WIButton nextButton;
    private final WIEditorPane textPane;
    private final PrintableEditorPane formPane;

    /**
     * The instance is created only when getInstance first runs and the holder class is
     * initialized, so StudentActivator.getInstance must already be usable then.
     */
    private static class LazyHolder {
        static final PrintPanel instance = new PrintPanel(StudentActivator.getInstance());
    }

    public static PrintPanel getInstance() {
        return LazyHolder.instance;
    }

    private PrintPanel(final InstWizard app) {
        super(app, "Print", new BorderLayout());
        final WIResourceBundle res = app.getResources();
        final WIButtonFactory bf = app.getButtonFactory();

        formPane = new PrintableEditorPane(app, "");
        nextButton = bf.createNextButton(new NextAction());
        final WIButton backButton = bf.createBackButton(new DefaultBackAction(this));
        // The cast needs the app's button factory to be an ActivatorButtonFactory; any other
        // factory throws ClassCastException while this page is being built.
        final WIButton printButton = ((ActivatorButtonFactory) bf).createPrintButton(new PrintAction(app, formPane));
        final WIButton cancelButton = bf.createCancelButton();

        final WILabel boldLabel = new WILabel(res.getString("print.bold"));
        boldLabel.setFont(getBoldFont());
        textPane = new WIEditorPane(this, "");

        final JPanel mainPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        // Integer division rounds down, so a space of 7 gives 3.
        final int halfSpace = space / 2;
        final int inset = getLeftInset();
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.weightx = 1;
        c.insets = new Insets(space, inset, halfSpace, space);
        mainPanel.add(boldLabel, c);
        c.gridy = 1;
        c.insets = new Insets(halfSpace, inset, halfSpace, space);
        mainPanel.add(textPane, c);
        c.gridy = 2;
        c.fill = GridBagConstraints.BOTH;
        // Only the form row gets vertical weight, so it takes all the extra height while the label
        // and text keep their preferred size.
        c.weighty = 1;
        c.insets = new Insets(halfSpace, inset, space, space);
        mainPanel.add(new JScrollPane(formPane), c);
        mainPanel.setOpaque(false);

        add(mainPanel, BorderLayout.CENTER);
        add(layoutButtons(new WIButton[] {backButton, printButton, nextButton}, new WIButton[] {cancelButton}), BorderLayout.SOUTH);

        setFocusOrder(new Component[] {textPane, formPane}, new Component[] {backButton, printButton, nextButton, cancelButton});
        setDefaults(nextButton, printButton, res.getString("print.title"));
    }

    private static File getFile() {
        // The root is joined to "activation" with no separator, so it must already end with one: a
        // root of "/opt/app/" gives "/opt/app/activation/studentinfo.txt".
        return new File(StudentActivator.getMatlabRoot() + "activation", "studentinfo.txt");
    }

    /** The lines of the form, from what the student entered. */
    private String[] getForm() {
        final WIResourceBundle res = getResources();
        final ActivationInfo info = StudentActivator.getActivationInfo();
        // Placeholders {0} to {11} take, in order, the three names, school, country, student type,
        // field, graduation year, e-mail, serial number, host id and release; the lists give their
        // descriptions, not their codes.
        final String details = new MessageFormat(res.getString("print.form")).format(new Object[] {
            info.getFirstName(), info.getMiddleName(), info.getLastName(), info.getSchoolName(),
            info.getSchoolLocation().getDescription(), info.getStudentType().getDescription(),
            info.getFieldOfStudy().getDescription(), info.getGradYear().getDescription(),
            info.getEmail(), info.getSerialNumber(), StudentActivator.getInstance().getHostId(),
            StudentActivator.getRelease()});
        final Location office = info.getLocation();
        // With no office from the service the form says so; otherwise {0}, {1} and {2} are the
        // office's name, address and fax.
        final String sendTo = office == null ? res.getString("print.office.none")
            : new MessageFormat(res.getString("print.office")).format(new Object[] {office.getName(), office.getAddress(), office.getFax()});
        // Splitting on "\n" turns each newline in the resources into its own line; split drops
        // trailing empty lines.
        return (details + "\n" + sendTo).split("\n");
    }

    void writeFile() {
        final File file = getFile();
        // The result of mkdirs is not checked; if the folder can't be made, the FileWriter throws
        // and the error dialog is shown.
        file.getParentFile().mkdirs();
        try {
            final FileWriter writer = new FileWriter(file);
            try {
                for (String line : getForm()) {
                    writer.write(line + System.getProperty("line.separator"));
                }
            } finally {
                // Closing in finally releases the file even when a write fails; an IOException
                // from close is caught below as well.
                writer.close();
            }
        } catch (IOException e) {
            final WIResourceBundle res = getResources();
            WIOptionPane.show(getApp(), new MessageFormat(res.getString("error.save")).format(new Object[] {file.getPath()}),
                              res.getString("error.title"), JOptionPane.ERROR_MESSAGE, -1);
        }
    }

    @Override
    public void preDisplay() {
        // {0} is the path where writeFile saves the form.
        textPane.setText(new MessageFormat(getResources().getString("print.html")).format(new Object[] {getFile().getPath()}));
        // The lines are joined with "\n" for the pane, while writeFile ends each with the
        // platform's line separator.
        formPane.setText(String.join("\n", getForm()));
    }

    private class NextAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            FinalPanel.getInstance().flipForwardTo(PrintPanel.getInstance());
        }
    }

    @Override
    public WIButton getNextButton() {
        return nextButton;
    }
}
