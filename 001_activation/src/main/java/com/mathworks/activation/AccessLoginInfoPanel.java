/*
 * Collects a student's name, school, country, student type, field of study and graduation year on
 * one wizard page, and sends them on to license activation. The single panel instance is built
 * once through a lazy holder, filling its combo boxes from the ListElement lists on
 * ActivationInfo. preDisplay copies the stored ActivationInfo values into the widgets, storeData
 * checks the widgets and writes them back, and NextAction runs storeData before any service call.
 * With network access, Next registers, fetches the license and the locations, writes the print
 * file and moves to a panel chosen by license type; without it, Next only writes the file and
 * shows the print panel.
 */
package com.mathworks.activation;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.FixedLengthDocument;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mlwebservices.svact.ActivateResponse;
import com.mathworks.mlwebservices.svact.ListElement;
import com.mathworks.mlwebservices.svact.Location;
import com.mathworks.mlwebservices.svact.LocationsResponse;
import com.mathworks.mlwebservices.svact.RegisterResponse;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Each combo box lists ListElement descriptions in array order, so a combo index is also an index
 * into the matching ActivationInfo array. preDisplay relies on this, and storeData maps the chosen
 * description back to its element.
 */
public class AccessLoginInfoPanel extends ActivatorPanel
{
    // fields on the student info page
    private JTextField firstNameField, middleNameField, lastNameField, schoolField;
    private JComboBox fieldOfStudyField;
    private JComboBox studentTypeField;
    private JComboBox gradYearField;
    /**
     * Declared as JComponent because it is a JComboBox when a country list exists and a free-text
     * field otherwise; every use checks which with instanceof.
     */
    private JComponent countryField;

    private WIButton nextButton;
    /**
     * Set by back() and read and cleared by the next preDisplay, so reloading from ActivationInfo
     * is skipped once.
     */
    private boolean backSelected = false;

    public static AccessLoginInfoPanel getInstance()
    {
        return LazyHolder.instance;
    }

    /**
     * The holder class is only initialised on the first getInstance call, so the panel and its
     * StudentActivator are built lazily; JVM class initialisation makes that creation happen once.
     */
    private static class LazyHolder
    {
        static final AccessLoginInfoPanel instance = new AccessLoginInfoPanel(
                StudentActivator.getInstance());
    }

