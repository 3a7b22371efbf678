package com.mathworks.mde.find;

import com.mathworks.util.NativeUtil;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Internal utility class to search for regular expressions in files.
 * This is actually very much like "grep".
 */
public final class Grep {
  // Bad idea to use default charset
    private static final Charset CHARSET = Charset.forName("ISO-8859-15");
  /**
   * Shared by every Grep instance. Used only when getFileEncoding returns null.
   */
  private static final CharsetDecoder DECODER = CHARSET.newDecoder();

  /**
   * Files longer than this many bytes are memory-mapped, and no single mapping covers more than
   * this many bytes. A 2,500,000-byte file is mapped as chunks of 1,000,000, 1,000,000 and 500,000
   * bytes.
   */
  private static final int MAX_READ_CHUNK = 1000000;

  // we now use a persistent array list to keep track of results
  // these results are, in turn, reused from thread to thread
  // to avoid interfering with each other, these results are only
  //  modified from within grepFile, and then copied and passed back to
  //  the FileSearchResults
  private ArrayList fResults = new ArrayList();

    /**
     * Regular Expression pattern to search for
     */
    private Pattern fPattern;



    /**
   * Regular Expression pattern to look for line terminators
   */
  private static final Pattern linePattern = Pattern.compile("\\r\\n|\\n|\\r");


  // SWING THREADING: This should only be accessed in single-threaded context
  private static boolean sStop = false;

  /**
   * How many lines we've read
   */
  private static int fPrevLineNumber = 0;

  /**
   * Text after the last line break of the chunks searched so far
   */
  private String fCarry = "";

    /**
     * Set up search strings
     * @param pattern The regular expression to search for
     * @param ignoreCase Whether or not the match ignores the case of the
     *          pattern string and of the file.
     * @throws java.util.regex.PatternSyntaxException if problem with regular
     *          expression syntax
     */
    public void compile(String pattern, boolean ignoreCase) throws PatternSyntaxException {
      // Compiling a new pattern also clears the stop flag, so a search that was stopped earlier
      // does not cut short the next one. Without UNICODE_CASE, CASE_INSENSITIVE folds ASCII
      // letters only.
      fPattern = Pattern.compile(pattern, ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
      setStop(false);
    }

  /**
   * Stop processing next chunk of file, caller may set this variable on a separate thread
   * @param stop if true then stop any file processing
   */
  public void setStop(boolean stop) {
    // sStop is static, so this stops every Grep instance, not only this one.
    sStop = stop;
  }

    /**
     * Grep search the specified file
     * @param file file to search
     * @return ArrayList of search results, to be gathered by FileSearchResults object
     */
    public ArrayList grepFile(File file) {
      // empty out the array
      fResults.clear();
      // and ensure some capacity
      fResults.ensureCapacity(1000);
      // reset the current line number
      fPrevLineNumber = 0;

      // don't attempt to read files that are labeled unreadable
      if (!file.canRead()) {
        // Every return hands back the same list object, and the next grepFile call clears it.
        // Callers must copy the entries before searching another file.
        return fResults;
      }

      // Directories and other non-regular files yield an empty result.
      if (!file.isFile()) {
        return fResults;
      }

      if (!file.exists()) {
        return fResults;
      }

      // if the file is big enough, we can use a mapped byte buffer
      if (file.length() > MAX_READ_CHUNK) {
        FileChannel fileChannel = null;
        try {
          fileChannel = (new FileInputStream(file)).getChannel();
          final long totalReadLimit = file.length();
          fCarry = "";

          // The stop flag is checked only between chunks, so a stop request takes effect once the
          // current chunk is done.
          while ((fileChannel.position() < totalReadLimit) && !sStop) {
            MappedByteBuffer bb;

            // Bytes left between the channel position and the end of the file.
            long chunkReadLimit = (totalReadLimit - fileChannel.position());

            if (chunkReadLimit < MAX_READ_CHUNK ) {
              bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, fileChannel.position(), chunkReadLimit);
            } else {
              chunkReadLimit = MAX_READ_CHUNK;
              bb = fileChannel.map(FileChannel.MapMode.READ_ONLY, fileChannel.position(), chunkReadLimit);
            }
            // if we can guess the character encoding of the file, use that
            String encoding_string = getFileEncoding();
            CharsetDecoder cd = DECODER;
            if (encoding_string != null) {
              cd = Charset.forName(encoding_string).newDecoder();
            }
            // send the bytes to buffer
            grepInBuffer(bb, cd, fResults);
            // update the file channel current pointer and remap for our next check
            fileChannel = fileChannel.position(fileChannel.position() + chunkReadLimit);
          }
          // the last line, when the file does not end with a line break
          if (!sStop && fCarry.length() > 0 && fPattern.matcher(fCarry).find()) {
            fResults.add(new String[] {Integer.toString(fPrevLineNumber + 1), fCarry});
          }
          fileChannel.close();
        } catch (FileNotFoundException e) {
          // clear out our current results
          fResults.clear();
          // The line counter is reset along with the results, so the fallback numbering starts
          // again from line 1.
          fPrevLineNumber = 0;
          // give up trying to use NIO
          grepInFile(file, fResults);
        } catch (IOException e) {
          // file not found error handled above
          // we've got some other kind of problem here
          e.printStackTrace();
          // clear out our current results
          fResults.clear();
          fPrevLineNumber = 0;
          // give up trying to use NIO
          grepInFile(file, fResults);
        } finally {
          if (fileChannel != null) {
            try {
              fileChannel.close();
            } catch (IOException e) {
              // nothing more to do
            }
          }
        }
      } else {
        // not so big, use the old route
        grepInFile(file, fResults);
      }

      // simply returns the ArrayList
      return fResults;
    }

