/*
 * Loads and saves a RichDocument as an MLX file on disk. On load, doLoad reads the file into an
 * OpcPackage and gives the document a map built by convertToMap, which holds a "parts" entry and a
 * "relationships" entry. On save, writeToFile reads that same map back from the document on a
 * separate single-thread executor and rebuilds an OpcPackage from the two arrays. It then checks
 * the code in the package and writes the package to the target file. Instances come only from the
 * two static factories, which either set a backing file or leave it unset.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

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

public class RichDocumentBackingStore extends AbstractFileBackingStore<RichDocument> {
  /**
   * These are the map keys that both convertToMap and writeToFile use, so the map read back on
   * save must carry the same two keys.
   */
  private static final String PARTS = "parts";
  private static final String RELATIONSHIPS = "relationships";
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

  /**
   * With a null backing file, doLoad finds no file and leaves the document content as it is.
   */
  public static RichDocumentBackingStore createWithNoBackingFile() {
    return new RichDocumentBackingStore(null);
  }

  /**
   * The file's existence is not checked here, and doLoad skips a file that does not exist.
   */
  public static RichDocumentBackingStore createWithExistentBackingFile(File file) {
    return new RichDocumentBackingStore(file);
  }

  @Override
  public String getPreferredContentType(String delegate) {
    return delegate;
  }

  /**
   * The constructor is private, so callers must pick one of the two factories.
   */
  private RichDocumentBackingStore(File backingFile) {
    doSetFile(backingFile);
  }

  @Override
  public void doLoad(final RichDocument richDocument) throws IOException {
    File MLXFile = this.getFile();
    // A null or absent file leaves the document untouched, and sync is then not called either.
    if (MLXFile != null && MLXFile.exists()) {
      OpcPackage content = MlxFileUtils.read(MLXFile);
      richDocument.setContent(convertToMap(content));
      sync();
    }
  }

  /**
   * The same conversion serves files read from disk and packages produced by other converters, so
   * every document receives content in one shape.
   */
  public static Map<String, Object> convertToMap(OpcPackage content) {
    Map<String, Object> richScriptJS = new HashMap<>();
    richScriptJS.put(PARTS, OpcPackage.getPartsAsMap(content));
    richScriptJS.put(RELATIONSHIPS, OpcPackage.getRelationshipsAsMap(content));
    return richScriptJS;
  }

  @Override
  protected boolean writeToFile(final RichDocument richDocument, final File file, final boolean isTempFile, final DialogInfoUserInteractionModel dialogInfo) throws IOException {
    // The interceptor can veto the save, and then nothing is written and false is returned.
    boolean proceed = fSaveInterceptor.saveAboutToHappen(file, dialogInfo);
    if (proceed) {
      // The document content is fetched on a daemon thread while the calling thread blocks on the
      // future.
      ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("richDocument");
      Future<Map<String, Object>> futureContent = executor.submit(createGetContentCallable(richDocument));

      try {
        // An exception thrown by getContent arrives here wrapped in ExecutionException and is
        // rethrown as IOException.
        Map<String, Object> content = futureContent.get();
        ArrayList<OpcPart> parts = OpcPart.createWithMapArray((Map<String, Object>[]) content.get(PARTS));
        ArrayList<OpcRelationship> relationships = OpcRelationship.createWithMapArray((Map<String, Object>[]) content.get(RELATIONSHIPS));
        OpcPackage opcPkg = new OpcPackage(parts, relationships);
        // The check runs before writing, so content that fails it never reaches the file.
        LiveCodeUtils.checkIfContentSupported(OpcUtils.getMATLABCode(opcPkg));
        MlxFileUtils.write(file, opcPkg);
      } catch (InterruptedException | ExecutionException | ParserConfigurationException | BadLocationException | SAXException | XPathExpressionException e) {
        throw new IOException(e);
      } catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
        showErrorDialog(e.getMFileType(), dialogInfo);
        return false;
      } finally {
        // Shutting the executor down in finally lets its thread end on every path, including the
        // error paths.
        executor.shutdown();
      }
    }
    return proceed;
  }

  private void showErrorDialog(String mFileType, AbstractBackingStore.UserInteractionModel dialogInfo) {
    // Any file type other than FUNCTION gets the classes message.
    String message = mFileType.equals(LiveCodeUtils.FUNCTION) ? BUNDLE.getString("error.savingWithFunctions") : BUNDLE.getString("error.savingWithClasses");
    String title = BUNDLE.getString("Dialog.Title");
    dialogInfo.communicateError(message, title);
  }

  private static Callable<Map<String, Object>> createGetContentCallable(final RichDocument richDocument) {
    return new Callable<Map<String, Object>>() {
      @Override
      public Map<String, Object> call() throws IOException {
        return richDocument.getContent();
      }
    };
  }
}