    /**
     * Private because the one instance comes from getInstance; the constructor only builds and
     * lays out widgets, and the stored values are loaded later by preDisplay.
     */
    private AccessLoginInfoPanel(InstWizard app)
    {
        super(app, "student info", new BorderLayout());

        firstNameField = WISwingComponentFactory.createTextField();
        firstNameField.setDocument(new FixedLengthDocument(40));

        middleNameField = WISwingComponentFactory.createTextField();
        middleNameField.setDocument(new FixedLengthDocument(40));

        lastNameField = WISwingComponentFactory.createTextField();
        lastNameField.setDocument(new FixedLengthDocument(40));

        schoolField = WISwingComponentFactory.createTextField();
        schoolField.setDocument(new FixedLengthDocument(70));

        ActivationInfo actInfo = StudentActivator.getActivationInfo();
        Object[] strings = getDisplayStrings(ActivationInfo.getStudyFields());
        fieldOfStudyField = new JComboBox(strings);
        Font font = getFont();
        fieldOfStudyField.setFont(font);

        Object[] strings2 = getDisplayStrings(ActivationInfo.getStudentTypes());
        studentTypeField = new JComboBox(strings2);
        studentTypeField.setFont(font);

        // Countries come from the ActivationInfo instance, while the other lists come from static
        // getters; a null or empty country array yields no display strings and so the text-field
        // fallback.
        ListElement[] countries = actInfo.getCountries();
        Object[] strings3 = getDisplayStrings(countries);
        if (strings3.length > 0)
        {
            countryField = new JComboBox(strings3);
            countryField.setFont(font);
        }
        else
        {
            // no country list available: fall back to free text entry
            countryField = WISwingComponentFactory.createTextField();
            ((JTextComponent) countryField).setDocument(new FixedLengthDocument(70));
        }

        Object[] strings4 = getDisplayStrings(ActivationInfo.getGradYears());
        gradYearField = new JComboBox(strings4);
        gradYearField.setFont(font);

        // Create the labels
        WIResourceBundle resources = getResources();

        WILabel firstNameLabel = new WILabel(resources.getString("ALinfo.firstname"), false);
        WILabel middleNameLabel = new WILabel(resources.getString("ALinfo.middlename"), false);
        WILabel lastNameLabel = new WILabel(resources.getString("ALinfo.lastname"), false);
        WILabel schoolLabel = new WILabel(resources.getString("ALinfo.school"), false);
        WILabel studentLabel = new WILabel(resources.getString("ALinfo.studenttype"), false);
        WILabel countryLabel = new WILabel(resources.getString("ALinfo.country"), false);
        WILabel fieldLabel = new WILabel(resources.getString("ALinfo.field"), false);
        WILabel gradLabel = new WILabel(resources.getString("ALinfo.gradyear"), false);

        WILabel[] labels = new WILabel[] { firstNameLabel, middleNameLabel, lastNameLabel,
                schoolLabel, studentLabel, countryLabel, fieldLabel, gradLabel };
        JComponent[] fields = new JComponent[] { firstNameField, middleNameField, lastNameField,
                schoolField, fieldOfStudyField, studentTypeField, countryField, gradYearField };

        // find widest label and set preferred size of all fields accordingly.
        int maxLabelWidth = 0;
        // Only the widest label sets the field width, so every field lines up in one column of
        // equal width.
        for (WILabel label : labels)
        {
            int width = (int) label.getPreferredSize().getWidth();
            if (width > maxLabelWidth)
            {
                maxLabelWidth = width;
            }
        }
        int width = getDisplayableWidth();
        int space = getSpace();

        // The field width is what is left of the page after the widest label and six spacing
        // units; for example, a width of 500, widest label 120 and space 10 give 500 - 120 - 60 =
        // 320.
        int fieldWidth = width - maxLabelWidth - 6 * space;
        for (JComponent component : fields)
        {
            // Each field keeps its own preferred height minus 2 pixels, so a 24-pixel field
            // becomes 22; only the width is shared.
            double height = component.getPreferredSize().getHeight() - 2;
            component.setPreferredSize(new Dimension(fieldWidth, (int) height));
        }

        WIButtonFactory buttonFactory = app.getButtonFactory();

        // The button choice and the intro text below both depend on network access as checked at
        // construction, so they do not change for the life of the singleton.
        if (StudentActivationServiceWrapper.hasNetworkAccess())
            nextButton = buttonFactory.createSendButton(new NextAction());
        else
            nextButton = buttonFactory.createNextButton(new NextAction());

        WIButton backButton = buttonFactory.createBackButton(new DefaultBackAction(this));
        WIButton cancelButton = buttonFactory.createCancelButton();

        JPanel buttonPanel = layoutButtons(new WIButton[] { backButton, nextButton },
                new WIButton[] { cancelButton });

        String info;
        if (StudentActivationServiceWrapper.hasNetworkAccess())
            info = resources.getString("ALinfo.text");
        else
            info = resources.getString("ALinfo.text.nn");

        WILabel panelLabel = new WILabel(info);
        panelLabel.setFont(getBoldFont());

        // set default selections based on location info
        ListElement loc = actInfo.getSchoolLocation();
        String cc = loc.getCode();
        // getIndexOfItem returns 0 when the code is not found or the list is null, so the first
        // country is selected as the default.
        int index = getIndexOfItem(countries, cc);
        if (countryField instanceof JComboBox)
            ((JComboBox) countryField).setSelectedIndex(index);
        else if (countryField instanceof JTextField)
            ((JTextComponent) countryField).setText(cc);

        // Column 1 holds the labels and column 2 the fields, and row 0 holds the intro text across
        // both columns; each later row repeats the same label and field insets.
        JPanel fieldPanel = new JPanel(new GridBagLayout());
        int halfSpace = space / 2;
        int checkBoxIndent = MJUtilities.getCheckBoxIndent();
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        int indent = getLeftInset();
        c.insets = new Insets(space, indent, halfSpace, space);
        c.gridheight = 1;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        fieldPanel.add(panelLabel, c);

        c.gridy = 1;
        c.gridwidth = 1;
        c.insets = new Insets(halfSpace, indent + checkBoxIndent, halfSpace, checkBoxIndent);
        fieldPanel.add(firstNameLabel, c);
        c.gridx = 2;
        // weightx is set only on this row and reset to 0 below, but GridBagLayout gives a column
        // the largest weight found in it, so column 2 still takes all the spare width.
        c.weightx = 1.0;
        c.insets = new Insets(halfSpace, 0, halfSpace, space);
        fieldPanel.add(firstNameField, c);

        c.gridx = 1;
        c.gridy += 1;
        c.weightx = 0;
        c.insets = new Insets(halfSpace, indent + checkBoxIndent, halfSpace, checkBoxIndent);
        fieldPanel.add(middleNameLabel, c);
        c.gridx = 2;
        c.insets = new Insets(halfSpace, 0, halfSpace, space);
        fieldPanel.add(middleNameField, c);

        c.gridx = 1;
        c.gridy += 1;
        c.insets = new Insets(halfSpace, indent + checkBoxIndent, halfSpace, checkBoxIndent);
        fieldPanel.add(lastNameLabel, c);
        c.gridx = 2;
        c.insets = new Insets(halfSpace, 0, halfSpace, space);
        fieldPanel.add(lastNameField, c);

        c.gridx = 1;
        c.gridy += 1;
        c.insets = new Insets(halfSpace, indent + checkBoxIndent, halfSpace, checkBoxIndent);
        fieldPanel.add(schoolLabel, c);
        c.gridx = 2;
        c.insets = new Insets(halfSpace, 0, halfSpace, space);
        fieldPanel.add(schoolField, c);

        c.gridx = 1;
        c.gridy += 1;
        c.insets = new Insets(halfSpace, indent + checkBoxIndent, halfSpace, checkBoxIndent);
        fieldPanel.add(countryLabel, c);
        c.gridx = 2;
        c.insets = new Insets(halfSpace, 0, halfSpace, space);
        fieldPanel.add(countryField, c);

        c.gridx = 1;
        c.gridy += 1;
        c.insets = new Insets(halfSpace, indent + checkBoxIndent, halfSpace, checkBoxIndent);
        fieldPanel.add(studentLabel, c);
        c.gridx = 2;
        c.insets = new Insets(halfSpace, 0, halfSpace, space);
        fieldPanel.add(studentTypeField, c);

        c.gridx = 1;
        c.gridy += 1;
        c.insets = new Insets(halfSpace, indent + checkBoxIndent, halfSpace, checkBoxIndent);
        fieldPanel.add(fieldLabel, c);
        c.gridx = 2;
        c.insets = new Insets(halfSpace, 0, halfSpace, space);
        fieldPanel.add(fieldOfStudyField, c);

        c.gridx = 1;
        c.gridy += 1;
        c.insets = new Insets(halfSpace, indent + checkBoxIndent, halfSpace, checkBoxIndent);
        fieldPanel.add(gradLabel, c);
        c.gridx = 2;
        // The last field gets a full space below it instead of half, which closes off the list
        // before the filler row.
        c.insets = new Insets(halfSpace, 0, space, space);
        fieldPanel.add(gradYearField, c);

        c.gridy += 1;
        // The filler panel takes all spare vertical space, so the rows stay packed at the top
        // rather than spread over the page.
        c.weighty = 1.0;
        JPanel emptyPanel = new JPanel();
        fieldPanel.add(emptyPanel, c);

        add(fieldPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // This sets the focus order of the components.
        setFocusOrder(new Component[] { firstNameField, middleNameField, lastNameField,
                schoolField, countryField, studentTypeField, fieldOfStudyField, gradYearField },
                new Component[] { backButton, nextButton, cancelButton });

        String title = resources.getString("ALinfo.title");
        setDefaults(nextButton, firstNameField, title);
        // Non-opaque panels let the page background show through behind the fields.
        fieldPanel.setOpaque(false);
        emptyPanel.setOpaque(false);
    }

    @Override
    public void preDisplay()
    {
        ActivationInfo actInfo = StudentActivator.getActivationInfo();
        if (backSelected == false)
        {
            String firstName = actInfo.getFirstName();
            firstNameField.setText(firstName);
            String middleName = actInfo.getMiddleName();
            middleNameField.setText(middleName);
            String lastName = actInfo.getLastName();
            lastNameField.setText(lastName);
            String school = actInfo.getSchoolName();
            schoolField.setText(school);

            ListElement[] studentTypes = ActivationInfo.getStudentTypes();
            String studentType = actInfo.getStudentType().getCode();
            int index1 = getIndexOfItem(studentTypes, studentType);
            studentTypeField.setSelectedIndex(index1);

            ListElement[] studyFields = ActivationInfo.getStudyFields();
            String field = actInfo.getFieldOfStudy().getCode();
            int index2 = getIndexOfItem(studyFields, field);
            fieldOfStudyField.setSelectedIndex(index2);

            ListElement[] gradYears = ActivationInfo.getGradYears();
            String year = actInfo.getGradYear().getCode();
            int index4 = getIndexOfItem(gradYears, year);
            gradYearField.setSelectedIndex(index4);

            ListElement[] countries = actInfo.getCountries();
            ListElement loc = actInfo.getSchoolLocation();
            String cc = loc.getCode();
            int index3 = getIndexOfItem(countries, cc);
            if (countryField instanceof JComboBox)
                ((JComboBox) countryField).setSelectedIndex(index3);
            else if (countryField instanceof JTextField)
                ((JTextComponent) countryField).setText(cc);
        }
        backSelected = false;
    }

    @Override
    public void back()
    {
        backSelected = true;
        super.back();
    }

    // returns the index of the item with the given code, or 0 if none matches
    private static int getIndexOfItem(ListElement[] items, String code)
    {
        for (int i = 0; items != null && i < items.length; i++)
        {
            String code2 = items[i].getCode();
            if (code2.equalsIgnoreCase(code))
                return i;
        }
        return 0;
    }

    /**
     * Validation stops at the first failing field, in the order first name, last name, school,
     * country, student type, field, graduation year, and nothing is written to ActivationInfo
     * until all pass. The middle name is never checked, so it may be empty.
     */
    private boolean storeData()
    {
        String firstName = firstNameField.getText().trim();
        String middleName = middleNameField.getText().trim();
        String lastName = lastNameField.getText().trim();
        String schoolName = schoolField.getText().trim();
        // The combo items are the description strings from getDisplayStrings, which is why these
        // casts to String hold.
        String studentType = (String) studentTypeField.getSelectedItem();
        String fieldOfStudy = (String) fieldOfStudyField.getSelectedItem();
        String gradYear = (String) gradYearField.getSelectedItem();
        String country = "";
        if (countryField instanceof JComboBox)
            country = (String) ((JComboBox) countryField).getSelectedItem();
        else if (countryField instanceof JTextField)
            country = ((JTextComponent) countryField).getText().trim();

        WIResourceBundle resources = getResources();
        if (!checkField(firstName, resources.getString("ALinfo.firstname.error")))
            return false;
        if (!checkField(lastName, resources.getString("ALinfo.lastname.error")))
            return false;
        if (!checkField(schoolName, resources.getString("ALinfo.school.error")))
            return false;
        if (!checkField(country, resources.getString("ALinfo.country.error")))
            return false;
        if (!checkField(studentType, resources.getString("ALinfo.studenttype.error")))
            return false;
        if (!checkField(fieldOfStudy, resources.getString("ALinfo.field.error")))
            return false;
        if (!checkField(gradYear, resources.getString("ALinfo.gradyear.error")))
            return false;

        ActivationInfo actInfo = StudentActivator.getActivationInfo();
        actInfo.setFirstName(firstName);
        actInfo.setMiddleName(middleName);
        actInfo.setLastName(lastName);
        actInfo.setSchoolName(schoolName);

        ListElement[] studentTypes = ActivationInfo.getStudentTypes();
        ListElement listElement = getListElementForDescription(studentTypes, studentType);
        actInfo.setStudentType(listElement);

        ListElement[] countries = actInfo.getCountries();
        // The null guard is needed because getListElementForDescription loops over the array
        // directly; with no list, a typed country becomes a new element whose code and description
        // are both the typed text.
        listElement = getListElementForDescription(countries == null ? new ListElement[0]
                : countries, country);
        actInfo.setSchoolLocation(listElement);

        ListElement[] studyFields = ActivationInfo.getStudyFields();
        listElement = getListElementForDescription(studyFields, fieldOfStudy);
        actInfo.setFieldOfStudy(listElement);

        ListElement[] gradYears = ActivationInfo.getGradYears();
        listElement = getListElementForDescription(gradYears, gradYear);
        actInfo.setGradYear(listElement);
        return true;
    }

    /**
     * Rejects an empty string and the resource's "please select" text, compared ignoring case, so
     * a combo left on such an entry counts as unfilled. On rejection it shows the given message in
     * an error dialog and returns false.
     */
    private boolean checkField(String field, String message)
    {
        WIResourceBundle resources = getResources();
        String pleaseSelect = resources.getString("ALinfo.pleaseselect");
        if ((field.length() < 1) || field.equalsIgnoreCase(pleaseSelect))
        {
            String title = resources.getString("ALinfo.error.title");
            WIOptionPane.show(getApp(), message, title, 0, -1);
            return false;
        }
        return true;
    }

    // falls back to a new element using the description as its code
    private ListElement getListElementForDescription(ListElement[] items, String description)
    {
        for (ListElement item : items)
        {
            String description2 = item.getDescription();
            if (description2.equalsIgnoreCase(description))
                return item;
        }

        ListElement listElement = new ListElement();
        listElement.setCode(description);
        listElement.setDescription(description);
        return listElement;
    }

    private class NextAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // storeData shows its own error dialog on failure, so a false result simply leaves the
            // user on this page.
            if (storeData())
            {
                doNextButton();
            }
        }

