/*
 * Loads and saves a RichDocument's content as an MLX package file. doLoad reads the package from
 * the backing file, turns it into a map of parts and relationships with convertToMap, and pushes
 * it into the document with setContent. writeToFile goes the other way: it fetches the content
 * with getContent on a worker thread, rebuilds an OpcPackage from the same two keys, checks that
 * its MATLAB code is supported and writes it to the file. Both directions rely on the "parts" and
 * "relationships" keys matching what the page sends and accepts.
 */
package com.mathworks.mde.richeditor.widget.rtc;

import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcPackage;
import com.mathworks.services.mlx.OpcPart;
import com.mathworks.services.mlx.OpcRelationship;
import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.datamodel.AbstractBackingStore;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;
import com.mathworks.widgets.editor.LiveCodeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class RichDocumentBackingStore extends
	AbstractFileBackingStore<RichDocument> {

    private static final String PARTS = "parts";
	private static final String RELATIONSHIPS = "relationships";
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.richeditor.resources.RES_RichEditor");

	public static RichDocumentBackingStore createWithNoBackingFile() {
		return new RichDocumentBackingStore(null);
  }

	public static RichDocumentBackingStore createWithExistentBackingFile(File file) {
		return new RichDocumentBackingStore(file);
	}

	/**
	 * A null file means there is no backing file, as passed by createWithNoBackingFile.
	 */
	private RichDocumentBackingStore(File file) {
		doSetFile(file);
	}

    @Override
    @SuppressWarnings("unchecked")
	public void doLoad(RichDocument richDocument) throws IOException {
	    File file = getFile();
	    // If there is no file, or the file is not on disk, the document is left unchanged and sync
	    // is not called.
	    if (file != null && file.exists()) {
	    	OpcPackage opcPackage = MlxFileUtils.read(file);
	        Map<String, Object> responseMap = convertToMap(opcPackage);
	    	// setContent blocks until the page answers or the document's wait time runs out, and
	    	// it throws IOException on a failed status, so sync runs only after a successful load.
	    	richDocument.setContent(responseMap);
	    	sync();
	    }
  }

    /**
     * Converts an OpcPackage into a map holding its parts and relationships.
     */
    public static Map<String, Object> convertToMap(OpcPackage opcPackage) {
            Map<String, Object> opc = new HashMap<String, Object>();
            opc.put(PARTS, OpcPackage.getPartsAsMap(opcPackage));
            opc.put(RELATIONSHIPS, OpcPackage.getRelationshipsAsMap(opcPackage));
            return opc;
    }

	@Override
	protected boolean writeToFile(final RichDocument richDocument, File file,
			boolean overwrite, DialogInfoUserInteractionModel userInteractionModel)
					throws IOException {

		// If the interceptor declines, nothing is fetched or written and false is returned.
		boolean okToSave = fSaveInterceptor.saveAboutToHappen(file,
				userInteractionModel);
		if (okToSave) {
			// Fetch the document content on a separate thread.
        	ExecutorService executorService = ThreadUtils.newSingleDaemonThreadExecutor("richDocument");
        	// The future is awaited with no timeout of its own; getContent is bounded by the
        	// document's communication wait time, and its IOException arrives here wrapped in
        	// ExecutionException.
        	Future<Map<String, Object>> future = executorService.submit(createGetContentCallable(richDocument));
			try {
				Map<String, Object> returnMap = future.get();
	            // The content map is expected to hold arrays of maps under both keys, mirroring
	            // what convertToMap produces on load.
	            ArrayList<OpcPart> parts = OpcPart.createWithMapArray((Map<String, Object>[]) returnMap.get(PARTS));
	            ArrayList<OpcRelationship> relationships = OpcRelationship.createWithMapArray((Map<String, Object>[]) returnMap.get(RELATIONSHIPS));
	            OpcPackage opcPackage = new OpcPackage(parts, relationships);
				// Unsupported code stops the save before MlxFileUtils.write, so the existing file
				// on disk is left as it was.
				LiveCodeUtils.checkIfContentSupported(OpcUtils.getMATLABCode(opcPackage));
	            MlxFileUtils.write(file, opcPackage);
			} catch (InterruptedException | ExecutionException
					| ParserConfigurationException | BadLocationException | SAXException | XPathExpressionException e) {
				throw new IOException(e);
			} catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
				// The save is reported as not done by returning false rather than throwing.
				showErrorDialog(e.getMFileType(), userInteractionModel);
				return false;
			} finally {
				// shutdown lets the single daemon worker end once its task is finished.
				executorService.shutdown();
			}
		}
		return okToSave;
	}

	@Override
	public String getPreferredContentType(String type) {
		return type;
	}

	private void showErrorDialog(final String mFileType,
			AbstractBackingStore.UserInteractionModel userInteractionModel) {
		String message;
		// Any file type other than FUNCTION gets the message about classes.
		if (mFileType.equals(LiveCodeUtils.FUNCTION)) {
			message = BUNDLE.getString("error.savingWithFunctions");
		} else {
			message = BUNDLE.getString(
					"error.savingWithClasses");
		}
		userInteractionModel.communicateError(message, BUNDLE.getString(
				"Dialog.Title"));
	}

    /**
	 * Create a Callable object that sends a request to getContent so
	 * it can be run in a thread.
	 */
	private static Callable<Map<String, Object>> createGetContentCallable(
			final RichDocument richDocument) {
		return new Callable<Map<String, Object>>() {
					@Override
					public Map<String, Object> call() throws IOException {
						return richDocument.getContent();
					}
				};
	}
}
