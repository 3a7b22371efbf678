/*
 * Drives the student activation wizard through WizardDriver. Each test makes a fresh root
 * directory, may seed saved activation information with writeActivation, and starts the wizard
 * with command-line options. It then checks pages by their title keys, presses buttons, types into
 * fields in page order and answers message dialogs by their button text. After end(), tests read
 * back what the wizard left: the activation XML, the next recheck time or the printed student
 * form. The local service address is expected to refuse every request, so online paths end in
 * refusal dialogs.
 */
package com.mathworks.activation;

import static com.mathworks.activation.WizardDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The jobs of the student activation wizard, each started from StartActivator.main with the
 * options the README gives. The student-activation service is its stand-in on this machine, which
 * knows no account and refuses every licence.
 */
public class StudentActivatorTest {
    /**
     * Local service address; tests using it expect its refusals for the account, the serial number
     * and the proof.
     */
    private static final String SERVICE = "http://127.0.0.1/svact";
    /**
     * Twenty digits: the offline test shows it printed as five groups of four, and ten digits keep
     * Next disabled.
     */
    private static final String SERIAL = "12345678901234567890";
    /**
     * One day in milliseconds (86,400,000); rechecks are asserted to land about this far ahead.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Information, student status and serial number lead the wizard to the service. */
    private static void toSerialNumber(WizardDriver wizard) {
        wizard.page("info.title");
        wizard.press("button.next");
        wizard.page("student.title");
        // Next stays disabled until the student-status question is answered, and both answer
        // buttons must show their whole label.
        assertFalse(wizard.enabled("button.next"));
        assertTrue(wizard.wholeText("button.yes") && wizard.wholeText("button.no"));
        wizard.press("button.yes");
        wizard.press("button.next");
        wizard.page("serialnum.title");
    }

    @Test
    public void firstActivationOnlineShowsTheServiceRefusal() throws Throwable {
        WizardDriver wizard = new WizardDriver(WizardDriver.newRoot(true), "-service", SERVICE);
        toSerialNumber(wizard);
        wizard.type(SERIAL, "ann@school.example");
        wizard.press("button.next");
        // the service knows no account, so the student creates one
        wizard.page("create.title");
        // Password and confirmation differ only in case and must raise the second password error;
        // typing the same word twice then gets past the page.
        wizard.type("secret1", "Secret1");
        wizard.press("button.next");
        assertEquals(text("passworderror2.text"), wizard.message().trim());
        wizard.answer(text("button.ok"));
        wizard.type("secret1", "secret1");
        wizard.press("button.next");
        wizard.page("ALinfo.title");
        // Four fields are filled with the second left empty; sending brings the service's refusal
        // of the serial number.
        wizard.type("Ann", "", "Lee", "State University");
        wizard.press("button.send");
        assertTrue(wizard.message().contains("refused to register the serial number " + SERIAL));
        wizard.answer(text("button.ok"));
        wizard.page("ALinfo.title");
        // Cancelling after the refusal still keeps what was typed: the saved XML must hold the
        // email and the school.
        wizard.cancel();
        wizard.end();
        String saved = wizard.activationXml();
        assertTrue(saved.contains("ann@school.example"));
        assertTrue(saved.contains("State University"));
    }

    @Test
    public void serialNumberAndEmailAreCheckedOnThePage() throws Throwable {
        WizardDriver wizard = new WizardDriver(WizardDriver.newRoot(true), "-service", SERVICE);
        toSerialNumber(wizard);
        // A ten-digit serial disables Next, and so does an email with no dot after the at sign.
        wizard.type("1234567890", "ann@school.example");
        assertFalse(wizard.enabled("button.next"));
        wizard.type(SERIAL, "ann@school");
        assertFalse(wizard.enabled("button.next"));
        // Null leaves the serial field holding SERIAL, so Next is enabled once the email is whole
        // again.
        wizard.type(null, "ann@school.example");
        assertTrue(wizard.enabled("button.next"));
        wizard.cancel();
        wizard.end();
    }

    @Test
    public void firstActivationOfflineReachesThePrintPage() throws Throwable {
        // the service is named off this machine, so it is not reached
        WizardDriver wizard = new WizardDriver(WizardDriver.newRoot(true), "-service", "http://services.example/svact");
        wizard.page("info.title");
        wizard.press("button.next");
        // A service off this machine brings up the network page, where choosing not connected
        // takes the offline path.
        wizard.page("network2.title");
        wizard.press("network.notconnected");
        wizard.press("button.next");
        wizard.page("student.title");
        wizard.press("button.yes");
        wizard.press("button.next");
        wizard.page("serialnum.title");
        wizard.type(SERIAL, "ann@school.example");
        wizard.press("button.next");
        wizard.page("ALinfo.title");
        // without the service, the country is typed and the lists are the wizard's own
        wizard.type("Ann", "", "Lee", "State University", "Iceland");
        wizard.press("button.next");
        // Going on without a student type raises its error; selectAll(1) then makes a selection
        // that lets the page pass.
        assertEquals(text("ALinfo.studenttype.error"), wizard.message().trim());
        wizard.answer(text("button.ok"));
        wizard.selectAll(1);
        wizard.press("button.next");
        wizard.page("print.title");
        // The print page writes the form under the root. It holds the names separated by two
        // spaces because the second field was empty, the typed country, and the serial in dashed
        // groups of four.
        String form = new String(Files.readAllBytes(new File(wizard.root, "activation/studentinfo.txt").toPath()), "UTF-8");
        assertTrue(form.contains("Ann  Lee"));
        assertTrue(form.contains("Iceland"));
        assertTrue(form.contains("1234 - 5678 - 9012 - 3456 - 7890"));
        wizard.press("button.next");
        wizard.page("final.title");
        wizard.press("button.finish");
        wizard.end();
    }

