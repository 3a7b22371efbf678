package com.mathworks.mde.find;

import com.mathworks.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;

/**
 * An implementation of {@link FileTypeContentsProvider} that handles .xml files.
 *
 * <p>To perform the search, it may be necessary to know the character set being used.
 * We call that the "encoding".
 */
public final class XmlFileTypeContentsProvider implements FileTypeContentsProvider {
    /**
     * Default when the declaration names no encoding or the file cannot be read or parsed.
     */
    private static final String UTF_8_CHARSET_NAME = StandardCharsets.UTF_8.name();

    @Override
    public boolean appliesTo(final File file) {
        // Case-insensitive, so "a.XML" matches; a name with no extension gives an empty string and
        // does not.
        final String extension = FilenameUtils.getExtension(file.getName());
        return extension.equalsIgnoreCase("xml");
    }

    @Override
    @Deprecated
    @NotNull
    public Map<String, InputStream> getContents(final File file) throws IOException {
        // Always throws; searches must use getContentReaders instead.
        throw new UnsupportedOperationException("Deprecated");
    }

    @Override
    @NotNull
    public Map<String, Reader> getContentReaders(final File file) throws IOException {
        // getEncoding opens the file separately, and only this stream backs the returned reader,
        // which the caller must close.
        final InputStream inputStream = Files.newInputStream(file.toPath());
        final String encoding = getEncoding(file);
        // An encoding name the JVM does not support makes this throw UnsupportedEncodingException,
        // an IOException.
        final Reader reader;
        try {
            reader = new InputStreamReader(inputStream, encoding);
        } catch (final IOException e) {
            inputStream.close();
            throw e;
        }
        final Map<String, Reader> retVal = new HashMap<>();
        retVal.put(file.getName(), reader);
        return retVal;
    }

    /**
     * Get the encoding associated with a file, based on its XML Declaration.
     *
     * If there is no encoding associated with the XML file, we return
     * <code>UTF-8</code>.
     *
     * @param file The file from which to extract the encoding.
     * @return The encoding for that file
     */
    @NotNull
    public static String getEncoding(final File file) {

        XMLStreamReader xmlStreamReader = null;
        try {
            try (final InputStream xmlStream = new FileInputStream(file)) {
                final XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                xmlStreamReader = inputFactory.createXMLStreamReader(xmlStream);
                // Null when the XML declaration has no encoding attribute or there is no
                // declaration.
                String encoding = xmlStreamReader.getCharacterEncodingScheme();
                if (encoding == null || encoding.isEmpty()) {
                    encoding = UTF_8_CHARSET_NAME;
                }
                return encoding;
            }
        } catch (IOException | XMLStreamException e) {
            // Catches unable to open or read file:
            return UTF_8_CHARSET_NAME;
        } finally {
            // Runs after try-with-resources has closed the file stream; closing an XMLStreamReader
            // does not close its source, so both closes are needed.
            closeXmlStreamReader(xmlStreamReader);
        }
    }

    /**
     * Close failures are logged and swallowed so they never replace the encoding already returned.
     */
    private static void closeXmlStreamReader(final XMLStreamReader xmlStreamReader) {
        if (xmlStreamReader != null) {
            try {
                xmlStreamReader.close();
            } catch (final XMLStreamException e) {
                Log.logException(e);
            }
        }

    }
}