        /**
         * Each service response is checked twice: a false isSuccess shows its errors, and a true
         * one still stops if it carries a non-empty error list. Only then does the next step run,
         * so getLicense is never called after a failed registration.
         */
        private void doNextButton()
        {
            PrintPanel printPanel = PrintPanel.getInstance();
            AccessLoginInfoPanel aLoginInfoPanel = AccessLoginInfoPanel.getInstance();

            if (StudentActivationServiceWrapper.hasNetworkAccess())
            {
                RegisterResponse response = StudentActivator.getServiceWrapper().register();
                if (response.isSuccess())
                {
                    ListElement[] errors = response.getErrors();
                    if (errors != null && errors.length > 0)
                    {
                        StudentActivator instwiz = (StudentActivator) getApp();
                        instwiz.showErrors(errors);
                        return;
                    }
                    ActivateResponse licenseInfo = StudentActivator.getServiceWrapper()
                            .getLicense();
                    if (licenseInfo.isSuccess())
                    {
                        errors = licenseInfo.getErrors();
                        if (errors != null && errors.length > 0)
                        {
                            StudentActivator instwiz = (StudentActivator) getApp();
                            instwiz.showErrors(errors);
                            return;
                        }

                        // getLocations returns nothing, so a failed locations call shows its
                        // errors and the steps below still run.
                        getLocations();

                        // The print file is written before the panel change in both the network
                        // and no-network paths.
                        printPanel.writeFile();

                        String emailAddressStatus = licenseInfo.getEmailAddressStatus();
                        AccessLogin.getInstance().setStatus(emailAddressStatus);

                        String licenseFileType = licenseInfo.getLicenseFileType();
                        // Both type checks ignore case; a license type other than TEMP or PERM
                        // leaves the wizard on this page with no message.
                        if (licenseFileType.equalsIgnoreCase("TEMP"))
                        {
                            // temporary license: go to the proof panel
                            StudentProofPanel sProofPanel = StudentProofPanel.getInstance();
                            // Each target panel is given this panel when moving forward, in the
                            // same way as in the no-network branch.
                            sProofPanel.flipForwardTo(aLoginInfoPanel);
                        }
                        else if (licenseFileType.equalsIgnoreCase("PERM"))
                        {
                            // permanent license: go to the final panel
                            FinalPanel finalPanel = FinalPanel.getInstance();
                            finalPanel.flipForwardTo(aLoginInfoPanel);
                        }
                    }
                    else
                    {
                        // there is some error. Show the appropriate one.
                        errors = licenseInfo.getErrors();
                        StudentActivator instwiz = (StudentActivator) getApp();
                        instwiz.showErrors(errors);
                    }
                }
                else
                {
                    // there is some error. Show the appropriate one.
                    ListElement[] errors = response.getErrors();
                    StudentActivator instwiz = (StudentActivator) getApp();
                    instwiz.showErrors(errors);
                }
            }
            else
            {
                // no network access
                printPanel.writeFile();
                printPanel.flipForwardTo(aLoginInfoPanel);
            }
        }

