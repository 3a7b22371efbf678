/*
 * Parses a project file with the DOM parser and rebuilds a Project from it. convert checks the
 * root, sets up macro expansion for the file's folder, then hands MCCProperties to readFlags,
 * reads the file_info categories itself and the packaging element through readPackaging. The
 * static helpers children, child and text let each read tolerate missing elements: an absent
 * element yields null, an empty list or an empty string instead of an exception. m_macros is
 * shared state set by convert, so readFlags and readPackaging work only after it.
 */
package com.mathworks.toolbox.compiler;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a project file back into a <code>Project</code>: the reverse of <code>Project.toXML</code>.
 * Paths written with $(PROJECTDIR) or $(MATLABROOT) are expanded against the folder of the file.
 * The MATLABPath element is not read, since saving writes the engine's search path anew.
 */
public class XML2Project
{
    /**
     * Replaced on each convert call, for the folder of the file being read.
     */
    private MacroizationUtils m_macros;

    public Project convert(String pathname) throws SAXException, IOException, ProjectParseException
    {
        // Made absolute so getParent() yields the folder even for a bare name such as app.prj,
        // whose relative File has no parent.
        File file = new File(pathname).getAbsoluteFile();
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External entities and external DTDs are not loaded, and XInclude is off, so only the
            // named file is read.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            doc = dbf.newDocumentBuilder().parse(file);
        } catch (ParserConfigurationException e) {
            // Only parser set-up failures are wrapped; SAXException and IOException from parsing
            // reach the caller unchanged.
            throw new ProjectParseException(e.getMessage());
        }

        Element root = doc.getDocumentElement();
        // A root other than project, or one without MCCProperties, ends the read.
        if (!root.getTagName().equals("project"))
            throw new ProjectParseException();
        Element mcc = child(root, "MCCProperties");
        if (mcc == null)
            throw new ProjectParseException();

        String location = file.getParent();
        m_macros = new MacroizationUtils(location);

        CompilerFlags flags = readFlags(mcc);
        Vector<Category> categories = new Vector<Category>();
        Element fileInfo = child(root, "file_info");
        if (fileInfo != null) {
            for (Element el : children(fileInfo, "category")) {
                // Categories keep document order; each file path is expanded before the duplicate
                // test, so duplicates are compared in expanded form.
                Category cat = Category.getModelCategory(el.getAttribute("name"));
                for (Element f : children(el, "file")) {
                    String path = m_macros.demacroize(text(f));
                    if (!cat.getChildren().contains(path))
                        cat.getChildren().add(path);
                }
                categories.add(cat);
            }
        }
        // A missing file_info element, or one with no category, fails the read.
        if (categories.isEmpty())
            throw new ProjectParseException();

