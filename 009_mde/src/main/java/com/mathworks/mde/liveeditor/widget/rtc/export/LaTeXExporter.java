/*
 * Exports a rich document to a .tex file with its figures in a sibling folder. The folder path is
 * derived from the target name, emptied or created, and passed to getContent so the figures land
 * there. The bundled style sheet is then copied next to the file as matlab.sty, and the LaTeX text
 * is written last. Launching tries the desktop handler and falls back to MATLAB's uiopen.
 */
package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.fileutils.DesktopUtils;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class LaTeXExporter implements Exporter {

    private static final String STYLE_SHEET_RELATIVE_PATH = "resources/LaTeX_style_sheet.txt";
    private static final String STYLE_SHEET_FILENAME = "matlab.sty";

    public void export(RichDocument richDocument, File file, Object... optionalInfo) throws Exception {
        
        // Generate default image path relative location
        String currentAbsolutePathOfFile = file.getAbsolutePath();
        String pathToDirectory;
        // Looks at the separator just before the file name; if it is a backslash, the whole path
        // switches to forward slashes, so C:\dir\doc.tex becomes C:/dir/doc.tex.
        if (currentAbsolutePathOfFile.charAt(currentAbsolutePathOfFile.length() - file.getName().length() - 1) == '\\') {
            pathToDirectory = currentAbsolutePathOfFile.replace('\\', '/');
        } else {
            pathToDirectory = currentAbsolutePathOfFile;
        }
        // Only a trailing .tex, in any letter case, is replaced: /dir/Doc.TEX gives
        // /dir/Doc_images/.
        String pathToFigureDirectoryToMakeRequestTo = pathToDirectory.replaceFirst("(?i)\\.tex$", "_images/");
        File expFigurePath = new File(pathToFigureDirectoryToMakeRequestTo);
        if (expFigurePath.exists() && expFigurePath.isDirectory()) {
            // Figures left from an earlier export to the same name are removed before the new ones
            // are written.
            org.apache.commons.io.FileUtils.cleanDirectory(expFigurePath);
        } else {
            expFigurePath.mkdir();
        }
        String content = (String) richDocument.getContent("tex", pathToFigureDirectoryToMakeRequestTo);
        InputStream in = this.getClass().getResourceAsStream(STYLE_SHEET_RELATIVE_PATH);
        Path out = Paths.get(file.getParent(), STYLE_SHEET_FILENAME);
        try (InputStream styleSheetStream = in) {
            // Files.copy throws FileAlreadyExistsException when matlab.sty is already present, so
            // an existing style sheet is kept rather than overwritten.
            Files.copy(in, out);
        } catch (FileAlreadyExistsException e){
            // keep the existing style sheet
        }
        FileUtils.writeToFile(content, file);
    }

    public void launch(File file) {
        try {
            DesktopUtils.open(file.toPath());
        } catch (IOException | URISyntaxException ex) {
            String command = "uiopen('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "', true);";
            MvmFactory.getCurrentMVM().eval(command);
        }
    }

    public String getType() {
        return "TEX";
    }

}
