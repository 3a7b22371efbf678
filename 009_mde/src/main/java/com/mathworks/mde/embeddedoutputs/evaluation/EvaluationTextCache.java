package com.mathworks.mde.embeddedoutputs.evaluation;

import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A cache for Editor evaluation text. The cache is updated from disk or set via
 * setCurrentEvaluationText.
 */
public class EvaluationTextCache {
    private String fFilePath;

    private String fCachedEvalText = null;
    private int[] fCharacterPositionCache = null;
    private int[] fCharacterPositionToStringIndexCache = null;
    /**
     * True when the text's UTF-8 byte length differs from its char count. Evaluation indices are
     * then treated as UTF-8 byte offsets.
     */
    private boolean fNeedsUTF8Conversion = false;

    public EvaluationTextCache(String filePath) {
        fFilePath = filePath;
    }

    /**
     * The first read after a clear loads the text from disk. The result is null when the path is
     * relative, the file is missing or reading fails.
     */
    public synchronized String getCurrentEvaluationText() {
        ensureCacheUpdated();
        return fCachedEvalText;
    }

    public synchronized void setCurrentEvaluationText(String currentEvalCode) {
        setCache(currentEvalCode);
    }

    public synchronized void clearCurrentEvaluationText() {
        fCachedEvalText = null;
        fCharacterPositionCache = null;
        fCharacterPositionToStringIndexCache = null;
        fNeedsUTF8Conversion = false;
    }

    public synchronized void updateFilePath(String filePath) {
        fFilePath = filePath;
        clearCurrentEvaluationText();
    }

    /**
     * Maps a UTF-8 byte offset to a char index. For "é=1", offsets 0 and 1 map to 0, offset 2 to 1
     * and offset 3 to 2. For ASCII text the offset is returned unchanged.
     */
    public synchronized int getStringIndexForToken(int startIndex) {
        if (fNeedsUTF8Conversion) {
            ensureCharacterPositionToStringIndexCacheBuilt();
            return fCharacterPositionToStringIndexCache[startIndex];
        } else {
            return startIndex;
        }
    }

    // Get line and column from the character index in the editor evaluation text.
    public synchronized LineColumn getLineColumnFromEvalCharacter(int evalCharacterIndex) {
        // The text must be loaded before the line table can be built. With no text, null is
        // returned.
        ensureCacheUpdated();
        ensureCharacterCacheBuilt();

        if (fCharacterPositionCache == null) {
            return null;
        }

        // Calculate index of character in cached text string (indexToSearchFor) from
        // character index within evaluation text.
        int indexToSearchFor = evalCharacterIndex;
        if (fNeedsUTF8Conversion) {
            ensureCharacterPositionToStringIndexCacheBuilt();
            indexToSearchFor = fCharacterPositionToStringIndexCache[evalCharacterIndex];
        }

        // Loop through fCharacterPositionCache to find where the character lies.
        int index = 0;
        // Stops at the first line starting after the index; the sentinel ends the search. For
        // "ab\ncd" the table is [0, 3, MAX], so index 4 gives line 1, column 1, both 0-based.
        while (fCharacterPositionCache[index] <= indexToSearchFor) {
            ++index;
        }

        // The line is the previous index.
        int line = index - 1;

        // Find column by subtracting character position for the new line from this index.
        int column = indexToSearchFor - fCharacterPositionCache[line];

        return new LineColumn(line, column);
    }

    public class LineColumn {
        public int line;
        public int column;

        public LineColumn(int line, int column) {
            this.line = line;
            this.column = column;
        }
    }

    private void setCache(String text) {
        fCachedEvalText = text;
        fCharacterPositionCache = null;
        // Null text never needs conversion.
        fNeedsUTF8Conversion = text != null && doesTextContainNonAsciiCharacters(text);
        fCharacterPositionToStringIndexCache = null;
    }

    private static boolean doesTextContainNonAsciiCharacters(String string) {
        // The byte and char counts match only when every char is ASCII.
        return string.getBytes(StandardCharsets.UTF_8).length != string.length();
    }

    private void ensureCharacterPositionToStringIndexCacheBuilt() {
        if (fCharacterPositionToStringIndexCache != null)
            return;

        // One entry per UTF-8 byte of the text.
        fCharacterPositionToStringIndexCache = new int[fCachedEvalText.getBytes(StandardCharsets.UTF_8).length];
        int count = 0;

        String s = fCachedEvalText;
        for (int stringIndex = 0; stringIndex < s.length(); ++stringIndex) {
            // Each byte of a char's UTF-8 encoding maps back to that char's index.
            int charCount = Character.charCount(s.codePointAt(stringIndex));
            int utf8CharLength = s.substring(stringIndex, stringIndex + charCount).getBytes(StandardCharsets.UTF_8).length;

            int endCount = count + utf8CharLength;
            for (; count < endCount; count++) {
                fCharacterPositionToStringIndexCache[count] = stringIndex;
            }
            stringIndex += charCount - 1;
        }
    }

    private void ensureCacheUpdated() {
        if (fCachedEvalText == null) {
            updateCacheFromDisk();
        }
    }

    private void updateCacheFromDisk() {
        File file = new File(fFilePath);
        // The cache stays empty, so the next read tries the disk again.
        if (!file.isAbsolute() || !file.exists()) {
            return;
        }

        try {
            setCache(MlxFileUtils.getCode(file));
        } catch (IOException e) {
            // Trigger a reset of the cache.
            setCache(null);
        }
    }

    private void ensureCharacterCacheBuilt() {
        if (fCharacterPositionCache != null) {
            return;
        }

        if (fCachedEvalText == null) {
            return;
        }

        // Entry i is the char index where line i starts, with one extra char counted for each
        // "\n". A "\r" stays in the line length. Trailing empty lines are kept, so each line after
        // a final "\n" has its own entry.
        String[] lines = fCachedEvalText.split("\n", -1); //$NON-NLS-1$
        if (lines.length == 0) {
            lines = new String[] { "" };
        }
        // One extra slot holds the sentinel.
        fCharacterPositionCache = new int[lines.length + 1];

        int sum = 0;
        for (int i = 0; i < lines.length; i++) {
            fCharacterPositionCache[i] = sum;
            sum += lines[i].length() + 1;
        }

        // Sentinel entry so the line search always stops.
        fCharacterPositionCache[lines.length] = Integer.MAX_VALUE;
    }

    public void dispose() {
    }
}
