// Stand-in for the maker's publishing parser: turns an M file into a live script. A line "%% title" starts
// a text paragraph (the title), the comment lines right after it ("% ...") are text paragraphs too, every
// other line is a code paragraph.
package com.mathworks.publishparser;

import com.mathworks.services.mlx.OpcPackage;
import com.mathworks.services.mlx.OpcUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class PublishParser {
    private PublishParser() {
    }

    public static OpcPackage convertMToRichScript(File file) throws Exception {
        List<String[]> paragraphs = new ArrayList<String[]>();
        boolean inText = false;
        for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r?\n", -1)) {
            if (line.startsWith("%%")) {
                paragraphs.add(new String[] {OpcUtils.TEXT, line.substring(2).trim()});
                inText = true;
            } else if (inText && line.startsWith("%")) {
                paragraphs.add(new String[] {OpcUtils.TEXT, line.substring(1).trim()});
            } else {
                inText = false;
                paragraphs.add(new String[] {OpcUtils.CODE, line});
            }
        }
        if (!paragraphs.isEmpty() && paragraphs.get(paragraphs.size() - 1)[1].isEmpty()) {
            paragraphs.remove(paragraphs.size() - 1);
        }
        return OpcUtils.createPackage(paragraphs);
    }

    /** The M file of the name in the folder (or the name where it is absolute). */
    public static OpcPackage convertMToRichScript(String folder, String fileName) throws Exception {
        File file = new File(fileName);
        return convertMToRichScript(file.isAbsolute() ? file : new File(folder, fileName));
    }
}
