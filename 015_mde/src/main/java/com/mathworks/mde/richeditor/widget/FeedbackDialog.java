/*
 * Builds a modeless dialog that collects a subject, a topic, free-text feedback and an email
 * address. On Send the three text fields are trimmed and checked in order, the email is saved as a
 * preference, and the five values are logged as a batch of events through a UDC client. The email
 * field starts from the saved preference, or from the OS account name when none is saved. Cancel,
 * Escape and the window close button dispose the dialog without sending anything.
 */
package com.mathworks.mde.richeditor.widget;

import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.services.Prefs;
import com.mathworks.webservices.udc.client.UDCClientImpl;
import com.mathworks.webservices.udc.model.Event;
import com.mathworks.webservices.udc.model.Events;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class FeedbackDialog extends MJDialog {
    private final MJTextField fSubjectLine;
    private final MJTextPane fFeedbackField;
    private final MJTextField fEmailAddress;
    private final MJComboBox fTopic;

    /**
     * The preference holds the last email address that passed validation, and the email field is
     * prefilled from it.
     */
    private static final String EMAIL_PREF_KEY = "FeedbackDialogEmailAddr";
    private static final String DEFAULT_SUBJECT = "";

    /**
     * These constants configure the UDC client in doSendFeedback on every send.
     */
    private static final String APPLICATION_NAME = "RICH_CODE_BETA";
    private static final String APPLICATION_VERSION = "1.0";
    private static final String CLIENT_STRING = "RichEditor";
    private static final String TOKEN = "<UDC_TOKEN>";

    /**
     * Each key becomes the event key of one Event, with the matching value as that event's data.
     */
    private static final String EMAIL_EVENT_KEY = "email";
    private static final String SUBJECT_EVENT_KEY = "subject";
    private static final String FEEDBACK_EVENT_KEY = "feedback";
    private static final String PLATFORM_EVENT_KEY = "platform";
    private static final String TOPIC_EVENT_KEY = "topic";

    /**
     * The bundle is loaded once when the class initializes; getBundle throws
     * MissingResourceException if it cannot be found, so class initialization would fail.
     */
    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle("com.mathworks.mde.richeditor.widget.resources.RES_FeedbackDialog_notranslation");
    
    /**
     * Passes a null parent, so the dialog has no owner frame and setLocationRelativeTo(null)
     * centers it on the screen.
     */
    public FeedbackDialog(final String feedbackDialogTitle, final String prompt, final List<String> TOPICS) {
        this(null, feedbackDialogTitle, prompt, TOPICS);
    }
    
    public FeedbackDialog(final JFrame parent, final String feedbackDialogTitle, final String prompt, final List<String> TOPICS) {
        // false makes the dialog modeless, so showing it does not block the caller.
        super(parent, feedbackDialogTitle, false);

        // Subject
        final MJPanel subjectPanel = new MJPanel(new BorderLayout(0, 0));
        subjectPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final MJLabel subjectLabel = new MJLabel(BUNDLE.getString("FeedbackDialog.SubjectLabel"));
        // 80 is the column count used for the field's preferred width.
        fSubjectLine = new MJTextField(DEFAULT_SUBJECT, 80);
        
        subjectPanel.add(subjectLabel, BorderLayout.NORTH);
        subjectPanel.add(fSubjectLine, BorderLayout.SOUTH);

        // Topic combo box
        final MJPanel topicPanel = new MJPanel(new BorderLayout(0, 0));
        topicPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final MJLabel topicLabel = new MJLabel(BUNDLE.getString("FeedbackDialog.TopicLabel"));
        fTopic = new MJComboBox(TOPICS);

        topicPanel.add(topicLabel, BorderLayout.NORTH);
        topicPanel.add(fTopic, BorderLayout.SOUTH);

        // Feedback
        final MJPanel feedbackPanel = new MJPanel(new BorderLayout(0, 0));
        feedbackPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final MJLabel feedbackLabel = new MJLabel(prompt);
        fFeedbackField = new MJTextPane();
        final MJScrollPane feedbackScrollPane = new MJScrollPane(fFeedbackField);
        
        feedbackPanel.add(feedbackLabel, BorderLayout.NORTH);
        feedbackPanel.add(feedbackScrollPane, BorderLayout.CENTER);

        // Email
        final MJLabel emailLabel = new MJLabel(BUNDLE.getString("FeedbackDialog.EmailLabel"));
        // The "" default makes the emptiness check below cover both a missing pref and an empty
        // saved value; for example, with nothing saved the field starts with the login name.
        String emailPrefValue = Prefs.getStringPref(EMAIL_PREF_KEY, "");
        // Use OS account name if no pref exists
        if (emailPrefValue.isEmpty())
            emailPrefValue = System.getProperty("user.name");
        fEmailAddress = new MJTextField(emailPrefValue);

        final MJPanel emailPanel = new MJPanel(new BorderLayout(0, 0));
        emailPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        emailPanel.add(emailLabel, BorderLayout.NORTH);
        emailPanel.add(fEmailAddress, BorderLayout.SOUTH);

        // Send button
        final MJButton sendButton = new MJButton(BUNDLE.getString("FeedbackDialog.SendButton"));
        // The checks run in the order subject, feedback, email, and the first blank value stops
        // the send. Values are trimmed first, so "   " counts as blank.
        sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                final String subjectText = fSubjectLine.getText().trim();
                if (subjectText.isEmpty()) {
                    MJOptionPane.showMessageDialog(parent,
                                                   BUNDLE.getString("FeedbackDialog.BlankSubject"),
                                                   BUNDLE.getString("FeedbackDialog.Error"),
                                                   MJOptionPane.ERROR_MESSAGE);
                    // Clearing the field removes whitespace-only text, so the field is really
                    // empty when focus returns to it.
                    fSubjectLine.setText("");
                    fSubjectLine.grabFocus();
                    fSubjectLine.requestFocus();
                    return;
                }

                final String feedbackText = fFeedbackField.getText().trim();
                if (feedbackText.isEmpty()) {
                    MJOptionPane.showMessageDialog(parent,
                                                   BUNDLE.getString("FeedbackDialog.BlankFeedback"),
                                                   BUNDLE.getString("FeedbackDialog.Error"),
                                                   MJOptionPane.ERROR_MESSAGE);
                    fFeedbackField.setText("");
                    fFeedbackField.grabFocus();
                    fFeedbackField.requestFocus();
                    return;
                }

                final String emailText = fEmailAddress.getText().trim();
                if (emailText.isEmpty()) {
                    MJOptionPane.showMessageDialog(parent,
                                                   BUNDLE.getString("FeedbackDialog.BlankEmail"),
                                                   BUNDLE.getString("FeedbackDialog.Error"),
                                                   MJOptionPane.ERROR_MESSAGE);
                    fEmailAddress.setText("");
                    fEmailAddress.grabFocus();
                    fEmailAddress.requestFocus();
                    return;
                }

                // Set the value of the email address pref
                Prefs.setStringPref(EMAIL_PREF_KEY, emailText);
    
                // Send the data
                final Map<String, String> map = new HashMap<String, String>();
                map.put(EMAIL_EVENT_KEY, emailText);
                map.put(SUBJECT_EVENT_KEY, subjectText);
                map.put(FEEDBACK_EVENT_KEY, feedbackText);
                map.put(PLATFORM_EVENT_KEY, System.getProperty("os.name"));
                // The selected item is cast to String, so the topic entries are expected to be
                // strings.
                map.put(TOPIC_EVENT_KEY, (String)fTopic.getSelectedItem());
                // Sending runs on the event thread before dispose, so the dialog closes only after
                // doSendFeedback returns; an unchecked exception from it would leave the dialog
                // open.
                doSendFeedback(map);
                dispose();
            }
        });

        // Cancel button
        final MJButton cancelButton = new MJButton(BUNDLE.getString("FeedbackDialog.CancelButton"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Cancel disposes the dialog without saving the pref or sending anything.
                dispose();
            }
        });

        // Sub-panel with Send and Cancel buttons
        final MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(sendButton);
        buttonPanel.add(cancelButton);

        // Contents
        final MJPanel titlePanel = new MJPanel(new BorderLayout(0, 0));
        final MJPanel topPanel = new MJPanel(new BorderLayout(0, 0));
        topPanel.add(subjectPanel, BorderLayout.NORTH);
        topPanel.add(topicPanel, BorderLayout.SOUTH);
        titlePanel.add(topPanel, BorderLayout.NORTH);
        titlePanel.add(feedbackPanel, BorderLayout.CENTER);
        titlePanel.add(emailPanel, BorderLayout.SOUTH);

        buttonPanel.add(sendButton);
        buttonPanel.add(cancelButton);

        final MJPanel contentsPanel = new MJPanel(new BorderLayout(0, 0));
        contentsPanel.add(titlePanel, BorderLayout.CENTER);
        contentsPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Close UI
        getContentPane().add(contentsPanel, BorderLayout.CENTER);
        // The initial size is 450 by 400; the user can resize it, and both Escape and the close
        // button dispose it.
        setSize(450, 400);
        setResizable(true);
        setLocationRelativeTo(parent);
        setCloseOnEscapeEnabled(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Send the feedback to the server using the UDC API. The values are
     * supplied in a String-to-String map.
     */
    private static void doSendFeedback(final Map<String, String> map) {
        // Create the client
        final UDCClientImpl client = new UDCClientImpl();
        
        // Configure the client
        client.setEndPoint(WSEndPoints.getUDCEndPoint());
        // The client is built anew and configured from the constants on every send.
        client.setApplicationName(APPLICATION_NAME);
        client.setApplicationVersion(APPLICATION_VERSION);
        client.setClientString(CLIENT_STRING);
        client.setLocale(Locale.getDefault().toString());
        client.setToken(TOKEN);

        // Create the session key
        final String sessionKey = UUID.randomUUID().toString();
        
        // Create the timestamp
        final Date date = new Date();

        // Create the Events and add the individual Event instances - one for each piece of
        // data that we're sending
        final Events events = new Events();
        // All events in one send share one random session key and one timestamp, which groups them
        // together. HashMap iteration order is unspecified, so the events are not in any fixed
        // order.
        for (String key : map.keySet()) {
	        final Event event = new Event();
	        // Set the key and value and add to the list
	        event.setSessionKey(sessionKey);
	        event.setEventDate(date);
	        event.setEventKey(key);
	        event.setEventData(map.get(key));
	        events.getEvent().add(event);
        }

        // The whole batch is sent in one call.
        client.logEvents(events);
    }
}