        // Packaging is null when the file has no packaging element.
        return new Project(file.getName(), location, flags, categories, readPackaging(child(root, "packaging"), file.getName()), m_macros);
    }

    private CompilerFlags readFlags(Element mcc) throws ProjectParseException
    {
        Element wrapper = child(mcc, "wrapper");
        // A missing wrapper or type element gives an empty type through child and text, which
        // fails here.
        String type = text(child(wrapper, "type"));
        if (type.length() == 0)
            throw new ProjectParseException();

        // Stays null when there are no additionalProperty elements, so CompilerFlags gets null
        // rather than an empty Vector.
        Vector<String> props = null;
        for (Element p : children(wrapper, "additionalProperty")) {
            if (props == null)
                props = new Vector<String>();
            props.add(m_macros.demacroize(text(p)));
        }
        String outputName = text(child(wrapper, "component_name"));
        // An output element, even an empty one, overrides the wrapper's component_name.
        if (child(mcc, "output") != null)
            outputName = text(child(mcc, "output"));

        CompilerFlags flags = new CompilerFlags(outputName, type, text(child(mcc, "link")), props);
        flags.getWrapper().setDefaultClass(text(child(wrapper, "default_class")));
        flags.set_intermediateDir(m_macros.demacroize(text(child(mcc, "intermediate_dir"))));
        flags.set_outputDir(m_macros.demacroize(text(child(mcc, "output_dir"))));

        Element mcr = child(mcc, "MCR_runtime_options");
        if (mcr != null) {
            CompilerFlags.MCRRuntimeOptions opts = flags.get_MCRRuntimeOptions();
            // parseBoolean gives true only for "true" in any letter case, so a missing element
            // reads as false.
            opts.setShareMCR(Boolean.parseBoolean(text(child(mcr, "share_mcr"))));
            for (Element o : children(mcr, "runtime_option")) {
                String option = text(o);
                // "-nojvm" must match whole; "logFile run.log" sets the log file to run.log; any
                // other option is kept as is.
                if (option.equals("-nojvm"))
                    opts.setNoJVM(true);
                else if (option.startsWith("logFile "))
                    opts.setLogFile(option.substring("logFile ".length()));
                else
                    opts.addOtherOptions(option);
            }
        }
        // These two flags are set only when their element exists, otherwise CompilerFlags keeps
        // its own value; the booleans read below are set every time, false when absent.
        if (child(mcc, "create_vb_wrapper") != null)
            flags.set_VBWrapper(Boolean.parseBoolean(text(child(mcc, "create_vb_wrapper"))));
        flags.set_generateCodeOnly(Boolean.parseBoolean(text(child(mcc, "generate_code_only"))));
        flags.set_verbose(Boolean.parseBoolean(text(child(mcc, "verbose"))));
        if (child(mcc, "create_CTF") != null)
            flags.set_externalCTF(Boolean.parseBoolean(text(child(mcc, "create_CTF"))));
        flags.set_optsFilePath(text(child(mcc, "options_file")));
        flags.set_debug(Boolean.parseBoolean(text(child(mcc, "debug"))));
        flags.set_licenseFilePath(text(child(mcc, "license_file")));

        Element tbx = child(mcc, "toolboxes_on_path");
        // Toolbox entries are read only when the shortcut attribute is present; without it the
        // element is ignored.
        if (tbx != null && tbx.hasAttribute("shortcut")) {
            flags.get_TbxOnPath().setShortcut(tbx.getAttribute("shortcut"));
            for (Element t : children(tbx, "toolbox"))
                flags.get_TbxOnPath().add(text(t));
        }

        // Project.toXML writes the C settings as mbuild flags with these prefixes.
        for (Element f : children(mcc, "mbuild_flag")) {
            String flag = text(f);
            // The value is what follows the two-character prefix, so "-I/opt/inc" gives /opt/inc;
            // startsWith is case-sensitive, which keeps "-L" and "-l" apart.
            String value = flag.length() > 2 ? flag.substring(2) : "";
            if (flag.startsWith("-I"))
                flags.add_CInclDirs(value);
            else if (flag.startsWith("-L"))
                flags.add_CLibDirs(value);
            else if (flag.startsWith("-l"))
                flags.add_CLibs(value);
            else if (flag.startsWith("-D"))
                flags.add_CDefs(value);
            else if (flag.startsWith("-U"))
                flags.add_CUndefs(value);
            else
                flags.add_otherMbuildFlags(flag);
        }

        Element warning = child(mcc, "warning");
        if (warning != null) {
            // Each warn element then sets one warning, named by its name attribute, to its text.
            flags.get_warnings().setShortcut(warning.getAttribute("shortcut"));
            for (Element w : children(warning, "warn"))
                flags.set_WarningStatus(w.getAttribute("name"), text(w));
        }
        return flags;
    }

    private Packaging readPackaging(Element pkg, String prjName)
    {
        // No packaging element gives null rather than an empty Packaging.
        if (pkg == null)
            return null;
        Element mcr = child(pkg, "mcr");
        // A missing mcr element means the runtime is not included, and its location then reads as
        // empty.
        boolean include = mcr != null && Boolean.parseBoolean(mcr.getAttribute("include"));
        String mcrLoc = text(child(mcr, "location"));
        // An empty location or the word default takes Packaging.defaultLoc; any other is expanded.
        mcrLoc = (mcrLoc.length() == 0 || mcrLoc.equals("default")) ? Packaging.defaultLoc : m_macros.demacroize(mcrLoc);

        Packaging packaging = new Packaging(text(child(pkg, "name")), include, mcrLoc);
        // A missing additional_files element gives an empty list, so no files are added.
        for (Element f : children(child(pkg, "additional_files"), "file"))
            packaging.addFiles(m_macros.demacroize(text(f)));
        return packaging;
    }

    private static Vector<Element> children(Element parent, String tag)
    {
        Vector<Element> v = new Vector<Element>();
        if (parent == null)
            return v;
        // Only direct children are scanned, in document order; text and comment nodes are skipped.
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals(tag))
                v.add((Element) n);
        }
        return v;
    }

    private static Element child(Element parent, String tag)
    {
        Vector<Element> v = children(parent, tag);
        // The first matching child wins; later ones with the same tag are ignored.
        return v.isEmpty() ? null : v.firstElement();
    }

    private static String text(Element el)
    {
        // Content is trimmed, and a missing element reads as an empty string so callers can chain
        // child and text.
        return el == null ? "" : el.getTextContent().trim();
    }
}
