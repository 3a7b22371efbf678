// Stand-in for the maker's live-script services: a live script (.mlx) is a zip archive whose code is
// kept as text in matlab/document.xml.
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
}
