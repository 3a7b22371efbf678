/*
 * Turns shortcut label text into a Swing KeyStroke, parsing it according to the current platform.
 * On Macintosh the label is a run of modifier glyphs plus the key, so each modifier glyph is
 * detected and stripped and the remainder is resolved. Elsewhere the label is split on "+" into
 * words such as Ctrl, Alt and Shift, plus the key. Both paths resolve the key through getKeyCode,
 * which tries arrow and enter glyphs, then single characters, then key names, and both finish in
 * KeyStrokeUtils.createKeyStroke. The class is stateless and holds only constants.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;

public class ShortcutUtils {

    /**
     * getKeyCode recognises these arrow and return glyphs anywhere in a label, on either platform,
     * before it tries other key names.
     */
    public static final char MAC_RIGHT_GLYPH = '\u2192';
    public static final char MAC_LEFT_GLYPH = '\u2190';
    public static final char MAC_UP_GLYPH = '\u2191';
    public static final char MAC_DOWN_GLYPH = '\u2193';
    public static final char MAC_ENTER_GLYPH = '\u23ce';

    /**
     * This separates modifier words from the key in non-Mac labels. StringTokenizer drops
     * delimiters, so a label such as "Ctrl++" yields no key token for the plus sign and the key
     * code stays 0.
     */
    public static final String NON_MAC_SHORCUT_DELIMITER = "+";

    private ShortcutUtils() {
    }

    /**
     * Creates a keyStroke based on the operating system MacOS or Non-MacOS.
     * 
     * @param labelText  shortcut text to be converted to key stroke
     * @return           key stroke created from the text
     */
    public static KeyStroke createKeyStroke(String labelText) {
        // The label format is chosen by platform, not by the text. A "Ctrl+A" style label passed
        // on a Mac matches no glyphs and ends in name lookup, which finds nothing and returns -1.
        if (PlatformInfo.isMacintosh()) {
            return getKeyStrokeForMac(labelText);
        } else {
            return getKeyStrokeForNonMac(labelText);
        }
    }

    /**
     * Each modifier glyph is found anywhere in the label, so their order does not matter, and
     * after all four are stripped only the key text should remain. Example: the shift glyph, the
     * command glyph and "K" set shift and meta, leave "K", and give key code 75 (VK_K).
     */
    private static KeyStroke getKeyStrokeForMac(String labelText) {
        boolean alt = false;
        boolean ctrl = false;
        boolean meta = false;
        boolean shift = false;

        String labelTextCopy = labelText;

        // replaceAll takes a regular expression, but a single glyph like this has no special
        // meaning in one, so every occurrence is removed literally.
        if (labelTextCopy.contains(String.valueOf('\u2325'))){
            alt = true;
            labelTextCopy = labelTextCopy.replaceAll(String.valueOf('\u2325'), "");
        }

        if (labelTextCopy.contains(String.valueOf('\u21E7'))){
            shift = true;
            labelTextCopy = labelTextCopy.replaceAll(String.valueOf('\u21E7'), "");
        }

        if (labelTextCopy.contains(String.valueOf('\u2303'))){
            ctrl = true;
            labelTextCopy = labelTextCopy.replaceAll(String.valueOf('\u2303'), "");
        }
        
        if (labelTextCopy.contains(String.valueOf('\u2318'))){
            meta = true;
            labelTextCopy = labelTextCopy.replaceAll(String.valueOf('\u2318'), "");
        }

        int keyCode = getKeyCode(labelTextCopy);

        // On this path the third and fourth flags are always false; only the four glyph-driven
        // modifiers can be set.
        return KeyStrokeUtils.createKeyStroke(keyCode, alt, false, false, ctrl, meta, shift);
    }
    
    /**
     * Tokens are compared ignoring case. Anything that is not one of the four modifier words is
     * taken as the key, so with several such tokens the last one wins, and a label with no key
     * token leaves key code 0. meta always stays false here. Example: "ctrl+shift+Enter" sets ctrl
     * and shift and resolves "Enter" to VK_ENTER (10).
     */
    private static KeyStroke getKeyStrokeForNonMac(String labelText) {
        boolean alt = false;
        boolean altGraph = false;
        boolean ctrl = false;
        boolean meta = false;
        boolean shift = false;

        StringTokenizer tokenizer = new StringTokenizer(labelText, NON_MAC_SHORCUT_DELIMITER);
        int keyCode = 0;

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equalsIgnoreCase("ctrl")) { //$NON-NLS-1$
                ctrl = true;
            } else if (token.equalsIgnoreCase("alt")) { //$NON-NLS-1$
                alt = true;
            } else if (token.equalsIgnoreCase("altGraphOn")) { //$NON-NLS-1$
                altGraph = true;
            } else if (token.equalsIgnoreCase("shift")) { //$NON-NLS-1$
                shift = true;
            } else {
                keyCode = getKeyCode(token);
            }
        }

        return KeyStrokeUtils.createKeyStroke(keyCode, alt, altGraph, false, ctrl, meta, shift);
    }

    /**
     * Enter and arrow glyphs are checked first with contains, enter before the arrows, so a label
     * holding one resolves to that key whatever else it contains. Otherwise a one-character label
     * maps to its upper-case character, which equals the VK_ code for letters and digits: "a"
     * becomes 'A', which is 65, VK_A. Longer labels go to name lookup.
     */
    private static int getKeyCode(String label) {
        if (label.contains(String.valueOf(MAC_ENTER_GLYPH))) {
            return KeyEvent.VK_ENTER;
        } else if (label.contains(String.valueOf(MAC_UP_GLYPH))) {
            return KeyEvent.VK_UP;
        } else if (label.contains(String.valueOf(MAC_DOWN_GLYPH))) {
            return KeyEvent.VK_DOWN;
        } else if (label.contains(String.valueOf(MAC_LEFT_GLYPH))){
            return KeyEvent.VK_LEFT;
        } else if (label.contains(String.valueOf(MAC_RIGHT_GLYPH))){
            return KeyEvent.VK_RIGHT;
        } else {
            if (label.length() == 1) {
                return label.toUpperCase().charAt(0);
            } else {
                return getKeyCodeForNonCharacterLabel(label);
            }
        }
    }

    /**
     * Compares the label, ignoring case, against KeyEvent.getKeyText for each listed key; that
     * text can differ by locale. The first match wins, and the round trip through KeyStroke gives
     * back the same code.
     */
    private static int getKeyCodeForNonCharacterLabel(final String label) {
        // First try some common keys.
        final int[] commonCodes = new int[] { KeyEvent.VK_UP,
                                        KeyEvent.VK_DOWN,
                                        KeyEvent.VK_LEFT,
                                        KeyEvent.VK_RIGHT,
                                        KeyEvent.VK_ENTER,
                                        KeyEvent.VK_BACK_SPACE,
                                        KeyEvent.VK_TAB,
                                        KeyEvent.VK_CANCEL,
                                        KeyEvent.VK_CLEAR,
                                        KeyEvent.VK_PAUSE,
                                        KeyEvent.VK_CAPS_LOCK,
                                        KeyEvent.VK_ESCAPE,
                                        KeyEvent.VK_SPACE,
                                        KeyEvent.VK_PAGE_UP,
                                        KeyEvent.VK_PAGE_DOWN,
                                        KeyEvent.VK_END,
                                        KeyEvent.VK_HOME,
                                        KeyEvent.VK_COMPOSE,
                                        KeyEvent.VK_BEGIN,
                                        KeyEvent.VK_DELETE,
                                        KeyEvent.VK_INSERT,
                                        KeyEvent.VK_F1,
                                        KeyEvent.VK_F2,
                                        KeyEvent.VK_F3,
                                        KeyEvent.VK_F4,
                                        KeyEvent.VK_F4,
                                        KeyEvent.VK_F5,
                                        KeyEvent.VK_F6,
                                        KeyEvent.VK_F7,
                                        KeyEvent.VK_F8,
                                        KeyEvent.VK_F9,
                                        KeyEvent.VK_F10,
                                        KeyEvent.VK_F11,
                                        KeyEvent.VK_F12,
                                        KeyEvent.VK_F13,
                                        KeyEvent.VK_F14,
                                        KeyEvent.VK_F15,
                                        KeyEvent.VK_F16,
                                        KeyEvent.VK_F17,
                                        KeyEvent.VK_F18,
                                        KeyEvent.VK_F19,
                                        KeyEvent.VK_F20,
                                        KeyEvent.VK_F21,
                                        KeyEvent.VK_F22,
                                        KeyEvent.VK_F23,
                                        KeyEvent.VK_F24};
        for (final int commonCode : commonCodes) {
            if (label.equalsIgnoreCase(KeyEvent.getKeyText(commonCode))) {
                return KeyStroke.getKeyStroke(commonCode, 0).getKeyCode();
            }
        }
        // Fall back to English key names
        final Map<String, Integer> testLabels = new HashMap<String, Integer>();
        // These entries cover labels written in English when getKeyText returns other names. The
        // keys differ even ignoring case, so HashMap iteration order cannot change the result.
        testLabels.put("Enter", KeyEvent.VK_ENTER); //$NON-NLS-1$
        testLabels.put("Up", KeyEvent.VK_UP); //$NON-NLS-1$
        testLabels.put("Down", KeyEvent.VK_DOWN); //$NON-NLS-1$
        testLabels.put("Left", KeyEvent.VK_LEFT); //$NON-NLS-1$
        testLabels.put("Right", KeyEvent.VK_RIGHT); //$NON-NLS-1$

        for (final String testLabel : testLabels.keySet()) {
            if (label.equalsIgnoreCase(testLabel)) {
                return KeyStroke.getKeyStroke(testLabels.get(testLabel), 0).getKeyCode();
            }
        }
        // With assertions disabled, an unsupported label returns -1 as the key code. With -ea, the
        // AssertionError carries the label.
        assert false : "Unsupported shortcut label " + label;
        return -1;
    }

}
