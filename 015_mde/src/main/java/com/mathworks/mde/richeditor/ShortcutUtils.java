/*
 * Converts shortcut labels into Swing KeyStrokes using the label style of the current platform. On
 * Mac, modifier glyphs anywhere in the string set flags and are stripped, and the remaining text
 * names the key. Elsewhere the label is split on "+" into modifier words and a key name. Both
 * paths resolve the key through getKeyCode, which checks arrow and enter glyphs first, then single
 * characters, then named keys. Both then pass the key code and modifier flags to KeyStrokeUtils.
 */
package com.mathworks.mde.richeditor;

import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;

public class ShortcutUtils {

    /**
     * getKeyCode matches these arrow and enter glyphs on every platform, not only on Mac.
     */
    public static final char MAC_RIGHT_GLYPH = (char) 0x2192;
    public static final char MAC_LEFT_GLYPH = (char) 0x2190;
    public static final char MAC_UP_GLYPH = (char) 0x2191;
    public static final char MAC_DOWN_GLYPH = (char) 0x2193;
    public static final char MAC_ENTER_GLYPH = (char) 0x23ce;

    /**
     * It is used as a StringTokenizer delimiter, which never returns delimiters as tokens, so a
     * non-Mac label cannot name the plus key itself.
     */
    public static final String NON_MAC_SHORCUT_DELIMITER = "+";

    private ShortcutUtils() {}

    public static KeyStroke createKeyStroke(String shortcutString) {
        return PlatformInfo.isMacintosh() ? getKeyStrokeForMac(shortcutString) : getKeyStrokeForNonMac(shortcutString);
    }

    /**
     * Each modifier glyph is searched for anywhere and all its occurrences removed, so modifier
     * order in the label does not matter. For example, the command glyph followed by "S" leaves
     * "S", which gives key code 83 with hasCommand set.
     */
    private static KeyStroke getKeyStrokeForMac(String shortcutString) {
        boolean hasOption = false;
        if (shortcutString.contains(String.valueOf('\u2325'))) {
            hasOption = true;
            shortcutString = shortcutString.replaceAll(String.valueOf('\u2325'), "");
        }

        boolean hasShift = false;
        if (shortcutString.contains(String.valueOf('\u21e7'))) {
            hasShift = true;
            shortcutString = shortcutString.replaceAll(String.valueOf('\u21e7'), "");
        }

        boolean hasCtrl = false;
        if (shortcutString.contains(String.valueOf('\u2303'))) {
            hasCtrl = true;
            shortcutString = shortcutString.replaceAll(String.valueOf('\u2303'), "");
        }

        boolean hasCommand = false;
        if (shortcutString.contains(String.valueOf('\u2318'))) {
            hasCommand = true;
            shortcutString = shortcutString.replaceAll(String.valueOf('\u2318'), "");
        }

        // Option fills the argument position the non-Mac path uses for Alt, and command fills the
        // position the non-Mac path always passes as false; AltGraph is never set on Mac.
        return KeyStrokeUtils.createKeyStroke(getKeyCode(shortcutString), hasOption, false, false, hasCtrl, hasCommand,
                                              hasShift);
    }

