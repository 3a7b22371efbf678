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

//
// Implements GREP-like functionality.
//
public final class Grep {
  /**
   * Set only by compile. Every grep path calls matcher on it, so compile must run before grepFile.
   */
  private Pattern fPattern;

  /**
   * DECODER is shared by all instances. It is used for mapped chunks only when getFileEncoding
   * returns null.
   */
  private static final Charset CHARSET = Charset.defaultCharset();
  private static final CharsetDecoder DECODER = CHARSET.newDecoder();
  /**
   * Files longer than this many bytes are memory mapped, and each mapped window is at most this
   * size.
   */
  private static final int MAX_READ_CHUNK = 1000000; // ~1MB

  private ArrayList fResults = new ArrayList();

  /**
   * CRLF comes first in the alternation, so "\r\n" counts as one line end rather than two.
   */
  private static final Pattern linePattern = Pattern.compile("\\r\\n|\\n|\\r");

  /**
   * Static, so a stop set on one Grep affects every instance. compile clears it.
   */
  private static volatile boolean sStop = false;

  // line number for current file
  private static int fPrevLineNumber = 0;

  // text after the last line end of the previous mapped chunk
  private String fCarry = "";

  /**
   * Compiles a grep expression.
   * @param aExpr String value of <code>SRE_Expression</code>
   * @param aCaseInsensitive Flag to support case insensitive
   * @throws PatternSyntaxException An error occurred in building grep expression
   */
  public void compile(String aExpr, boolean aCaseInsensitive) throws PatternSyntaxException {
    // Flags of 0 mean case-sensitive matching. An invalid expression throws before the stop flag
    // is cleared, and the previous pattern is kept.
    fPattern = Pattern.compile(aExpr, aCaseInsensitive ? Pattern.CASE_INSENSITIVE : 0);
    sStop = false;
  }

  /**
   * This call is not thread safe (but should be ok as long as start/stop calls are from one thread.)
   * @param aStop Stop grepping if set to true.<br>
   */
  public void setStop(boolean aStop) {
    sStop = aStop;
  }

  //
  // Single file grep (used for non-recursive find)
  //
  /**
   * @param aFile File for which grep needs to be run.
   * @return ArrayList of <code>String[]</code> arrays.
   * <code>String[0] = line number</code> and <code>String[1] = line text</code>
   */
  public ArrayList grepFile(File aFile) {
    // The same list object is returned on every call, so a list kept from an earlier call is
    // cleared and refilled.
    fResults.clear();
    fResults.ensureCapacity(1000);
    // The line counter is static and carried across mapped chunks, so it must restart for each
    // file.
    fPrevLineNumber = 0;
    fCarry = "";

    // Unreadable, non-regular or missing files give an empty list.
    if (!(aFile.canRead())) {
      return fResults;
    }
    if (!aFile.isFile()) {
      return fResults;
    }
    if (!aFile.exists()) {
      return fResults;
    }

    //if file size is > 1MB use memory mapping (FileChannel) for speed
    if (aFile.length() > MAX_READ_CHUNK) {
      // pass Charset to CharsetDecoder or CharsetEncoder based on encoding
      CharsetDecoder decoder = DECODER;
      
      FileChannel fci = null;
      try {
        fci = (new FileInputStream(aFile)).getChannel();
        long remaining = 0;

        if (Grep.getFileEncoding() != null) {
          decoder = Charset.forName(Grep.getFileEncoding()).newDecoder();
        }

        // Each pass maps a window at the current position, then advances by MAX_READ_CHUNK. The
        // stop flag is checked before every window. For 2,500,000 bytes the windows start at 0,
        // 1,000,000 and 2,000,000, and the last one is 500,000 bytes.
        for (long pos = aFile.length(); (fci.position() < pos) && !sStop; fci = fci.position(fci.position() + MAX_READ_CHUNK)) {
          remaining = aFile.length() - fci.position();
          // The last window is shortened so the mapping never extends past the end of the file.
          MappedByteBuffer memBuf = (remaining < MAX_READ_CHUNK) ? fci.map(FileChannel.MapMode.READ_ONLY, fci.position(), remaining) :
            fci.map(FileChannel.MapMode.READ_ONLY, fci.position(), MAX_READ_CHUNK);

          // if non-US-ASCII enabled mac, then use encoding from prefs rather than default Charset
          // because non-ascii characters will not decode correctly and thus won't be found in search
          grepInBuffer(memBuf, decoder, fResults);
        }
        // The text after the last line end of the file is its last line.
        if (!sStop && fCarry.length() > 0) {
          fPrevLineNumber++;
          if (fPattern.matcher(fCarry).find()) {
            fResults.add(new String[] {Integer.toString(fPrevLineNumber), fCarry});
          }
        }

        fci.close();
      } catch (FileNotFoundException ex) {
        //fall back to line-by-line reading if memory mapping fails
        fResults.clear();
        // The line-by-line fallback starts again at line 1, so partial results and the count are
        // dropped first.
        fPrevLineNumber = 0;
        grepInFile(aFile, fResults);
      } catch (CharacterCodingException ce) {
        // getting a mal-formed input exception for some MAC file encodings
        // in time being, fall back to line-by-line reading. Better solution is to find input encoding and do decoding for that 
        // before doing the grep search
        fResults.clear();
        // After a decoding failure the file is searched again line by line.
        fPrevLineNumber = 0;
        grepInFile(aFile, fResults);
      } catch (IOException ex) {
        ex.printStackTrace();
        fResults.clear();
        fPrevLineNumber = 0;
        grepInFile(aFile, fResults);
      } finally {
        try {
          if (fci != null) {
            fci.close();
          }
        } catch (IOException ex) {
        }
      }
    } else {
      // Files of at most MAX_READ_CHUNK bytes are always read line by line.
      grepInFile(aFile, fResults);
    }

    return fResults;
  }

