// Stand-in for the maker's sign-in framework: how recent a sign-in must be, by its label.
package com.mathworks.login;

public enum ValidationCriteria {
    NINETY_DAY("90day");

    private final String fLabel;

    ValidationCriteria(String label) {
        fLabel = label;
    }

    public String getLabel() {
        return fLabel;
    }
}
