/*
 * Wraps a comparison source for one live code file so it reports as a collection file: it reads
 * the file location from the base source, builds a local file source and a zip file collection
 * over it, and loads a rich document with a browser and backing store used for saving. Property
 * lookups go to the location, then the collection source, then the file source, then this object.
 * A Save As through negotiateSaveAs can move the source to the new file, replacing and disposing
 * the old file and collection sources. The Save As dialog offers the live code filters and a name
 * ending in "_modified".
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.collection.ComparisonCollection;
import com.mathworks.comparisons.collection.impl.ZipFileCollection;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourceProperty;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.impl.ComparisonSourceImpl;
import com.mathworks.comparisons.source.impl.FileSourceCollection;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.comparisons.source.info.CSPInfoIncludeRelativeFrom;
import com.mathworks.comparisons.source.info.CSPInfoIncludeSubFolders;
import com.mathworks.comparisons.source.property.CSPropertyComparisonCollection;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.source.type.CSTypeCollectionFile;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.mde.liveeditor.LiveCodeFileExtensionFilterContributor;
import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocumentFactory;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Live Code comparison source
 * contains both file and collection information
 */
public class MLXComparisonSource extends ComparisonSourceImpl {
    /**
     * Starts as the base source's readable location and is replaced after a Save As to a different
     * file.
     */
    private File                        originalFile;
    private LocalFileSource             fileSource;
    private FileSourceCollection        collectionSource;

    private LightweightBrowser browser;
    private RichDocument document = null;
    private RichDocumentBackingStore backingStore = null;
    /**
     * Static, so it is shared by every instance. Each Save As dialog sets it from its own source
     * before offering the name.
     */
    private static String defaultFileNameForSaveAsDialog;

    /**
     * The base source must give a File as its readable location, since the value is cast. The
     * sources are set up before the rich document, which also reads originalFile.
     */
    public MLXComparisonSource(final ComparisonSource baseSource) throws FileNotFoundException {
        super(new CSTypeCollectionFile());

        this.originalFile = (File) baseSource
            .getPropertyValue(
                CSPropertyReadableLocation.getInstance(),
                new ComparisonSourcePropertyInfo[0]);
        this.setFileSourceAndCollectionSource(this.originalFile);

        this.createRichDocument();
    }

    @Override
    public void refresh() {
        this.fileSource.refresh();
    }

    /**
     * Disposes the inherited state first, then both wrapped sources and the browser.
     */
    @Override
    public void dispose() {
        super.dispose();
        this.fileSource.dispose();
        this.collectionSource.dispose();
        this.browser.dispose();
    }

    public boolean isDirty() {
        return this.fileSource.isDirty();
    }

    public void refreshDirtyStatus() {
        this.fileSource.refreshDirtyStatus();
    }

    @Override
    public boolean isOutOfSync() { return this.fileSource.isOutOfSync(); }

    @Override
    public void sync() { this.fileSource.sync(); }

    /**
     * Order matters: the readable location is answered from originalFile so it follows a Save As;
     * the collection property comes from this object's own values; any other property is looked up
     * in the collection source first, so it wins over the file source when both have it. The
     * property check runs before any lookup.
     */
    @Override
    public Object getPropertyValue(
        final ComparisonSourceProperty property,
        ComparisonSourcePropertyInfo ... propertyInfo
    ) {
        this.throwExceptionIfSourceDoesNotHaveProperty(property);

        final Object propertyValue;
        if (property.equals(CSPropertyReadableLocation.getInstance())) {
            propertyValue = this.originalFile;
        } else if (property.equals(CSPropertyComparisonCollection.getInstance())) {
            propertyValue = this.getLocalPropertyValue(this, property, propertyInfo);
        } else {
            if (this.collectionSource.hasProperty(property)) {
                propertyValue = this.collectionSource.getPropertyValue(property, propertyInfo);
            } else if (this.fileSource.hasProperty(property)) {
                propertyValue = this.fileSource.getPropertyValue(property, propertyInfo);
            } else {
                propertyValue = this.getLocalPropertyValue(this, property, propertyInfo);
            }
        }

        return propertyValue;
    }