  /**
   * Appends {line number, line text} for each line with a match anywhere in it. A missing file
   * adds nothing silently. Other errors are printed, and lines added before them stay in the list.
   */
  private void grepInFile(File aFile, ArrayList aArrayList) {
    try {
      String fileEncoding = Grep.getFileEncoding();
      LineNumberReader bf;

      if (fileEncoding != null) {
        // if non-US-ASCII enabled mac, then use encoding from prefs rather than default Charset
        // because non-ascii characters will not decode correctly and thus won't be found in search
        InputStreamReader sr = new InputStreamReader(new FileInputStream(aFile), fileEncoding);
        bf = new LineNumberReader(sr);
      } else {
        FileReader fr = new FileReader(aFile);
        bf = new LineNumberReader(fr);
      }

      // One matcher is reused through reset for every line.
      Matcher matcher = fPattern.matcher("");
      for (String line = bf.readLine(); (line != null); line = bf.readLine()) {
        matcher.reset(line);
        if (matcher.find()) {
          String[] resultItem = new String[2];
          // After readLine, getLineNumber is the number of the line just read, counting from 1.
          resultItem[0] = Integer.toString(bf.getLineNumber());
          resultItem[1] = line;

          aArrayList.add(resultItem);
        }
      }
      bf.close();
    } catch (FileNotFoundException fe) {
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Null on every platform but Macintosh. Null means the default charset is used.
   */
  public static String getFileEncoding() {
    String encoding = null;

    if (PlatformInfo.isMacintosh()) {
      encoding = NativeUtil.getMatlabCharEncoding();
    }

    return encoding;
  }

  /**
   * Decodes one mapped chunk and appends matching lines, numbering them on from the previous
   * chunk. Text after the last line terminator is carried into the next chunk.
   */
  private void grepInBuffer(MappedByteBuffer aMemBuf, CharsetDecoder aDecoder, ArrayList aArrayList) throws CharacterCodingException {
    String line = null;
    int lineStart = 0;

    CharBuffer charBuffer = aDecoder.decode(aMemBuf);
    if (fCarry.length() > 0) {
      charBuffer = CharBuffer.wrap((fCarry + charBuffer).toCharArray());
    }
    while (aMemBuf.hasRemaining()) {
      charBuffer.put(aMemBuf.getChar());
    }

    Matcher m = fPattern.matcher(charBuffer);

    // A whole-chunk find runs first, so a chunk with no match only needs its lines counted.
    if (m.find()) {
      // the chunk has a match somewhere, so check it line by line
      m = linePattern.matcher(charBuffer);
      Matcher m2 = null;

      do {
        if (!m.find(lineStart)) {
          break;
        }
        fPrevLineNumber++;

        // The line text excludes its terminator: from lineStart up to where the terminator begins.
        line = new String(charBuffer.array(), lineStart, m.start() - lineStart);
        if (m2 == null) {
          m2 = fPattern.matcher(line);
        } else {
          m2.reset(line);
        }

        if (m2.find()) {
          String[] resultItem = new String[2];
          resultItem[0] = Integer.toString(fPrevLineNumber);
          resultItem[1] = line.toString();

          aArrayList.add(resultItem);
        }
        lineStart = m.end(); // end() is already the index of the next line's first char
      } while (m.end() != charBuffer.limit());
    } else {
      // no match in this chunk, only count its lines
      m = linePattern.matcher(charBuffer);
      // Counts one line per terminator and stops at the terminator that ends the chunk.
      while (m.find(lineStart)) {
        fPrevLineNumber++;
        lineStart = m.end();
        if (m.end() == charBuffer.limit()) {
          break;
        }
      }
    }
    fCarry = charBuffer.subSequence(lineStart, charBuffer.limit()).toString();
  }
}