    /**
     * Tokens are compared case-insensitively, and any token that is not a modifier word is taken
     * as the key. With several such tokens the last one wins, and with none the key code stays 0.
     * Example: "Ctrl+Shift+s" sets hasCtrl and hasShift and yields key code 83 from "s".
     */
    private static KeyStroke getKeyStrokeForNonMac(final String shortcutString) {
        final StringTokenizer tokenizer = new StringTokenizer(shortcutString, NON_MAC_SHORCUT_DELIMITER);
        boolean hasCtrl = false;
        boolean hasAlt = false;
        boolean hasAltGraph = false;
        boolean hasShift = false;
        int keycode = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equalsIgnoreCase("ctrl"))
                hasCtrl = true;
            else if (token.equalsIgnoreCase("alt"))
                hasAlt = true;
            else if (token.equalsIgnoreCase("altGraphOn"))
                hasAltGraph = true;
            else if (token.equalsIgnoreCase("shift"))
                hasShift = true;
            else
                keycode = getKeyCode(token);
        }
        return KeyStrokeUtils.createKeyStroke(keycode, hasAlt, hasAltGraph, false, hasCtrl, false, hasShift);
    }

    private static int getKeyCode(final String keyString) {
        // Glyph checks use contains and run before the length test, so a glyph inside a longer
        // leftover string still maps to its arrow or enter key.
        if (keyString.contains(String.valueOf(MAC_ENTER_GLYPH))) {
            return KeyEvent.VK_ENTER;
        } else if (keyString.contains(String.valueOf(MAC_UP_GLYPH))) {
            return KeyEvent.VK_UP;
        } else if (keyString.contains(String.valueOf(MAC_DOWN_GLYPH))) {
            return KeyEvent.VK_DOWN;
        } else if (keyString.contains(String.valueOf(MAC_LEFT_GLYPH))) {
            return KeyEvent.VK_LEFT;
        } else if (keyString.contains(String.valueOf(MAC_RIGHT_GLYPH))) {
            return KeyEvent.VK_RIGHT;
        } else if (keyString.length() == 1) {
            // A single character is upper-cased and used as its own code, which matches the VK
            // constants for letters and digits; "a" becomes 'A', which is 65, the value of VK_A.
            return keyString.toUpperCase().charAt(0);
        }
        return getKeyCodeForNonCharacterLabel(keyString);
    }

    /**
     * Matches case-insensitively, first against the display text of each listed key, then against
     * fixed English names for the arrows and Enter. An unmatched label trips the assertion when
     * assertions are enabled and otherwise returns -1.
     */
    private static int getKeyCodeForNonCharacterLabel(String keyString) {
        int[] codes = new int[] {KeyEvent.VK_UP,        KeyEvent.VK_DOWN,        KeyEvent.VK_LEFT,     KeyEvent.VK_RIGHT,
                                 KeyEvent.VK_ENTER,     KeyEvent.VK_BACK_SPACE,  KeyEvent.VK_TAB,      KeyEvent.VK_CANCEL,
                                 KeyEvent.VK_CLEAR,     KeyEvent.VK_PAUSE,       KeyEvent.VK_CAPS_LOCK,KeyEvent.VK_ESCAPE,
                                 KeyEvent.VK_SPACE,     KeyEvent.VK_PAGE_UP,     KeyEvent.VK_PAGE_DOWN,KeyEvent.VK_END,
                                 KeyEvent.VK_HOME,      KeyEvent.VK_COMPOSE,     KeyEvent.VK_BEGIN,    KeyEvent.VK_DELETE,    KeyEvent.VK_INSERT,
                                 KeyEvent.VK_F1,        KeyEvent.VK_F2,          KeyEvent.VK_F3,       KeyEvent.VK_F4,
                                 KeyEvent.VK_F4,        KeyEvent.VK_F5,          KeyEvent.VK_F6,       KeyEvent.VK_F7,
                                 KeyEvent.VK_F8,        KeyEvent.VK_F9,          KeyEvent.VK_F10,      KeyEvent.VK_F11,
                                 KeyEvent.VK_F12,       KeyEvent.VK_F13,         KeyEvent.VK_F14,      KeyEvent.VK_F15,
                                 KeyEvent.VK_F16,       KeyEvent.VK_F17,         KeyEvent.VK_F18,      KeyEvent.VK_F19,
                                 KeyEvent.VK_F20,       KeyEvent.VK_F21,         KeyEvent.VK_F22,      KeyEvent.VK_F23,
                                 KeyEvent.VK_F24};

        for (int code : codes) {
            // KeyEvent.getKeyText can return localized names, which is why the fixed English names
            // are tried afterwards.
            if (keyString.equalsIgnoreCase(KeyEvent.getKeyText(code))) {
                // Round-trips through KeyStroke with no modifiers and yields the same code it was
                // given.
                return KeyStroke.getKeyStroke(code, 0).getKeyCode();
            }
        }
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("Enter", KeyEvent.VK_ENTER);
        map.put("Up", KeyEvent.VK_UP);
        map.put("Down", KeyEvent.VK_DOWN);
        map.put("Left", KeyEvent.VK_LEFT);
        map.put("Right", KeyEvent.VK_RIGHT);
        for (String key : map.keySet()) {
            if (keyString.equalsIgnoreCase(key)) {
                return KeyStroke.getKeyStroke(map.get(key), 0).getKeyCode();
            }
        }


        assert false : "Unsupported shortcut label " + keyString;
        return -1;
    }
}
