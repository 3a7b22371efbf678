/*
 * Tests ProjectApi against a project file on disk. savedProject builds an archive project with
 * ProjectManager in a temporary folder, saves it and closes it. The first test then reopens that
 * project through the API, validates it before and after its main file is removed, and saves a
 * change back. The second test generates the XSD for all targets and loads it with the JDK's W3C
 * schema factory. Both tests need loadTool to have set private preferences and run
 * ProjectManager.init once for the class.
 */
package com.mathworks.mde.deploytool.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlab.api.deploytool.ProjectApi;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.matlab.api.deploytool.WritableConfiguration;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.deploytool.plugin.PluginManager;
import com.mathworks.mde.deploytool.plugin.SchemaGenerator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.validation.SchemaFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** The project functions that the engine's scripts reach through ProjectApi, and the schema of the project files. */
public class ProjectApiTest {
    /**
     * A test that runs past 60 seconds fails, so a hung open or save ends the run instead of
     * blocking it.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * Gives each test fresh folders and removes them after it, so projects from different tests
     * never share a path.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void loadTool() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        // Runs after usePrivatePreferences, so init sees the preferences that call sets up.
        ProjectManager.init();
    }

    /** A saved archive project named name whose main file is main.m beside it. */
    private File savedProject(String name) throws Exception {
        // newFolder throws if this test has already made a folder of that name, so each name can
        // be used only once per test.
        File dir = tmp.newFolder(name);
        File main = new File(dir, "main.m");
        // main.m must exist before it joins the file set; the first test deletes it later to make
        // validation report it.
        Files.write(main.toPath(), "disp(1)\n".getBytes(StandardCharsets.UTF_8));
        File prj = new File(dir, name + ".prj");
        Project project = ProjectManager.create(prj, PluginManager.getLicensedTarget("target.archive"));
        // The file set takes a set, so the single main file is wrapped in a HashSet.
        project.getConfiguration().getFileSet("fileset.main").add(new HashSet<File>(Arrays.asList(main)));
        project.getConfiguration().setParamAsString("param.notes", "from a script");
        ProjectManager.forceSave(project);
        // The project is closed before its path is returned, so the caller starts from the saved
        // .prj alone.
        ProjectManager.close(project);
        return prj;
    }

    @Test
    public void scriptsOpenValidateAndSaveProjects() throws Exception {
        File prj = savedProject("api");
        ProjectApi api = ProjectApi.getInstance();
        // The tests cast the result to Configuration to read params, so they depend on the API
        // handing back that class.
        WritableConfiguration config = api.openProject(prj);
        assertEquals("api", config.getName());
        assertEquals("from a script", ((Configuration) config).getParamAsString("param.notes"));
        assertTrue(api.validate(config, prj, false).isEmpty());

        // With main.m gone, the next validation must give exactly one message, and that message
        // names the file.
        new File(prj.getParentFile(), "main.m").delete();
        List<ValidationMessage> messages = api.validate(config, prj, false);
        assertEquals(1, messages.size());
        assertEquals("Main file: main.m does not exist.", messages.get(0).getText());

        ((Configuration) config).setParamAsString("param.notes", "changed");
        // Saves to the same .prj; reopening it and reading param.notes shows that the change
        // reached the file.
        api.saveProject(config, prj);
        assertEquals("changed", ((Configuration) api.openProject(prj)).getParamAsString("param.notes"));
    }

    @Test
    public void theSchemaOfAllTargetsIsAValidXsd() throws Exception {
        File xsd = tmp.newFile("deploy.xsd");
        SchemaGenerator.generateForAllTargets(xsd);
        String schema = new String(Files.readAllBytes(xsd.toPath()), StandardCharsets.UTF_8);
        // The schema text is the assertion message, so a failure prints the whole generated
        // schema.
        assertTrue(schema, schema.contains("param.notes") && schema.contains("fileset.resources"));
        // newSchema throws if the file is not a valid W3C XML Schema, and that failure is the
        // check here.
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
    }
}
