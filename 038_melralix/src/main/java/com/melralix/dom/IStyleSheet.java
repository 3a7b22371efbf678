package com.melralix.dom;

/** A style sheet of a document, and its rules. */
public interface IStyleSheet {

    public IStyleRule getRule(int ruleId);

    public int rulesLength();

    public boolean isDisabled();

    public void setDisabled(boolean disabled);

    public IStyleRule addRule(String selector, String style);
}
