package com.mathworks.mde.find;

import com.mathworks.util.osgi.ClasspathOSGiManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.io.input.ReaderInputStream;

/**
 * Grep scans a file or files for instances of the regular expression. These
 * files may be of various content types, so using Reader filters suitable to
 * the wrapped file input stream enable the pattern matching to work properly.
 *
 */
public final class Grep
{
    /**
     * "\r\n" comes first so a CRLF pair counts as one line break, not two.
     */
    private static final String LINE_BREAK = "\\r\\n|\\n|\\r";
    private Pattern pattern;
    private ArrayList<String []> results = new ArrayList<String []>();
    /**
     * Static, so the flag is shared by every Grep instance. setStop(true) halts all scans at their
     * next chunk, and compile clears it for all of them.
     */
    private static volatile boolean stop = false;
    /**
     * Compiles the pattern to search for and resets the stop flag.
     */
    public void compile(final String regex, final boolean ignoreCase)
        throws PatternSyntaxException 
    {
        // CASE_INSENSITIVE is the only flag used; 0 keeps default, case-sensitive matching.
        pattern = Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
        stop = false;
    }
    
    public static void setStop (final boolean stop) {
        Grep.stop = stop;
    }

    public List<String []> grepFile(final File file)
    {
        results.clear();
        // The same list is reused across calls. The returned unmodifiable view reflects later
        // clears and additions by the next grepFile call.
        results.ensureCapacity(1000);

        // Check to see if we can get a reader and it is a file.
        if (file.canRead() && file.isFile() && file.exists()) {
            try {
                grepInLargeFileUsingReaders(file);
            } catch (UnsupportedOperationException usoe) {
                // convert to inputStreams if cant read file as readers.
                grepInLargeFileUsingInputStreams(file);
            }
        }
        return Collections.unmodifiableList(results);
    }

    private static Iterator<Reader> getReaders(final File file) throws IOException
    {
        final FileTypeContentsProvider fileTypeContentsProvider = getFileTypeContentsProvider(file);
        final Map<String, Reader> readerMap = fileTypeContentsProvider.getContentReaders(file);
        return readerMap.values().iterator();
    }

    private static Iterator<InputStream> getInputStreams(final File file) throws IOException
    {
        final FileTypeContentsProvider fileTypeContentsProvider = getFileTypeContentsProvider(file);

        // convert all readers to inputStreams
        Map<String, InputStream> inputStreamMap = new HashMap<String, InputStream>();
        Map<String, Reader> readerMap = fileTypeContentsProvider.getContentReaders(file);
        for (String key : readerMap.keySet()) {
            final ReaderInputStream inputStream = new ReaderInputStream(readerMap.get(key));
            inputStreamMap.put(key, inputStream);
        }
        return inputStreamMap.values().iterator();
    }

    private static FileTypeContentsProvider getFileTypeContentsProvider(final File file)
    {
        final Collection<FileTypeContentsProvider> fileTypeContentsProviders = ClasspathOSGiManager.getInstance().getImplementors(FileTypeContentsProvider.class);
        FileTypeContentsProvider fileTypeContentsProvider = null;

        // When several providers apply, the last one in iteration order wins. If none applies, the
        // default provider is used.
        for(FileTypeContentsProvider provider : fileTypeContentsProviders){
            if (provider.appliesTo(file)){
                fileTypeContentsProvider = provider;
            }
        }
        if (fileTypeContentsProvider == null) {
            //falls back to default read
            fileTypeContentsProvider = new DefaultFileTypeContentsProvider();
        }
        return fileTypeContentsProvider;
    }

    private void grepInLargeFileUsingReaders(final File file)
    {
        try {
            final Iterator<Reader> readers = getReaders(file);
            try {
                while (readers.hasNext()) {
                    final Reader reader = readers.next();
                    grepThroughEachReader(reader);
                }
            } finally {
                while (readers.hasNext()) {
                    readers.next().close();
                }
            }
        } catch (final IOException ioException){
            // discard partial results when reading fails
            results.clear();
        }
    }

    private void grepInLargeFileUsingInputStreams(final File file)
    {
        try {
            final Iterator<InputStream> inputStreams = getInputStreams(file);
            while (inputStreams.hasNext()) {
                final InputStream inputStream = inputStreams.next();
                grepThroughEachInputStream(inputStream);
            }
        } catch (final IOException ioException){
            // discard partial results when reading fails
            results.clear();
        }
    }

    private void grepThroughEachReader(final Reader reader) throws IOException
    {
        try (Reader toClose = reader) {
            int num = 1;
            int iter = 1;
            // text after the last line break of the chunks read so far
            String carry = "";
            while (num > 0 && !stop) {
                // Reads up to 1048576 characters (1 MiB of chars) per chunk, with a fresh buffer
                // on each pass.
                final CharBuffer charBuffer = CharBuffer.allocate(1048576);
                num = toClose.read(charBuffer);
                if (num > 0) {
                    // Make a subset of the buffer to find match from.
                    charBuffer.flip();
                    final String str = carry + charBuffer.toString();
                    // A line cut by the chunk's end, or a "\r\n" cut after "\r", is searched
                    // whole with the next chunk.
                    final int lineFeed = str.lastIndexOf('\n');
                    final int end = (lineFeed >= 0 ? lineFeed : str.lastIndexOf('\r')) + 1;
                    carry = str.substring(end);
                    // The returned line number is carried into the next chunk so that numbering
                    // continues across chunks.
                    iter = findMatchesAndReturnLineNumber(iter, str.substring(0, end));
                    charBuffer.flip();
                }
            }
            if (!carry.isEmpty() && !stop) {
                findMatchesAndReturnLineNumber(iter, carry);
            }
        }
    }

    private void grepThroughEachInputStream(final InputStream inStream) throws IOException
    {
        try (InputStream toClose = inStream) {
            final ReadableByteChannel readableByteChannel = Channels.newChannel(toClose);
            int num = 1;
            int iter = 1;
            while (num > 0 && !stop) {
                final ByteBuffer buffer = ByteBuffer.allocate(1048576);
                num = readableByteChannel.read(buffer);
                if (num > 0) {
                    // Make a subset of the buffer to find match from.
                    buffer.flip();
                    final String str = new String(buffer.array(), 0, buffer.limit());
                    iter = findMatchesAndReturnLineNumber(iter, str);
                    buffer.flip();
                }
            }
        }
    }

    private int findMatchesAndReturnLineNumber(int iter, final String str) {
        // For example, chunk "x\ny" starting at 1 numbers its lines 1 and 2 and returns 2. The
        // next chunk's first line is then also numbered 2, because i == 0 does not advance the
        // count.
        final String [] lines = str.split(LINE_BREAK, -1);
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i].trim();
            if (i > 0) {
                iter = iter + 1;
            }
            final Matcher m = pattern.matcher(line);
            if (m.find()) {
                // Each match is stored as {line number as text, trimmed line}.
                final String[] result = new String[2];
                result[0] = Integer.toString(iter);
                result[1] = line;
                results.add(result);
            }
        }
        return iter;
    }
}
