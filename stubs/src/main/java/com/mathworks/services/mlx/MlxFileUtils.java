// Stand-in for the maker's live-script services: a live script (.mlx) is a zip archive (an OPC package)
// whose code is kept as text in matlab/document.xml; read and write take the package in and out of the
// archive: [Content_Types].xml, the package relationships in _rels/.rels, each part, each part's
// relationships in <folder>/_rels/<name>.rels.
package com.mathworks.services.mlx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class MlxFileUtils {
    private MlxFileUtils() {
    }

    public static boolean isMlxFile(String name) {
        return name != null && name.toLowerCase().endsWith(".mlx");
    }

    public static boolean isMlxExtensionFile(String path) {
        return isMlxFile(path);
    }

    /** Whether the .mlx file holds plain text rather than the zip archive of a live script. */
    public static boolean isPlainTextMlx(File file) {
        try (InputStream in = new java.io.FileInputStream(file)) {
            return !(in.read() == 'P' && in.read() == 'K');
        } catch (IOException e) {
            return false;
        }
    }

    /** The code of the live script: the text of its document, one paragraph a line. */
    public static String getCode(File file) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("matlab/document.xml");
            if (entry == null) {
                return "";
            }
            try (InputStream in = zip.getInputStream(entry)) {
                String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return xml.replaceAll("</w:p>", "\n").replaceAll("<[^>]*>", "")
                        .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
            }
        }
    }

    /** Whether live scripts can be made: the live editor is not here, so they cannot. */
    public static boolean isRichScriptEnabled() {
        return false;
    }

    private static final java.util.regex.Pattern RELATIONSHIP = java.util.regex.Pattern.compile(
            "<Relationship Id=\"([^\"]*)\" Type=\"([^\"]*)\" Target=\"([^\"]*)\"/>");
    private static final java.util.regex.Pattern OVERRIDE = java.util.regex.Pattern.compile(
            "<Override PartName=\"([^\"]*)\" ContentType=\"([^\"]*)\"/>");

    /** The package in the live-script file; a file that cannot be read throws UncheckedIOException. */
    public static OpcPackage read(File file) {
        java.util.Map<String, String> entries = new java.util.LinkedHashMap<String, String>();
        try (ZipFile zip = new ZipFile(file)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                try (InputStream in = zip.getInputStream(entry)) {
                    entries.put("/" + entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        java.util.Map<String, String> types = new java.util.HashMap<String, String>();
        java.util.regex.Matcher m = OVERRIDE.matcher(entries.getOrDefault("/[Content_Types].xml", ""));
        while (m.find()) {
            types.put(m.group(1), m.group(2));
        }
        java.util.ArrayList<OpcPart> parts = new java.util.ArrayList<OpcPart>();
        for (java.util.Map.Entry<String, String> entry : entries.entrySet()) {
            String name = entry.getKey();
            if (!name.equals("/[Content_Types].xml") && !name.endsWith(".rels")) {
                parts.add(new OpcPart(name, types.get(name), entry.getValue(), relationships(entries.get(relsName(name)))));
            }
        }
        return new OpcPackage(parts, relationships(entries.get("/_rels/.rels")));
    }

    /** Writes the package to the file, replacing what it held. */
    public static void write(File file, OpcPackage opcPackage) throws IOException {
        StringBuilder types = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>");
        for (OpcPart part : opcPackage.getParts()) {
            types.append("<Override PartName=\"").append(part.getPartName()).append("\" ContentType=\"").append(part.getContentType()).append("\"/>");
        }
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            put(zip, "/[Content_Types].xml", types.append("</Types>").toString());
            put(zip, "/_rels/.rels", relsXml(opcPackage.getRelationships()));
            for (OpcPart part : opcPackage.getParts()) {
                put(zip, part.getPartName(), part.getContent());
                if (!part.getRelationships().isEmpty()) {
                    put(zip, relsName(part.getPartName()), relsXml(part.getRelationships()));
                }
            }
        }
    }

    /** Makes the file a live script with an empty document. */
    public static void createEmptyLiveCodeFile(File file) throws IOException {
        write(file, OpcUtils.createPackage(new java.util.ArrayList<String[]>()));
    }

    private static void put(java.util.zip.ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name.substring(1)));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String relsName(String partName) {
        int slash = partName.lastIndexOf('/');
        return partName.substring(0, slash) + "/_rels/" + partName.substring(slash + 1) + ".rels";
    }

    private static java.util.ArrayList<OpcRelationship> relationships(String relsXml) {
        java.util.ArrayList<OpcRelationship> result = new java.util.ArrayList<OpcRelationship>();
        java.util.regex.Matcher m = RELATIONSHIP.matcher(relsXml == null ? "" : relsXml);
        while (m.find()) {
            result.add(new OpcRelationship(m.group(1), m.group(2), m.group(3)));
        }
        return result;
    }

    private static String relsXml(java.util.List<OpcRelationship> relationships) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
        for (OpcRelationship r : relationships) {
            xml.append("<Relationship Id=\"").append(r.getId()).append("\" Type=\"").append(r.getType())
               .append("\" Target=\"").append(r.getTarget()).append("\"/>");
        }
        return xml.append("</Relationships>").toString();
    }
}
