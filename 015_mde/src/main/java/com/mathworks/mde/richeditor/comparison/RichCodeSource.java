/*
 * Wraps another comparison source so that it reports the MLX source type, while all data and state
 * stay with the wrapped source. Refresh, sync, dispose and out-of-sync checks are forwarded to it.
 * Each property accessor queries the wrapped source with an empty info array. The text accessor
 * instead renders the file at the wrapped source's readable location through a lightweight
 * browser. It then asks the resulting document for its "m" content.
 */
package com.mathworks.mde.richeditor.comparison;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.impl.ComparisonSourceImpl;
import com.mathworks.comparisons.source.property.CSPropertyAbsoluteName;
import com.mathworks.comparisons.source.property.CSPropertyInputStream;
import com.mathworks.comparisons.source.property.CSPropertyLastModifiedDate;
import com.mathworks.comparisons.source.property.CSPropertyName;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.source.property.CSPropertyShortTitle;
import com.mathworks.comparisons.source.property.CSPropertySize;
import com.mathworks.comparisons.source.property.CSPropertyTitle;
import com.mathworks.comparisons.source.type.ComparisonSourceTypeMlx;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.mde.richeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.mde.richeditor.widget.rtc.RichDocumentFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * Source for rich code based comparisons
 * 
 * </p> Unlike most {@link ComparisonSource} implementations, {@link RichCodeSource} does not
 * store its own data. It defers requests to a contained {@link ComparisonSource}.
 */
public class RichCodeSource extends ComparisonSourceImpl {

    /**
     * Disposed together with this wrapper, so its lifetime is tied to this object.
     */
    private final ComparisonSource fParentSource;

    /**
     * The source type is fixed to MLX here whatever type the wrapped source has.
     */
    public RichCodeSource(final ComparisonSource source) {
        super(new ComparisonSourceTypeMlx());
        fParentSource = source;
    }

    @Override
    public void refresh() {
        fParentSource.refresh();
    }

    @Override
    public void dispose() {
        // Releases this wrapper's own state first, then the wrapped source.
        super.dispose();
        fParentSource.dispose();
    }

    @Override
    public boolean isOutOfSync() {
        // Sync state belongs wholly to the wrapped source; this wrapper caches no data that could
        // drift from it.
        return fParentSource.isOutOfSync();
    }

    @Override
    public void sync() {
        fParentSource.sync();
    }

    private String getAbsoluteName() {
        // Every accessor passes an empty info array, so no extra property options reach the
        // wrapped source.
        return fParentSource.getPropertyValue(CSPropertyAbsoluteName.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private InputStream getInputStream() {
        return fParentSource.getPropertyValue(CSPropertyInputStream.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private String getName() {
        return fParentSource.getPropertyValue(CSPropertyName.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private Date getLastModifiedDate() {
        return fParentSource.getPropertyValue(CSPropertyLastModifiedDate.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private File getReadableLocation() {
        return fParentSource.getPropertyValue(CSPropertyReadableLocation.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private String getShortTitle() {
        return fParentSource.getPropertyValue(CSPropertyShortTitle.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private long getSize() {
        // The generic property value is cast to the primitive long this accessor returns.
        return (long) fParentSource.getPropertyValue(CSPropertySize.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private String getText() throws Exception {
        // A new browser is created on each call and disposed once the content is read, so repeated
        // calls redo the full rendering.
        final LightweightBrowser browser = CachedLightweightBrowserFactory.createLightweightBrowser();
        // Reads the file through the readable location rather than the input stream property;
        // errors creating the document or reading its content propagate as the declared Exception.
        final String result = (String) RichDocumentFactory.create(browser, fParentSource.getPropertyValue(CSPropertyReadableLocation.getInstance(), new ComparisonSourcePropertyInfo[0])).getContent("m");
        browser.dispose();
        return result;
    }

    private String getTitle() {
        return fParentSource.getPropertyValue(CSPropertyTitle.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }
}