        /**
         * On success the student's location is set to the first returned location, so the response
         * is expected to hold at least one.
         */
        private void getLocations()
        {
            LocationsResponse locatsResponse = StudentActivator.getServiceWrapper().getLocations();
            if (locatsResponse.isSuccess())
            {
                Location[] locats = locatsResponse.getLocations();
                ActivationInfo actInfo = StudentActivator.getActivationInfo();
                Location studentLocat = locats[0];
                actInfo.setLocation(studentLocat);
            }
            else
            {
                // there is some error. Show the appropriate one.
                ListElement[] errors = locatsResponse.getErrors();
                StudentActivator instwiz = (StudentActivator) getApp();
                instwiz.showErrors(errors);
            }
        }
    }

    /**
     * A null array gives an empty result, and the caller takes that as having no choices;
     * otherwise the descriptions keep array order, so combo indexes match array indexes. The
     * capacity of 128 only sizes the list.
     */
    private static Object[] getDisplayStrings(ListElement[] listElements)
    {
        List<Object> list = new ArrayList<Object>(128);
        if (null != listElements)
        {
            for (ListElement listElement : listElements)
            {
                list.add(listElement.getDescription());
            }
        }
        return list.toArray();
    }

    /**
     * Returns the Send or Next button chosen at construction, according to network access at that
     * time.
     */
    @Override
    public WIButton getNextButton()
    {
        return nextButton;
    }
}
