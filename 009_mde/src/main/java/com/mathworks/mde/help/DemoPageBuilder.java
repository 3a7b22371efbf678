/*
 * Builds the HTML index page for a demo tree item from its demos XML file. createIndexFromXml runs
 * a fixed pipeline. It parses the XML with a shared, lazily created DocumentBuilder and drops
 * demoitem elements whose student or nonstudent dependency does not match the running edition. It
 * then adds an m-file element beside each callback that names a function. Next it builds an XSLT
 * stylesheet in memory that imports demos.xsl and defines variables for localized text, paths and
 * the item's section labels, and runs it over the document into a string. Any exception along the
 * way leaves the result null.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.DemoTreeItem;
import com.mathworks.mlwidgets.help.HelpTreeItem;
import com.mathworks.mlwidgets.help.HelpTreeUtils;
import com.mathworks.util.StringUtils;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DemoPageBuilder
{
	/**
	 * XSLT namespace URI used for every element of the generated stylesheet and also written as
	 * the stylesheet's default xmlns attribute.
	 */
	private static final String TRANSFORM_NS = "http://www.w3.org/1999/XSL/Transform";
	/**
	 * Shared parser created on first use by getDocumentBuilder and used both to parse demos XML
	 * and to create the empty stylesheet document; it stays null if parser configuration fails.
	 */
	private static DocumentBuilder sDocumentBuilder = null;

	/**
	 * MATLAB root, read once when the class loads; it locates the demos.xsl that every generated
	 * stylesheet imports.
	 */
	private static String sMatlabRoot = Matlab.matlabRoot();

	private DemoPageBuilder() {
	}

	/**
	 * Returns the transformed index text, or null when parsing, editing or transforming throws. A
	 * TransformerConfigurationException, raised when the generated stylesheet cannot be compiled,
	 * is the only case printed, with its message and location.
	 */
	public static String createIndexFromXml(DemoTreeItem currItem)
	{
		String indexText = null;

		DocumentBuilder documentBuilder = getDocumentBuilder();
		String demosXmlFilePath = currItem.getXmlFilename();

		try {
			Document document = getDemosXmlDoc(demosXmlFilePath, documentBuilder);
			removeDemosMissingDependencies(document);
			addMFileNodesToDocument(document);
			Document xslDocument = buildXslDocument(documentBuilder, demosXmlFilePath, currItem);
			indexText = transformDemosXmlFile(document, xslDocument);
		}
		catch (TransformerConfigurationException ex) {
			System.out.println(ex.getMessageAndLocation());
		}
		catch (Exception e) {
		}

		return indexText;
	}

	/**
	 * Parses the file with its URI as system ID so relative references inside it, such as XInclude
	 * targets, resolve against the file's own directory. Read and parse errors are printed and
	 * yield null. A file that cannot be opened throws FileNotFoundException from the stream
	 * constructor, before the try; once opened, the stream is closed in the finally block.
	 */
	private static Document getDemosXmlDoc(String demosXmlFilePath, DocumentBuilder documentBuilder) throws IOException
	{
		Document doc = null;

		File demosXmlFile = new File(demosXmlFilePath);
		FileInputStream stream = new FileInputStream(demosXmlFile);
		try {
			doc = documentBuilder.parse(stream, demosXmlFile.toURI().toString());
		}
		catch (IOException e) {
			Object[] args = new Object[]{ demosXmlFile };
			String message = MessageFormat.format(HelpUtils.getLocalizedString("demos.filenotfound"), args);
			System.out.println(message);
		}
		catch (SAXException e) {
			System.out.println("Could not parse " + demosXmlFilePath);
		}
		finally {
			stream.close();
		}

		return doc;
	}

	/**
	 * Removes demo items whose "student"/"nonstudent" dependencies don't match
	 * the running MATLAB edition.
	 */
	private static void removeDemosMissingDependencies(Document document) {
		// getElementsByTagName returns a live list that shrinks when a node is removed, so walking
		// from the end keeps the indices of the elements not yet visited unchanged.
		NodeList allDemoNodes = document.getElementsByTagName("demoitem");
		for (int i = allDemoNodes.getLength()-1; i >= 0; i--) {
			Element node = (Element)allDemoNodes.item(i);
			if (!isCorrectStudentStatus(getAllDependencies(node))) {
				node.getParentNode().removeChild(node);
			}
		}
	}

	/**
	 * For each callback element, derives the function name from the text of its first child and
	 * appends an m-file element holding that name to the callback's parent, as a sibling of the
	 * callback. Callbacks starting with web give an empty name and get no m-file element. The new
	 * elements are not callback elements, so the live list's length stays the same during the
	 * loop.
	 */
	private static void addMFileNodesToDocument(Document document)
	{
		NodeList allCallbackNodes = document.getElementsByTagName("callback");
		for (int i=0; i < allCallbackNodes.getLength(); i++) {
			String demoFunctionName = getDemoFuncNameFromCallback(allCallbackNodes.item(i).getFirstChild().getNodeValue());
			if (isNotEmpty(demoFunctionName)) {
				Element newNode = document.createElement("m-file");
				allCallbackNodes.item(i).getParentNode().appendChild(newNode);
				newNode.appendChild(document.createTextNode(demoFunctionName));
			}
		}
	}

	/**
	 * Assembles the stylesheet in a fixed order, root and import first and then the variables,
	 * because XSLT requires import elements to precede all other top-level elements.
	 */
	private static Document buildXslDocument(DocumentBuilder documentBuilder, String demosXmlFilePath, DemoTreeItem currItem)
	{
		Document xslDocument = createXslDocument(documentBuilder);
		addVariablesToXslDoc(demosXmlFilePath, xslDocument);
		addSectionToXslDoc(currItem, xslDocument);

		return xslDocument;
	}

	private static Document createXslDocument(DocumentBuilder documentBuilder)
	{
		Document xslDocument = documentBuilder.newDocument();
		Element element = xslDocument.createElementNS(TRANSFORM_NS, "stylesheet");
		element.setAttribute("version", "1.0");
		element.setAttribute("xmlns", TRANSFORM_NS);
		xslDocument.appendChild(element);
		Element importNode = xslDocument.createElementNS(TRANSFORM_NS, "import");
		element.appendChild(importNode);
		importNode.setAttribute("href", XMLUtils.filePathAsUrl(sMatlabRoot + "/toolbox/matlab/helptools/private/demos.xsl"));
		return xslDocument;
	}

	/**
	 * Defines demosroot, the localized labels the stylesheet prints, and languageDir. Being
	 * declared in the importing stylesheet, these take precedence over any same-named global
	 * variable in demos.xsl.
	 */
	private static void addVariablesToXslDoc(String demosXmlFilePath, Document xslDocument)
	{
		String demosRootPath = DemoUtils.getDemosroot(demosXmlFilePath);
		addVariableToDom(xslDocument, "demosroot", demosRootPath);
		addVariableToDom(xslDocument, "productlink", HelpUtils.getLocalizedString("demos.productlink"));
		addVariableToDom(xslDocument, "mfile", HelpUtils.getLocalizedString("demos.mfile"));
		addVariableToDom(xslDocument, "mfiledesc", HelpUtils.getLocalizedString("demos.mfiledesc"));
		addVariableToDom(xslDocument, "model", HelpUtils.getLocalizedString("demos.model"));
		addVariableToDom(xslDocument, "modeldesc", HelpUtils.getLocalizedString("demos.modeldesc"));
		addVariableToDom(xslDocument, "video", HelpUtils.getLocalizedString("demos.video"));
		addVariableToDom(xslDocument, "videodesc", HelpUtils.getLocalizedString("demos.videodesc"));
		addVariableToDom(xslDocument, "mgui", HelpUtils.getLocalizedString("demos.mgui"));
		addVariableToDom(xslDocument, "mguidesc", HelpUtils.getLocalizedString("demos.mguidesc"));
		addVariableToDom(xslDocument, "uses", HelpUtils.getLocalizedString("demos.uses"));
		addVariableToDom(xslDocument, "languageDir", getLanguageDir(demosRootPath));
	}

	/**
	 * Sets section and subsection from the labels collected by productTreeLabels, which lists the
	 * item first and then its ancestors. With two labels, section is the item's own label; with
	 * three, subsection is the item's label and section its parent's. Any other count leaves both
	 * empty.
	 */
	private static void addSectionToXslDoc(DemoTreeItem item, Document xslDocument)
	{
		String section = "";
		String subsection = "";

		List<String> treeLabels = productTreeLabels(item);
		if (treeLabels.size() == 2) {
			section = treeLabels.get(0);
		}
		if (treeLabels.size() == 3) {
			subsection = treeLabels.get(0);
			section = treeLabels.get(1);
		}

		addVariableToDom(xslDocument, "section", section);
		addVariableToDom(xslDocument, "subsection", subsection);
	}

	/**
	 * Compiles the in-memory stylesheet into a Transformer and applies it to the edited demos
	 * document, collecting the output in a string.
	 */
	private static String transformDemosXmlFile(Document demosXmlDoc, Document xslDoc) throws TransformerException
	{
		// create transform from the transformation rules
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new DOMSource(xslDoc));

		// run the transformations on demos.xml to create the index
		StringWriter stringOut = new StringWriter();
		transformer.transform(new DOMSource(demosXmlDoc), new StreamResult(stringOut));
		return stringOut.toString();
	}

	/**
	 * Synchronized so concurrent first calls create only one builder. Namespace awareness lets the
	 * parser recognise namespaced elements, and XInclude awareness makes it expand include
	 * elements while parsing. If configuration fails, the field stays null and the next call tries
	 * again.
	 */
	private static synchronized DocumentBuilder getDocumentBuilder()
	{
		if (sDocumentBuilder == null) {

			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			dbfactory.setNamespaceAware(true);
			dbfactory.setXIncludeAware(true);
			try {
				sDocumentBuilder = dbfactory.newDocumentBuilder();
				sDocumentBuilder.setErrorHandler(new DemoErrorHandler());
			}
			catch (ParserConfigurationException e) {
				System.out.println("Could not configure XML parser: " + e.getMessage());
			}
		}

		return sDocumentBuilder;
	}

	/**
	 * Prints every warning, error and fatal error to standard output and throws nothing from the
	 * handler.
	 */
	private static class DemoErrorHandler implements ErrorHandler
	{
		public void error(SAXParseException spe)
		{
			System.out.println(spe.getLocalizedMessage());
		}

		public void fatalError(SAXParseException spe)
		{
			System.out.println(spe.getLocalizedMessage());
		}

		public void warning(SAXParseException spe)
		{
			System.out.println(spe.getLocalizedMessage());
		}
	}

	/**
	 * Returns the first name from HelpUtils.getDemosDirectoryName that exists as a file or
	 * directory under demosroot, or an empty string when none exists or the list is null.
	 */
	private static String getLanguageDir(String demosroot)
	{
		String[] languageDirs = HelpUtils.getDemosDirectoryName();

		if (languageDirs != null) {
			for (String dirName : languageDirs) {
				String dirPath = demosroot + File.separator + dirName;
				if (new File(dirPath).exists()) {
					return dirName;
				}
			}
		}

		return "";
	}

	/**
	 * Starts as true and checks each non-empty entry in order. The entry nonstudent keeps it true
	 * only outside the student edition, student keeps it true only inside it, and any other value
	 * leaves it unchanged. The loop stops at the first false, so a later entry cannot turn it
	 * back. Example: the single entry nonstudent on a student edition gives false, and a null
	 * array gives true.
	 */
	private static boolean isCorrectStudentStatus(String[] dependenciesArray)
	{
		boolean isStudent = true;

		if (dependenciesArray != null) {
			for (String dep : dependenciesArray) {
				if ((dep != null) && (dep.length() > 0)) {
					if (dep.equals("nonstudent")) {
						isStudent = !Matlab.isStudentVersion();
					}
					else if (dep.equals("student")) {
						isStudent = Matlab.isStudentVersion();
					}
					if (!isStudent) {
						break;
					}
				}
			}
		}

		return isStudent;
	}

	/**
	 * Copies the text of each descendant dependency element into the array in document order;
	 * unused slots stay null, and isCorrectStudentStatus skips them.
	 */
	private static String[] getAllDependencies(Element element)
	{
		// Hard coded to only support 50 dependencies per demo -- should grow the array if necessary
		String[] dependenciesArray = new String[50];

		int dependencyIndex = 0;
		NodeList dependencies = element.getElementsByTagName("dependency");
		for (int i=0; i < dependencies.getLength(); i++) {
			Node nextNode = dependencies.item(i);
			if (nextNode != null) {
				dependenciesArray[dependencyIndex] = nextNode.getFirstChild().getNodeValue();
				dependencyIndex++;
			}
		}

		return dependenciesArray;
	}

	/**
	 * Callbacks starting with web yield an empty string. A known prefix is removed together with
	 * the one character after it, and single quotes are dropped. The text is then cut at the first
	 * space and at the first opening parenthesis. Example: playshow 'mydemo' becomes 'mydemo' and
	 * then mydemo; mydemo(1); becomes mydemo.
	 */
	public static String getDemoFuncNameFromCallback(String callback)
	{
		if (callback.startsWith("web")) {
			return "";
		}

		String[] knownPrefixes = new String[] {
				"xpgallry",
				"xpmovie",
				"sshow",
				"playshow"
		};

		int parenIndex;
		String name = callback;
		for (String prefix : knownPrefixes) {
			if (name.startsWith(prefix)) {
				// Find the function name after the start of the prefix and the space that follows
				name = name.substring(prefix.length()+1, name.length());
				// remove single quotes
				name = StringUtils.replaceAllStrings(name, "'", "");
			}
		}

		// Remove anything after the first space
		if (name.contains(" ")) {
			name = name.substring(0, name.indexOf(' '));
		}

		// Remove anything after first opening paren
		parenIndex = name.indexOf('(');
		if (parenIndex != -1) {
			name = name.substring(0, name.indexOf('('));
		}

		// finally strip spaces, semicolons and closing parens
		name = StringUtils.stripChar(StringUtils.stripChar(StringUtils.stripChar(name, ' '), ';'), ')');

		return name;
	}

	/**
	 * Appends a top-level variable element to the stylesheet root, which is the document's first
	 * child once createXslDocument has run. Wrapping the value in CDATA keeps characters such as <
	 * and & in localized text from being read as markup.
	 */
	private static void addVariableToDom(Document xslDoc, String name, String cdataValue)
	{
		Element element = xslDoc.createElementNS(TRANSFORM_NS, "variable");
		xslDoc.getFirstChild().appendChild(element);
		element.setAttribute("name", name);
		element.appendChild(xslDoc.createCDATASection(cdataValue));
	}

	/**
	 * Collects the label of the item and then of each ancestor DemoTreeItem, moving upward while
	 * the parent shares the item's XML filename. The first parent with a different filename, or a
	 * parent that is not a DemoTreeItem, ends the walk without its label being added. An item with
	 * no XML filename gives an empty list. Example: an item and its parent in file A, under a node
	 * for file B, give two labels.
	 */
	private static List<String> productTreeLabels(DemoTreeItem item)
	{
		List<String> labels = new ArrayList<String>();
		String currXmlFilename = getXmlFilenameFromItem(item);

		if (isEmptyOrNull(currXmlFilename)) {
			return labels;
		}
		else {
			boolean editEarly = true;
			DemoTreeItem currItem = item;
			while (editEarly) {
				labels.add(getLabelFromItem(currItem));
				HelpTreeItem prevItem = HelpTreeUtils.getItemForTreeNode(currItem.getParent());
				if ((prevItem != null) && (prevItem instanceof DemoTreeItem)) {
					currItem = (DemoTreeItem)prevItem;
					if (!currXmlFilename.equals(getXmlFilenameFromItem(currItem))) {
						editEarly = false;
					}
				}
				else {
					editEarly = false;
				}
			}
		}

		return labels;
	}

    private static boolean isEmptyOrNull(String value)
    {
        return (value == null) || (value.length() == 0);
    }

    private static boolean isNotEmpty(String value)
    {
        return !isEmptyOrNull(value);
    }

    /**
     * Maps a null item or a null filename to an empty string so callers can compare without null
     * checks.
     */
    private static String getXmlFilenameFromItem(DemoTreeItem item)
    {
		return (item == null) ? "" : convertNullToEmpty(item.getXmlFilename());
	}

	private static String getLabelFromItem(DemoTreeItem item) {
		return (item == null) ? "" : convertNullToEmpty(item.getLabel());
	}

	private static String convertNullToEmpty(String value)
	{
		return (value == null) ? "" : value;
	}
}
