/*
 * Writes XML Schema definitions through an XmlWriter: each helper creates an xsd-namespaced
 * element under the given writer and returns it so callers can nest more inside. Enumerated string
 * types go through writeSimpleType and writeRestrictions, while elements with a named type go
 * through the five-argument writeElementDefinition, on which writeListType, writeComplexType and
 * writeComplexTypeWithOptionalFields build.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.deploytool.XmlWriter;

import java.util.Locale;

public final class SchemaGenerationUtils {

    public static final String XSD_PREFIX = "xsd";
    public static final String XSD_URI = "http://www.w3.org/2001/XMLSchema";

    private SchemaGenerationUtils() {
    }
    
    /**
     * A call with exactly one String value resolves to the String type overload below, not this
     * varargs one, so writeAttributeDefinition(root, "n", "x") writes type="x" rather than a
     * one-value enumeration.
     */
    public static XmlWriter writeAttributeDefinition(XmlWriter root, String name, String... values) {
        XmlWriter element = root.createElement("attribute", XSD_PREFIX, XSD_URI);
        element.writeAttribute("name", name);
        // The cast hands the array over as the varargs array itself rather than as one element.
        writeSimpleType(element, (Object[]) values);
        return element;
    }

    public static XmlWriter writeAttributeDefinition(XmlWriter root, String name, String type) {
        XmlWriter element = root.createElement("attribute", XSD_PREFIX, XSD_URI);
        element.writeAttribute("name", name);
        element.writeAttribute("type", type);
        return element;
    }
    
    /**
     * Produces complexType name, then sequence, then one element with minOccurs 0 and maxOccurs
     * unbounded, so the list may be empty or any length.
     */
    public static XmlWriter writeListType(XmlWriter root, String name, String listElementName, String type) {
        XmlWriter complexType = root.createElement("complexType", XSD_PREFIX, XSD_URI);
        complexType.writeAttribute("name", name);
        XmlWriter sequence = complexType.createElement("sequence", XSD_PREFIX, XSD_URI);
        XmlWriter element = writeElementDefinition(sequence, listElementName, type);
        element.writeAttribute("minOccurs", "0");
        element.writeAttribute("maxOccurs", "unbounded");
        return complexType;
    }

    /**
     * elementDefinitions must be name/definition pairs of even length; a String[] definition
     * becomes an inline enumeration, anything else is written as a type name. For ("mode",
     * {"A","B"}, "size", "xsd:int") the output is element mode enumerating a and b, then element
     * size of type xsd:int.
     */
    public static XmlWriter writeComplexType(XmlWriter root, String name, String compositor, final Object... elementDefinitions) {
        assert(compositor.equals("all") || compositor.equals("sequence"));
        XmlWriter complexType = root.createElement("complexType", XSD_PREFIX, XSD_URI);
        complexType.writeAttribute("name", name);
        XmlWriter all = complexType.createElement(compositor, XSD_PREFIX, XSD_URI);
        for (int i = 0; i < elementDefinitions.length; i+= 2) {
            if (elementDefinitions[i + 1] instanceof String[]) {
                writeElementDefinition(all, elementDefinitions[i].toString(), (String[]) elementDefinitions[i + 1]);
            } else {
                writeElementDefinition(all, elementDefinitions[i].toString(), elementDefinitions[i + 1].toString());
            }
        }
        return complexType;
    }
    
    /**
     * Every field gets the same type and minOccurs 0, with no maxOccurs written.
     */
    public static XmlWriter writeComplexTypeWithOptionalFields(XmlWriter root, String name, String type, final Object... elementNames) {
        XmlWriter complexType = root.createElement("complexType", XSD_PREFIX, XSD_URI);
        complexType.writeAttribute("name", name);
        XmlWriter all = complexType.createElement("all", XSD_PREFIX, XSD_URI);
        for (Object field : elementNames) {
            writeElementDefinition(all, field.toString(), type, "0", null);
        }
        return complexType;
    }
    
    public static XmlWriter writeSimpleType(XmlWriter root, final Object... enumValues) {
        XmlWriter simpleType = root.createElement("simpleType", XSD_PREFIX, XSD_URI);
        writeRestrictions(simpleType, enumValues);
        return simpleType;
    }
    
    public static XmlWriter writeSimpleType(XmlWriter root, String name, final Object... enumValues) {
        XmlWriter simpleType = root.createElement("simpleType", XSD_PREFIX, XSD_URI);
        simpleType.writeAttribute("name", name);
        writeRestrictions(simpleType, enumValues);
        return simpleType;
    }
    
    /**
     * As with writeAttributeDefinition, a single String argument selects the String type overload
     * instead of this one.
     */
    public static XmlWriter writeElementDefinition(XmlWriter root, String name, final Object... enumValues) {
        XmlWriter all = root.createElement("element", XSD_PREFIX, XSD_URI);
        all.writeAttribute("name", name);
        writeSimpleType(all, enumValues);
        return all;
    }

    /**
     * With no values, the restriction is written with no enumeration children.
     */
    public static XmlWriter writeRestrictions(XmlWriter root, final Object... enumValues) {
        XmlWriter restriction = root.createElement("restriction", XSD_PREFIX, XSD_URI);
        restriction.writeAttribute("base", "xsd:string");
        for (Object o : enumValues) {
            // Values are lowercased using the root locale, so "On" and "on" produce the same
            // enumeration entry twice.
            restriction.createElement("enumeration", XSD_PREFIX, XSD_URI).writeAttribute("value", o.toString().toLowerCase(Locale.ROOT));
        }
        return restriction;
    }

    public static XmlWriter writeElementDefinition(XmlWriter root, String name, String type) {
        return writeElementDefinition(root, name, type, null, null);
    }
    
    /**
     * minOccurs and maxOccurs are written only when non-null, so the schema defaults apply
     * otherwise.
     */
    public static XmlWriter writeElementDefinition(XmlWriter root, String name, String type, String minOccurs, String maxOccurs) {
        XmlWriter elementTag = root.createElement("element", XSD_PREFIX, XSD_URI);
        elementTag.writeAttribute("name", name);
        elementTag.writeAttribute("type", type);
        if (minOccurs != null) {
            elementTag.writeAttribute("minOccurs", minOccurs);
        }
        if (maxOccurs != null) {
            elementTag.writeAttribute("maxOccurs", maxOccurs);
        }
        return elementTag;
    }
}
