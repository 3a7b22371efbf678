// Stand-in for the live editor's web page (see LiveEditorPage): the forms it gives a live script's paragraphs
// (each {kind, text}) in: M code (text as comments), an HTML page, a LaTeX document (on the matlab style sheet,
// its code in matlabcode environments), XSL-FO for a PDF, DocBook. Runs of code lines form one block.
package com.mathworks.mlwidgets.html;

import com.mathworks.services.mlx.OpcUtils;

import java.util.List;

final class LiveScriptFormats {
    private LiveScriptFormats() {
    }

    static String toM(List<String[]> paragraphs) {
        StringBuilder m = new StringBuilder();
        for (String[] p : paragraphs) {
            m.append(p[0].equals(OpcUtils.CODE) ? p[1] : "% " + p[1]).append('\n');
        }
        return m.toString();
    }

    private interface Block {
        void text(StringBuilder out, String text);

        void code(StringBuilder out, String lines);
    }

    private static String blocks(List<String[]> paragraphs, String head, String tail, Block block) {
        StringBuilder out = new StringBuilder(head);
        StringBuilder code = null;
        for (String[] p : paragraphs) {
            if (p[0].equals(OpcUtils.CODE)) {
                code = code == null ? new StringBuilder(p[1]) : code.append('\n').append(p[1]);
            } else {
                if (code != null) {
                    block.code(out, code.toString());
                    code = null;
                }
                block.text(out, p[1]);
            }
        }
        if (code != null) {
            block.code(out, code.toString());
        }
        return out.append(tail).toString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String toHtml(List<String[]> paragraphs, String version) {
        return blocks(paragraphs, "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"generator\" content=\"live script "
                + xml(version) + "\"></head><body>", "</body></html>", new Block() {
            public void text(StringBuilder out, String text) {
                out.append("<p>").append(xml(text)).append("</p>");
            }

            public void code(StringBuilder out, String lines) {
                out.append("<pre class=\"code\">").append(xml(lines)).append("</pre>");
            }
        });
    }

    static String toLaTeX(List<String[]> paragraphs) {
        return blocks(paragraphs, "\\documentclass{article}\n\\usepackage{matlab}\n\\begin{document}\n", "\\end{document}\n", new Block() {
            public void text(StringBuilder out, String text) {
                out.append(text.replaceAll("([\\\\{}$&#^_%~])", "\\\\$1")).append("\n\n");
            }

            public void code(StringBuilder out, String lines) {
                out.append("\\begin{matlabcode}\n").append(lines).append("\n\\end{matlabcode}\n");
            }
        });
    }

    static String toXslFo(List<String[]> paragraphs) {
        return blocks(paragraphs, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">"
                + "<fo:layout-master-set><fo:simple-page-master master-name=\"page\" page-height=\"29.7cm\" page-width=\"21cm\" margin=\"2cm\">"
                + "<fo:region-body/></fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference=\"page\">"
                + "<fo:flow flow-name=\"xsl-region-body\">", "</fo:flow></fo:page-sequence></fo:root>", new Block() {
            public void text(StringBuilder out, String text) {
                out.append("<fo:block font-family=\"sans-serif\" space-after=\"6pt\">").append(xml(text)).append("</fo:block>");
            }

            public void code(StringBuilder out, String lines) {
                out.append("<fo:block font-family=\"monospace\" background-color=\"#F4F4F4\" linefeed-treatment=\"preserve\""
                        + " white-space-collapse=\"false\" white-space-treatment=\"preserve\" space-after=\"6pt\">").append(xml(lines)).append("</fo:block>");
            }
        });
    }

    static String toDocBook(List<String[]> paragraphs) {
        return blocks(paragraphs, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><article xmlns=\"http://docbook.org/ns/docbook\" version=\"5.0\">",
                "</article>", new Block() {
            public void text(StringBuilder out, String text) {
                out.append("<para>").append(xml(text)).append("</para>");
            }

            public void code(StringBuilder out, String lines) {
                out.append("<programlisting language=\"matlab\">").append(xml(lines)).append("</programlisting>");
            }
        });
    }
}