    /**
     * Must run on the event dispatch thread. Reads the backing file before and after the dialog;
     * only when the save succeeds and the file changed is the source repointed, so saving over the
     * same file keeps the current sources.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public Boolean negotiateSaveAs(final Component dialogParent) throws Exception {
        File saveBeforeFile = backingStore.getFile();
        Boolean saved = backingStore.negotiateSaveAs(document, dialogParent);
        if (saved) {
            File saveAfterFile = backingStore.getFile();
            if (!saveAfterFile.equals(saveBeforeFile)) {
                updateBaseSource(saveAfterFile);
            }
        }
        return saved;
    }

    public String getUniqueKey() {
        return document.getUniqueKey();
    }

    private ComparisonCollection getComparisonCollection(CSPInfoIncludeSubFolders infoOne, CSPInfoIncludeRelativeFrom infoTwo) {
        return (ComparisonCollection) this.collectionSource.getPropertyValue(
            CSPropertyComparisonCollection.getInstance(),
            new ComparisonSourcePropertyInfo[]{ infoOne, infoTwo });
    }

    /**
     * Creates the various elements that make up the Rich Document
     */
    private void createRichDocument() {
        // Any failure is printed and swallowed, so fields not reached stay null, and the file
        // chooser delegate is installed only if all three were made.
        try {
            backingStore = RichDocumentBackingStore.createWithExistentBackingFile(originalFile);
            browser = CachedLightweightBrowserFactory.createLightweightBrowser();
            document = RichDocumentFactory.create(browser, originalFile);

            installFileChooserSetupDelegate(backingStore);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Customizes the default file chooser for "Save As"
     */
    private void installFileChooserSetupDelegate(final AbstractFileBackingStore<RichDocument> backingStore) {
        // The delegate runs when the backing store builds a Save As chooser: one file at a time,
        // only the live code filters, and the extension added to typed names.
        backingStore.setFileChooserSetupDelegate(new AbstractFileBackingStore.FileChooserSetupDelegate() {
            public void setupFileChooser(MJFileChooserPerPlatform fileChooser) {
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setIncludeFilterExtension(true);

                final List<FileExtensionFilter> filters = new ArrayList<FileExtensionFilter>();
                final String fileExtension = ((AbstractDocumentBackingStore)backingStore).getFileExtension();
                final LiveCodeFileExtensionFilterContributor fileFilterContributor = new LiveCodeFileExtensionFilterContributor();
                filters.addAll(fileFilterContributor.getDialogFilters());
                fileChooser.addChoosableFileFilters(filters);

                // Resets the shared default name from this source's file right before the dialog,
                // since another instance may have changed it; for "report.mlx" it becomes
                // "report_modified".
                defaultFileNameForSaveAsDialog = FilenameUtils.removeExtension(MLXComparisonSource.this.originalFile.getName()) + "_modified";
                setupFileChooserForSelectFileFilter(fileChooser, filters, fileExtension);
            }

        });
    }

    /*
     * Selects the filter and the default file name for "Save As"
     */
    private static void setupFileChooserForSelectFileFilter(MJFileChooserPerPlatform fileChooser, final List<FileExtensionFilter> filters, final String fileExtension) {
        // Picks the filter first, then selects the default name plus the extension, e.g.
        // "report_modified.mlx" for extension "mlx". The directory read before setSelectedFile is
        // set back afterwards so a name with no folder doesn't move the dialog.
        selectFileFilter(fileChooser, filters, fileExtension);
        final File currentDirectory = fileChooser.getCurrentDirectory();
        final String selectedFileName = MLXComparisonSource.defaultFileNameForSaveAsDialog + "." + fileExtension;
        final File filePathForSelectedFile = new File(selectedFileName);
        fileChooser.setSelectedFile(filePathForSelectedFile);
        fileChooser.setCurrentDirectory(currentDirectory);
    }

    /*
     * Selects the filter matching the given file extension
     */
    private static void selectFileFilter(MJFileChooserPerPlatform fileChooser, final List<FileExtensionFilter> filters, final String fileExtension) {
        // Takes the first filter whose simple extension equals a dot plus the given extension; if
        // none match, the chooser's filter index is left as it was.
        for (int i = 0; i < filters.size(); i++) {
            final FileExtensionFilter filter = filters.get(i);
            if (filter.getSimpleFilterExtension().equals("." + fileExtension)) {
                fileChooser.setFileFilterIndex(i);
                break;
            }
        }
    }

    /*
     * Points the comparison source at the new file after "Save As"
     */
    private void updateBaseSource(final File newFile) {
        // The old sources are disposed only when a new collection source was made; if
        // setFileSourceAndCollectionSource failed early, the fields still hold the old objects and
        // nothing is disposed.
        this.originalFile = newFile;
        final LocalFileSource oldFileSource = this.fileSource;
        final FileSourceCollection oldCollectionSource = this.collectionSource;
        this.setFileSourceAndCollectionSource(newFile);
        if (this.collectionSource != oldCollectionSource) {
            oldFileSource.dispose();
            oldCollectionSource.dispose();
        }
    }

    /*
     * Sets the file source and collection source
     */
    private void setFileSourceAndCollectionSource(final File newFile) {
        try{
            // The file's path serves as the source's name. A FileNotFoundException is printed and
            // the default Save As name is then not updated.
            fileSource = new LocalFileSource(newFile, newFile.getPath());
            collectionSource = new FileSourceCollection(fileSource, ZipFileCollection.class);

            // Default file name offered by the save-as dialog
            defaultFileNameForSaveAsDialog = FilenameUtils.removeExtension(newFile.getName()) + "_modified";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
