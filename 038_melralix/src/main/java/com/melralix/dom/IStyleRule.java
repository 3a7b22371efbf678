package com.melralix.dom;

/** A rule of a style sheet: its selector and style properties. */
public interface IStyleRule {

    public String getSelectorText();

    public String getCSSText();

    public String getProperty(String name);

    public void setProperty(String name, String value);
}