  /**
   * Non-NIO Grep search code used for small enough files
   * (or if we can't get at the big file.)
   *
   * @param file file to search
   * @param resultsAL ArrayList in which we will place our results, to be copied into a FileSearchResult
   */
  private void grepInFile(File file, ArrayList resultsAL) {
    LineNumberReader in = null;
    try {
      // if we can determine the file encoding, do so
      // When no encoding is reported, FileReader decodes with the platform default charset.
      String encoding_string = getFileEncoding();
      if (encoding_string != null) {
        InputStreamReader isr = new InputStreamReader(new FileInputStream(file), encoding_string);
        in  = new LineNumberReader(isr);
      } else {
        FileReader fr = new FileReader(file);
        in  = new LineNumberReader(fr);
      }
      Matcher lineMatcher = fPattern.matcher("");
      String line;
      // readLine accepts \n, \r or \r\n as a terminator and strips it from the returned text.
      while ((line = in.readLine()) != null) {
        lineMatcher.reset(line);
        if (lineMatcher.find()) {
          // throw this into the persistent array list
          String[] result = new String[2];
          // After a readLine, getLineNumber gives the 1-based number of the line just read.
          result[0] = Integer.toString(in.getLineNumber());
          result[1] = line;
          resultsAL.add(result);
        }
      }
      in.close();
    } catch (FileNotFoundException e) {
      // Might be removed or inacessible; ignore
    } catch (Exception e) {
      // gone for lots of reasons, just plainly print out some messages
      e.printStackTrace();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // nothing more to do
        }
      }
    }
  }

  /**
   * Uses internal guess work to guess the matlab file encoding, if a value is not known, then null is returned
   * @return the string name of the charset encoding if guessed, null otherwise
   */
  public static String getFileEncoding() {
    // On platforms other than Macintosh this always returns null.
    String guessed_character_set = null;
    // the MATLAB character encoding is only queried on MacOS
    if (PlatformInfo.isMacintosh()) {
      guessed_character_set = NativeUtil.getMatlabCharEncoding();
    }
   return guessed_character_set;
  }

  /**
   * Big file search, take a single contiguous byte buffer and process it
   *
   * @param mappedByteBuffer bytes of the buffer to search 
   * @param chunkDecoder the CharsetDecoder to use to decode the bytes in the file
   * @param resultsAL ArrayList in which we will place our results, to be copied into a FileSearchResult
   *
   * @throws java.nio.charset.CharacterCodingException
   * 
   */
  private void grepInBuffer(MappedByteBuffer mappedByteBuffer, CharsetDecoder chunkDecoder, ArrayList resultsAL) throws CharacterCodingException {
    // for loop doing a string convert here is probably a terrible way to do this
    // A line cut by the chunk's end, or a "\r\n" cut after "\r", is searched whole with the next chunk.
    String text = fCarry + chunkDecoder.decode(mappedByteBuffer);
    int lineFeed = text.lastIndexOf('\n');
    int end = (lineFeed >= 0 ? lineFeed : text.lastIndexOf('\r')) + 1;
    fCarry = text.substring(end);
    CharBuffer cb = CharBuffer.wrap(text.substring(0, end).toCharArray());
    while(mappedByteBuffer.hasRemaining()) {
      cb.put(mappedByteBuffer.getChar());
    }

    // have a new matcher snooping just on this buffer; ^ and $ match at each line's ends, as in the line search below
    Matcher lineMatcher = Pattern.compile(fPattern.pattern(), fPattern.flags() | Pattern.MULTILINE).matcher(cb);

    String oldline = null;
    // go through the whole remaining buffer looking for the Pattern
    if (lineMatcher.find()) {
      // will be used for getting all the line
      Matcher lineBreakerMatcher;
      // linePattern lists \r\n first, so a CRLF pair counts as one line break, not two.
      lineBreakerMatcher = linePattern.matcher(cb);

      int current_position = 0;
      String[] matched_line = new String[2];
      Matcher singleLineMatcher = null;
      while (true) {
        // start looking for line breaks from here on out
        if (!lineBreakerMatcher.find(current_position)) {
          break;
        }

        // increase the number of lines
        fPrevLineNumber++;

        // don't set up a listener until we absolutely have to
        // convert the line begin and end into a String to search within
        String this_line = new String(cb.array(), current_position, (lineBreakerMatcher.start() - current_position));

        // create the initial line matcher
        if (singleLineMatcher == null) {
          // The matcher is created once, for the first line, and reused with reset for later
          // lines.
          singleLineMatcher = fPattern.matcher(this_line);
        } else {
          singleLineMatcher.reset(this_line);
        }

        if (singleLineMatcher.find()) {
          String[] result = new String[2];
          // fPrevLineNumber carries over from earlier chunks of the same file, so line numbers are
          // file-wide. If 400 lines were counted in the first chunk, the third line of the second
          // chunk is reported as 403.
          result[0] = Integer.toString(fPrevLineNumber);
          result[1] = this_line.toString();
          resultsAL.add(result);
        }
        // move along the current pointer to the end or after the line break
        current_position = lineBreakerMatcher.end();

        // if we seem to be at the end, then we're done
        if (lineBreakerMatcher.end() == cb.limit()) {
          break;
        }
      }
    } else {
      // if the big buffer contains no lines that contain the pattern
      // the next big buffer might, but entire line breaks
      // we still have to gather our lines and advance our line finder
      Matcher lineBreakerMatcher = linePattern.matcher(cb);
      // and collect the line breaks
      int current_position = 0;
      // This chunk has no match, but its lines must still be counted so that numbering in later
      // chunks stays right.
      while (lineBreakerMatcher.find(current_position)) {
        // since this "line" doesn't have our pattern just iterate the line counter
        // yet, otherwise the entire file equals non-matching "lines"
        fPrevLineNumber++;
        // increase the number of lines
        // match from after the first line found
        current_position = lineBreakerMatcher.end();
        // if we seem to be at the end, then we're done
        if (lineBreakerMatcher.end() == cb.limit()) {
          break;
        }
      }
    }
  }
}