    @Test
    public void recheckFromMatlabShowsTheStatusAndPutsTheCheckOff() throws Throwable {
        File root = WizardDriver.newRoot(true);
        // A next check time of 0 is long past, so starting from the engine asks about the check at
        // once.
        WizardDriver.writeActivation(root, true, 0);
        WizardDriver wizard = new WizardDriver(root, "-service", SERVICE, "-fromMatlab");
        assertTrue(wizard.message().contains(text("check.none")));
        wizard.answer(javax.swing.UIManager.getString("OptionPane.noButtonText"));
        wizard.page("proofLater.title");
        wizard.press("button.finish");
        wizard.end();
        // Declining sets the next check one day ahead; the 60-second margin allows for the time
        // the test took.
        long next = wizard.nextCheck() - System.currentTimeMillis();
        assertTrue(next > DAY - 60000 && next <= DAY);
    }

    @Test
    public void recheckNotYetDueShowsNothing() throws Throwable {
        File root = WizardDriver.newRoot(true);
        long next = System.currentTimeMillis() + DAY;
        // A check due a day from now: the wizard shows nothing, and the stored time must stay
        // exactly as written.
        WizardDriver.writeActivation(root, true, next);
        WizardDriver wizard = new WizardDriver(root, "-service", SERVICE, "-fromMatlab");
        wizard.end();
        assertEquals(next, wizard.nextCheck());
    }

    @Test
    public void forcecheckShowsTheRefusalAndTheReminderChoices() throws Throwable {
        File root = WizardDriver.newRoot(true);
        WizardDriver.writeActivation(root, true, System.currentTimeMillis() + DAY);
        // forcecheck runs the check before it is due. After the refusal and cancel, the next check
        // is again set one day ahead.
        WizardDriver wizard = new WizardDriver(root, "-service", SERVICE, "-fromMatlab", "forcecheck");
        assertTrue(wizard.message().contains("proof of student status could not be authenticated"));
        wizard.answer(text("button.ok"));
        wizard.page("matlab.title");
        wizard.cancel();
        wizard.end();
        long next = wizard.nextCheck() - System.currentTimeMillis();
        assertTrue(next > DAY - 60000 && next <= DAY);
    }

    @Test
    public void proofUploadSendsAllowedFilesOnly() throws Throwable {
        File root = WizardDriver.newRoot(true);
        WizardDriver.writeActivation(root, true, 0);
        WizardDriver wizard = new WizardDriver(root, "-service", SERVICE, "-fromMatlab", "forcecheck");
        wizard.message();
        wizard.answer(text("button.ok"));
        wizard.page("matlab.title");
        wizard.press("button.next");
        wizard.page("onlinenow.title");

        // A .txt file is a type the upload rejects with the file error.
        File text = new File(root, "card.txt");
        Files.write(text.toPath(), new byte[] {1});
        wizard.type(text.getPath());
        wizard.press("button.send");
        assertTrue(wizard.message().contains(text("error.file")));
        wizard.answer(text("button.ok"));

        File large = new File(root, "card.png");
        // Exactly 2,097,152 bytes is too large. One byte less, with an upper-case JPG extension,
        // passes these checks and reaches the service, which refuses it.
        Files.write(large.toPath(), new byte[2 * 1024 * 1024]);
        wizard.type(large.getPath());
        wizard.press("button.send");
        assertEquals(text("onlinenow.error1"), wizard.message().trim());
        wizard.answer(text("button.ok"));

        File card = new File(root, "card.JPG");
        Files.write(card.toPath(), new byte[2 * 1024 * 1024 - 1]);
        wizard.type(card.getPath());
        wizard.press("button.send");
        assertTrue(wizard.message().contains("refused the proof of student status card.JPG (2097151 bytes)"));
        wizard.answer(text("button.ok"));
        wizard.page("onlinenow.title");
        wizard.cancel();
        wizard.end();
        // A refused proof must not be recorded as sent.
        assertFalse(wizard.activationXml().contains("sentStudentProof"));
    }

    @Test
    public void helpAndVersionAreShownAndEndTheWizard() throws Throwable {
        WizardDriver help = new WizardDriver(WizardDriver.newRoot(true), "-help");
        assertTrue(help.message().contains("-service URL"));
        help.answer(text("button.ok"));
        help.end();
        // Help ends the wizard without writing any activation file.
        assertFalse(new File(help.root, "activation/activation.xml").exists());
        // the saved activation information stays as it was
        File root = WizardDriver.newRoot(true);
        WizardDriver.writeActivation(root, true, 0);
        byte[] saved = Files.readAllBytes(new File(root, "activation/activation.xml").toPath());
        WizardDriver version = new WizardDriver(root, "-version");
        assertEquals("Student activation wizard, version 1.0", version.message().trim());
        version.answer(text("button.ok"));
        version.end();
        assertEquals(new String(saved, "UTF-8"), version.activationXml());
    }

    @Test
    public void withoutItsNativeLibraryTheWizardEndsAtOnce() throws Throwable {
        WizardDriver wizard = new WizardDriver(WizardDriver.newRoot(false), "-service", SERVICE);
        // newRoot(false) gives a root without the native library. The message names the platform's
        // file name for it, for example libactivation.so on Linux.
        assertTrue(wizard.message().contains(System.mapLibraryName("activation")));
        wizard.answer(text("button.ok"));
        wizard.end();
    }
}
