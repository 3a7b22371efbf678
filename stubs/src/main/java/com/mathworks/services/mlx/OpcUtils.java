// Stand-in for the maker's live-script services: the document part of a live script and its code. The
// document (matlab/document.xml) is a list of paragraphs, each code or text:
//   <w:document><w:body><w:p><w:pPr><w:pStyle w:val="code"/></w:pPr><w:r><w:t>x = 1;</w:t></w:r></w:p>...
package com.mathworks.services.mlx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OpcUtils {
    public static final String CODE = "code";
    public static final String TEXT = "text";
    private static final String DOCUMENT_PART = "/matlab/document.xml";
    private static final String DOCUMENT_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
    private static final Pattern PARAGRAPH = Pattern.compile(
            "<w:p>(?:<w:pPr><w:pStyle w:val=\"(\\w+)\"/></w:pPr>)?(?:<w:r><w:t[^>]*>(.*?)</w:t></w:r>)?</w:p>", Pattern.DOTALL);

    private OpcUtils() {
    }

    public static String getDocumentPartUri() {
        return DOCUMENT_PART;
    }

    /** The code of the live script: its code paragraphs, one a line. */
    public static String getMATLABCode(OpcPackage opcPackage) {
        StringBuilder code = new StringBuilder();
        OpcPart document = opcPackage.getPart(DOCUMENT_PART);
        for (String[] paragraph : document == null ? new ArrayList<String[]>() : paragraphs(document.getContent())) {
            if (CODE.equals(paragraph[0])) {
                code.append(paragraph[1]).append('\n');
            }
        }
        return code.toString();
    }

    /** The paragraphs of a document part, each {style, text}. */
    public static List<String[]> paragraphs(String documentXml) {
        List<String[]> result = new ArrayList<String[]>();
        Matcher m = PARAGRAPH.matcher(documentXml);
        while (m.find()) {
            result.add(new String[] {m.group(1) == null ? TEXT : m.group(1), m.group(2) == null ? "" : unescape(m.group(2))});
        }
        return result;
    }

    /** The document part holding the paragraphs, each {style, text}. */
    public static String documentXml(List<String[]> paragraphs) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>");
        for (String[] p : paragraphs) {
            xml.append("<w:p><w:pPr><w:pStyle w:val=\"").append(p[0]).append("\"/></w:pPr><w:r><w:t xml:space=\"preserve\">")
               .append(escape(p[1])).append("</w:t></w:r></w:p>");
        }
        return xml.append("</w:body></w:document>").toString();
    }

    /** A package of one document part holding the paragraphs. */
    public static OpcPackage createPackage(List<String[]> paragraphs) {
        OpcPart document = new OpcPart(DOCUMENT_PART, "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml",
                documentXml(paragraphs), new ArrayList<OpcRelationship>());
        return new OpcPackage(new ArrayList<OpcPart>(Arrays.asList(document)),
                new ArrayList<OpcRelationship>(Arrays.asList(new OpcRelationship("rId1", DOCUMENT_TYPE, DOCUMENT_PART))));
    }

    /** A package whose document holds the code of a live function, a code paragraph a line. */
    public static OpcPackage createLiveFunctionFileWithTemplate(String code) {
        List<String[]> paragraphs = new ArrayList<String[]>();
        for (String line : code.split("\n")) {
            paragraphs.add(new String[] {CODE, line});
        }
        return createPackage(paragraphs);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
