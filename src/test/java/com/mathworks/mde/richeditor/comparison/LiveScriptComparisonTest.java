package com.mathworks.mde.richeditor.comparison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.difftool.DiffReportGroup;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Two live scripts compared as the engine's visdiff compares them: the comparison framework loads the live-script
 * comparison plug-ins, and the comparison tool runs the one registered for .mlx, which compares the scripts'
 * code and text line by line.
 */
public class LiveScriptComparisonTest {

    private static File script(File dir, String name, String[]... paragraphs) throws Exception {
        File file = new File(dir, name);
        MlxFileUtils.write(file, OpcUtils.createPackage(Arrays.asList(paragraphs)));
        return file;
    }

    @Test
    public void twoLiveScriptsComparedLineByLine() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        File dir = Files.createTempDirectory("mlx").toFile();
        File left = script(dir, "before.mlx", new String[] {OpcUtils.TEXT, "Tank level"}, new String[] {OpcUtils.CODE, "h = 2;"},
                new String[] {OpcUtils.CODE, "plot(h)"});
        File right = script(dir, "after.mlx", new String[] {OpcUtils.TEXT, "Tank level"}, new String[] {OpcUtils.CODE, "h = 3;"},
                new String[] {OpcUtils.CODE, "plot(h)"});
        new Matlab().evalConsoleOutput("visdiff('" + left + "', '" + right + "')");

        String html = MdeTestSupport.pageShowing("h = 3;");
        assertEquals("OpcPackage", DiffReportGroup.getInstance().findFileHandler(left.getPath()).getDataTypeName());
        assertTrue("the text is compared as a comment", html.contains("% Tank level"));
        assertTrue("the changed code line is marked", html.matches("(?s).*h = 2;.*<b>x</b>.*h = 3;.*"));
        assertTrue(html.contains(left.getPath()) && html.contains(right.getPath()));

        // A file that is no live script: the comparison hands the engine the reason, for its error page.
        File broken = new File(dir, "broken.mlx");
        Files.write(broken.toPath(), "not a package".getBytes("UTF-8"));
        new Matlab().evalConsoleOutput("visdiff('" + left + "', '" + broken + "')");
        MdeTestSupport.until(() -> Matlab.calls().stream().anyMatch(call -> call.command.equals("mdbvisdifferror")
                && String.valueOf(call.args.get(0)).startsWith("Live scripts: ")));
    }
}
