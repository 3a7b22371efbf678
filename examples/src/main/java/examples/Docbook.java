package examples;

import com.mathworks.toolbox.rptgencore.docbook.DocbookDocument;
import com.mathworks.toolbox.rptgencore.docbook.FileImporter;
import com.mathworks.toolbox.rptgencore.docbook.GraphicMaker;

import java.io.File;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * What the report generator's scripts do with the report documents: a new document with a title, a file imported
 * as each type, a graphic, and the import markers of an HTML page merged in.
 * Arguments: a text file to import, an image path, an HTML file holding import markers.
 */
public class Docbook {
    public static void main(String[] args) throws Exception {
        DocbookDocument doc = new DocbookDocument("article");
        DocbookDocument.setTitle(doc, "Example report");
        String[] types = {FileImporter.TEXT, FileImporter.PARA_LB, FileImporter.PARA_EMPTYROW, FileImporter.HONORSPACES,
            FileImporter.FIXEDWIDTH, FileImporter.EXTERNAL, FileImporter.CODE};
        for (String type : types) {
            doc.getDocumentElement().appendChild(FileImporter.importFile(type, args[0], doc));
        }
        GraphicMaker graphic = new GraphicMaker(doc, args[1]);
        graphic.setTitle("A figure");
        graphic.setCaption("Its caption");
        doc.getDocumentElement().appendChild(graphic.createGraphic());

        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(out));
        System.out.println(out);
        System.out.println("imports merged into " + args[2] + ": " + FileImporter.scanDocumentForImports(new File(args[2])));
    }
}
